package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapters.PlaylistRowAdapter;
import adapters.VideoAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.test.platform.app.InstrumentationRegistry;
import app.rows.RowsAdapter;
import host.HomeScreen;
import host.TestServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;

/**
 * Video genres and playlist genres, opened from the home screen's popular cards against the stand-in:
 * a row per genre (the first genre, then the next ones as the last row shows), a row's next page appended near
 * its end, and a click that opens the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class GenreFragmentsTest {

    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home = HomeScreen.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    /** From the chart card, which has the focus at the start, right to the given popular card, then open it. */
    private List<RowsAdapter.Row> openCard(int card) throws Exception {
        for (int i = 0; i < card; i++) home.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 2000);
        return ((app.browse.RowsFragment<?, ?, ?>) home.activity.getCurrentFragment()).getAdapter2().getRows();
    }

    private void right(int times) throws Exception {
        for (int i = 0; i < times; i++) home.press(KeyEvent.KEYCODE_DPAD_RIGHT, 200);
        TestServer.settle(500);
    }

    private static List<String> titles(List<RowsAdapter.Row> rows) {
        List<String> titles = new ArrayList<>();
        for (RowsAdapter.Row row : rows) titles.add(row.title);
        return titles;
    }

    /** The keys "<prefix>01".."<prefix>NN", the stand-in's order. */
    private static List<String> keys(String prefix, int count) {
        List<String> keys = new ArrayList<>();
        for (int i = 1; i <= count; i++) keys.add(String.format("%s%02d", prefix, i));
        return keys;
    }

    @Test
    public void theVideoCardShowsARowPerGenrePagedAcrossAndAVideoPlays() throws Exception {
        List<RowsAdapter.Row> rows = openCard(1);
        assertTrue(home.activity.getCurrentFragment() instanceof VideoGenreFragment);
        // The first batch is the first genre; the others came one at a time as the last row showed.
        assertEquals(List.of("Việt Nam", "Âu Mỹ", "Hàn Quốc"), titles(rows));
        assertEquals(10, rows.get(0).adapter.getItemCount());

        // Near the end of the first row its next page is appended: videos 11 to 20 of the genre's 22, none skipped.
        right(7);
        List<String> shown = new ArrayList<>();
        for (Video video : ((VideoAdapter) rows.get(0).adapter).getVideos()) shown.add(video.videoKey);
        assertEquals(keys("v", 20), shown);

        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Intent started = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("extra_video").contains("\"videoKey\":\"v08\""));
    }

    @Test
    public void thePlaylistCardShowsARowPerGenrePagedAcrossAndAPlaylistPlays() throws Exception {
        List<RowsAdapter.Row> rows = openCard(2);
        assertTrue(home.activity.getCurrentFragment() instanceof PlaylistGenreFragment);
        assertEquals(List.of("Nhạc Trẻ", "Trữ Tình"), titles(rows));
        assertEquals(10, rows.get(0).adapter.getItemCount());

        right(7);
        List<String> shown = new ArrayList<>();
        for (Playlist playlist : ((PlaylistRowAdapter) rows.get(0).adapter).getPlaylists()) shown.add(playlist.playlistKey);
        assertEquals(keys("p", 20), shown);

        // Down to the second genre's row: its first playlist plays from the start.
        home.press(KeyEvent.KEYCODE_DPAD_DOWN, 500);
        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Intent started = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("EXTRA_PLAYLIST").contains("\"playlistKey\":\"p23\""));
        assertEquals(-1, started.getIntExtra("EXTRA_POS", 0));
    }
}

package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapters.PlaylistRowAdapter;
import adapters.SongReleaseAdapter;
import adapters.VideoAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.rows.RowsAdapter;
import app.util.AppUtils;
import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import host.HomeScreen;
import host.TestServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.StandInServer;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;

/** The home tab: the rows of the stand-in's home feed, the showcase moving on by itself, a click playing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class HomeFragmentTest {

    private StandInServer server;
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home = HomeScreen.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    private Intent started(Class<?> player) {
        Intent intent = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(player.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theFeedFillsTheRowsAndTheShowcaseMovesOnByItselfAndPlaysByItsType() throws Exception {
        HomeFragment page = (HomeFragment) home.activity.getCurrentFragment();
        List<RowsAdapter.Row> rows = page.getAdapter2().getRows();
        assertEquals(8, rows.size());
        assertEquals(3, rows.get(0).adapter.getItemCount());
        assertEquals(3, rows.get(1).adapter.getItemCount());
        assertEquals(page.getString(R.string.title_new_videos), rows.get(2).title);
        assertEquals("v01", ((VideoAdapter) rows.get(2).adapter).getVideos().get(0).videoKey);
        assertEquals("s01", ((SongReleaseAdapter) rows.get(3).adapter).getSongs().get(0).songKey);
        assertEquals("p01", ((PlaylistRowAdapter) rows.get(4).adapter).getPlaylists().get(0).playlistKey);
        assertEquals("p05", ((PlaylistRowAdapter) rows.get(5).adapter).getPlaylists().get(0).playlistKey);
        assertEquals("k01", ((VideoAdapter) rows.get(6).adapter).getVideos().get(0).videoKey);
        assertEquals("v31", ((VideoAdapter) rows.get(7).adapter).getVideos().get(0).videoKey);
        // The chart card takes three of the feed's six images, by language.
        assertEquals(6, page.getData().imageTop.size());

        // Unfocused, the showcase moves on to its next item within five seconds.
        RecyclerView showcase = page.getView().findViewById(R.id.item_row_showcase_rvShowcase);
        CarouselLayoutManager carousel = (CarouselLayoutManager) showcase.getLayoutManager();
        int first = carousel.getCenterItemPosition();
        for (int i = 0; i < 55 && carousel.getCenterItemPosition() == first; i++) TestServer.settle(100);
        TestServer.settle(800);
        int next = (first + 1) % 3;
        assertEquals(next, carousel.getCenterItemPosition());

        // Up from the popular cards to the showcase: its centre item plays by its type (video v01, playlist p01,
        // song s03) and is logged as a viewed showcase.
        home.press(KeyEvent.KEYCODE_DPAD_UP, 300);
        assertEquals(next, showcase.getChildAdapterPosition(showcase.findFocus()));
        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        String[] played = {"\"videoKey\":\"v01\"", "\"playlistKey\":\"p01\"", "\"songKey\":\"s03\""};
        Intent intent = started(next == 0 ? VideoPlayerActivity.class : MusicPlayerActivity.class);
        assertTrue(intent.getStringExtra(next == 0 ? "extra_video" : "EXTRA_PLAYLIST").contains(played[next]));
        assertTrue(server.viewedLog(null).contains("SHOWCASE:" + (next + 1)));
    }

    @Test
    public void aVideoOrASongOnTheRowsOpensItsPlayer() throws Exception {
        // The home screen is its task's base, as a TV reports it: a video picked in the player is left to it to open.
        assertTrue(AppUtils.isTaskRunning(home.activity, MainActivity.class));
        // Down from the popular cards to the new videos, then to the new songs.
        home.press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        assertTrue(started(VideoPlayerActivity.class).getStringExtra("extra_video").contains("\"videoKey\":\"v01\""));

        home.press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        home.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Intent song = started(MusicPlayerActivity.class);
        assertTrue(song.getStringExtra("EXTRA_PLAYLIST").contains("\"playlistKey\":\"generated - s01\""));
        assertEquals(-1, song.getIntExtra("EXTRA_POS", 0));
    }
}

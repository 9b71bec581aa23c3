/*
 * Drives the karaoke tab from the home screen with D-pad presses under Robolectric, checking the
 * genre strip, a genre's paged grid and the search panel nested in the tab. Every test begins
 * where setUp leaves it: the test server is up, the yellow key has opened the tab, the strip has
 * loaded, and one right press has moved the focus, so each test's first presses assume that focus.
 * Typing and playback reuse SearchFragmentTest's static helpers, so the seven-key keyboard rows
 * and the player's "extra_video" extra are assumptions shared by both files.
 */
package search;

import static host.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adapters.AnimatedVideoAdapter;
import adapters.KaraokeGenreAdapter;
import adapters.KeywordAdapter;
import adapters.VideoAdapter;
import app.rows.RowsAdapter;
import host.HomeScreen;
import host.TestServer;
import util.PrefUtil;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;

/** The karaoke tab: the genre strip, a genre's grid with paging, the karaoke search panel; opened by the yellow key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class KaraokeFragmentTest {

    private HomeScreen screen;
    private KaraokeFragment fragment;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Key navigation needs the non-touch mode of a TV remote, where views take focus from
        // D-pad presses.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        screen = HomeScreen.start();
        screen.press(KeyEvent.KEYCODE_PROG_YELLOW, 700);
        fragment = (KaraokeFragment) screen.activity.getCurrentFragment();
        root = fragment.getView();
        // The strip's first entry is the search entry, so a count above one means genres from the
        // server have joined it; the wait ends after 20000 ms.
        until(() -> ((RecyclerView) root.findViewById(R.id.rrv_genres)).getAdapter().getItemCount() > 1, 20000);
        // This press puts the focus into the search panel's keyboard, where both tests start their
        // navigation.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Searches the whole window from its decor view, so it finds the focus in any fragment, the
     * nested search panel included.
     */
    private View focused() {
        return screen.activity.getWindow().getDecorView().findFocus();
    }

    @Test
    public void aGenreFillsTheGridPageByPageAndAVideoPlays() throws Exception {
        KaraokeGenreAdapter genres = (KaraokeGenreAdapter) ((RecyclerView) root.findViewById(R.id.rrv_genres)).getAdapter();
        // Three entries: the search entry plus two genres.
        assertEquals(3, genres.getItemCount());
        assertEquals(fragment.getString(R.string.search), genres.getGenres().get(0).genreName);
        // The content view holding the search panel shows while the search entry is selected;
        // choosing a genre hides it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_karaoke_content_view).getVisibility());

        // From the search panel's keyboard up to the strip's search entry, then right to the first genre.
        screen.press(KeyEvent.KEYCODE_DPAD_UP, 400);
        // The first up press leaves the keyboard and the second reaches the strip's search entry.
        screen.press(KeyEvent.KEYCODE_DPAD_UP, 400);
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 400);
        RecyclerView grid = root.findViewById(R.id.grid_recycler_view);
        until(() -> grid.getAdapter().getItemCount() > 0, 20000);
        assertEquals(View.GONE, root.findViewById(R.id.fl_karaoke_content_view).getVisibility());
        // A genre's first page is 20 videos.
        assertEquals(20, grid.getAdapter().getItemCount());

        // Down the grid: near its end the next page comes.
        for (int i = 0; i < 5; i++) screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 400);
        // The wait ends once the second page has started to arrive; the extra settle lets it
        // finish before the count is read.
        until(() -> grid.getAdapter().getItemCount() > 20, 20000);
        TestServer.settle(500);
        // 22 is the first page's 20 plus a second page of 2.
        assertEquals(22, grid.getAdapter().getItemCount());

        View item = focused();
        // The focused cell's adapter position picks the video shown there, which the centre press
        // must play.
        Video video = ((AnimatedVideoAdapter) grid.getAdapter()).getVideos().get(grid.getChildAdapterPosition(item));
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        assertEquals(video.videoKey, SearchFragmentTest.played(screen).videoKey);
    }

    @Test
    public void aSearchByTypedKeysGivesTitleAndArtistRowsAndSavesItsHistory() throws Exception {
        // The panel is a SearchFragment2 child fragment placed in the tab's content view.
        SearchFragment2 search = (SearchFragment2) fragment.getChildFragmentManager()
                .findFragmentById(R.id.fl_karaoke_content_view);
        assertNotNull(search);
        View panel = search.getView();
        SearchFragmentTest.type(screen, panel, "LAN");
        // Waits for both the two result rows and the five suggestions, so the asserts below read
        // both lists filled.
        until(() -> search.getAdapter2().getRows().size() == 2
                && ((RecyclerView) panel.findViewById(R.id.rrv_search_history)).getAdapter().getItemCount() == 5, 20000);

        assertEquals("LAN", ((EditText) panel.findViewById(R.id.et_search)).getText().toString());
        List<RowsAdapter.Row> rows = search.getAdapter2().getRows();
        assertEquals(search.getString(R.string.title_top_result), rows.get(0).title);
        assertEquals("Karaoke Ngày Mưa Lặng Im", ((VideoAdapter) rows.get(0).adapter).getVideos().get(0).videoTitle);
        assertEquals(search.getString(R.string.title_artist), rows.get(1).title);
        assertEquals(5, rows.get(1).adapter.getItemCount());
        RecyclerView suggestions = panel.findViewById(R.id.rrv_search_history);
        assertEquals(5, ((KeywordAdapter) suggestions.getAdapter()).getKeywords().size());

        // Right to the results, down to the artist row, and play its first video.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 400);
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 400);
        View item = focused();
        // The focused item's parent is its row's RecyclerView; matching that row's adapter with
        // row 1's proves the down press landed on the artist row.
        RecyclerView artistRow = (RecyclerView) item.getParent();
        assertEquals(rows.get(1).adapter, artistRow.getAdapter());
        Video video = ((VideoAdapter) artistRow.getAdapter()).getVideos().get(artistRow.getChildAdapterPosition(item));
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);

        assertEquals(video.videoKey, SearchFragmentTest.played(screen).videoKey);
        // Playing from the results saves the typed keyword as the only entry of the karaoke
        // keyword history and puts the played video first in the watched list.
        assertEquals(Arrays.asList("LAN"), PrefUtil.getKaraokeKeywordHistory());
        assertEquals(video.videoKey, PrefUtil.getHistoryVideos().get(0).videoKey);
    }
}

/*
 * Drives the search tab from the home screen: typing on the on-screen keyboard with D-pad presses,
 * the three result rows and the video row's paging, hot keywords, suggestions, and voice search
 * into both the search tab and the karaoke search panel. setUp opens the tab through
 * HomeScreen.tab, waits for the hot keywords, then presses right so the keyboard holds the focus
 * that type starts from. The static helpers type and played are shared with KaraokeFragmentTest,
 * and every wait goes through TestServer.until with a 20000 ms limit.
 */
package search;

import static host.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import adapters.KeywordAdapter;
import adapters.PlaylistRowAdapter;
import adapters.SongRowAdapter;
import adapters.VideoAdapter;
import app.rows.RowsAdapter;
import holder.KeyViewHolder;
import host.HomeScreen;
import host.SpeechHost;
import host.TestServer;
import util.PrefUtil;
import vn.dordevia.noleanback.VoiceRecognitionActivity;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.VideoPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;

/** The search tab and voice search, from the home screen's navigation column. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SearchFragmentTest {

    private HomeScreen screen;
    private SearchFragment fragment;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        screen = HomeScreen.start();
        // tab returns the fragment that the navigation column's up press opens; the cast fails if
        // it is not the search tab.
        fragment = (SearchFragment) screen.tab(KeyEvent.KEYCODE_DPAD_UP);
        root = fragment.getView();
        // The hot keyword list must be filled before typing starts.
        until(() -> ((RecyclerView) root.findViewById(R.id.rrv_hot_keyword)).getAdapter().getItemCount() > 0, 20000);
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** Runs the main looper until the condition holds (the stand-in server answers meanwhile), at most 20 s. */
    /** Moves over the on-screen keyboard (seven keys a row) of a search panel with the D-pad, the centre key types. */
    static void type(HomeScreen screen, View panel, String keys) throws Exception {
        RecyclerView keyboard = panel.findViewById(R.id.rv_grid_keyboard);
        for (char c : keys.toCharArray()) {
            // from is the focused key's adapter position, which is why the keyboard must hold the
            // focus; to is the position of the key whose label equals the character.
            int from = keyboard.getChildAdapterPosition(keyboard.getFocusedChild()), to = -1;
            // Only keys currently laid out as children are searched.
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                KeyViewHolder holder = (KeyViewHolder) keyboard.getChildViewHolder(keyboard.getChildAt(i));
                if (holder.key.getText().toString().equals(String.valueOf(c))) to = holder.getAdapterPosition();
            }
            // Rows first, then columns, each loop stepping d toward zero by its sign; with seven
            // keys a row, from 0 to 9 gives 9/7 - 0/7 = 1 down press, then 9%7 - 0%7 = 2 right
            // presses.
            for (int d = to / 7 - from / 7; d != 0; d -= Integer.signum(d))
                screen.press(d > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, 0);
            for (int d = to % 7 - from % 7; d != 0; d -= Integer.signum(d))
                screen.press(d > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 0);
            screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        }
    }

    /** The video the home screen's last started activity, the video player, plays. */
    static Video played(HomeScreen screen) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call checks
        // only the next start.
        Intent player = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return TVApp.gson.fromJson(player.getStringExtra("extra_video"), Video.class);
    }

    /**
     * The centre key on the focused voice button: MainActivity starts the voice screen for a result, the host's
     * recognizer hears the words, and the result goes back to MainActivity.
     */
    private static void speak(HomeScreen screen, String... phrases) throws Exception {
        // The host recognizer must be installed before the press, since the voice screen is built
        // against it.
        SpeechHost.installWithMicrophone(RuntimeEnvironment.getApplication());
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 100);
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        // 1000 is the request code MainActivity passes when it starts the voice screen.
        assertEquals(1000, started.requestCode);
        // The voice activity is built from the very intent MainActivity started, so it sees the
        // same extras.
        Activity voice = Robolectric.buildActivity(VoiceRecognitionActivity.class, started.intent).setup().get();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(SpeechHost.heard(phrases));
        // The voice screen's result code and intent are delivered back to MainActivity as its
        // activity result.
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
    }

    private List<RowsAdapter.Row> rows() {
        return fragment.getAdapter2().getRows();
    }

    private String keyword() {
        return ((EditText) root.findViewById(R.id.et_search)).getText().toString();
    }

    private List<String> shownKeywords() {
        return ((KeywordAdapter) ((RecyclerView) root.findViewById(R.id.rrv_search_history)).getAdapter()).getKeywords();
    }

    @Test
    public void typedKeysFillTheThreeRowsTheRowsEndLoadsMoreAndAVideoPlays() throws Exception {
        RecyclerView hot = root.findViewById(R.id.rrv_hot_keyword);
        // Eight hot keywords show before any typing.
        assertEquals(8, hot.getAdapter().getItemCount());

        type(screen, root, "LAN");
        // Three rows: videos, playlists and songs, as the asserts below check by adapter type.
        until(() -> rows().size() == 3, 20000);

        assertEquals("LAN", keyword());
        assertTrue(rows().get(0).adapter instanceof VideoAdapter);
        assertTrue(rows().get(1).adapter instanceof PlaylistRowAdapter);
        assertTrue(rows().get(2).adapter instanceof SongRowAdapter);
        assertEquals(20, rows().get(0).adapter.getItemCount());
        assertEquals(6, rows().get(1).adapter.getItemCount());
        assertEquals(20, rows().get(2).adapter.getItemCount());
        // The hot keyword list hides once results show.
        assertEquals(View.GONE, hot.getVisibility());

        // Right leaves the keyboard for the video row; at its end the next page comes, after the last page none.
        scrollVideosToTheEnd();
        // With the focus in the results, the keyboard is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.rv_grid_keyboard).getVisibility());

        // A new keyword's video row pages from its start again.
        screen.press(KeyEvent.KEYCODE_BACK, 100);
        // Back, centre and down bring the focus onto the keyboard again, which type needs for its
        // starting position.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 100);
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 100);
        type(screen, root, "LAN");
        // The count of 20 shows the video row was reset to its first page rather than keeping the
        // 23 from before.
        until(() -> rows().size() == 3 && rows().get(0).adapter.getItemCount() == 20, 20000);
        VideoAdapter videos = scrollVideosToTheEnd();

        View item = screen.activity.getWindow().getDecorView().findFocus();
        // The focused item's position in its row picks the video the centre press should play.
        int position = ((RecyclerView) item.getParent()).getChildAdapterPosition(item);
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        assertEquals(videos.getVideos().get(position).videoKey, played(screen).videoKey);
        // The played search puts its keyword first in the search keyword history.
        assertEquals("LAN", PrefUtil.getSearchKeywordHistory().get(0));
    }

    /** Moves right along the video row to its end: the next page comes, after the last page none. */
    private VideoAdapter scrollVideosToTheEnd() throws Exception {
        VideoAdapter videos = (VideoAdapter) rows().get(0).adapter;
        // 23 moves reach the end of the 20 first-page items and the items a second page adds.
        for (int i = 0; i < 23; i++) {
            screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a row takes one move each 300 ms
        }
        until(() -> videos.getItemCount() > 20, 20000);
        // 23 is the first page's 20 plus a last page of 3; further moves past it bring no more.
        assertEquals(23, videos.getItemCount());
        return videos;
    }

    @Test
    public void aHotKeywordSearchesOnTheSearchTab() throws Exception {
        RecyclerView hot = root.findViewById(R.id.rrv_hot_keyword);
        // Focuses the first hot keyword directly instead of navigating to it.
        hot.getLayoutManager().findViewByPosition(0).requestFocus();
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        until(() -> rows().size() > 0, 20000);
        assertEquals("official mv", keyword());
        // A hot keyword searches in place: the search tab stays the current fragment, and the
        // focus moves to the clear-input button.
        assertSame(fragment, screen.activity.getCurrentFragment());
        assertEquals(R.id.tv_clear_input_keyword, screen.activity.getWindow().getDecorView().findFocus().getId());
    }

    @Test
    public void aKeywordWithNoMatchLeavesTheResultsEmpty() throws Exception {
        type(screen, root, "Q");
        until(() -> rows().size() > 0, 20000);
        assertTrue(rows().size() > 0);
        type(screen, root, "Q");
        // No condition to wait for here, so a fixed 1500 ms settle gives the search time to
        // answer.
        TestServer.settle(1500);
        assertEquals(0, rows().size());
        // Both the rows list and the view's own adapter are checked, so the screen shows no
        // leftover rows either.
        assertEquals(0, fragment.getRowsView().getAdapter().getItemCount());
    }

    @Test
    public void suggestionsFollowTheTypedText() throws Exception {
        type(screen, root, "B");
        // The five suggestions after typing B.
        until(() -> shownKeywords().size() == 5, 20000);
        assertEquals(Arrays.asList("Phố Cũ Bên Em", "Biển Đêm Dịu Dàng", "Ngày Mưa Lặng Im", "Ánh Trăng Nhỏ Bé", "Giấc Mơ Bên Em"),
                shownKeywords());
        type(screen, root, "I");
        // The list after the second key differs from the first in its second entry, so the wait
        // watches for that change.
        until(() -> shownKeywords().get(1).startsWith("Bình"), 20000);
        assertEquals(Arrays.asList("Biển Đêm Dịu Dàng", "Bình Minh Dịu Dàng", "Biển Đêm Bên Em", "Bình Minh Bên Em", "Biển Đêm Xa Xôi"),
                shownKeywords());
    }

    @Test
    public void aSpokenPhraseBecomesTheKeywordOfTheSearchTabAndTheKaraokeSearch() throws Exception {
        // Up from the keyboard reaches the voice search button.
        screen.press(KeyEvent.KEYCODE_DPAD_UP, 100);
        assertEquals(R.id.tv_voice_search, screen.activity.getWindow().getDecorView().findFocus().getId());
        speak(screen, "mây trắng", "mây trắng xa");
        until(() -> rows().size() > 0, 20000);

        // Of the two heard phrases, the first becomes the keyword.
        assertEquals("mây trắng", keyword());
        assertTrue(((VideoAdapter) rows().get(0).adapter).getVideos().get(0).videoTitle.contains("Mây Trắng"));

        // The yellow key opens the karaoke tab, whose search panel is a SearchFragment2 in its
        // content view.
        screen.press(KeyEvent.KEYCODE_PROG_YELLOW, 1500);
        SearchFragment2 karaoke = (SearchFragment2) screen.activity.getCurrentFragment().getChildFragmentManager()
                .findFragmentById(R.id.fl_karaoke_content_view);
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
        // Right into the panel, then up onto the panel's own voice button before speaking.
        screen.press(KeyEvent.KEYCODE_DPAD_UP, 100);
        speak(screen, "lan anh");
        until(() -> karaoke.getAdapter2().getRows().size() > 0, 20000);
        assertEquals("lan anh", ((EditText) karaoke.getView().findViewById(R.id.et_search)).getText().toString());
    }
}

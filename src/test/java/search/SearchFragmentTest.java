package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import adapters.KeywordAdapter;
import adapters.PlaylistRowAdapter;
import adapters.SongRowAdapter;
import adapters.VideoAdapter;
import app.rows.RowsAdapter;
import event.PlayListVideoEvent;
import holder.KeyViewHolder;
import host.TestServer;
import util.PrefUtil;
import vn.dordevia.noleanback.VoiceRecognitionActivity;
import vn.dordevia.tv.R;

/** The search tab: keys, hot keywords, suggestions, the three result rows with load-more, voice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SearchFragmentTest {

    private SearchFragment fragment;
    private View root;
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TestServer.get();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SearchFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        until(() -> ((RecyclerView) root.findViewById(R.id.rrv_hot_keyword)).getAdapter().getItemCount() > 0);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPlay(PlayListVideoEvent event) {
        posted.add(event);
    }

    /** Runs the main looper until the condition holds (the stand-in server answers meanwhile), at most 20 s. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) TestServer.settle(100);
    }

    /** Clicks the on-screen keys one by one, as the remote's centre key does. */
    private void type(String keys) throws Exception {
        RecyclerView keyboard = root.findViewById(R.id.rv_grid_keyboard);
        for (char c : keys.toCharArray()) {
            View key = null;
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                KeyViewHolder holder = (KeyViewHolder) keyboard.getChildViewHolder(keyboard.getChildAt(i));
                if (holder.key.getText().toString().equals(String.valueOf(c))) key = holder.itemView;
            }
            assertNotNull("key " + c, key);
            key.performClick();
        }
        TestServer.settle(500);
    }

    /** The laid-out item view at a position of the row list that shows an adapter. */
    static View itemOf(View view, RecyclerView.Adapter adapter, int position) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(position);
            return holder != null ? holder.itemView : null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = itemOf(((android.view.ViewGroup) view).getChildAt(i), adapter, position);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<RowsAdapter.Row> rows() {
        return fragment.getAdapter2().getRows();
    }

    private List<String> shownKeywords() {
        RecyclerView history = root.findViewById(R.id.rrv_search_history);
        return ((KeywordAdapter) history.getAdapter()).getKeywords();
    }

    @Test
    public void typedKeysFillTheVideoPlaylistAndSongRowsAndAVideoPlays() throws Exception {
        RecyclerView hot = root.findViewById(R.id.rrv_hot_keyword);
        assertEquals(8, hot.getAdapter().getItemCount());

        type("LAN");
        until(() -> rows().size() == 3);

        assertEquals("LAN", ((EditText) root.findViewById(R.id.et_search)).getText().toString());
        assertEquals(3, rows().size());
        assertTrue(rows().get(0).adapter instanceof VideoAdapter);
        assertTrue(rows().get(1).adapter instanceof PlaylistRowAdapter);
        assertTrue(rows().get(2).adapter instanceof SongRowAdapter);
        assertEquals(20, rows().get(0).adapter.getItemCount());
        assertEquals(6, rows().get(1).adapter.getItemCount());
        assertEquals(20, rows().get(2).adapter.getItemCount());
        assertEquals(View.GONE, hot.getVisibility());

        // The row list hands a click to the fragment, its item click listener.
        vn.dordevia.noleanback.ui.RowRecyclerView list = new vn.dordevia.noleanback.ui.RowRecyclerView(root.getContext(), null);
        list.setAdapter(rows().get(0).adapter);
        fragment.onItemClick(list, null, 2);
        assertEquals(1, posted.size());
        assertEquals(((VideoAdapter) rows().get(0).adapter).getVideos().get(2), ((PlayListVideoEvent) posted.get(0)).video);
        assertEquals("LAN", PrefUtil.getSearchKeywordHistory().get(0));
    }

    @Test
    public void aKeywordWithNoMatchLeavesTheResultsEmpty() throws Exception {
        type("Q");
        until(() -> rows().size() > 0);
        assertTrue(rows().size() > 0);
        type("Q");
        TestServer.settle(3000);
        assertEquals(0, rows().size());
        assertEquals(0, fragment.getRowsView().getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAppendsTheNextPageOfARow() throws Exception {
        type("LAN");
        until(() -> rows().size() == 3);
        RecyclerView.Adapter videos = rows().get(0).adapter;
        fragment.onLoadMore(null, 0, 0);
        until(() -> videos.getItemCount() > 20);
        assertEquals(23, videos.getItemCount());

        fragment.onLoadMore(null, 0, 0);
        TestServer.settle(3000);
        assertEquals(23, videos.getItemCount());
    }

    @Test
    public void suggestionsFollowTheTypedText() throws Exception {
        type("B");
        until(() -> shownKeywords().size() == 5);
        assertEquals(Arrays.asList("Phố Cũ Bên Em", "Biển Đêm Dịu Dàng", "Ngày Mưa Lặng Im", "Ánh Trăng Nhỏ Bé", "Giấc Mơ Bên Em"),
                shownKeywords());
        type("I");
        until(() -> shownKeywords().get(1).startsWith("Bình"));
        assertEquals(Arrays.asList("Biển Đêm Dịu Dàng", "Bình Minh Dịu Dàng", "Biển Đêm Bên Em", "Bình Minh Bên Em", "Biển Đêm Xa Xôi"),
                shownKeywords());
    }

    @Test
    public void aSpokenPhraseBecomesTheKeywordWithItsResults() throws Exception {
        ComponentName service = new ComponentName("host.speech", "host.speech.RecognitionService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity voice = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        Bundle words = new Bundle();
        words.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("mây trắng")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(words);

        // What MainActivity.onActivityResult does with request code 1000.
        fragment.setKeyword(shadowOf(voice).getResultIntent().getStringExtra("voice_recognition_data"));
        until(() -> rows().size() > 0);

        assertEquals("mây trắng", ((EditText) root.findViewById(R.id.et_search)).getText().toString());
        assertTrue(rows().size() > 0);
        assertTrue(((VideoAdapter) rows().get(0).adapter).getVideos().get(0).videoTitle.contains("Mây Trắng"));
    }
}

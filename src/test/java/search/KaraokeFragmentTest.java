package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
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
import org.robolectric.annotation.Config;

import adapters.KaraokeGenreAdapter;
import adapters.KeywordAdapter;
import adapters.VideoAdapter;
import app.rows.RowsAdapter;
import event.PlayListVideoEvent;
import event.PlayVideoEvent;
import holder.KeyViewHolder;
import host.TestServer;
import util.PrefUtil;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;

/** The karaoke tab: the genre strip, a genre's grid with paging, the karaoke search panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class KaraokeFragmentTest {

    private KaraokeFragment fragment;
    private View root;
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TestServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle(1500);
        activity.onClick(activity.findViewById(R.id.karaokeButton));
        SearchFragmentTest.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof KaraokeFragment) fragment = (KaraokeFragment) f;
            return fragment != null && ((RecyclerView) fragment.getView().findViewById(R.id.rrv_genres)).getAdapter().getItemCount() > 1;
        });
        assertNotNull(fragment);
        root = fragment.getView();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPlay(PlayVideoEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onPlayFromList(PlayListVideoEvent event) {
        posted.add(event);
    }

    private View item(int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void aGenreFillsTheGridPageByPageAndAVideoPlays() throws Exception {
        RecyclerView genres = root.findViewById(R.id.rrv_genres);
        KaraokeGenreAdapter genreAdapter = (KaraokeGenreAdapter) genres.getAdapter();
        assertEquals(3, genreAdapter.getItemCount());
        assertEquals(fragment.getString(R.string.search), genreAdapter.getGenres().get(0).genreName);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_karaoke_content_view).getVisibility());

        item(R.id.rrv_genres, 1).requestFocus();
        RecyclerView grid = root.findViewById(R.id.grid_recycler_view);
        SearchFragmentTest.until(() -> grid.getAdapter().getItemCount() > 0);

        assertEquals(View.GONE, root.findViewById(R.id.fl_karaoke_content_view).getVisibility());
        assertEquals(20, grid.getAdapter().getItemCount());
        fragment.onRowLoadMore(grid);
        SearchFragmentTest.until(() -> grid.getAdapter().getItemCount() > 20);
        TestServer.settle(500);
        assertEquals(22, grid.getAdapter().getItemCount());

        item(R.id.grid_recycler_view, 3).performClick();
        assertEquals(1, posted.size());
        assertEquals("k04", ((PlayVideoEvent) posted.get(0)).video.videoKey);
    }

    @Test
    public void aSearchByTypedKeysGivesTitleAndArtistRowsAndSavesItsHistory() throws Exception {
        SearchFragment2 search = (SearchFragment2) fragment.getChildFragmentManager()
                .findFragmentById(R.id.fl_karaoke_content_view);
        assertNotNull(search);
        View panel = search.getView();
        RecyclerView keyboard = panel.findViewById(R.id.rv_grid_keyboard);
        for (char c : "LAN".toCharArray()) {
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                KeyViewHolder holder = (KeyViewHolder) keyboard.getChildViewHolder(keyboard.getChildAt(i));
                if (holder.key.getText().toString().equals(String.valueOf(c))) holder.itemView.performClick();
            }
        }
        SearchFragmentTest.until(() -> search.getAdapter2().getRows().size() == 2
                && ((RecyclerView) panel.findViewById(R.id.rrv_search_history)).getAdapter().getItemCount() == 5);

        assertEquals("LAN", ((EditText) panel.findViewById(R.id.et_search)).getText().toString());
        List<RowsAdapter.Row> rows = search.getAdapter2().getRows();
        assertEquals(2, rows.size());
        assertEquals(search.getString(R.string.title_top_result), rows.get(0).title);
        assertEquals("Karaoke Ngày Mưa Lặng Im", ((VideoAdapter) rows.get(0).adapter).getVideos().get(0).videoTitle);
        assertEquals(search.getString(R.string.title_artist), rows.get(1).title);
        assertEquals(5, rows.get(1).adapter.getItemCount());
        RecyclerView suggestions = panel.findViewById(R.id.rrv_search_history);
        assertEquals(5, ((KeywordAdapter) suggestions.getAdapter()).getKeywords().size());

        View artistItem = SearchFragmentTest.itemOf(panel, rows.get(1).adapter, 0);
        artistItem.performClick();
        assertEquals(1, posted.size());
        assertEquals(Arrays.asList("LAN"), PrefUtil.getKaraokeKeywordHistory());
        assertEquals(((PlayListVideoEvent) posted.get(0)).video.videoKey, PrefUtil.getHistoryVideos().get(0).videoKey);
    }
}

package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import adapters.VideoAdapter;
import app.browse.NavigationActivity;
import app.rows.RowsAdapter;
import event.PlayVideoEvent;
import host.HostRunner;
import host.TestServer;


import java.util.ArrayList;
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

/** Video genres (J11) against the stand-in server: a row per genre, paging in a row and down the genres, play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class VideoGenreFragmentTest {

    /** The navigation host the genre screens open in (MainActivity's parent). */
    public static class Host extends NavigationActivity {
        @Override
        public void onClick(View v) {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    public static class Played {
        public final List<PlayVideoEvent> events = new ArrayList<>();

        @Subscribe
        public void onPlayVideoEvent(PlayVideoEvent event) {
            events.add(event);
        }
    }

    private final Played played = new Played();
    private Host activity;
    private VideoGenreFragment fragment;

    @Before
    public void open() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(played);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new VideoGenreFragment();
        activity.showFragment(fragment, true);
        for (int i = 0; i < 20 && (fragment.getAdapter2() == null || fragment.getAdapter2().getRows().isEmpty()); i++) {
            TestServer.settle(300);
        }
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(played);
    }

    private RecyclerView rowList(int row) {
        return ((RowsAdapter.RowHolder) fragment.getRowsView().findViewHolderForAdapterPosition(2 * row + 1)).rowList;
    }

    @Test
    public void rowsPerGenrePagedAcrossAndDownAndAVideoPlays() throws Exception {
        List<RowsAdapter.Row> rows = fragment.getAdapter2().getRows();
        // The stand-in's video genres in order; the first rows show the first page of each genre.
        assertTrue(rows.size() >= 1);
        assertEquals("Việt Nam", rows.get(0).title);
        assertEquals(10, rows.get(0).adapter.getItemCount());

        // Going down to the last row brings the next genres.
        for (int i = 0; i < 4; i++) {
            HostRunner.pressKey(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_DOWN);
            TestServer.settle(500);
        }
        assertEquals(3, rows.size());
        assertEquals("Âu Mỹ", rows.get(1).title);
        assertEquals("Hàn Quốc", rows.get(2).title);

        // Going right to the end of the first row appends its next page (genre 1 holds 22 videos).
        fragment.getRowsView().scrollToPosition(1);
        TestServer.settle(300);
        rowList(0).requestFocus();
        TestServer.settle(500);
        for (int i = 0; i < 10; i++) {
            HostRunner.pressKey(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_RIGHT);
            TestServer.settle(400);
        }
        assertTrue(rows.get(0).adapter.getItemCount() > 10);

        // Centre on a video posts the event that opens the player.
        HostRunner.pressKey(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, played.events.size());
        VideoAdapter adapter = (VideoAdapter) rows.get(0).adapter;
        assertTrue(adapter.getVideos().contains(played.events.get(0).video));
    }
}

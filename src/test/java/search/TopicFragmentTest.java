package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import event.PlayPlaylistEvent;
import event.ShowTopicDetailEvent;
import host.HostRunner;
import host.TestServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.viewmodel.ViewModelTopic;

/**
 * Topics (J13): the topic list from the stand-in's topics/all, a topic opening its playlists (topics/{id}) through
 * ShowTopicDetailEvent and ViewModelTopic, and a playlist or "play random" posting the play event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TopicFragmentTest {

    private RankFragmentTest.Host activity;
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(RankFragmentTest.Host.class).setup().get();
        EventBus.getDefault().register(this);
        activity.showFragment(new TopicFragment(), false);
        settleUntil(() -> items() == 3);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** What MainActivity's subscriber does with the event: the topic goes through ViewModelTopic to the detail. */
    @Subscribe
    public void onShowTopicDetailEvent(ShowTopicDetailEvent event) {
        posted.add(event);
        new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(ViewModelTopic.class)
                .select(event.topic);
        activity.showFragment(new TopicDetailsFragment(), true);
    }

    @Subscribe
    public void onPlayPlaylistEvent(PlayPlaylistEvent event) {
        posted.add(event);
    }

    private void press(int keyCode, long settleMillis) throws Exception {
        HostRunner.pressKey(activity.getWindow().getDecorView(), keyCode);
        TestServer.settle(settleMillis);
    }

    /** Runs the main looper until the condition holds (the first request also fetches a token), then lets focus settle. */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) TestServer.settle(100);
        TestServer.settle(800);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.grid_recycler_view);
    }

    private int items() {
        return grid() == null ? 0 : grid().getAdapter().getItemCount();
    }

    @Test
    public void aTopicShowsItsPlaylistsAndAPlaylistPlays() throws Exception {
        assertEquals(3, grid().getAdapter().getItemCount());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        settleUntil(() -> items() == 2);
        assertEquals(2, ((ShowTopicDetailEvent) posted.get(0)).topic.topicId);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contents) instanceof TopicDetailsFragment);
        assertEquals(2, grid().getAdapter().getItemCount());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        PlayPlaylistEvent play = (PlayPlaylistEvent) posted.get(1);
        assertEquals("p05", play.getPlaylist().playlistKey);
        assertEquals(-1, play.getPosition());
    }

    @Test
    public void playRandomPlaysOneOfTheTopicsPlaylists() throws Exception {
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contents) instanceof TopicDetailsFragment
                && items() == 3);

        press(KeyEvent.KEYCODE_DPAD_UP, 300);
        View focused = activity.getWindow().getDecorView().findFocus();
        assertEquals(R.id.ll_play_random, focused.getId());
        press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        PlayPlaylistEvent play = (PlayPlaylistEvent) posted.get(1);
        assertTrue(Arrays.asList("p01", "p02", "p03").contains(play.getPlaylist().playlistKey));
    }
}

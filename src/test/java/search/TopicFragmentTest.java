/*
 * Robolectric tests of the topics tab: setUp opens it from home and waits for three topics,
 * openTopic presses centre on the focused topic and waits for TopicDetailsFragment to show
 * playlists, and playedPlaylist reads the music player intent that a press started. The topic
 * shown is checked through the ViewModelTopic held by the activity, which the tab and the detail
 * page share, and the returned playlist keys are read from the detail grid's adapter.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import adapters.PlaylistGridAdapter;
import host.HomeScreen;
import host.TestServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Topic;
import vn.dordevia.tvbox.model.viewmodel.ViewModelTopic;

/**
 * Topics, from MainActivity's topics tab: the topic list from the stand-in's topics/all, a topic opening its
 * playlists (topics/{id}) through MainActivity's ShowTopicDetailEvent subscriber, and a playlist or "play random"
 * starting the music player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TopicFragmentTest {

    private HomeScreen screen;

    @Before
    public void setUp() throws Exception {
        // The server runs before the screen starts so that its first requests reach it.
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        screen = HomeScreen.start();
        // One press down from home reaches topics.
        assertTrue(screen.tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof TopicFragment);
        // The three topics the server lists; later presses depend on them being laid out.
        screen.settleUntil(() -> screen.gridItems() == 3);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** Opens the focused topic: its playlists in the detail grid. */
    private List<String> openTopic(int topicId) throws Exception {
        // No settle here, as settleUntil below waits for the detail page itself.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        screen.settleUntil(() -> screen.activity.getCurrentFragment() instanceof TopicDetailsFragment && screen.gridItems() > 0);
        // With the activity as owner, get returns the ViewModelTopic already in its store, so this
        // is the topic the tab selected; the factory only serves when none exists.
        Topic topic = (Topic) new ViewModelProvider(screen.activity, new ViewModelProvider.NewInstanceFactory())
                .get(ViewModelTopic.class).getSelected().getValue();
        assertEquals(topicId, topic.topicId);
        List<String> keys = new ArrayList<>();
        // The detail grid's adapter in display order, so index 1 is the item one step right of the
        // first.
        for (Playlist p : ((PlaylistGridAdapter) screen.grid().getAdapter()).getPlaylists()) keys.add(p.playlistKey);
        return keys;
    }

    private Playlist playedPlaylist() {
        // Takes the intent from Robolectric's queue, so each call sees the next activity started.
        Intent play = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The default -2 tells a missing extra apart from the -1 that a playlist opened from a
        // topic carries.
        assertEquals(-1, play.getIntExtra("EXTRA_POS", -2));
        // The playlist travels as JSON in the extra and is read back with the app's Gson.
        return TVApp.gson.fromJson(play.getStringExtra("EXTRA_PLAYLIST"), Playlist.class);
    }

    @Test
    public void aTopicShowsItsPlaylistsAndAPlaylistPlays() throws Exception {
        // The loaded list takes the focus on its first topic.
        assertEquals(Arrays.asList("p01", "p02", "p03"), openTopic(1));

        // Right from the first playlist, p01, to p02.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        assertEquals("p02", playedPlaylist().playlistKey);
    }

    @Test
    public void playRandomPlaysOneOfTheTopicsPlaylists() throws Exception {
        // Right in the topic list moves to the second topic, id 2.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertEquals(Arrays.asList("p04", "p05"), openTopic(2));

        // Up from the playlist grid reaches the play random button above it.
        screen.press(KeyEvent.KEYCODE_DPAD_UP, 300);
        assertEquals(R.id.ll_play_random, screen.activity.getWindow().getDecorView().findFocus().getId());
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        // The draw is random, so either of the topic's two playlists passes.
        assertTrue(Arrays.asList("p04", "p05").contains(playedPlaylist().playlistKey));
    }
}

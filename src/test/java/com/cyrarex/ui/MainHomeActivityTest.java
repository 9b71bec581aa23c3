/*
 * Runs the older screens from the splash to the home screen to the player. Keys go through
 * HostRunner.pressKey, AsyncTasks wait in HeldTasks until drained, and the main looper is idled by
 * hand. The @Before start leaves a home screen with the menu focused on its first row.
 * MediaPlayerActivityTest reuses start, home, press and count, so any change to that path affects
 * both classes. One test browses the menu rows and a genre's paged grid; the other plays a video,
 * cycles its qualities and checks that the saved quality setting picks the best stream.
 */
package com.cyrarex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrarex.fragments.FragmentVideoList;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.PrefsUltis;

import host.HeldTasks;
import host.HostRunner;
import host.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.dordevia.tv.R;

/** The older screens against the stand-in server: start, home, video genres, video player, quality. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainHomeActivityTest {

    /**
     * Set by start and read by the tests here and, through home(), by MediaPlayerActivityTest.
     */
    private MainHomeActivity home;

    @Before
    public void start() throws Exception {
        // Touch mode must be off before any activity is built, so that selections and D-pad focus
        // behave as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TestServer.get();
        // AsyncTasks are held from here on, so the screens' loaders run only at the drain calls
        // below.
        HeldTasks.hold();
        // Cleared so that the wait loop sees the token the splash fetches in this test, not one
        // left over from an earlier test.
        GlobalVar.accessToken = null;
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash asks for its token on loopj's own thread, then moves on a second later.
        for (int i = 0; i < 250 && GlobalVar.accessToken == null; i++) {
            // Up to 250 rounds of a 20 ms real sleep plus a main-looper idle, about 5 s. The reply
            // arrives on another thread and is then posted to the main looper, so the clock alone
            // cannot bring it.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(GlobalVar.accessToken != null && !GlobalVar.accessToken.isEmpty());
        // Moving the clock one second runs the splash's delayed start of MainHomeActivity and its
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The home screen is built from the intent the splash started, so whatever it carries
        // reaches the activity.
        home = Robolectric.buildActivity(MainHomeActivity.class, next).setup().get();
        // Runs the loaders the home screen queued while it was created, so its menu and grids have
        // data.
        HeldTasks.drain();
        // The menu set its selection in onCreate while the host's window was still in touch mode, so
        // the first key only shows the selection on its first row.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, ((AdapterView<?>) home.findViewById(R.id.lvMenu)).getSelectedItemPosition());
    }

    /**
     * Lets MediaPlayerActivityTest, which calls start on its own instance, reach the home screen
     * built there.
     */
    MainHomeActivity home() {
        return home;
    }

    /**
     * Each key goes through the window's root as system input does; the tasks it queued and the
     * looper work are then drained, so the next key meets a settled screen.
     */
    static void press(Activity activity, int... keys) throws Exception {
        for (int key : keys) {
            HostRunner.pressKey(activity.getWindow().getDecorView(), key);
            HeldTasks.drain();
        }
    }

    /**
     * Item count of an AdapterView's adapter; the id must name an AdapterView whose adapter is
     * set, or this throws.
     */
    static int count(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void startsOnTheMenuAndBrowsesAGenresVideosPageByPage() throws Exception {
        // Six menu rows with focus on the menu; the home grids already hold items because start
        // drained their loaders.
        assertEquals(6, count(home, R.id.lvMenu));
        assertTrue(home.findViewById(R.id.lvMenu).hasFocus());
        assertTrue(count(home, R.id.gvVideoMV) > 0);
        assertTrue(count(home, R.id.gvEntertaiment) > 0);

        // Video row: its genre sub-menu from genres/module, then the first genre's videos, 21 a page.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        // One more down moves to the second menu row, which loads its genre list of 3 entries.
        assertEquals(3, count(home, R.id.listview_genre));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.findViewById(R.id.listview_genre).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        AdapterView<?> videos = home.findViewById(R.id.gvVideo);
        assertTrue(videos.hasFocus());
        assertEquals(21, videos.getAdapter().getCount());
        // Reaching the last video with the D-pad loads the next page (genre 1 has 22 videos).
        for (int i = 0; i < 20; i++) press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Twenty rights from position 0 end on position 20, the last item of the 21-item first
        // page, and reaching it appends the next page: 21 + 1 = 22.
        assertEquals(20, videos.getSelectedItemPosition());
        assertEquals(22, videos.getAdapter().getCount());

        // Playlist row: its genre sub-menu from the playlist genres.
        home.findViewById(R.id.lvMenu).requestFocus();
        // With focus back on the menu, one down from the video row reaches the playlist row.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(count(home, R.id.listview_playlist_genre) > 0);
    }

    /**
     * From the menu, right enters the first home grid and center opens its first video. The player
     * is built from the intent the home screen started, and its loaders are then drained.
     */
    private VideoPlayerActivity openFirstHomeVideo() throws Exception {
        home.findViewById(R.id.lvMenu).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertNotNull(play);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        HeldTasks.drain();
        return player;
    }

    /**
     * The URI handed to the player's VideoView, read from its shadow; tests match the file-name
     * suffix to a quality.
     */
    private static String stream(VideoPlayerActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoURIString();
    }

    @Test
    public void aVideoPlaysWithItsRelatedListAndQualitiesAndTheSettingPicksTheBest() throws Exception {
        VideoPlayerActivity player = openFirstHomeVideo();
        Button quality = player.findViewById(R.id.btnQuality);
        // With the quality setting still off, the player starts on the 360p stream.
        assertTrue(stream(player).endsWith("v01_360.mp4"));
        assertEquals("360p", quality.getText().toString());

        // Down shows the related videos of videos/related.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        FragmentVideoList list = (FragmentVideoList) player.getFragmentManager().findFragmentById(R.id.frameVideoList);
        assertEquals(View.VISIBLE, player.findViewById(R.id.frameVideoList).getVisibility());
        assertTrue(list.items.size() > 0);

        // The quality button cycles the streams and wraps.
        quality.performClick();
        assertEquals("480p", quality.getText().toString());
        assertTrue(stream(player).endsWith("v01_480.mp4"));
        // The third click is back at 360p, so the cycle holds three streams.
        quality.performClick();
        quality.performClick();
        assertEquals("360p", quality.getText().toString());
        player.finish();

        // Settings, high quality on: the player now starts on the best stream.
        home.findViewById(R.id.lvMenu).requestFocus();
        // Five downs from the first of the six menu rows reach the last one, the settings row.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        ((android.widget.Gallery) home.findViewById(R.id.gvSetting)).setSelection(1);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(PrefsUltis.loadFromPrefs(home, "PREFRS_KEY_SETTING_QUALITY", false));
        home.findViewById(R.id.lvMenu).requestFocus();
        // Five ups return the menu to its first row, so openFirstHomeVideo's right lands in the
        // first home grid again.
        for (int i = 0; i < 5; i++) press(home, KeyEvent.KEYCODE_DPAD_UP);
        player = openFirstHomeVideo();
        // With the setting on, a new player starts on the 720p stream and its button shows 720p.
        assertTrue(stream(player).endsWith("v01_720.mp4"));
        assertEquals("720p", ((Button) player.findViewById(R.id.btnQuality)).getText().toString());
    }
}

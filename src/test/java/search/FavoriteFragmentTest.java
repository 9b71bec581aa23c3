package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import adapters.PlaylistRowAdapter;
import adapters.VideoAdapter;
import app.api.MediaApi;
import app.dialog.VipDialogs;
import event.PlayListVideoEvent;
import event.PlayPlaylistEvent;
import event.RequestLoginEvent;
import host.HostRunner;
import host.TestServer;

import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import util.PrefUtil;
import vn.dordevia.tv.R;

/**
 * The favourites tab (hosted in a plain activity until MainActivity builds): logged out it offers only login; after
 * the stand-in activates the login code it holds the user's videos and playlists, pages the videos, and plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class FavoriteFragmentTest {

    private StandInServer server;
    private ActivityController<FragmentActivity> controller;
    private FavoriteFragment fragment;
    private final List<Object> posted = new ArrayList<>();

    public class Events {
        @Subscribe
        public void onRequestLogin(RequestLoginEvent event) {
            posted.add(event);
            // What MainActivity answers.
            VipDialogs.showLogin(controller.get(), null);
        }

        @Subscribe
        public void onPlayVideos(PlayListVideoEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onPlayPlaylist(PlayPlaylistEvent event) {
            posted.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(events);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        showTab();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** Puts a new favourites tab in place, as MainActivity does on its tab and after a login. */
    private void showTab() throws Exception {
        fragment = new FavoriteFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        TestServer.settle(1000);
    }

    private static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestServer.settle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static String code(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_active_code_in_dialog_login)).getText().toString().trim();
    }

    private void center(View view) throws Exception {
        view.requestFocus();
        HostRunner.pressKey(view.getRootView(), KeyEvent.KEYCODE_DPAD_CENTER);
        TestServer.settle(300);
    }

    @Test
    public void loggedOutTheTabOffersLoginAndAfterTheCodeIsActivatedItHoldsTheUsersVideosAndPlaylists() throws Exception {
        View login = controller.get().findViewById(R.id.include_favorite_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.include_favorite).getVisibility());

        center(login);
        assertTrue(posted.get(0) instanceof RequestLoginEvent);
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        until(() -> !code(dialog).isEmpty(), 10000);
        assertTrue(server.activate(code(dialog), "demo"));
        until(PrefUtil::hasUserInfo, 10000);

        // The user's favourites, added as the players add them: 25 videos and a song (its playlist).
        for (int i = 1; i <= 25; i++) server.favouriteVideos("demo").add(String.format("v%02d", i));
        MediaApi.favoriteSong("s01").subscribe(key -> { }, Throwable::printStackTrace);
        until(() -> server.favouriteSongs("demo").contains("s01"), 10000);

        showTab();
        until(() -> fragment.hasRows() && fragment.getAdapter2().getRows().size() == 2, 10000);
        assertEquals(View.GONE, controller.get().findViewById(R.id.include_favorite_login).getVisibility());
        VideoAdapter videos = (VideoAdapter) fragment.getPageAdapter(0).adapter;
        PlaylistRowAdapter playlists = (PlaylistRowAdapter) fragment.getPageAdapter(1).adapter;
        assertEquals(20, videos.getVideos().size());
        assertEquals(1, playlists.getPlaylists().size());

        // Load-more of the video row (row 0, at its last item) asks for the next page of the same size.
        fragment.onLoadMore(null, 0, 19);
        until(() -> videos.getVideos().size() > 20, 10000);
        assertEquals(25, videos.getVideos().size());
        assertEquals("v21", videos.getVideos().get(20).videoKey);
    }
}

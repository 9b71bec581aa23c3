package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static host.TestServer.until;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import adapters.PlaylistRowAdapter;
import adapters.VideoAdapter;
import host.HomeScreen;
import host.TestServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import util.PrefUtil;
import vn.dordevia.tv.R;

/**
 * The favourites tab of the home screen and the login by activation code it offers, against the stand-in
 * server: logged out only the login item; its dialog shows the code and QR; once the code is activated the tab is
 * rebuilt with the user's videos and playlists; an expired code shows the renew panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class FavoriteFragmentTest {

    private StandInServer server;
    private HomeScreen screen;

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        server.setCodeLifetimeMillis(5 * 60 * 1000);
        if (screen != null) screen.close();
    }

    private static String code(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_active_code_in_dialog_login)).getText().toString().trim();
    }

    /** The app started logged out, up twice to the favourites tab, its login item pressed: the dialog with a code. */
    private Dialog openLoginFromTheTab() throws Exception {
        screen = HomeScreen.start();
        screen.tab(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(screen.tab(KeyEvent.KEYCODE_DPAD_UP) instanceof FavoriteFragment);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.include_favorite_login).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.include_favorite).getVisibility());

        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertEquals(R.id.include_favorite_login, screen.activity.getWindow().getDecorView().findFocus().getId());
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        until(() -> !code(dialog).isEmpty(), 10000);
        return dialog;
    }

    @Test
    public void afterTheCodeIsActivatedThePollLogsInAndTheTabHoldsTheUsersVideosAndPlaylists() throws Exception {
        // The user's favourites on the server: 25 videos and a song (its playlist).
        server.favouriteVideos("an").clear();
        for (int i = 1; i <= 25; i++) server.favouriteVideos("an").add(String.format("v%02d", i));
        server.favouriteSongs("an").add("s01");
        Dialog dialog = openLoginFromTheTab();
        FavoriteFragment loggedOut = (FavoriteFragment) screen.activity.getCurrentFragment();
        assertEquals(6, code(dialog).length());
        assertNotNull(((ImageView) dialog.findViewById(R.id.custom_icon_in_dialog)).getDrawable());

        // The person's step on the phone; the next poll logs in and MainActivity rebuilds the tab.
        assertTrue(server.activate(code(dialog), "an"));
        until(() -> screen.activity.getCurrentFragment() != loggedOut
                && ((FavoriteFragment) screen.activity.getCurrentFragment()).hasRows()
                && ((FavoriteFragment) screen.activity.getCurrentFragment()).getAdapter2().getRows().size() == 2, 15000);
        assertFalse(dialog.isShowing());
        assertEquals("an", PrefUtil.getUserInfo().username);
        FavoriteFragment fragment = (FavoriteFragment) screen.activity.getCurrentFragment();
        assertEquals(View.GONE, screen.activity.findViewById(R.id.include_favorite_login).getVisibility());
        VideoAdapter videos = (VideoAdapter) fragment.getPageAdapter(0).adapter;
        assertEquals(20, videos.getVideos().size());
        assertEquals(1, ((PlaylistRowAdapter) fragment.getPageAdapter(1).adapter).getPlaylists().size());

        // Load-more of the video row (row 0) asks for the next page of the same size.
        fragment.onLoadMore(null, 0, 19);
        until(() -> videos.getVideos().size() > 20, 10000);
        assertEquals(25, videos.getVideos().size());
        assertEquals("v21", videos.getVideos().get(20).videoKey);
    }

    @Test
    public void anExpiredCodeShowsTheRenewPanelWhoseButtonAsksForANewCode() throws Exception {
        server.setCodeLifetimeMillis(1);
        Dialog dialog = openLoginFromTheTab();
        String expired = code(dialog);
        server.setCodeLifetimeMillis(5 * 60 * 1000);

        View renew = dialog.findViewById(R.id.include_renew_active_code);
        until(() -> renew.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.tv_renew_code).isFocused(), 10000);
        assertFalse(PrefUtil.hasUserInfo());

        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        assertEquals(View.GONE, renew.getVisibility());
        until(() -> !expired.equals(code(dialog)), 10000);
    }
}

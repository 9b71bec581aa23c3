/*
 * Robolectric tests that drive the home screen with D-pad presses through HomeScreen, open the
 * settings grid, and check its item texts, the stored preferences and what the test server
 * recorded. Every test begins with openSettings, which creates the screen and leaves the focus on
 * the first item, and tearDown closes whatever screen the field holds last. Grid positions are
 * adapter positions, so moving down one row adds three to the index. The login test's steps run in
 * a fixed order: fetch the code, activate it, wait for the user info, then log out through the
 * confirm dialog.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static host.TestServer.until;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.browse.DeviceUtils2;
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
 * The settings tab of the home screen, against the stand-in server: a toggle kept across a restart of the
 * screen, login and logout from its account item, the language switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsFragmentTest {

    // Items in the order of the Settings enum, three a line: login, high quality, autoplay; background, language, info.
    private static final int LOGIN = 0, HIGH_QUALITY = 1, LANGUAGE = 4;

    private StandInServer server;
    private HomeScreen screen;

    @Before
    public void setUp() throws Exception {
        // Leaves touch mode so that views take focus from key presses as on a TV; every focus
        // assertion here depends on it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The shared test server: the login test activates a code on it and the language test
        // reads the language it was told.
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Null when HomeScreen.start failed before the field was set.
        if (screen != null) screen.close();
    }

    /** The app from the launcher, down the column from home to the settings tab, right onto its first item. */
    private void openSettings() throws Exception {
        // Three presses down walk home, topics, karaoke and land on settings, the column's last
        // tab.
        screen = HomeScreen.start();
        screen.tab(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.tab(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(screen.tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof SettingsFragment);
        // A page whose data came late may have taken the focus while the column moved on.
        if (!screen.activity.hasNavFocus()) screen.press(KeyEvent.KEYCODE_DPAD_LEFT, 100);
        // From the column into the grid, which puts the focus on position 0, the account item.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertFocused(LOGIN);
    }

    /**
     * The position must be bound in the grid: findViewHolderForAdapterPosition gives null for one
     * that is not laid out.
     */
    private View item(int position) {
        RecyclerView grid = screen.activity.findViewById(R.id.grid_recycler_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertFocused(int position) {
        // The message names the view that does hold the focus, to show where it went when the
        // check fails.
        assertTrue("focus on " + screen.activity.getWindow().getDecorView().findFocus(), item(position).hasFocus());
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    @Test
    public void aToggleSurvivesARestartOfTheScreenAndIsWhatThePlayersRead() throws Exception {
        openSettings();
        // From position 0 one step right on the same row reaches position 1.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertFocused(HIGH_QUALITY);
        // The setting starts active; a centre press flips it and the label follows at once.
        assertEquals(screen.activity.getString(R.string.active), text(HIGH_QUALITY, R.id.tv_des_in_setting_item));
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        assertEquals(screen.activity.getString(R.string.inactive), text(HIGH_QUALITY, R.id.tv_des_in_setting_item));

        // A new screen from the launcher, so the label below must come from the stored setting,
        // not from the old views; the field now holds the second screen for tearDown.
        screen.close();
        openSettings();
        assertEquals(screen.activity.getString(R.string.inactive), text(HIGH_QUALITY, R.id.tv_des_in_setting_item));
        // The same setting as DeviceUtils2 reads it.
        assertFalse(DeviceUtils2.isHighQualityEnabled(screen.activity));
    }

    @Test
    public void theAccountItemLogsInAndAfterTheConfirmLogsOutAndTheFavouritesTabOffersLoginAgain() throws Exception {
        openSettings();
        // A centre press on the account item while logged out opens the login dialog, the latest
        // dialog Robolectric saw.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Dialog login = ShadowDialog.getLatestDialog();
        TextView code = login.findViewById(R.id.tv_active_code_in_dialog_login);
        // Waits up to 10 s for the six-character code that the dialog fetches from the server.
        until(() -> code.getText().toString().trim().length() == 6, 10000);
        // Activating the code on the server for user demo is what lets the dialog end the login.
        assertTrue(server.activate(code.getText().toString().trim(), "demo"));
        until(() -> !login.isShowing(), 10000);
        assertEquals("demo", PrefUtil.getUserInfo().username);
        // The item turns to logout once MainActivity has the user's avatar.
        String logout = screen.activity.getString(R.string.title_settings_logout);
        until(() -> logout.equals(text(LOGIN, R.id.tv_title_in_setting_item)), 5000);

        // Focus goes back to the account item so that the centre press reaches it.
        item(LOGIN).requestFocus();
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The OK button takes the focus and is pressed with the centre key, as a remote would.
        confirm.findViewById(R.id.dialog_ok).requestFocus();
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 300);
        until(() -> !PrefUtil.hasUserInfo(), 10000);
        // Gives the item time to redraw its title after the user info is cleared.
        TestServer.settle(300);
        // Logout clears the user info but keeps the token info.
        assertNotNull(PrefUtil.getTokenInfo());
        assertEquals(screen.activity.getString(R.string.title_settings_login), text(LOGIN, R.id.tv_title_in_setting_item));

        // Four presses up pass karaoke, topics, home and search; the fifth reaches favourites.
        for (int i = 0; i < 4; i++) screen.tab(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(screen.tab(KeyEvent.KEYCODE_DPAD_UP) instanceof FavoriteFragment);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.include_favorite_login).getVisibility());
    }

    @Test
    public void theLanguageItemSwitchesTheTextsToEnglishAndTellsTheServer() throws Exception {
        openSettings();
        TextView title = screen.activity.findViewById(R.id.tv_settings_title);
        // The app starts in Vietnamese.
        assertEquals("Cài đặt", title.getText().toString());
        // Down from position 0 lands on 3, then right on 4, the language item.
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertFocused(LANGUAGE);

        // A longer wait, as the switch relabels the whole screen.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 1000);
        assertEquals("Settings", title.getText().toString());
        assertEquals("Language", text(LANGUAGE, R.id.tv_title_in_setting_item));
        assertEquals("EN", PrefUtil.getAppLanguage());
        // The server must have been told the new language as well as the preferences.
        assertEquals("EN", server.language());
    }
}

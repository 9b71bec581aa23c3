/*
 * Robolectric tests of MainActivity through HomeScreen: startApp launches the app and keeps its
 * activity, and press and tab hand keys to the screen and return the page shown. The test server's
 * versions stay shared across tests, so an update test sets them before startApp, as the check
 * runs at the start, and tearDown resets them to 1.0 and 1.0 so later tests see no update.
 * showingDialog counts a dialog only while it is still showing, as Robolectric's latest dialog may
 * already be dismissed.
 */
package vn.dordevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import event.RequireVipEvent;
import host.HomeScreen;
import host.TestServer;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import search.FavoriteFragment;
import search.HomeFragment;
import search.KaraokeFragment;
import search.SearchFragment;
import search.SettingsFragment;
import search.TopicFragment;
import stubs.server.StandInServer;
import vn.dordevia.tv.R;

/**
 * The home screen: the start from the launcher, the six tabs of the navigation column, back and
 * the exit, the update check and the require-VIP dialog, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainActivityTest {

    /**
     * Shared across tests, obtained once per test from TestServer.
     */
    private StandInServer server;
    private HomeScreen screen;
    /**
     * Copied from the screen by startApp; null before it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        // Put back to equal versions so that no later test starts with an update dialog.
        server.setVersions("1.0", "1.0");
        if (screen != null) screen.close();
    }

    private void startApp() throws Exception {
        screen = HomeScreen.start();
        activity = screen.activity;
    }

    private void press(int keyCode, long settleMillis) throws Exception {
        screen.press(keyCode, settleMillis);
    }

    private Fragment tab(int keyCode) throws Exception {
        return screen.tab(keyCode);
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever created and when the latest one was dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theStartReachesTheHomeScreenWithItsColumn() throws Exception {
        startApp();

        assertFalse(activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // The column from top to bottom, in the order the tab test walks it.
        for (int id : new int[] {R.id.favoriteButton, R.id.searchButton, R.id.homeButton, R.id.topicsButton,
                R.id.karaokeButton, R.id.settingsButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Not logged in: no update and no VIP dialog at the start.
        assertNull(showingDialog());
    }

    @Test
    public void eachTabOfTheColumnOpensItsPage() throws Exception {
        startApp();

        // Home sits third in the column: two presses up reach search, then favourites.
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_UP) instanceof SearchFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_UP) instanceof FavoriteFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof SearchFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof HomeFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof TopicFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof KaraokeFragment);
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof SettingsFragment);
        // The focus stays on the column's button, not inside the page.
        assertEquals(R.id.settingsButton, activity.getWindow().getDecorView().findFocus().getId());
        // Only the page shown keeps its selected icon: the favourites and karaoke tabs walked past show their plain one.
        assertEquals(activity.getString(R.string.ic_nav_favorite),
                ((TextView) activity.findViewById(R.id.favoriteButton)).getText().toString());
        assertEquals(activity.getString(R.string.ic_nav_karaoke),
                ((TextView) activity.findViewById(R.id.karaokeButton)).getText().toString());
        // The last tab is the end of the column.
        assertTrue(tab(KeyEvent.KEYCODE_DPAD_DOWN) instanceof SettingsFragment);
    }

    @Test
    public void theYellowAndBlueKeysOpenKaraokeAndSearch() throws Exception {
        startApp();

        // The yellow key both opens karaoke and moves the column's focus onto its button; 700 ms
        // lets the page come up.
        press(KeyEvent.KEYCODE_PROG_YELLOW, 700);
        assertTrue(activity.getCurrentFragment() instanceof KaraokeFragment);
        assertEquals(R.id.karaokeButton, activity.getWindow().getDecorView().findFocus().getId());
        press(KeyEvent.KEYCODE_PROG_BLUE, 700);
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
    }

    @Test
    public void backGoesToTheColumnFirstAndASecondBackWithinTwoSecondsExits() throws Exception {
        startApp();
        // Right moves the focus from the column into the page.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertFalse(activity.hasNavFocus());

        // The page hands the focus back to the column.
        int toasts = ShadowToast.shownToastCount();
        // A back inside a page only returns the focus to the column and shows no toast.
        press(KeyEvent.KEYCODE_BACK, 100);
        assertTrue(activity.hasNavFocus());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A back on the column asks for a second one; after two seconds it asks again.
        press(KeyEvent.KEYCODE_BACK, 100);
        assertEquals(activity.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Idles the main looper 2.1 s, past the two-second window, so the next back counts as a
        // first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        press(KeyEvent.KEYCODE_BACK, 100);
        // Two exit toasts: one per back on the column, the first one's window having run out.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // Within two seconds of the last toast, this back finishes the activity.
        press(KeyEvent.KEYCODE_BACK, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionOffersAnUpdateThatCanBeSkipped() throws Exception {
        // Only the second version differs from the forced case below: with 1.0 here the dialog
        // keeps its cancel button.
        server.setVersions("9.9", "1.0");
        startApp();

        Dialog dialog = showingDialog();
        assertNotNull(dialog);
        // The dialog's text in the app's default Vietnamese.
        assertEquals("Đã có phiên bản mới.", ((TextView) dialog.findViewById(R.id.dialog_update_tvContent)).getText().toString());
        assertTrue(dialog.findViewById(R.id.dialog_update_btnCancel).isShown());
        dialog.findViewById(R.id.dialog_update_btnCancel).performClick();
        // Cancel dismisses the dialog and leaves the app running.
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aForcedUpdateOnlyLeadsToTheStore() throws Exception {
        // With the second version raised to 9.0 the update is forced: no cancel button.
        server.setVersions("9.9", "9.0");
        startApp();

        Dialog dialog = showingDialog();
        assertNotNull(dialog);
        assertFalse(dialog.findViewById(R.id.dialog_update_btnCancel).isShown());
        // Back neither dismisses the forced dialog nor reaches the activity.
        press(KeyEvent.KEYCODE_BACK, 100);
        assertNotNull(showingDialog());

        // OK is the only way out and finishes the activity.
        dialog.findViewById(R.id.dialog_update_btnOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentForVipAsksAnUnpaidUserToUpgrade() throws Exception {
        startApp();

        // MainActivity receives the event through its subscriber on the default EventBus.
        EventBus.getDefault().post(new RequireVipEvent());
        // A second lets the subscriber show the dialog.
        TestServer.settle(1000);

        Dialog dialog = showingDialog();
        assertNotNull(dialog);
        assertNotNull(dialog.findViewById(R.id.tv_des_in_dialog_require_vip));
        // Its OK selects the favourites tab and asks a guest to log in.
        dialog.findViewById(R.id.btn_ok_in_dialog).performClick();
        // Gives the tab switch time to finish before the page is checked.
        TestServer.settle(700);
        assertTrue(activity.getCurrentFragment() instanceof FavoriteFragment);
    }
}

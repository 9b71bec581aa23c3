package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.browse.DeviceUtils2;
import event.LoginEvent;
import host.HostRunner;
import host.TestServer;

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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import util.PrefUtil;
import vn.dordevia.tv.R;

import java.util.function.BooleanSupplier;

/**
 * The settings tab (hosted in a plain activity until MainActivity builds) and the login dialog it opens, against the
 * stand-in server: a toggle kept across a restart of the screen, login by activation code, the renew panel of an
 * expired code, logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsFragmentTest {

    // Rows in the order of the Settings enum.
    private static final int LOGIN = 0, HIGH_QUALITY = 1;

    private StandInServer server;
    private ActivityController<FragmentActivity> controller;
    private final Logins logins = new Logins();

    public static class Logins {
        int count;

        @Subscribe
        public void onLogin(LoginEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(logins);
        openScreen();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(logins);
        server.setCodeLifetimeMillis(5 * 60 * 1000);
    }

    private void openScreen() throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment()).commitNow();
        TestServer.settle(300);
    }

    private static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestServer.settle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private View row(int position) {
        RecyclerView grid = controller.get().findViewById(R.id.grid_recycler_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_des_in_setting_item)).getText().toString();
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_title_in_setting_item)).getText().toString();
    }

    private void press(int position) throws Exception {
        row(position).requestFocus();
        HostRunner.pressKey(controller.get().getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        TestServer.settle(300);
    }

    private static void pressInDialog(Dialog dialog, int viewId) throws Exception {
        dialog.findViewById(viewId).requestFocus();
        HostRunner.pressKey(dialog.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        TestServer.settle(300);
    }

    /** Opens the login dialog from the login row and waits for the stand-in's code. */
    private Dialog openLogin() throws Exception {
        press(LOGIN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        until(() -> !code(dialog).isEmpty(), 10000);
        return dialog;
    }

    private static String code(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_active_code_in_dialog_login)).getText().toString().trim();
    }

    /** The person's step on the phone, then the poll's next round. */
    private void logIn(Dialog dialog) throws Exception {
        assertTrue(server.activate(code(dialog), "demo"));
        until(PrefUtil::hasUserInfo, 10000);
        TestServer.settle(300);
    }

    @Test
    public void aToggleSurvivesARestartOfTheScreenAndIsWhatThePlayersRead() throws Exception {
        String active = controller.get().getString(R.string.active);
        String inactive = controller.get().getString(R.string.inactive);
        assertEquals(active, status(HIGH_QUALITY));

        press(HIGH_QUALITY);
        assertEquals(inactive, status(HIGH_QUALITY));

        controller.pause().stop().destroy();
        openScreen();
        assertEquals(inactive, status(HIGH_QUALITY));
        assertFalse(DeviceUtils2.isHighQualityEnabled(controller.get()));
    }

    @Test
    public void theLoginDialogShowsTheStandInCodeAndQrAndThePollLogsTheUserIn() throws Exception {
        assertFalse(PrefUtil.hasUserInfo());
        Dialog dialog = openLogin();

        assertEquals(6, code(dialog).length());
        ImageView qr = dialog.findViewById(R.id.custom_icon_in_dialog);
        assertNotNull(qr.getDrawable());

        logIn(dialog);

        assertFalse(dialog.isShowing());
        assertEquals("demo", PrefUtil.getUserInfo().username);
        assertEquals(1, logins.count);
    }

    @Test
    public void anExpiredCodeShowsTheRenewPanelWhoseButtonAsksForANewCode() throws Exception {
        server.setCodeLifetimeMillis(1);
        Dialog dialog = openLogin();
        String expired = code(dialog);
        server.setCodeLifetimeMillis(5 * 60 * 1000);

        View renew = dialog.findViewById(R.id.include_renew_active_code);
        until(() -> renew.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.tv_renew_code).isFocused(), 10000);
        assertEquals(0, logins.count);

        pressInDialog(dialog, R.id.tv_renew_code);
        assertEquals(View.GONE, renew.getVisibility());
        until(() -> !expired.equals(code(dialog)), 10000);
    }

    @Test
    public void logoutAfterTheConfirmClearsTheUserAndTheRowOffersLoginAgain() throws Exception {
        logIn(openLogin());
        assertTrue(PrefUtil.hasUserInfo());

        press(LOGIN);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        pressInDialog(confirm, R.id.dialog_ok);
        until(() -> !PrefUtil.hasUserInfo(), 10000);
        TestServer.settle(300);

        assertNotNull(PrefUtil.getTokenInfo());
        assertEquals(controller.get().getString(R.string.title_settings_login), title(LOGIN));

        // The favourites tab offers login again.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new FavoriteFragment()).commitNow();
        TestServer.settle(300);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.include_favorite_login).getVisibility());
    }
}

/*
 * Opens the dialog screen the way Navigator does and drives its dialog as a remote would. Each
 * test starts a bare FragmentActivity as host, calls one Navigator method, then builds
 * DialogActivity from the intent the host recorded. The shown dialog is taken from ShadowDialog, a
 * button is focused and DPAD_CENTER is pressed on the dialog's window, and the screen must then be
 * finishing. This object registers on the default EventBus for the test's duration to count
 * LogoutEvents.
 */
package vn.dordevia.tvbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import event.LogoutEvent;
import host.HostRunner;
import navigation.Navigator;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vn.dordevia.tv.R;

/** The dialog screen as Navigator opens it: the no-internet notice and the VIP dialog, each closing the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class DialogActivityTest {

    /**
     * LogoutEvents received during the test; JUnit builds a new test object per test, so the count
     * starts at zero.
     */
    private final List<Object> logouts = new ArrayList<>();

    @Before
    public void setUp() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Registration is undone in tearDown, or earlier test objects would keep receiving events
        // from the shared default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logouts.add(event);
    }

    /** Starts what Navigator asked the host to start. */
    private static ActivityController<DialogActivity> started(FragmentActivity host) {
        // Pops the intent the host recorded and builds the screen from it, so the extras Navigator
        // set are what the screen reads.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @Test
    public void noConnectionShowsTheNoticeAndItsButtonClosesTheScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.openNoConnection(host);
        DialogActivity screen = started(host).get();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen.getString(R.string.lost_connection),
                ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());

        // The button is focused and the key sent through the window, so the click goes through key
        // handling, not performClick.
        notice.findViewById(R.id.dialog_ok).requestFocus();
        HostRunner.pressKey(notice.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upgradeVipShowsTheVipDialogWhoseClosingLogsOutAndClosesTheScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.openUpgradeVip(host);
        DialogActivity screen = started(host).get();

        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertTrue(vip.findViewById(R.id.tv_title_in_dialog_upgrade_vip) != null);

        vip.findViewById(R.id.dialog_cancel).requestFocus();
        HostRunner.pressKey(vip.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        // Cancelling the VIP dialog must post exactly one LogoutEvent.
        assertEquals(1, logouts.size());
        assertTrue(screen.isFinishing());
    }
}

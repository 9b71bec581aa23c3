package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.SplashActivity;

/** The app as a user starts it from the launcher (splash, then the home screen), and the remote's keys on it. */
public final class HomeScreen {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private HomeScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The launcher's intent, the splash, then the home screen it starts, settled against the stand-in server. */
    public static HomeScreen start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The splash has finished: the home screen is its task's base and top activity (HostRunner.reportTask).
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home);
        HostRunner.reportTask(List.of(controller));
        HomeScreen screen = new HomeScreen(controller.setup());
        TestServer.settle(1500);
        return screen;
    }

    /** A remote key on the showing dialog, else on the screen, then time for the app to answer. */
    public void press(int keyCode, long settleMillis) throws Exception {
        View window = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) window = dialog.getWindow().getDecorView();
        HostRunner.pressKey(window, keyCode);
        TestServer.settle(settleMillis);
    }

    /** Up or down on the navigation column (coming back to it first when a page took the focus): the page shown. */
    public Fragment tab(int keyCode) throws Exception {
        if (!activity.hasNavFocus()) press(KeyEvent.KEYCODE_DPAD_LEFT, 100);
        press(keyCode, 700);
        return activity.getCurrentFragment();
    }

    /** Runs the main looper until the condition holds (failing after 5 s), then lets the focus settle. */
    public void settleUntil(BooleanSupplier condition) throws InterruptedException {
        TestServer.until(condition, 5000);
        TestServer.settle(800);
    }

    /** The grid of the page shown (charts, topics and their details), or null. */
    public RecyclerView grid() {
        Fragment page = activity.getCurrentFragment();
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.grid_recycler_view);
    }

    /** How many items that grid holds. */
    public int gridItems() {
        return grid() == null || grid().getAdapter() == null ? 0 : grid().getAdapter().getItemCount();
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}

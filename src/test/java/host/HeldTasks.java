package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's AsyncTasks (the older screens' loaders) wait until a test lets them run: a reply then never comes
 * before the screen is up, as over a real network, and the tests need no clock-moving waits for it.
 */
public final class HeldTasks {

    private static final Queue<Runnable> HELD = new ConcurrentLinkedQueue<>();

    private HeldTasks() {
    }

    /** From now on (for this test) AsyncTasks are held instead of started. */
    public static void hold() {
        HELD.clear();
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    /** Runs the held tasks and the main looper's due work until neither has any left; the clock stays. */
    public static void drain() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (Runnable task; (task = HELD.poll()) != null; main.idle()) task.run();
    }
}

/*
 * init installs a process-wide handler that logs each uncaught exception with its thread name. It
 * then passes the exception on to whichever default handler was set before.
 */
package crash;

import android.content.Context;
import android.util.Log;

/** Records uncaught exceptions in the log, then hands them to the handler that was there before. */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A repeat call while a recorder is the default returns early, so the log line is not
        // written twice.
        if (previous instanceof Recorder) return;
        Thread.setDefaultUncaughtExceptionHandler(new Recorder(previous));
    }

    private static final class Recorder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Recorder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e(TAG, "crash in " + thread.getName(), e);
            if (previous != null) previous.uncaughtException(thread, e);
        }
    }
}

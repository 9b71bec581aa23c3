package analytics;

import android.app.Activity;
import android.util.Log;

/** Records app opens in the log. */
public class AnalyticsHelper {

    public static void logAppOpen(Activity activity) {
        Log.i("AnalyticsHelper", "app open " + activity.getClass().getSimpleName());
    }
}

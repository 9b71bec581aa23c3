package tracking;

import android.content.Context;
import android.util.Log;

/** Records screen views in the log. */
public class ScreenTracker {

    public static void track(Context context, String screenName) {
        Log.i("ScreenTracker", "screen " + screenName);
    }
}

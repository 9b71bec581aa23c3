/*
 * Writes each tracking event and screen view as one info-level log line under the tag
 * EventTracker. Null arguments print as the text null.
 */
package tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Records the app's tracking events and screen views in the log. */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void track(Context context, String deviceId, String category, String action, String label) {
        Log.i(TAG, "event device=" + deviceId + " category=" + category + " action=" + action + " label=" + label);
    }

    public static void trackActivity(Activity activity, String deviceId, String screenName) {
        Log.i(TAG, "screen device=" + deviceId + " screen=" + screenName);
    }
}

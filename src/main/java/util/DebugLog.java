/*
 * Sends debug, warning and error messages to Android's Log only while the static flag is on; it
 * starts off until setEnabled(true).
 */
package util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled;

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    public static void debug(String tag, String msg) {
        if(enabled) Log.d(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        if(enabled) Log.e(tag, e.getLocalizedMessage(), e);
    }

    public static void warn(String tag, String msg) {
        if(enabled) Log.w(tag, msg);
    }

}

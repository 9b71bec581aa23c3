package startup;

import android.content.Context;
import android.util.Log;

/** Start-up step run from attachBaseContext; on this platform there is nothing to install, so it only logs. */
public class ContextInstaller {

    public static void install(Context context) {
        Log.i("ContextInstaller", "install " + context.getPackageName());
    }
}

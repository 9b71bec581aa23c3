/*
 * A static helper with no instances that starts MainActivity from the given activity through a
 * plain intent.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

import vn.dordevia.tvbox.MainActivity;

/** Opens the home screen. */
public final class HomeLauncher {

    private HomeLauncher() {
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}

// Stand-in for Google Play services (play-services-base), which Maven Central does not serve.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether the Google Play services app is installed and enabled on this device. */
public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            boolean enabled = context.getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).enabled;
            return enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

/*
 * Application class. At startup it sets up shared services: device utilities, the media API, the
 * crash reporter and device info. It builds a prefix from the provider and device type, and
 * trackEvent and trackActivity put that prefix in front of what they send. It also exposes a
 * shared Gson instance and the device info statically, and loads a native library when the class
 * is initialized.
 */
package vn.dordevia.tvbox.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.api.MediaApi;
import core.BaseApplication;
import app.browse.DeviceUtils;
import app.browse.DeviceUtils2;

import com.google.gson.Gson;

import crash.CrashReporter;

import tracking.EventTracker;
import tracking.ScreenTracker;

import util.DebugLog;

import startup.ContextInstaller;

import vn.dordevia.tvbox.network.model.DeviceInfo;

public class TVApp extends BaseApplication {

    public static Bitmap appBitmap;
    public static DeviceInfo deviceInfo;
    public static final Gson gson = new Gson();
    private static String deviceTypePrefix;

    @Override
    public void onCreate() {
        super.onCreate();
        // init utils
        DeviceUtils.init(this, "DemoPlayer-box");
        MediaApi.init(this, false);
        DebugLog.setEnabled(false);
        // crash reporter
        CrashReporter.init(this);
        // init device info
        deviceInfo = new DeviceInfo(this);
        String provider = deviceInfo.Provider;
        Log.d("LIFE_CYCLE", TVApp.class.getSimpleName() + " : provider = " + provider);
        // An empty provider counts as "store". Examples: empty on a TV gives "AndroidTV."; "abc"
        // on a box gives "ABC.AndroidBox.".
        provider = TextUtils.isEmpty(provider) ? "store" : provider;
        provider = provider.toUpperCase();
        deviceTypePrefix = (provider.equals("STORE") || provider.equals("NCTCORP") ? "" : (provider + ".")) +
            (DeviceUtils2.isTvDevice(this) ? "AndroidTV." : "AndroidBox.");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already set when the
        // installer is called.
        ContextInstaller.install(this);
    }

    /**
     * Reads deviceInfo and deviceTypePrefix, so it relies on onCreate having run. The prefix goes
     * on the category, the action and the label alike.
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        String _category = deviceTypePrefix + category;
        String _action = deviceTypePrefix + action;
        String _label = deviceTypePrefix + label;
        EventTracker.track(context, deviceInfo.DeviceID, _category, _action, _label);
    }

    /**
     * Unlike trackActivity, the screen name is sent without the device-type prefix.
     */
    public static void trackScreen(Context context, String screenName) {
        ScreenTracker.track(context, screenName);
    }

    public static void trackActivity(Activity context, String screenName) {
        String _screenName = deviceTypePrefix + screenName;
        EventTracker.trackActivity(context, deviceInfo.DeviceID, _screenName);
    }

    public static void logDeviceName(Activity activity) {
        // Spaces and plus signs are removed from the device name. For example, "Box 4+" becomes
        // "Box4", giving "DEVICE_NAME_Box4_" followed by the cleaned family name.
        String deviceType = deviceInfo.DeviceName.replace(" ", "").replace("+", "").trim();
        String deviceFamily = deviceInfo.DeviceFamilyName.replace(" ", "").trim();
        String track = "DEVICE_NAME_" + deviceType + "_" + deviceFamily;
        TVApp.trackScreen(activity, track);
    }

    static {
        // Runs once, when the class is initialized, before onCreate.
        System.loadLibrary("appjni");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.e("", "onLowMemory() ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.e("", "onTrimMemory() ");
    }
}

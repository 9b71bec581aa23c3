/*
 * Builds the device and user description from fixed defaults, then fills fields in the
 * constructor. The values come from stored token data, the stored user, platform checks and the
 * package manager. The stored token is read twice, once for the device id and once for the
 * provider.
 */
package vn.dordevia.tvbox.network.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.browse.DeviceUtils2;

import platform.PlatformCheck;

import util.DebugLog;

import util.PrefUtil;

import vn.dordevia.tvbox.model.UserInfo;

public class DeviceInfo {
    public String OsName = "Android";
    /**
     * Holds the SDK level as a decimal string, so level 29 gives "29".
     */
    public String OsVersion = "" + Build.VERSION.SDK_INT;
    public String AppName = "DordeViaTV";
    public String AppVersion = "";
    public String DeviceName = Build.MODEL;
    public String UserName = "";
    public String DeviceID = "";
    public String Provider = "";
    public String Language = "VN";
    public String DeviceFamilyName = "";

    public DeviceInfo(Context context) {
        DeviceID = PrefUtil.getTokenInfo().deviceId;
        // Replaces the stored device id with the Android ID only on TV or box, only when the
        // Android ID may be used, and only if no id was stored.
        if ((PlatformCheck.isTv() || PlatformCheck.isBox())
                && DeviceUtils2.canUseAndroidId()
                && TextUtils.isEmpty(DeviceID)) {
            DeviceID = getAndroidId(context);
        }

        DeviceFamilyName = DeviceUtils2.isAndroidTv(context) ? "Android TV" : "Android Box";

        String tmpProvider = PrefUtil.getTokenInfo().provider;
        // An empty provider, or one equal to the fixed literal ignoring case, is sent as "store".
        // A null provider would throw here.
        Provider = (tmpProvider.equalsIgnoreCase("") || tmpProvider.equalsIgnoreCase("NCTCorp")) ? "store" : tmpProvider;

        final UserInfo userInfo = PrefUtil.getUserInfo();
        // UserName stays empty when no user is stored or the username is null or empty.
        if (userInfo != null && userInfo.username != null && userInfo.username.length() > 0) {
            UserName = userInfo.username;
        } else {
            UserName = "";
        }
        try {
            // If the package lookup fails, the error is logged and AppVersion keeps its empty
            // default.
            AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error(getClass().getSimpleName(), e);
        }
    }

    /**
     * Reads the Android ID from secure settings; the lint warning about hardware identifiers is
     * suppressed.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

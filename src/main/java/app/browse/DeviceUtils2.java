package app.browse;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Locale;

import util.PrefUtil;
import vn.dordevia.tvbox.model.Settings;

/**
 * Static device, feature and key tests, the time format of the players and the quality
 * preference.
 */
public class DeviceUtils2 {

    /** A TV: the UI mode is television or the device offers the leanback launcher. */
    public static boolean isTvDevice(Context context) {
        if (context == null) return false;
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType == Configuration.UI_MODE_TYPE_TELEVISION || isAndroidTv(context);
    }

    /** Android TV proper (leanback feature), as against a plain Android box. */
    public static boolean isAndroidTv(Context context) {
        return hasFeature(context, PackageManager.FEATURE_LEANBACK);
    }

    /** A phone or small tablet: not a TV and a small or normal screen. */
    public static boolean isMobile(Context context) {
        if (isTvDevice(context)) return false;
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean hasFeature(Context context, String feature) {
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean canUseAndroidId() {
        return true;
    }

    /** Preview channels on the home screen exist from Android O. */
    public static boolean usesPreviewChannels() {
        return isOreoOrLater();
    }

    public static boolean canShowRecommendations(Context context) {
        return isTvDevice(context);
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPipSupported() {
        return isPipApiAvailable();
    }

    /** PictureInPictureParams exists from Android O. */
    public static boolean isPipApiAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsPip(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && hasFeature(activity, PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** Old releases scroll nested recycler views badly. */
    public static boolean shouldDisableNestedScrolling() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** The platform MediaMetadataRetriever serves from Android M; older ones use FFmpeg's. */
    public static boolean useNativeRetriever(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** MediaMetadataRetriever.getScaledFrameAtTime exists from Android O MR1. */
    public static boolean supportsScaledFrame() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isLowEnd(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** The background image costs memory: not on low-RAM devices. */
    public static boolean isBackgroundSupported(Context context) {
        return !isLowEnd(context);
    }

    public static boolean isSupportedDevice(Context context) {
        return isBackgroundSupported(context);
    }

    /** The high quality setting: big thumbnails and streams. */
    public static boolean isHighQualityEnabled(Context context) {
        return PrefUtil.isSettingEnabled(Settings.HIGH_QUALITY);
    }

    public static boolean prefersHighQuality(Context context) {
        return isHighQualityEnabled(context);
    }

    public static boolean isHighEndDevice(Context context) {
        return isHighQualityEnabled(context);
    }

    /** TVs and boxes have no ringer: the music stream volume decides. */
    public static boolean usesStreamVolume() {
        return DeviceUtils.isTvDevice();
    }

    /** A device that cannot ring has no silent mode. */
    public static boolean isAlwaysAudible() {
        return !DeviceUtils.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isConfirmKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    public static boolean isCenterKey(int keyCode) {
        return isConfirmKey(keyCode);
    }

    public static boolean isBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    public static boolean isDpadKey(int keyCode) {
        return isNavigationKey(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    /** Keys that wake the video player's controls. */
    public static boolean isSeekKey(int keyCode) {
        return isDpadKey(keyCode) || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /** One seek step back or forward. */
    public static boolean isSeekStepKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isSeekProgressKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND;
    }

    public static boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append('\n');
        }
        return sb.toString();
    }
}

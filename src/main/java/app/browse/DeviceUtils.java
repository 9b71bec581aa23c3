package app.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Base of util.PrefUtil: holds the app's SharedPreferences (opened by init in TVApp) and the
 * settings kept beside them (shuffle, header lock, channel id), plus device and media key tests.
 */
public class DeviceUtils {

    private static final String KEY_SHUFFLE = "KEY_SHUFFLE";
    private static final String KEY_EXTRA_VIEW_HIDDEN = "KEY_EXTRA_VIEW_HIDDEN";
    private static final String KEY_EXTRA_VIEW_LOCKED = "KEY_EXTRA_VIEW_LOCKED";
    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";

    protected static SharedPreferences prefs;
    protected static Context context;

    public static void init(Context ctx, String prefsName) {
        context = ctx.getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isShuffleEnabled() {
        return prefs.getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffleEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SHUFFLE, enabled).apply();
    }

    /** While locked, the header logo and its stored hidden flag are left as they are. */
    public static boolean isExtraViewLocked() {
        return prefs.getBoolean(KEY_EXTRA_VIEW_LOCKED, false);
    }

    public static void setExtraViewHidden(boolean hidden) {
        prefs.edit().putBoolean(KEY_EXTRA_VIEW_HIDDEN, hidden).apply();
    }

    public static void saveChannelId(long channelId) {
        prefs.edit().putLong(KEY_CHANNEL_ID, channelId).apply();
    }

    /** The UI mode type of the device (Configuration.UI_MODE_TYPE_*). */
    public static long getDeviceType() {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }

    /** The music service runs in the foreground on every known kind of device. */
    public static boolean supportsForegroundNotification(int deviceType) {
        return deviceType != Configuration.UI_MODE_TYPE_UNDEFINED;
    }

    public static boolean isTvDevice() {
        return DeviceUtils2.isTvDevice(context);
    }

    /** The media keys that MusicService.onMediaKey handles. */
    public static boolean isColorKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case 138:
            case 139:
                return true;
            default:
                return false;
        }
    }
}

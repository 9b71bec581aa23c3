/*
 * Saves and reads app state in the prefs SharedPreferences inherited from DeviceUtils, one key per
 * value: strings, ints and booleans directly, objects and lists as JSON through one shared Gson.
 * Setters write through an editor and apply(), which updates the in-memory values at once, so a
 * getter called right after sees the new value. The history methods read the whole stored list,
 * change it and write it back.
 */
package util;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.browse.DeviceUtils;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.Settings;
import vn.dordevia.tvbox.model.UserInfo;
import vn.dordevia.tvbox.network.model.TokenInfo;

public class PrefUtil extends DeviceUtils {

    /**
     * These numbers serve as keys only through String.valueOf, so the token lives under "0", user
     * info under "1", the settings marker under "2", the stored int under "3" and the user flag
     * under "5".
     */
    private final static int TOKEN_INFO_PREF_KEY = 0,
            USER_INFO_PREF_KEY = 1,
            INITIALIZED_SETTINGS = 2,
            STORED_INT_PREF_KEY = 3,
            IS_FOCUS = 5;
    private final static String IS_HOME_REQUEST_FOCUS_ONCE = "IS_HOME_REQUEST_FOCUS_ONCE";

    /**
     * Protected, so subclasses serialize with the same instance.
     */
    protected static Gson gson = new Gson();
    private final static String APP_BACKGROUND = "APP_BACKGROUND";
    private final static String APP_LANGUAGE = "APP_LANGUAGE";
    private final static String KEY_APP_RUN_FIRST_TIME = "KEY_APP_RUN_FIRST_TIME";
    private final static String KEY_SEARCH_KEYWORD_HISTORY = "KEY_SEARCH_KEYWORD_HISTORY";
    private final static String KEY_KARAOKE_KEYWORD_HISTORY = "KEY_KARAOKE_KEYWORD_HISTORY";
    private final static String KEY_PAGE_MODE = "KEY_PAGE_MODE";
    private final static String KEY_RELATED_ITEMS = "KEY_RELATED_ITEMS";
    private final static String KEY_RELATED_ITEMS_TITLE = "KEY_RELATED_ITEMS_TITLE";
    private final static String ADD_HISTORY_VIDEO = "ADD_HISTORY_VIDEO";
    private final static String IFA = "IFA";

    public static boolean isHomeRequestFocusOnce() {
        return prefs.getBoolean(IS_HOME_REQUEST_FOCUS_ONCE, false);
    }

    public static boolean hasUserInfo() {
        // True once setUserInfo has stored a non-null object; storing null removes the key, as
        // putString with null does, so this then returns false.
        return prefs.getString(String.valueOf(USER_INFO_PREF_KEY), null) != null;
    }

    public static void setAppBackground(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_BACKGROUND, value);
        editor.apply();
    }

    public static void setAppLanguage(String language) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_LANGUAGE, language);
        editor.apply();
    }

    public static void setRunFirstTime(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_APP_RUN_FIRST_TIME, value);
        editor.apply();
    }

    public static void setUserFlag(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(String.valueOf(IS_FOCUS), value);
        editor.apply();
    }

    public static void setUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null userInfo is written as null, which removes the entry rather than storing text.
        final String value = userInfo != null ? gson.toJson(userInfo) : null;
        editor.putString(String.valueOf(USER_INFO_PREF_KEY), value);
        editor.apply();
    }

    public static void setHomeRequestFocusOnce(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_HOME_REQUEST_FOCUS_ONCE, enabled);
        editor.apply();
    }

    public static void setIfa(String value) {
        Log.d("LIFE_CYCLE","PrefUtil : setIFA() : id = "+value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IFA, value);
        editor.apply();
    }

    public static void setTokenInfo(TokenInfo tokenInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        // As with user info, null clears the entry, and getTokenInfo then falls back to
        // TokenInfo.EMPTY_TOKEN.
        final String value = tokenInfo != null ? gson.toJson(tokenInfo) : null;
        editor.putString(String.valueOf(TOKEN_INFO_PREF_KEY), value);
        editor.apply();
    }

    public static void setPageMode(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_PAGE_MODE, value);
        editor.apply();
    }

    public static void setRelatedItems(List<Video> items) {
        SharedPreferences.Editor editor = prefs.edit();
        final String value = items != null ? gson.toJson(items) : null;
        editor.putString(KEY_RELATED_ITEMS, value);
        editor.apply();
    }

    public static void setRelatedItemsTitle(String title) {
        // A null title is stored as an empty string, matching the getter's default.
        if (title == null)
            title = "";
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_RELATED_ITEMS_TITLE, title);
        editor.apply();
    }

    public static void setStoredInt(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(String.valueOf(STORED_INT_PREF_KEY), value);
        editor.apply();
    }

    public static void setSettingEnabled(boolean enabled, Settings setting) {
        // Each Settings constant supplies its own boolean key, shared with isSettingEnabled.
        final String setKey = setting.getPrefKey();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(setKey, enabled);
        editor.apply();
    }

    public static void addSearchKeyword(String keyword) {
        List<String> keywordHistory = getSearchKeywordHistory();
        if (keywordHistory == null)
            keywordHistory = new ArrayList<String>();

        // Removing and then inserting at the front moves a repeated keyword to the top instead of
        // listing it twice; with the cap of five, [a,b,c,d,e] plus c gives [c,a,b,d,e], and plus f
        // gives six entries, so e is dropped.
        keywordHistory.remove(keyword);
        keywordHistory.add(0, keyword);
        if (keywordHistory.size() > 5)
            keywordHistory.remove(keywordHistory.size() - 1);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SEARCH_KEYWORD_HISTORY, gson.toJson(keywordHistory));
        editor.apply();
    }

    public static void addKaraokeKeyword(String keyword) {
        List<String> keywordHistory = getKaraokeKeywordHistory();
        if (keywordHistory == null)
            keywordHistory = new ArrayList<String>();

        // Same move-to-front and five-entry cap as addSearchKeyword, kept under a separate key.
        keywordHistory.remove(keyword);
        keywordHistory.add(0, keyword);
        if (keywordHistory.size() > 5)
            keywordHistory.remove(keywordHistory.size() - 1);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_KARAOKE_KEYWORD_HISTORY, gson.toJson(keywordHistory));
        editor.apply();
    }

    public static void addHistoryVideo(Video video) {
        // Starts a new list when nothing is stored yet, since getHistoryVideos then returns null.
        List<Video> history = getHistoryVideos();
        if (history == null)
            history = new ArrayList<>();

        for (int i = 0; i < history.size(); i++) {
            // Entries are matched by title, so an older entry with the same title is dropped
            // before the new video goes first; the list is then cut to five.
            if (history.get(i).videoTitle.equals(video.videoTitle))
                history.remove(i);
        }

        history.add(0, video);
        if (history.size() > 5)
            history.remove(history.size() - 1);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ADD_HISTORY_VIDEO, gson.toJson(history));
        editor.apply();
    }

    public static String getAppBackground() {
        return prefs.getString(APP_BACKGROUND, null);
    }

    public static String getAppLanguage() {
        // Falls back to VN when no language has been set.
        return prefs.getString(APP_LANGUAGE, "VN");
    }

    public static UserInfo getUserInfo() {
        // Returns null when nothing is stored, as Gson gives null for null input.
        return gson.fromJson(prefs.getString(String.valueOf(USER_INFO_PREF_KEY), null), UserInfo.class);
    }

    public static List<Video> getHistoryVideos() {
        Type listType = new TypeToken<List<Video>>() {
        }.getType();
        // The empty-string default makes Gson return null rather than an empty list, so callers
        // must check for null.
        return gson.fromJson(prefs.getString(ADD_HISTORY_VIDEO, ""), listType);
    }

    public static String getIfa() {
        // The placeholder [DEVICE_IFA] is returned until setIfa stores a value.
        return prefs.getString(IFA, "[DEVICE_IFA]");
    }

    public static TokenInfo getTokenInfo() {
        final String value = prefs.getString(String.valueOf(TOKEN_INFO_PREF_KEY), null);
        return value != null ? gson.fromJson(value, TokenInfo.class) : TokenInfo.EMPTY_TOKEN;
    }

    public static int getPageMode() {
        return prefs.getInt(KEY_PAGE_MODE, 0);
    }

    public static List<Video> getRelatedItems() {
        Type listType = new TypeToken<List<Video>>() {
        }.getType();
        // Like getHistoryVideos, this returns null when nothing is stored.
        return gson.fromJson(prefs.getString(KEY_RELATED_ITEMS, ""), listType);
    }

    public static String getRelatedItemsTitle() {
        return prefs.getString(KEY_RELATED_ITEMS_TITLE, "");
    }

    public static int getStoredInt() {
        return prefs.getInt(String.valueOf(STORED_INT_PREF_KEY), 0);
    }

    public static List<String> getSearchKeywordHistory() {
        // The [] default gives an empty list when no history exists yet.
        return gson.fromJson(prefs.getString(KEY_SEARCH_KEYWORD_HISTORY, "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    public static List<String> getKaraokeKeywordHistory() {
        return gson.fromJson(prefs.getString(KEY_KARAOKE_KEYWORD_HISTORY, "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    public static boolean isSettingEnabled(Settings setting) {
        final String prefKey = setting.getPrefKey();

        // On the first call every setting is switched on and a marker is stored, so settings
        // default to enabled and later calls skip this; apply() updates memory at once, so the
        // read below already sees true.
        if (!prefs.getBoolean(String.valueOf(INITIALIZED_SETTINGS), false)) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Settings nextSetting : Settings.values()) {
                editor.putBoolean(nextSetting.getPrefKey(), true);
            }
            editor.putBoolean(String.valueOf(INITIALIZED_SETTINGS), true);
            editor.apply();
        }

        return prefs.getBoolean(prefKey, false);
    }

    public static boolean isRunFirstTime() {
        // Reports true until setRunFirstTime(false) is stored.
        return prefs.getBoolean(KEY_APP_RUN_FIRST_TIME, true);
    }

    public static boolean getUserFlag() {
        return prefs.getBoolean(String.valueOf(IS_FOCUS), false);
    }
}

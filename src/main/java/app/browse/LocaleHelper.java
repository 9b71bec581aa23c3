/*
 * Stores the chosen language code in the default SharedPreferences and applies it to both the
 * process default Locale and the context's Resources configuration. wrapContext reads the saved
 * code, falling back to the given default, and passes it to setLocale, which saves it again before
 * updating the resources.
 */
package app.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The first value is what gets saved. The second value is a full language tag, used to build the
     * Locale.
     */
    public enum Language {
        /**
         * The saved code is matched case-insensitively, so "vn" and "VN" both select this entry.
         */
        VN("VN", "vi-VN"), // Vietnamese
        EN("EN", "en-US"); // English

        private String locale;
        private String tag;

        Language(String locale, String tag) {
            this.locale = locale;
            this.tag = tag;
        }

        public String getLocale() {
            return locale;
        }

        public String getTag() {
            return tag;
        }
    }

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static final String DEFAULT_LANGUAGE = Language.VN.getLocale();

    public static Context wrapContext(Context context, String defaultLanguage) {
        String language = getSavedLanguage(context, defaultLanguage);
        return setLocale(context, language);
    }

    private static String getSavedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    public static Context setLocale(Context context, String language) {
        // The code is saved first, so it stays chosen for the next wrapContext. apply() writes to
        // disk asynchronously.
        saveLanguage(context, language);
        return updateLocale(context, language);
    }

    private static Context updateLocale(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // This changes the configuration object held by the resources, and updateConfiguration
        // then applies it. The same context is returned, not a new one.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    private static Locale toLocale(String language) {
        for (Language entry : Language.values()) {
            if (entry.getLocale().equalsIgnoreCase(language)) {
                // Example: "EN" matches, and its tag "en-US" splits into language "en" and country
                // "US". A code with no entry, such as "fr", becomes a language-only Locale.
                String[] parts = entry.getTag().split("-");
                return new Locale(parts[0], parts[1]);
            }
        }
        return new Locale(language);
    }
}

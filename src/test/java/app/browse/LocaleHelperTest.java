/*
 * Checks that LocaleHelper.wrapContext applies the default language until setLocale saves another
 * one, after which the saved language wins and reaches the application's resource configuration.
 */
package app.browse;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language the settings switch between: saved once chosen, the default only until then. */
@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void savedLanguageWinsOverTheDefaultAndReachesTheResources() {
        Context context = RuntimeEnvironment.getApplication();

        // Nothing has been saved yet, so the default applies and the resources report vi.
        LocaleHelper.wrapContext(context, LocaleHelper.DEFAULT_LANGUAGE);
        assertEquals("vi", context.getResources().getConfiguration().locale.getLanguage());

        // Saving EN must override the very same default argument when it is passed again.
        LocaleHelper.setLocale(context, LocaleHelper.Language.EN.getLocale());
        LocaleHelper.wrapContext(context, LocaleHelper.DEFAULT_LANGUAGE);
        assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
    }
}

/*
 * Drives the app's launcher entry under Robolectric on a landscape television configuration and
 * checks where it leads. Each test goes through startFromLauncher, which resolves the package's
 * launch intent, builds the splash from it and advances the main looper past its delay. The test
 * then reads the next started activity, the latest toast and whether the splash is finishing. One
 * test sets the manufacturer and another swaps in phone qualifiers, so one path meets three
 * devices.
 */
package vn.dordevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import util.PrefUtil;
import vn.dordevia.tv.R;

/** The start: the launcher's splash hands a TV on to the home screen and turns restricted boxes and phones away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Leaves touch mode, so focus behaves as under a remote rather than after a touch.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** The splash the launcher opens, after its two seconds. */
    private SplashActivity startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be the splash, or the tests would start a screen the
        // launcher never opens.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The delay is pinned from both sides: after 1900 ms the splash must still be open, and
        // 200 ms later, at 2100 ms, it must have acted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    @Test
    public void aTvGoesOnToTheHomeScreen() {
        SplashActivity splash = startFromLauncher();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Passing through the splash clears the first-run flag that PrefUtil reads.
        assertFalse(PrefUtil.isRunFirstTime());
    }

    @Test
    public void aRestrictedBoxIsTurnedAway() {
        // An operator's box without Android TV's leanback.
        ShadowBuild.setManufacturer("FPT");
        SplashActivity splash = startFromLauncher();

        // A turned-away device gets its own warning toast, and nothing is started after it.
        assertEquals(splash.getString(R.string.toast_fpt_play_warning_install), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void aPhoneIsTurnedAway() {
        // The method's qualifiers replace the class's: a 360 by 640 dp portrait screen with no
        // television mode.
        SplashActivity splash = startFromLauncher();

        assertEquals(splash.getString(R.string.toast_phone_warning_install), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

/*
 * Checks DeviceUtils2's device-kind and key-class predicates and its time formatter, with the
 * screen configuration set by each test's qualifiers.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device kind and key tests the start checks and the players rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtils2Test {

    /**
     * A 960x540 landscape television configuration must count as a TV and not as mobile; the next
     * test reverses both with a small portrait screen.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void aTvIsATvAndNoPhone() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DeviceUtils2.isTvDevice(context));
        assertFalse(DeviceUtils2.isMobile(context));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port")
    public void aSmallTouchScreenIsAPhone() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(DeviceUtils2.isTvDevice(context));
        assertTrue(DeviceUtils2.isMobile(context));
    }

    /**
     * Seek steps take left and right but not up, and navigation takes up but not center, so the
     * confirm and navigation keys stay apart. Play/pause counts as a colour key in DeviceUtils,
     * not DeviceUtils2, while D-pad left does not.
     */
    @Test
    public void keysAreToldApart() {
        assertTrue(DeviceUtils2.isConfirmKey(KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(DeviceUtils2.isBackKey(KeyEvent.KEYCODE_BACK));
        assertTrue(DeviceUtils2.isSeekStepKey(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(DeviceUtils2.isSeekStepKey(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(DeviceUtils2.isNavigationKey(KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(DeviceUtils2.isNavigationKey(KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(DeviceUtils2.isVolumeKey(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(DeviceUtils.isColorKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(DeviceUtils.isColorKey(KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /**
     * Seconds become m:ss under an hour and h:mm:ss from an hour on, with no leading zero on the
     * first field. For example, 187 = 3*60+7 gives 3:07, and 3661 = 3600+60+1 gives 1:01:01.
     */
    @Test
    public void timesShowMinutesAndHours() {
        assertEquals("0:05", DeviceUtils2.formatTime(5));
        assertEquals("3:07", DeviceUtils2.formatTime(187));
        assertEquals("1:01:01", DeviceUtils2.formatTime(3661));
    }
}

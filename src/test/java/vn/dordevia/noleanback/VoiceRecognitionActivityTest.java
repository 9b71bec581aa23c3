/*
 * Robolectric tests of VoiceRecognitionActivity: SpeechHost.install prepares speech recognition on
 * the application, each test builds the activity, then fires recognizer callbacks through the
 * shadow of the latest SpeechRecognizer. Whether RECORD_AUDIO is granted or denied before the
 * activity is built decides between the listening path and the permission request.
 */
package vn.dordevia.noleanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import common.ViewIds;
import host.SpeechHost;
import vn.dordevia.tv.R;

/** Voice search: the host's speech recognizer hears the words, the screen hands back the keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class VoiceRecognitionActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Outside touch mode, as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so the recognizer the activity creates is served by
        // the host.
        SpeechHost.install(app);
    }

    @Test
    public void aRecoverableErrorListensAgainAndAFailedNetworkSaysSo() {
        // Granted before the build, so the activity goes straight to listening instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        // The latest recognizer is the one this activity just created.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        TextView result = activity.findViewById(ViewIds.result_text);

        // A no-match error is recoverable: the prompt comes back and the activity keeps listening
        // instead of closing.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(app.getString(R.string.speech_init), result.getText().toString());
        // Results with a heard keyword close the screen.
        recognizer.triggerOnResults(SpeechHost.heard("karaoke"));
        assertTrue(activity.isFinishing());

        // A second activity gets its own recognizer, again the latest one.
        Activity second = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(app.getString(R.string.speech_error), ((TextView) second.findViewById(ViewIds.result_text)).getText().toString());
        // A network error only shows the error text; the screen stays open.
        assertFalse(second.isFinishing());
    }

    @Test
    public void withoutTheMicrophoneItAsksAndARefusalCloses() {
        // Denied before the build, so the activity has to ask for the microphone.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceRecognitionActivity> controller = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup();
        VoiceRecognitionActivity activity = controller.get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        // Robolectric only records the request, so the refusal is delivered by calling the
        // callback with request code 12346 and PERMISSION_DENIED.
        activity.onRequestPermissionsResult(12346, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // A refusal returns RESULT_CANCELED to the caller, with no keyword.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

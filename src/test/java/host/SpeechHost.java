package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The host's speech recognition: a recognition service that SpeechRecognizer finds, and the words it hears. */
public final class SpeechHost {

    private SpeechHost() {
    }

    /** Registers the recognition service that SpeechRecognizer.isRecognitionAvailable looks for. */
    public static void install(Application app) {
        ComponentName service = new ComponentName("host.speech", "host.speech.RecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** Installs the recognition service and grants the microphone, as a user who allowed it once. */
    public static void installWithMicrophone(Application app) {
        install(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The recognition results holding these phrases, best first. */
    public static Bundle heard(String... phrases) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        return bundle;
    }

    /** The latest recognizer hears the words: false when no recognizer has been created. */
    public static boolean say(String words) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) return false;
        shadowOf(recognizer).triggerOnPartialResults(heard(words));
        shadowOf(recognizer).triggerOnResults(heard(words));
        return true;
    }
}

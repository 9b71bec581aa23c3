/*
 * Captures one spoken phrase through Android's SpeechRecognizer and returns the first recognized
 * text to the calling activity. onCreate creates the recognizer, ties it to the progress animation
 * and to this class as listener, and builds the request intent. onStart then starts listening or
 * asks for microphone permission, and onStop cancels the session. Recognizer callbacks drive the
 * screen: partial results show stable and unstable text, onRmsChanged stops listening early after
 * loud speech followed by quiet, onError restarts for some codes, and onResults hands back the
 * text and finishes. loudFrameCount, speechDetected and pendingPartialText carry state between
 * these callbacks and are reset together.
 */
package vn.dordevia.noleanback;

import static android.speech.RecognizerIntent.EXTRA_CALLING_PACKAGE;
import static android.speech.RecognizerIntent.EXTRA_LANGUAGE;
import static android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL;
import static android.speech.RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE;
import static android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS;
import static android.speech.RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS;
import static android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
import static android.speech.SpeechRecognizer.RESULTS_RECOGNITION;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import common.AnimationResources;
import app.browse.BaseActivity;
import app.browse.ColorIds;
import app.browse.DeviceUtils2;
import common.LayoutResources;
import app.browse.StringIds;
import common.ViewIds;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;

public class VoiceRecognitionActivity extends BaseActivity implements RecognitionListener {
    private static final String TAG = VoiceRecognitionActivity.class.getSimpleName();
    /**
     * Created in onCreate and released in onDestroy; the null checks elsewhere guard against calls
     * when it was never created.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * Built once in onCreate and reused for every startListening call, including the restarts
     * after errors.
     */
    private Intent recognitionIntent;
    private TextView resultText;
    private RecognitionProgressView progressView;
    /**
     * Number of frames at or above 10 since the last reset; frames between -2 and 10 leave it
     * unchanged, so loud frames need not be consecutive.
     */
    private int loudFrameCount;
    /**
     * Latest unstable text from onPartialResults; onRmsChanged needs it non-null to stop listening
     * early, and clears it on every quiet frame.
     */
    private String pendingPartialText;
    /**
     * Set once loudFrameCount reaches 3; cleared at end of speech, on an error retry and when an
     * early stop fires.
     */
    private boolean speechDetected;

    /**
     * Uses the free-form model and puts the given language in the language, preference and
     * additional-language extras. It also sets a 5000 ms minimum speech length and turns on
     * partial results, so onPartialResults keeps receiving text while the user talks.
     */
    private Intent buildRecognizerIntent(String language) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(EXTRA_LANGUAGE_MODEL, LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(EXTRA_LANGUAGE, language);
        i.putExtra(EXTRA_LANGUAGE_PREFERENCE, language);
        i.putExtra(EXTRA_CALLING_PACKAGE, getPackageName());
        i.putExtra(EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        i.putExtra(EXTRA_PARTIAL_RESULTS, true);
        i.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] {language});
        return i;
    }

    /**
     * Both denial paths close the screen without setting a result, since nothing can be recognized
     * without the microphone.
     */
    @Override
    protected void onPermissionDeniedPrompt(String permission, int feature) {
        finish();
    }

    @Override
    protected void onPermissionRationale(String permission, int feature) {
        finish();
    }

    /**
     * Reached after the request made in onStart succeeds; it starts the session that onStart could
     * not start.
     */
    @Override
    protected void onPermissionGranted(String permission, int feature) {
        if (speechRecognizer != null) {
            speechRecognizer.startListening(recognitionIntent);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.i(TAG, "onBeginningOfSpeech");
        progressView.onBeginningOfSpeech();
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.i(TAG, "onBufferReceived");
        progressView.onBufferReceived(buffer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_voice_recognition);
        overridePendingTransition(AnimationResources.open_enter, AnimationResources.stay);
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            finish();
        }

        // The recognizer must exist before the progress view is bound to it and before this class
        // is registered as its listener.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        resultText = findViewById(ViewIds.result_text);
        progressView = findViewById(ViewIds.recognition_view);
        final int[] colors = {
                ContextCompat.getColor(this, ColorIds.recognition_bar_first),
                ContextCompat.getColor(this, ColorIds.recognition_bar_second),
                ContextCompat.getColor(this, ColorIds.recognition_bar_third),
                ContextCompat.getColor(this, ColorIds.recognition_bar_fourth)

        };
        // The four bar colors come from resources. The animation starts before any audio arrives.
        progressView.setColors(colors);
        progressView.setSpeechRecognizer(speechRecognizer);
        progressView.play();

        // Registering this class routes every recognizer callback to the methods below.
        // recognitionIntent is set last, but still before onStart, which is the first place that
        // uses it.
        speechRecognizer.setRecognitionListener(this);
        recognitionIntent = buildRecognizerIntent("vi");
    }

    @Override
    public void onEndOfSpeech() {
        Log.i(TAG, "onEndOfSpeech");
        progressView.onEndOfSpeech();
        // Ending an utterance clears the loud-frame state, so the next utterance must again reach
        // three loud frames before an early stop.
        loudFrameCount = 0;
        speechDetected = false;
    }

    @Override
    public void onError(int errorCode) {
        progressView.onError(errorCode);
        // Every case overwrites retry. Audio, client, no-match, busy and speech-timeout codes
        // retry; permission, network, network-timeout, server and unknown codes do not. errorName
        // only feeds the log.
        Boolean retry = true;
        String errorName = "";
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorName = "ERROR_AUDIO";
                retry = true;
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorName = "ERROR_CLIENT";
                retry = true;
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorName = "ERROR_INSUFFICIENT_PERMISSIONS";
                retry = false;
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorName = "ERROR_NETWORK";
                retry = false;
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorName = "ERROR_NETWORK_TIMEOUT";
                retry = false;
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorName = "ERROR_NO_MATCH";
                retry = true;
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorName = "ERROR_RECOGNIZER_BUSY";
                retry = true;
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorName = "ERROR_SERVER";
                retry = false;
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorName = "ERROR_SPEECH_TIMEOUT";
                retry = true;
                break;
            default:
                errorName = "UNKNOWN";
                retry = false;
                break;
        }
        Log.i(TAG, "Error: " + errorName);
        // The animation stops in both cases. Without a retry it stays stopped, speech_error stays
        // on screen and the activity remains open.
        progressView.stop();
        int messageRes = StringIds.speech_error;
        // Recoverable errors restart listening right away
        if (retry) {
            loudFrameCount = 0;
            speechDetected = false;
            // Cancelling first discards the failed session before the same intent starts a new
            // one. The counters are cleared first so stale loud frames cannot trigger an early
            // stop.
            speechRecognizer.cancel();
            speechRecognizer.startListening(recognitionIntent);
            messageRes = StringIds.speech_init;
            progressView.play();
        }
        resultText.setText(messageRes);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.i(TAG, "onEvent");
        progressView.onEvent(eventType, params);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.i(TAG, "onPartialResults: \n" + DeviceUtils2.bundleToString(partialResults));
        progressView.onPartialResults(partialResults);
        ArrayList<String> results = partialResults
                .getStringArrayList(RESULTS_RECOGNITION);
        ArrayList<String> unstableData = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
        // Missing or empty lists leave these as empty strings, so the display still updates.
        // Example: results ["hello"] with unstable [" world"] shows "hello" in black followed by "
        // world" in light grey.
        String result = "";
        String tempResult = "";
        if (results != null && results.size() > 0) {
            result = results.get(0);
        }
        if (unstableData != null && unstableData.size() > 0) {
            tempResult = unstableData.get(0);
            // Updated only when unstable text arrives; a bundle without it keeps the earlier value
            // for onRmsChanged.
            pendingPartialText = tempResult;
        }
        resultText.setText(
                Html.fromHtml("<font color='#000000'>" + result + "</font>"
                        + "<font color='#dadada'>" + tempResult + "</font>"
                )
        );
    }

    @Override
    protected void onPause() {
        // The closing animation is applied only when the activity is finishing, not when another
        // screen merely covers it.
        if (isFinishing()) {
            overridePendingTransition(AnimationResources.stay, AnimationResources.close_exit);
        }
        super.onPause();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.i(TAG, "onReadyForSpeech");
        progressView.onReadyForSpeech(params);
    }

    @Override
    public void onResults(Bundle results) {
        Log.i(TAG, "onResults: \n" + DeviceUtils2.bundleToString(results));
        progressView.onResults(results);
        progressView.stop();
        ArrayList<String> result = results
                .getStringArrayList(RESULTS_RECOGNITION);
        // Only the first hypothesis is used. It is shown, returned under "voice_recognition_data"
        // with RESULT_OK, and the activity finishes.
        if (result != null && result.size() > 0) {
            String resultText = result.get(0);
            this.resultText.setText(
                    Html.fromHtml(
                            "<font color='#000000'>" + resultText +
                            "</font>"
                    ));
            Intent intent = new Intent();
            intent.putExtra("voice_recognition_data", resultText);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.d(TAG, "rmsdB: " + rmsdB);
        // After a few loud frames, a drop to silence with pending text ends the listening session
        if (rmsdB >= 10.0f) {
            progressView.onRmsChanged(rmsdB);
            loudFrameCount++;
            if (loudFrameCount >= 3) {
                speechDetected = true;
            }
        } else if (rmsdB <= -2.0f) {
            if (speechDetected && pendingPartialText != null) {
                Log.i(TAG, "onRmsChanged: speech detected, manually stop listening!");
                loudFrameCount = 0;
                pendingPartialText = null;
                speechDetected = false;
                speechRecognizer.stopListening();
            } else {
                loudFrameCount = 0;
                pendingPartialText = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, which pairs with the cancel in onStop.
        // Without permission, the request is sent with 12346, and onPermissionGranted starts the
        // session once it succeeds.
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            if (speechRecognizer != null) {
                speechRecognizer.startListening(recognitionIntent);
            }
        } else {
            requestPermission(Manifest.permission.RECORD_AUDIO, 12346);
        }
    }

    @Override
    protected void onStop() {
        if (speechRecognizer != null) {
            // The current session is cancelled whenever the screen stops being visible.
            speechRecognizer.cancel();
        }
        progressView.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer for good; nothing uses it after this.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }
}

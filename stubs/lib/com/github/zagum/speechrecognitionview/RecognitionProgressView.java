// Stand-in for the speech-recognition progress view of com.github.zagum:SpeechRecognitionView (not served by the
// registry): a plain view that shows the listening state as a row of coloured bars. Idle bars are short dots;
// while listening the bars rise with the loudness reported through onRmsChanged and settle back over time.
package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

public class RecognitionProgressView extends View implements RecognitionListener {

    private static final long FRAME_MS = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private float[] levels = new float[colors.length];
    private SpeechRecognizer speechRecognizer;
    private boolean playing;
    private boolean speaking;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // levels decay toward zero between loudness reports
            for (int i = 0; i < levels.length; i++) levels[i] *= 0.85f;
            invalidate();
            if (playing) postDelayed(this, FRAME_MS);
        }
    };

    public RecognitionProgressView(Context context) {
        super(context);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
        this.levels = new float[colors.length];
        invalidate();
    }

    public void setSpeechRecognizer(SpeechRecognizer speechRecognizer) {
        this.speechRecognizer = speechRecognizer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) return;
        playing = true;
        removeCallbacks(frame);
        post(frame);
    }

    public void stop() {
        playing = false;
        speaking = false;
        removeCallbacks(frame);
        for (int i = 0; i < levels.length; i++) levels[i] = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = colors.length;
        if (n == 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / n;
        float barWidth = Math.min(slot * 0.6f, h);
        float centerY = getPaddingTop() + h / 2f;
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            // a dot when idle, a bar up to the full height at the loudest
            float half = Math.max(barWidth / 2f, levels[i] * h / 2f);
            bar.set(cx - barWidth / 2f, centerY - half, cx + barWidth / 2f, centerY + half);
            paint.setColor(colors[i]);
            // full colour while speech is heard, a little faded while only listening, half when stopped
            paint.setAlpha(!playing ? 128 : speaking ? 255 : 200);
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        speaking = false;
    }

    @Override
    public void onBeginningOfSpeech() {
        speaking = true;
        invalidate();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (!playing) return;
        // rms is roughly -2..10 dB; louder input raises the bars, each bar a little differently
        float level = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        for (int i = 0; i < levels.length; i++) {
            float shaped = level * (0.6f + 0.4f * (float) Math.abs(Math.sin(i + rmsdB)));
            levels[i] = Math.max(levels[i], shaped);
        }
        invalidate();
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        speaking = false;
    }

    @Override
    public void onError(int error) {
        speaking = false;
    }

    @Override
    public void onResults(Bundle results) {
        speaking = false;
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}

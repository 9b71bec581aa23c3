package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.google.android.a.ad;
import com.google.android.a.h.q;
import com.google.android.a.h_2;
import com.google.android.a.i_2;
import com.google.android.a.l.aa;
import com.google.android.a.v;
import com.google.android.a.w;

import vn.dordevia.noleanback.R;

/**
 * Player for videos.
 */
public class TextureVideoView extends TextureView implements ad.b_2, w.a_2 {

    public interface VideoPlayerListener {
        void onStateChanged(h_2 player, int value);

        void onError(h_2 player, Throwable error, String errorMessage);

        void onFirstFrame();

        void onProgress();

        void onPlaybackReady(h_2 player);

        void onPlaybackEnded(h_2 player);
    }

    private VideoPlayerListener listener;

    private int lastSeekTime;
    private boolean errorOccurred;
    private boolean progressUpdating;
    /**
     * Nulled in onDetachedFromWindow, after which progress updates cannot be started again.
     */
    private Handler handler = new Handler();
    private int currentTime;
    private String mediaLink;
    private boolean ended;
    private boolean ready;


    private com.google.android.a.j.h trackSelector;
    private AspectRatioMeasure aspectRatio;

    private ad player;
    private com.google.android.a.k.e_2.a_2 dataSourceFactory;
    private com.google.android.a.e.j extractorsFactory;

    /**
     * Reposts itself every 500 ms only while a listener is set; with no listener it stops after
     * this pass.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                currentTime = getCurrentTime();
                listener.onProgress();
                handler.postDelayed(progressRunnable, 500);
            }
        }
    };

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }


    /**
     * True only when e.a is 0 and some cause in the chain is of that type; a null cause ends the
     * walk.
     */
    private static boolean isBehindLiveWindow(com.google.android.a.g_2 e) {
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.a();
        while (cause != null) {
            if (cause instanceof com.google.android.a.h.b_2) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void initPlayer() {
        aspectRatio = new AspectRatioMeasure();

        com.google.android.a.k.i bandwidthMeter = new com.google.android.a.k.i();
        com.google.android.a.j.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.a.j.a_2.a_3(bandwidthMeter);

        trackSelector = new com.google.android.a.j.c_2(videoTrackSelectionFactory);
        dataSourceFactory =
                new com.google.android.a.k.k(aa.a(getContext(), "ExampleMusic"), bandwidthMeter);
        extractorsFactory = new com.google.android.a.e.e_2();
    }

    private void startProgressUpdates() {
        // The flag keeps the runnable from being queued twice, which would send two ticks per 500
        // ms.
        if (handler != null && !progressUpdating) {
            progressUpdating = true;
            handler.post(progressRunnable);
        }
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            progressUpdating = false;
            handler.removeCallbacks(progressRunnable);
        }
    }


    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (player != null) {
            aspectRatio.setVideoSize(player.d().l, player.d().m);
            // Lays out again only when the size actually changed, not on every callback.
            if (aspectRatio.hasSizeChanged()) {
                requestLayout();
            }
        }
    }


    @Override
    public void a(com.google.android.a.g_2 error) {
        String errorString = null;
        if (error.a == 1) {
            Exception e = error.b();
            if (e instanceof com.google.android.a.f.b_2.a_2) {
                com.google.android.a.f.b_2.a_2 decoderInitializationException =
                        (com.google.android.a.f.b_2.a_2) e;
                if (decoderInitializationException.c == null) {
                    if (decoderInitializationException.getCause() instanceof com.google.android.a.f.d_2.b_2) {
                        errorString = getContext().getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.b) {
                        errorString = getContext().getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.a);
                    } else {
                        errorString = getContext().getString(R.string.error_no_decoder,
                                decoderInitializationException.a);
                    }
                } else {
                    errorString = getContext().getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.c);
                }
            }
        }
        if (errorString != null) {
            Log.e("Player", errorString);
        }
        errorOccurred = true;
        // play() builds a new player and clears errorOccurred, so the listener below receives the
        // new player instance.
        if (isBehindLiveWindow(error)) {
            play(mediaLink);
        }

        if (listener != null) {
            listener.onError(player, error, errorString);
        }
    }

    @Override
    public void a(q trackGroups, com.google.android.a.j.g_2 trackSelections) {
    }

    @Override
    public void a(v playbackParameters) {
    }

    /**
     * A null or empty link is ignored and the current player is kept. Releasing an existing player
     * zeroes lastSeekTime, so call setLastSeekTime after this.
     */
    public void play(final String link) {
        Log.d("link", "Play link= " + link);
        if (link == null || link.length() == 0) return;
        mediaLink = link;
        releasePlayer();
        com.google.android.a.h.g_2 mediaSource = new com.google.android.a.h.g_2(Uri.parse(link),
                dataSourceFactory, extractorsFactory, null, null);
        player = i_2.a(getContext(), trackSelector);

        player.a(com.google.android.a.b.b_2.a);
        player.a((TextureView) this);
        player.a((w.a_2) this);
        player.a((com.google.android.a.m.h) this);
        player.a(mediaSource);
        player.a(v.a);
        errorOccurred = false;
        ready = false;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (listener != null) {
            switch (playbackState) {
                // Runs on every ready state; the pending seek is applied once and then cleared.
                case 3:
                    // ready: restore the pending seek and report the first ready state once
                    restoreSeekPosition();
                    if (!ready) {
                        ready = true;
                        listener.onPlaybackReady(player);
                    }

                    if (player.g()) {
                        startProgressUpdates();
                    } else {
                        // One last progress report lets the UI show where playback stopped before
                        // updates end.
                        listener.onProgress();
                        stopProgressUpdates();
                    }
                    break;
                case 2:
                    // buffering
                    listener.onStateChanged(player, player.b());
                    break;
                case 4:
                    // ended
                    ended = true;
                    stopProgressUpdates();
                    listener.onPlaybackEnded(player);
                    break;
                case 1:
                    // idle
                    stopProgressUpdates();
                    break;
            }
        }
    }

    /**
     * Releases the player if one exists.
     */
    public void releasePlayer() {
        if (hasPlayer()) {
            player.a();
            player.h();
            player = null;
            currentTime = 0;
            lastSeekTime = 0;
            ended = false;
        }
    }

    public void seekTo(int position) {
        if (hasPlayer()) {
            player.a(position);
        }
    }

    /**
     * Keeps the same player and carries its position over: if progress last sampled 42000, the new
     * source seeks to 42000 once ready. Does nothing without a player.
     */
    public void queueLink(String link) {
        if (hasPlayer()) {
            mediaLink = link;
            ready = false;
            lastSeekTime = currentTime;
            com.google.android.a.h.g_2 mediaSource = new com.google.android.a.h.g_2(Uri.parse(link),
                    dataSourceFactory, extractorsFactory, null, null);
            player.a(mediaSource);
            player.a(v.a);
            player.b(true);
        }
    }

    @Override
    public void b_(int reason) {
        // Only after an error is the position captured, so the next ready state can restore it.
        if (errorOccurred) {
            currentTime = getCurrentTime();
            lastSeekTime = getCurrentTime();
        }
    }

    public void resume() {
        if (hasPlayer()) {
            ended = false;
            player.b(true);
        }
    }

    @Override
    public void d() {
        aspectRatio.setVideoSize(player.d().l, player.d().m);
        if (listener != null) {
            listener.onFirstFrame();
        }
    }

    public void pause() {
        if (hasPlayer()) {
            player.b(false);
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        // State 2 (buffering) counts as playing, so a stall does not read as paused.
        return hasPlayer() && (player.f() == 3 || player.f() == 2) && player.g();
    }

    public int getCurrentTime() {
        // The long position is cast to int; values beyond Integer.MAX_VALUE would wrap.
        return hasPlayer() ? (int) player.k() : 0;
    }

    public int getDuration() {
        return hasPlayer() ? (int) player.j() : 0;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public boolean isEnded() {
        return ended;
    }

    public void restoreSeekPosition() {
        // 0 means no pending seek, so a seek back to the very start is never restored.
        if (lastSeekTime != 0) {
            player.a(lastSeekTime);
            lastSeekTime = 0;
        }
    }

    public void reload() {
        play(getMediaLink());
        restoreSeekPosition();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Clearing the handler and runnable stops progress for good; reattaching does not
            // restart it.
            progressUpdating = false;
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the aspect-ratio helper, not from TextureView's own measurement.
        AspectRatioMeasure.Size sizeSpec =
                aspectRatio.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(sizeSpec.getWidth(), sizeSpec.getHeight());
    }

    /**
     * Sets the position to seek to once the player is ready.
     *
     * @param lastSeekTime position to restore
     */
    public void setLastSeekTime(int lastSeekTime) {
        this.lastSeekTime = lastSeekTime;
    }

    /**
     * Sets the listener for player state callbacks.
     *
     * @param videoPlayerStateListener listener instance
     */
    public void setVideoPlayerStateListener(VideoPlayerListener videoPlayerStateListener) {
        this.listener = videoPlayerStateListener;
    }
}

package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import f4.o0_2;
import f4.v_2;
import f4.y0_2;

import g3.e1_2;
import g3.f1_2;
import g3.g1_2;
import g3.o_2;
import g3.p0_2;
import g3.p_2;
import g3.q1_2;
import g3.t0_2;
import g3.t1_2;

import i3.d_2;
import i3.f_2;
import i3.g_2;

import app.browse.StringIds;

import sc.AdOverlayViewProvider;

import v4.n_2;
import v4.s_2;

import x4.k_2;
import x4.l_2;

/**
 * TextureView that plays a video URL, sizes itself to the video's aspect ratio, and reports
 * playback state to a VideoPlayerStateListener.
 */
public class VideoPlayerView extends TextureView implements f1_2.b_2, g_2, l_2 {
    private String mediaSourceUrl;
    private l3.b_2 adsLoader;
    private o0_2.b_2 mediaSourceFactory;
    private Handler handler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerStateListener != null) {
                playerStateListener.onProgressUpdate();
                handler.postDelayed(progressRunnable, 500);
            }
        }
    };
    private boolean progressRunning;
    private boolean ended;
    private boolean readyNotified;
    private q1_2 player;
    private VideoPlayerStateListener playerStateListener;
    private AspectRatioMeasurer aspectRatioMeasurer;
    private v_2 mediaSource;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeasurer();
    }

    private void startProgressUpdates() {
        // progressRunning prevents a second loop, which would double the update rate.
        if (handler != null && !progressRunning) {
            progressRunning = true;
            handler.post(progressRunnable);
        }
    }

    private void stopProgressUpdates() {
        // After detach the handler is null and this does nothing.
        if (handler != null) {
            progressRunning = false;
            handler.removeCallbacks(progressRunnable);
        }
    }

    private static ViewGroup createOverlayView() {
        return null;
    }

    /**
     * Always null, because createOverlayView returns null.
     */
    public static ViewGroup getOverlayView() {
        return VideoPlayerView.createOverlayView();
    }

    /**
     * Each call builds a new player and overwrites the field. Any earlier player is not released
     * here.
     */
    private q1_2 getPlayer() {
        player =
                new q1_2.b_2(getContext())
                        .u();
        player.A0(
                d_2.f,
                false);
        player.E0(e1_2.d);
        player.K0(this);
        player.h(this);
        player.g0(this);
        return player;
    }

    private v_2 createMediaSource(String url) {
        final Uri url2 = Uri.parse(url);
        // Every URL is declared as a Smooth Streaming manifest through its MIME type, whatever the
        // URL looks like.
        t0_2 mediaItem = new t0_2
                .b_2()
                .i(url2)
                .e("application/vnd.ms-sstr+xml").b(url2).a();
        final s_2 dataSourceFactory =
                new s_2(getContext(), getContext().getString(StringIds.userAgent));
        // The factory is kept in a field because prepareWithAds passes it on to the ad media
        // source.
        mediaSourceFactory =
                new o0_2.b_2(dataSourceFactory);
        return mediaSourceFactory.c(mediaItem);
    }

    private void initMeasurer() {
        aspectRatioMeasurer = new AspectRatioMeasurer();
    }

    public void initAdsLoader(String adTagUrl) {
        final Uri adsContentUri = Uri.parse(adTagUrl);
        adsLoader = new l3.b_2.c_2(getContext())
                .a();
        final n_2 adDataSource = new n_2(adsContentUri);
        adsLoader.f(adDataSource);
        adsLoader.t0(
                adDataSource,
                null);
        // The ad tag URL is also the content URL passed on here.
        prepareWithAds(adTagUrl);
    }
    

    public void prepareUrl(String url) {
        // A null or empty URL is ignored, and the current player stays in place.
        if (TextUtils.isEmpty(url)) return;
        setMediaSourceUrl(url);
        // release also drops adsLoader, so after prepareUrl playback runs without ads until
        // initAdsLoader is called again.
        release();
        player = null;
        player = getPlayer();
        mediaSource = null;
        mediaSource = createMediaSource(mediaSourceUrl);
        player.C0(mediaSource);
        player.r0();
        // Resetting this lets the next ready state fire onPlayerReady once more.
        readyNotified = false;
    }

    public void prepareWithAds(String url) {
        player = null;
        player = getPlayer();
        // adsLoader must already be set; only initAdsLoader sets it before calling this.
        adsLoader.w0(player);
        final Uri contentUri = Uri.parse(url);
        final n_2 adDataSource = new n_2(contentUri);
        mediaSource = null;
        mediaSource = createMediaSource(url);
        final g4.g_2 adsMediaSource =
                new g4.g_2(
                        mediaSource,
                        adDataSource,
                        mediaSourceFactory,
                        adsLoader,
                        new AdOverlayViewProvider());
        player.C0(adsMediaSource);
        player.r0();
    }

    public void release() {
        // Without a player this returns early, and adsLoader is left untouched.
        if (!hasPlayer()) return;
        ended = false;
        player.h0();
        player.j0();
        player.k0(this);
        player.v0(this);
        player.x0(this);
        player.j(this);
        player.G0(null);
        player.J0(null);
        player.K0(null);
        player.e(true);
        player.u0();
        if (adsLoader != null) {
            adsLoader.w0(null);
            adsLoader.stop();
            adsLoader.s0();
            adsLoader = null;
        }

        mediaSource = null;
        player = null;
        System.gc();
    }

    public void seek(int timeInMs) {
        if (hasPlayer()) {
            player.x(timeInMs);
        }
    }


    public void changeSourceAndSeek(String url, int timeInMs) {
        if (hasPlayer()) {
            // The current player is kept. Only the source changes, then playback resumes at
            // timeInMs.
            setMediaSourceUrl(url);
            readyNotified = false;
            mediaSource = null;
            mediaSource = createMediaSource(url);
            player.C0(mediaSource);
            player.r0();
            player.E0(e1_2.d);
            player.m(true);
            seekTo(timeInMs);
        }
    }

    public void reloadAndSeek(int position) {
        // An empty stored URL makes prepareUrl return early, so the seek applies to the existing
        // player if there is one.
        prepareUrl(getMediaSourceUrl());
        seekTo(position);
    }

    public void play() {
        if (hasPlayer()) {
            ended = false;
            player.m(true);
        }
    }

    public void pause() {
        if (hasPlayer()) {
            player.m(false);
        }

    }

    public void seekTo(int timeInMs) {
        if (hasPlayer()) {
            player.x(timeInMs);
        }
    }

    @Override
    public void I() {
        if (player != null && player.n0() != null) {
            p0_2 videoSize = player.n0();
            if (videoSize != null) {
                aspectRatioMeasurer.setVideoSize(videoSize.r, videoSize.s);
            }
            if(playerStateListener != null){
                playerStateListener.onFrameReady();
            }
        }
    }


    @Override
    public void c(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (player != null && player.n0() != null) {
            p0_2 videoSize = player.n0();
            if (videoSize != null) {
                aspectRatioMeasurer.setVideoSize(videoSize.r, videoSize.s);
            }
            // Layout is requested only once both dimensions are positive, since measuring depends
            // on them.
            if (aspectRatioMeasurer != null && aspectRatioMeasurer.hasVideoSize()) {
                requestLayout();
            }
        }
    }

    @Override
    public void v(int playbackState) {
        // State changes are ignored when there is no player or no listener.
        if (player == null || playerStateListener == null) {
            return;
        }

        switch (playbackState) {
            case 2: // buffering
                playerStateListener.onBufferingChanged(true);
                playerStateListener.onPlayingChanged(false);
                return;
            case 4: // ended
                playerStateListener.onBufferingChanged(false);
                // ended is cleared again by play() and release().
                ended = true;
                playerStateListener.onPlayingChanged(false);
                stopProgressUpdates();
                playerStateListener.onPlaybackEnded(player);
                return;
            case 3: // ready
                playerStateListener.onBufferingChanged(false);
                // onPlayerReady fires at most once per prepareUrl or changeSourceAndSeek.
                if (!readyNotified) {
                    readyNotified = true;
                    playerStateListener.onPlayerReady(player);
                }
                Log.d("LIFE_CYCLE", "getPlayWhenReady() = " + player.d());
                if (player.d()) {
                    playerStateListener.onPlayingChanged(true);
                    startProgressUpdates();
                    // Ready while set to play returns early and keeps the progress loop running.
                    return;
                } else {
                    playerStateListener.onProgressUpdate();
                }
                break;
            case 1: // idle
                playerStateListener.onBufferingChanged(true);
                break;
            default:
                return;
        }
        // Every other handled state reports not playing and stops the progress loop.
        playerStateListener.onPlayingChanged(false);
        stopProgressUpdates();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        // 3 = ready, 2 = buffering
        return hasPlayer() && (player.W() == 3 || player.W() == 2) &&
                player.d();
    }

    public l3.b_2 getAdsLoader() {
        return adsLoader;
    }

    public long getBufferProgress() {
        // The value is cut to int before being widened to long. It is 0 without a player.
        return hasPlayer() ? (int) player.o() : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler and runnable are cleared for good, so progress updates cannot restart on
        // this instance.
        if (handler != null) {
            progressRunning = false;
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so the size always comes from the measurer.
        if (aspectRatioMeasurer != null) {
            AspectRatioMeasurer.MeasuredSize measuredSize = aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
            if (measuredSize != null) {
                setMeasuredDimension(measuredSize.getWidth(), measuredSize.getHeight());
            }
        }
    }

    public int getCurrentTime() {
        // Positions are truncated to int milliseconds, which covers up to 2^31-1 ms, about 24.8
        // days.
        return hasPlayer() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return hasPlayer() ? (int) player.getDuration() : 0;
    }

    public String getMediaSourceUrl() {
        return mediaSourceUrl;
    }

    public void setMediaSourceUrl(String mediaSourceUrl) {
        this.mediaSourceUrl = mediaSourceUrl;
    }

    public void setVideoPlayerStateListener(VideoPlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }


    public boolean isEnded() {
        return ended;
    }

    @Override
    public void h(int metadataType) {

    }

    @Override
    public void B(t1_2 timeline, int reason) {
        // These overrides pass the call straight to static helpers, with this view as the
        // listener.
        g1_2.n(this, timeline, reason);
    }

    @Override
    public void n(boolean isLoading) {
        g1_2.b(this, isLoading);
    }

    @Override
    public void T(y0_2 trackGroups, u4.k_2 trackSelections) {

    }

    @Override
    public void E(o_2 error) {
        String errorMessage = null;
        // errorMessage stays null unless the cause is a w3.l_2.a_2, and the listener then receives
        // null.
        if (error.b == 1) {
            Exception cause = error.h();
            if (cause instanceof w3.l_2.a_2) {
                w3.l_2.a_2 decoderError = (w3.l_2.a_2) cause;
                if (decoderError.getCause() instanceof w3.s_2.c_2) {
                    errorMessage = getContext().getString(StringIds.errorQueryingDecoders);
                } else if (decoderError.c){
                    errorMessage = getContext().getString(StringIds.errorNoSecureDecoder, decoderError.b);
                } else {
                    errorMessage = getContext().getString(StringIds.errorNoDecoder, decoderError.b);
                }
            }

        }
        if (mediaSourceUrl != null && isBehindLiveWindowError(error)) {
            // prepareUrl replaces the player field, so the listener below receives the new player,
            // not the one that failed.
            prepareUrl(mediaSourceUrl);
        }
        if (playerStateListener != null) {
            playerStateListener.onPlayerFailed(player, error, errorMessage);
        }
    }

    private static boolean isBehindLiveWindowError(o_2 e) {
        // Only errors with b equal to 0 are checked, and then the whole cause chain is walked.
        if (e.b != 0) {
            return false;
        }
        Throwable cause = e.i();
        while (cause != null) {
            if (cause instanceof f4.b_2) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void d(e1_2 playbackParameters) {

    }

    @Override
    public void G(boolean playWhenReady, int reason) {
        g1_2.k(this, playWhenReady, reason);
    }

    @Override
    public void N(boolean playWhenReady, int reason) {
        g1_2.f(this, playWhenReady, reason);
    }

    @Override
    public void e(int reason) {
        g1_2.i(this, reason);
    }

    @Override
    public void J(t1_2 timeline, Object manifest, int reason) {
        g1_2.o(this, timeline, manifest, reason);

    }

    @Override
    public void p(t0_2 mediaItem, int reason) {
        g1_2.e(this, mediaItem, reason);
    }

    @Override
    public void K(d_2 audioAttributes) {
        f_2.a(this, audioAttributes);
    }

    @Override
    public void t(float volume) {
        f_2.d(this, volume);
    }

    @Override
    public void U(boolean value) {
        g1_2.a(this, value);
    }

    @Override
    public void X(boolean isPlaying) {
        g1_2.c(this, isPlaying);
    }

    @Override
    public void a(int repeatMode) {
        f_2.b(this, repeatMode);
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        f_2.c(this, shuffleModeEnabled);
    }

    @Override
    public void g(boolean value) {
        g1_2.d(this, value);
    }

    @Override
    public void q() {
        g1_2.m(this);
    }

    @Override
    public void R(int width, int height) {
        k_2.a(this, width, height);
    }


    /**
     * onProgressUpdate arrives every 500 ms while playing, and once when ready but paused.
     */
    public interface VideoPlayerStateListener {
        void onPlayerReady(p_2 player);

        void onPlaybackEnded(p_2 player);

        void onPlayerFailed(p_2 player, Throwable error, String message);

        void onBufferingChanged(boolean isBuffering);

        void onPlayingChanged(boolean isPlaying);

        void onProgressUpdate();

        void onFrameReady();
    }

}

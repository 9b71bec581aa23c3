/*
 * TextureView that owns an ExoPlayer, sizes itself to the video's aspect ratio and reports
 * playback to a VideoPlayerStateListener. prepareUrl, or initAdsLoader followed by prepareWithAds,
 * builds a fresh player through getPlayer, which renders into this view and registers the view for
 * player callbacks; release tears the player and any ads loader down. Player callbacks flow back
 * in: size callbacks feed the AspectRatioMeasurer that onMeasure uses, and playback state changes
 * become listener calls and start or stop a 500 ms progress loop on the Handler. Most public
 * controls do nothing while no player exists.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.C;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;

import app.browse.StringIds;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.video.VideoListener;

public class VideoPlayerView extends TextureView implements Player.EventListener, AudioListener, VideoListener {
    /**
     * The last URL given to prepareUrl or changeSourceAndSeek; reloadAndSeek and the
     * behind-live-window retry in onPlayerError prepare it again.
     */
    private String mediaSourceUrl;
    private ImaAdsLoader adsLoader;
    /**
     * Rebuilt on each createMediaSource call; prepareWithAds also passes it to AdsMediaSource for
     * ad media.
     */
    private ProgressiveMediaSource.Factory mediaSourceFactory;
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 500 ms only while a listener is set, so with no listener the loop ends
     * on its next run.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerStateListener != null) {
                playerStateListener.onProgressUpdate();
                handler.postDelayed(progressRunnable, 500);
            }
        }
    };
    /**
     * Guards startProgressUpdates so repeated ready states do not post the runnable twice.
     */
    private boolean progressRunning;
    /**
     * Set when playback reaches the ended state and cleared by play and release; read through
     * isEnded.
     */
    private boolean ended;
    /**
     * Makes onPlayerReady fire once per preparation; prepareUrl and changeSourceAndSeek clear it.
     */
    private boolean readyNotified;
    private SimpleExoPlayer player;
    private VideoPlayerStateListener playerStateListener;
    /**
     * Created in the constructor and given the video's width and height from player callbacks;
     * onMeasure asks it for the view's size.
     */
    private AspectRatioMeasurer aspectRatioMeasurer;
    private MediaSource mediaSource;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeasurer();
    }

    private void startProgressUpdates() {
        // The handler is null after detach, so progress updates cannot start again on this
        // instance.
        if (handler != null && !progressRunning) {
            progressRunning = true;
            handler.post(progressRunnable);
        }
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            progressRunning = false;
            handler.removeCallbacks(progressRunnable);
        }
    }

    private static ViewGroup createOverlayView() {
        return null;
    }

    public static ViewGroup getOverlayView() {
        return VideoPlayerView.createOverlayView();
    }

    private SimpleExoPlayer getPlayer() {
        // Each call builds a new player over the field; prepareUrl releases the old one first, and
        // initAdsLoader does so before prepareWithAds.
        player =
                new SimpleExoPlayer.Builder(getContext())
                        .build();
        player.setAudioAttributes(
                AudioAttributes.DEFAULT,
                false);
        player.setPlaybackParameters(PlaybackParameters.DEFAULT);
        // Renders into this TextureView and routes player and video size callbacks to this object;
        // release undoes both.
        player.setVideoTextureView(this);
        player.addListener(this);
        player.addVideoListener(this);
        return player;
    }

    private MediaSource createMediaSource(String url) {
        final Uri url2 = Uri.parse(url);
        MediaItem mediaItem = new MediaItem
                .Builder()
                .setUri(url2)
                .setMimeType("application/vnd.ms-sstr+xml").setAdTagUri(url2).build();
        // The request user agent comes from the StringIds.userAgent string resource.
        final DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getContext(), getContext().getString(StringIds.userAgent));
        mediaSourceFactory =
                new ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(mediaItem);
    }

    private void initMeasurer() {
        aspectRatioMeasurer = new AspectRatioMeasurer();
    }

    public void initAdsLoader(String adTagUrl) {
        final Uri adsContentUri = Uri.parse(adTagUrl);
        // Release runs before the new loader is built, since release would otherwise null out the
        // loader created here.
        release();
        adsLoader = new ImaAdsLoader.Builder(getContext())
                .build();
        final DataSpec adDataSource = new DataSpec(adsContentUri);
        adsLoader.setAdTagDataSpec(adDataSource);
        adsLoader.requestAds(
                adDataSource,
                null);
        // prepareWithAds reads adsLoader, so it must only run once a loader exists.
        prepareWithAds(adTagUrl);
    }
    

    public void prepareUrl(String url) {
        // A null or empty URL is ignored and leaves the current player and URL untouched.
        if (TextUtils.isEmpty(url)) return;
        setMediaSourceUrl(url);
        release();
        player = null;
        player = getPlayer();
        mediaSource = null;
        mediaSource = createMediaSource(mediaSourceUrl);
        player.setMediaSource(mediaSource);
        // Preparing starts loading but does not set playWhenReady; playback begins once play or
        // another caller sets it.
        player.prepare();
        // Cleared so the next ready state reports onPlayerReady for this source.
        readyNotified = false;
    }

    public void prepareWithAds(String url) {
        player = null;
        player = getPlayer();
        // The ads loader is tied to the fresh player before the ads source is prepared.
        adsLoader.setPlayer(player);
        final Uri contentUri = Uri.parse(url);
        final DataSpec adDataSource = new DataSpec(contentUri);
        mediaSource = null;
        mediaSource = createMediaSource(url);
        // Combines the content source with ads from adsLoader, using mediaSourceFactory for ad
        // media and AdOverlayViewProvider for overlays.
        final com.google.android.exoplayer2.source.ads.AdsMediaSource adsMediaSource =
                new com.google.android.exoplayer2.source.ads.AdsMediaSource(
                        mediaSource,
                        adDataSource,
                        contentUri,
                        mediaSourceFactory,
                        adsLoader,
                        new AdOverlayViewProvider());
        player.setMediaSource(adsMediaSource);
        player.prepare();
    }

    public void release() {
        // Without a player nothing is torn down, the ads loader included.
        if (!hasPlayer()) return;
        ended = false;
        // Progress updates stop first so the loop does not keep reporting once the player is gone.
        stopProgressUpdates();
        player.clearAuxEffectInfo();
        player.clearVideoSurface();
        player.removeVideoListener(this);
        player.removeAudioListener(this);
        player.removeVideoListener(this);
        player.removeListener(this);
        player.setVideoSurface(null);
        player.setVideoSurfaceView(null);
        player.setVideoTextureView(null);
        // stop(true) resets the player before release frees it.
        player.stop(true);
        player.release();
        // The loader is detached and freed with the player, so ad playback again needs a new
        // initAdsLoader.
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
            adsLoader.stop();
            adsLoader.release();
            adsLoader = null;
        }

        mediaSource = null;
        player = null;
        System.gc();
    }

    public void seek(int timeInMs) {
        if (hasPlayer()) {
            player.seekTo(timeInMs);
        }
    }


    public void changeSourceAndSeek(String url, int timeInMs) {
        if (hasPlayer()) {
            // Keeps the current player and only swaps its media source, then plays from the given
            // time.
            setMediaSourceUrl(url);
            readyNotified = false;
            mediaSource = null;
            mediaSource = createMediaSource(url);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlaybackParameters(PlaybackParameters.DEFAULT);
            player.setPlayWhenReady(true);
            seekTo(timeInMs);
        }
    }

    public void reloadAndSeek(int position) {
        // An empty stored URL makes prepareUrl return early, so the seek then applies to the
        // existing player, if any.
        prepareUrl(getMediaSourceUrl());
        seekTo(position);
    }

    public void play() {
        if (hasPlayer()) {
            ended = false;
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (hasPlayer()) {
            player.setPlayWhenReady(false);
        }

    }

    public void seekTo(int timeInMs) {
        if (hasPlayer()) {
            player.seekTo(timeInMs);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Stores the size for aspect ratio only; a new layout is requested from
        // onVideoSizeChanged, not here.
        if (player != null && player.getVideoFormat() != null) {
            Format videoSize = player.getVideoFormat();
            if (videoSize != null) {
                aspectRatioMeasurer.setVideoSize(videoSize.width, videoSize.height);
            }
            if(playerStateListener != null){
                playerStateListener.onFrameReady();
            }
        }
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The callback's own width and height go unused; the size comes from the player's current
        // video format, and requestLayout lets onMeasure apply it.
        if (player != null && player.getVideoFormat() != null) {
            Format videoSize = player.getVideoFormat();
            if (videoSize != null) {
                aspectRatioMeasurer.setVideoSize(videoSize.width, videoSize.height);
            }
            if (aspectRatioMeasurer != null && aspectRatioMeasurer.hasVideoSize()) {
                requestLayout();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Without a player or listener the change is dropped entirely, including any progress loop
        // start or stop.
        if (player == null || playerStateListener == null) {
            return;
        }

        switch (playbackState) {
            // Buffering reports not playing but returns before stopProgressUpdates, so a running
            // progress loop keeps going.
            case 2: // buffering
                playerStateListener.onBufferingChanged(true);
                playerStateListener.onPlayingChanged(false);
                return;
            case 4: // ended
                playerStateListener.onBufferingChanged(false);
                // Set before onPlaybackEnded, so isEnded is already true inside that callback.
                ended = true;
                playerStateListener.onPlayingChanged(false);
                stopProgressUpdates();
                playerStateListener.onPlaybackEnded(player);
                return;
            case 3: // ready
                playerStateListener.onBufferingChanged(false);
                if (!readyNotified) {
                    readyNotified = true;
                    playerStateListener.onPlayerReady(player);
                }
                Log.d("LIFE_CYCLE", "getPlayWhenReady() = " + player.getPlayWhenReady());
                // Ready and playing starts progress and returns before the shared stop below;
                // ready while paused sends one progress update and falls through to it.
                if (player.getPlayWhenReady()) {
                    playerStateListener.onPlayingChanged(true);
                    startProgressUpdates();
                    return;
                } else {
                    playerStateListener.onProgressUpdate();
                }
                break;
            // Idle reports buffering and then falls through to report not playing and stop
            // progress.
            case 1: // idle
                playerStateListener.onBufferingChanged(true);
                break;
            default:
                return;
        }
        // Reached only from ready while paused and from idle.
        playerStateListener.onPlayingChanged(false);
        stopProgressUpdates();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        // 3 = ready, 2 = buffering
        return hasPlayer() && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) &&
                player.getPlayWhenReady();
    }

    public ImaAdsLoader getAdsLoader() {
        return adsLoader;
    }

    public long getBufferProgress() {
        // The buffered position in milliseconds, or 0 without a player.
        return hasPlayer() ? (int) player.getBufferedPosition() : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the handler and runnable ends the loop for good, since startProgressUpdates
        // checks for a null handler.
        if (handler != null) {
            progressRunning = false;
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called; before a video size is known, measure falls back to
        // View.getDefaultSize with 0, giving 0 for an unspecified spec and the spec size
        // otherwise.
        if (aspectRatioMeasurer != null) {
            // With an exact 1920x1080 spec and a 640x480 video, 640*1080 < 1920*480, so width
            // becomes 1080*640/480 = 1440 and height stays 1080.
            AspectRatioMeasurer.MeasuredSize measuredSize = aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
            if (measuredSize != null) {
                setMeasuredDimension(measuredSize.getWidth(), measuredSize.getHeight());
            }
        }
    }

    public int getCurrentTime() {
        return hasPlayer() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // An unknown duration, C.TIME_UNSET, is reported as 0.
        return hasPlayer() && player.getDuration() != C.TIME_UNSET ? (int) player.getDuration() : 0;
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
    public void onPlayerError(ExoPlaybackException error) {
        String errorMessage = null;
        // errorMessage stays null unless the cause is a DecoderInitializationException, and the listener then receives
        // null.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderError = (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderError.getCause() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                    errorMessage = getContext().getString(StringIds.errorQueryingDecoders);
                } else if (decoderError.secureDecoderRequired){
                    errorMessage = getContext().getString(StringIds.errorNoSecureDecoder, decoderError.mimeType);
                } else {
                    errorMessage = getContext().getString(StringIds.errorNoDecoder, decoderError.mimeType);
                }
            }

        }
        // A stream behind its live window is prepared again from the stored URL; that replaces
        // player, so the listener below receives the new player.
        if (mediaSourceUrl != null && isBehindLiveWindowError(error)) {
            prepareUrl(mediaSourceUrl);
        }
        if (playerStateListener != null) {
            playerStateListener.onPlayerFailed(player, error, errorMessage);
        }
    }

    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        // Only errors with type equal to 0 (TYPE_SOURCE) are checked, and then the whole cause chain is walked.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

















    /**
     * Callbacks sent to the view's owner: onPlayerReady once per preparation, onProgressUpdate
     * every 500 ms after playing starts and once on a paused ready state, onFrameReady on each
     * first rendered frame.
     */
    public interface VideoPlayerStateListener {
        void onPlayerReady(ExoPlayer player);

        void onPlaybackEnded(ExoPlayer player);

        void onPlayerFailed(ExoPlayer player, Throwable error, String message);

        void onBufferingChanged(boolean isBuffering);

        void onPlayingChanged(boolean isPlaying);

        void onProgressUpdate();

        void onFrameReady();
    }

}

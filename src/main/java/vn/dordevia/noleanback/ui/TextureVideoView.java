/*
 * Plays one media link at a time through ExoPlayer onto this TextureView and reports player events
 * to a single VideoPlayerListener. play() discards any existing player and builds a new one from
 * the shared factories made in initPlayer, while queueLink() feeds a new source into the existing
 * player and carries the last sampled position over in lastSeekTime. That pending position is
 * applied when the player reaches the ready state, which also starts or stops a 500 ms progress
 * loop depending on play-when-ready. The view's size comes from an AspectRatioMeasurer fed with
 * the video format's width and height.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import vn.dordevia.tv.R;

/**
 * Player for videos.
 */
public class TextureVideoView extends TextureView implements com.google.android.exoplayer2.video.VideoListener, Player.EventListener {

    /**
     * Every callback is skipped while no listener is set; onStateChanged is only sent in the
     * buffering state, with the buffered percentage as its value.
     */
    public interface VideoPlayerListener {
        void onStateChanged(ExoPlayer player, int value);

        void onError(ExoPlayer player, Throwable error, String errorMessage);

        void onFirstFrame();

        void onProgress();

        void onPlaybackReady(ExoPlayer player);

        void onPlaybackEnded(ExoPlayer player);
    }

    private VideoPlayerListener listener;

    /**
     * Position in milliseconds to seek to at the next ready state; 0 means no pending seek, so a
     * seek to 0 cannot be queued this way.
     */
    private int lastSeekTime;
    /**
     * Set by any player error and cleared by play(); while set, position discontinuities resync
     * currentTime and lastSeekTime.
     */
    private boolean errorOccurred;
    /**
     * Keeps startProgressUpdates from posting progressRunnable a second time while the loop is
     * already running.
     */
    private boolean progressUpdating;
    /**
     * Set to null on detach, after which start and stop of progress updates do nothing.
     */
    private Handler handler = new Handler();
    /**
     * Last position sampled by the progress loop; queueLink uses it as the resume point, so it can
     * be up to 500 ms behind, or 0 if the loop never ran.
     */
    private int currentTime;
    private String mediaLink;
    /**
     * Set when the ended state arrives; cleared by resume() and releasePlayer().
     */
    private boolean ended;
    /**
     * Ensures onPlaybackReady fires once per prepared source; play() and queueLink() reset it.
     */
    private boolean ready;


    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private AspectRatioMeasurer aspectRatio;

    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    private com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory;

    /**
     * Samples the position, notifies the listener and re-posts itself 500 ms later, so it repeats
     * until removed; with no listener it stops re-posting.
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
     * True only when e.type is TYPE_SOURCE (0) and some cause in the chain is of that type; a null cause ends the
     * walk.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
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
     * Builds only the pieces shared by every player this view creates: the track selector, an HTTP
     * data source factory with a user agent and bandwidth meter, and default extractors. The
     * player itself stays null until play().
     */
    private void initPlayer() {
        aspectRatio = new AspectRatioMeasurer();

        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();

        trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        dataSourceFactory =
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "ExampleMusic"), bandwidthMeter);
        extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
    }

    /**
     * Does nothing while the loop is already running or after detach has nulled the handler.
     */
    private void startProgressUpdates() {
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
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Size is read from the player's current video format rather than from the callback
        // arguments; layout is requested only once the measurer has a size, so onMeasure can use
        // it.
        if (player != null) {
            aspectRatio.setVideoSize(player.getVideoFormat().width, player.getVideoFormat().height);
            if (aspectRatio.hasVideoSize()) {
                requestLayout();
            }
        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only renderer errors caused by decoder initialization produce a message; every other
        // error reaches the listener with a null message.
        String errorString = null;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception e = error.getRendererException();
            if (e instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) e;
                // A null codecInfo means no decoder was chosen: either the decoder query failed, a
                // secure decoder was required, or none exists for the MIME type. Otherwise the
                // named codec failed to instantiate.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                        errorString = getContext().getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getContext().getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getContext().getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getContext().getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            Log.e("Player", errorString);
        }
        errorOccurred = true;
        // Falling behind a live window rebuilds the player for the same link; play() clears
        // errorOccurred, and the listener then receives the newly built player in onError.
        if (isBehindLiveWindow(error)) {
            play(mediaLink);
        }

        if (listener != null) {
            listener.onError(player, error, errorString);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    /**
     * A null or empty link is ignored and the current player is kept. Otherwise the old player is
     * released, which also zeroes currentTime and lastSeekTime, and a new one is prepared with
     * this view as its video surface and event listener.
     */
    public void play(final String link) {
        Log.d("link", "Play link= " + link);
        if (link == null || link.length() == 0) return;
        mediaLink = link;
        releasePlayer();
        com.google.android.exoplayer2.source.MediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(link)));
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();

        // False here means the player does not manage audio focus itself.
        player.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.DEFAULT, false);
        player.setVideoTextureView((TextureView) this);
        player.addListener((Player.EventListener) this);
        player.addVideoListener((com.google.android.exoplayer2.video.VideoListener) this);
        player.prepare(mediaSource);
        player.setPlaybackParameters(PlaybackParameters.DEFAULT);
        errorOccurred = false;
        // Clearing ready lets the next ready state fire onPlaybackReady for the new source.
        ready = false;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Without a listener the whole switch is skipped, including the pending seek and the ready
        // flag.
        if (listener != null) {
            switch (playbackState) {
                case 3:
                    // ready: restore the pending seek and report the first ready state once
                    restoreSeekPosition();
                    if (!ready) {
                        ready = true;
                        listener.onPlaybackReady(player);
                    }

                    // While playing, the loop keeps the listener updated; when paused, one last
                    // progress call reports the paused position before the loop stops.
                    if (player.getPlayWhenReady()) {
                        startProgressUpdates();
                    } else {
                        listener.onProgress();
                        stopProgressUpdates();
                    }
                    break;
                case 2:
                    // buffering
                    listener.onStateChanged(player, player.getBufferedPercentage());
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
            player.stop();
            // The ready and errorOccurred flags are left as they are here; play() resets them.
            player.release();
            player = null;
            currentTime = 0;
            lastSeekTime = 0;
            ended = false;
        }
    }

    public void seekTo(int position) {
        // Ignored when there is no player; position is in milliseconds.
        if (hasPlayer()) {
            player.seekTo(position);
        }
    }

    public void queueLink(String link) {
        // Does nothing without a player, unlike play(), which builds one. Example: with
        // currentTime sampled at 42000, the new source is prepared and seeks to 42000 at its first
        // ready state, then plays at once because play-when-ready is set.
        if (hasPlayer()) {
            mediaLink = link;
            ready = false;
            lastSeekTime = currentTime;
            com.google.android.exoplayer2.source.MediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(link)));
            player.prepare(mediaSource);
            player.setPlaybackParameters(PlaybackParameters.DEFAULT);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // After an error, syncing both values makes the next ready state seek back to where the
        // player now is.
        if (errorOccurred) {
            currentTime = getCurrentTime();
            lastSeekTime = getCurrentTime();
        }
    }

    public void resume() {
        if (hasPlayer()) {
            ended = false;
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Only the measurer is updated here; no new layout is requested.
        aspectRatio.setVideoSize(player.getVideoFormat().width, player.getVideoFormat().height);
        if (listener != null) {
            listener.onFirstFrame();
        }
    }

    public void pause() {
        if (hasPlayer()) {
            player.setPlayWhenReady(false);
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        // Buffering (2) and ready (3) both count as playing when play-when-ready is set; paused,
        // idle and ended states do not.
        return hasPlayer() && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) && player.getPlayWhenReady();
    }

    public int getCurrentTime() {
        return hasPlayer() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Returns 0 both with no player and while the duration is still unknown.
        return hasPlayer() && player.getDuration() != com.google.android.exoplayer2.C.TIME_UNSET ? (int) player.getDuration() : 0;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public boolean isEnded() {
        return ended;
    }

    public void restoreSeekPosition() {
        // Assumes a player exists whenever a seek is pending. Clearing lastSeekTime after use
        // keeps later ready states, such as after rebuffering, from seeking again.
        if (lastSeekTime != 0) {
            player.seekTo(lastSeekTime);
            lastSeekTime = 0;
        }
    }

    public void reload() {
        // The position is read before play(), because releasePlayer() zeroes the stored positions.
        // Example: at 30000 ms a new player is built, 30000 is stored and sought to at once,
        // leaving lastSeekTime at 0 for the ready state. With a null or empty link, play() returns
        // early and the existing player seeks to its own position.
        int position = getCurrentTime();
        play(getMediaLink());
        if (position != 0) {
            setLastSeekTime(position);
        }
        restoreSeekPosition();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler and runnable are dropped, so progress updates cannot restart after a later
        // reattach; the player is left as it is, and releasePlayer() frees it.
        if (handler != null) {
            progressUpdating = false;
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the measurer's size in place of the measurement TextureView would make.
        AspectRatioMeasurer.MeasuredSize sizeSpec =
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
        // With null, state changes are no longer handled at all, and the progress loop stops
        // re-posting.
        this.listener = videoPlayerStateListener;
    }
}

/*
 * Plays a playlist's songs one at a time through an ExoPlayer inside an Android service, and fills
 * in missing songs, stream URLs, playlist details and lyrics through abstract Rx fetchers that a
 * subclass supplies. A playlist enters through playPlaylist or openPlaylist and flows through
 * loadPlaylist and onSongsLoaded to playSongAt. From there ensureStreamUrls and onStreamAvailable
 * pick a stream, and playStreamQuality and preparePlayer build a new player for it. The player's
 * reports come back to onPlayerStateChanged, which applies any pending seek and, on the first
 * ready report of each player, lets onReadyToPlay either start or pause. The shared state is
 * playlist, songIndex, streamIndex, the playerState code, the history stack of song keys that
 * shuffle navigation walks, and seekPosition. PlaybackListeners, the media session and the
 * foreground notification mirror that state, while audio focus, the noisy-audio broadcast and
 * screen-off events pause playback.
 */
package app.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.gson.Gson;

import app.browse.ColorIds;
import app.browse.DeviceUtils;
import app.browse.DeviceUtils2;
import app.browse.DrawableIds;
import app.browse.LayoutIds;
import app.browse.StringIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.events.ScreenStateEvent;

import com.google.android.exoplayer2.source.TrackGroupArray;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import app.ui.ThumbnailLoader;

import lyrics.Lyrics;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.StreamQuality;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public abstract class MusicService extends Service implements MediaController.MediaPlayerControl, AudioManager.OnAudioFocusChangeListener, Player.EventListener {
    /**
     * Created lazily by addListener. Every notify method returns early while this is null or
     * empty, so events raised before the first listener is added are lost, except for the snapshot
     * that addListener replays.
     */
    private List<PlaybackListener> listeners;
    /**
     * Holds each distinct whole second seen by onProgress for the current song, and playSongAt
     * clears it. Seeking back over seconds already heard adds nothing, so the size counts distinct
     * seconds rather than elapsed time.
     */
    private final Set<Integer> playedSeconds = new HashSet<>();
    /**
     * Index into the current song's streamURL list. -1 means no stream has been chosen yet, and
     * initService, playPlaylist and playSongAt each reset it to that value.
     */
    public int streamIndex;
    /**
     * Index into playlist.listSong. It is -1 after initService, and playPlaylist does not reset
     * it, so setSongIndex decides which song plays once a list loads.
     */
    protected int songIndex;
    // -1 error, 0 idle, 1 preparing, 3 playing, 4 paused, 5 ended, 6 buffering
    private int playerState;
    /**
     * Cached by getAudioSessionId. 0 means it has not been fetched yet.
     */
    private int audioSessionId;
    /**
     * Song keys in play order, with no duplicates because playSongAt checks contains before
     * adding. Forward moves append and backward moves insert at index 0, so shuffle navigation can
     * walk the list in either direction.
     */
    private Stack<String> history;
    /**
     * Keys of the loaded songs in list order, rebuilt by onSongsLoaded. playRandomSong passes an
     * index into this list straight to playSongAt, so it must stay aligned with playlist.listSong.
     */
    private List<String> songKeys;

    /**
     * The activity opened by the notification and by the session's content intent. It is set by
     * setActivityClass.
     */
    private Class activityClass;
    /**
     * Null whenever released. isPlayable requires it to be non-null, and most control methods
     * check isPlayable first.
     */
    private SimpleExoPlayer player;
    /**
     * Receives only the non-zero buffering reports passed through onBuffering.
     */
    private PlayerCallback externalListener;

    /**
     * The track selector and the two factories below are built once in initService and reused for
     * every player and media source.
     */
    private TrackSelector trackSelector;
    private DataSource.Factory httpDataSourceFactory;
    private ExtractorsFactory extractorsFactory;

    /**
     * The playlist being played. Its listSong is replaced in onSongsLoaded and its entries in
     * copyStreamUrls.
     */
    private Playlist playlist;
    /**
     * Created lazily by createMediaSession and released in onDestroy.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY in initService and unregistered in onDestroy. It
     * pauses when the audio output is about to switch to the speaker.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            pause();
        }
    };

    /**
     * Pending seek target in milliseconds. 0 means none is pending, so a seek to exactly 0 is
     * never kept as a pending seek.
     */
    private long seekPosition;
    private AudioManager audioManager;
    /**
     * Artwork loaded for the current song. playSongAt clears it, and while it is null
     * updateMediaMetadata shows the default drawable and starts a new load.
     */
    private Bitmap artwork;
    /**
     * URL that the next player will load. preparePlayer does nothing while it is null.
     */
    private String streamUrl;
    /**
     * Tracks the playlist and lyrics subscriptions. playPlaylist disposes the old instance and
     * creates a new one, because a disposed composite cannot hold new work.
     */
    private CompositeDisposable disposables;
    /**
     * True once the current player has had its first ready report handled. A new source or a quiet
     * release sets it back to false.
     */
    private boolean sessionInitialized = false;
    /**
     * False while a playlist's songs are loading. While it is true and a playlist exists,
     * playPlaylist ignores new calls, which is why openPlaylist clears it first.
     */
    private boolean playlistLoaded = false;
    private Disposable thumbnailDisposable;
    /**
     * Guards against posting progressTask twice, which would double the tick rate.
     */
    private boolean progressScheduled;
    /**
     * Read once by onReadyToPlay, which then loads the next ready song paused instead of starting
     * it, and clears the flag.
     */
    private boolean pauseOnReady = false;
    /**
     * The stream lookup for the current song. It is kept outside disposables and disposed at the
     * start of every playSongAt, so a slow lookup cannot start a song the user has already left.
     */
    private Disposable songDisposable;
    private Disposable lyricsDisposable;
    private final Handler progressHandler = new Handler();
    /**
     * Reports position and duration once a second for as long as it is scheduled. It reposts
     * itself until stopProgressUpdates removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                playerCallback.onProgress(getCurrentPosition(), getDuration());
            }
            progressHandler.postDelayed(progressTask, 1000);
        }
    };

    private final Handler fadeOutHandler = new Handler();
    /**
     * The counter c is a field of this runnable, so it carries over from tick to tick and is reset
     * only when a fade completes.
     */
    private final Runnable fadeOutTaskRunnable = new Runnable() {
        int c = 0;

        @Override
        public void run() {
            try {
                // c rises by 100 on each 100 ms tick. The value passed to setVolume is (1000 - c) / 1000,
                // so c = 100 gives 0.9 and c = 1000 gives 0.0. At c = 1100 it passes 0 and false
                // to setPlayWhenReady, then resets c so the next fade starts again from the top. A whole fade is
                // about 11 ticks.
                if ((c += 100) > 1000) {
                    if (isPlayable()) {
                        player.setVolume(0f);
                    }
                    // Playback stops here, at the end of the fade. pause() itself only updates
                    // state and starts this task.
                    player.setPlayWhenReady(false);
                    c = 0;
                    fadeOutHandler.removeCallbacks(this);
                    return;
                }
                if (isPlayable()) {
                    float volume = (float) (1000 - c) / 1000f;
                    if (volume < 0) {
                        volume = 0;
                    }
                    if (isPlayable()) {
                        player.setVolume(volume);
                    }
                }
                // Schedules the next step. The catch below logs any failure, after which no
                // further steps run.
                fadeOutHandler.postDelayed(this, 100);
            } catch (Exception e) {
                logError(e);
            }
        }
    };

    private final Handler fadeInHandler = new Handler();
    /**
     * Mirrors the fade-out. c = 100 gives volume 0.1 and c = 1000 gives 1.0; at c = 1100 the
     * volume is set to 1, c is reset and the task stops, after about 11 ticks.
     */
    private final Runnable fadeInTask = new Runnable() {
        int c = 0;

        @Override
        public void run() {
            try {
                if ((c += 100) > 1000) {
                    if (isPlayable()) {
                        player.setVolume(1f);
                    }
                    c = 0;
                    fadeInHandler.removeCallbacks(this);
                    return;
                }
                if (isPlayable()) {
                    float volume = (float) c / 1000f;
                    if (volume > 1) {
                        volume = 1;
                    }
                    if (isPlayable()) {
                        player.setVolume(volume);
                    }
                }
                fadeInHandler.postDelayed(this, 100);

            } catch (Exception e) {
                logError(e);
            }
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPlay() {
            Log.d("LIFE_CYCLE", "onPlay() ");
            playerState = PlaybackStateCompat.STATE_PLAYING;
            notifyPlayerState(playerState);
        }

        @Override
        public void onBuffering(int state) {
            // A zero value is ignored: neither the external listener nor playerState changes. onPlayerStateChanged
            // passes the same value that getBufferPercentage returns.
            if (state != 0) {
                if (externalListener != null) {
                    externalListener.onBuffering(state);
                }
                playerState = PlaybackStateCompat.STATE_BUFFERING;
                notifyPlayerState(playerState);
            }
        }

        @Override
        public void onPausePlayer() {
            Log.d("LIFE_CYCLE", "onPausePlayer() ");
            // 4 is this class's paused code.
            playerState = 4;
            notifyPlayerState(playerState);
        }

        @Override
        public boolean onError(ExoPlayer eventTime, Throwable error, String message) {
            // -1 marks an error, which makes isPlayable false until a new player is prepared.
            playerState = -1;
            notifyPlayerState(playerState);
            return false;
        }

        @Override
        public void onReadyToPlay(ExoPlayer eventTime) {
            Log.d("LIFE_CYCLE", "onReadyToPlay() ");
            // playerState is set to 4 before pause() runs. pause() needs isPlayable to be true,
            // and 4 passes that test, so the fade-out still starts.
            if (pauseOnReady) {
                pauseOnReady = false;
                playerState = 4;
                pause();
            } else {
                playerState = PlaybackStateCompat.STATE_PLAYING;
                start();
            }
            notifyPlayerState(playerState);
        }

        @Override
        public void onCompletion(ExoPlayer eventTime) {
            // Ended (5) is reported first, then playNextSong(false) picks the next song as an
            // automatic advance, following the repeat and shuffle settings.
            playerState = 5;
            notifyPlayerState(playerState);
            playNextSong(false);
        }

        @Override
        public void onProgress(int position, int duration) {
            notifyProgress(position, duration);
            // For example, position 65400 ms gives p = 65. The first time 65 is added,
            // onSecondPlayed receives the count of distinct seconds and the duration in seconds.
            // Second 0 is never counted.
            int p = position / 1000;
            int d = duration / 1000;
            if (p > 0 && playedSeconds.add(p)) {
                onSecondPlayed(playedSeconds.size(), d);
            }
            // Called on every tick, including repeats of the same second.
            onProgressSecond(p);
        }
    };

    private final LocalBinder binder = new LocalBinder();
    private boolean pausedByUser = false;
    private boolean pausedByFocusLoss;

    /**
     * When the composite is null or already disposed, the subscription keeps running but is not
     * tracked, so clearDisposables will not cancel it.
     */
    private void addDisposable(Disposable disposable) {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.add(disposable);
        }
    }

    /**
     * Cancels the artwork load too. The composite is disposed only when it holds something, and
     * playPlaylist then replaces it.
     */
    private void clearDisposables() {
        cancelThumbnailLoad();
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void cancelThumbnailLoad() {
        if (thumbnailDisposable != null && !thumbnailDisposable.isDisposed()) {
            thumbnailDisposable.dispose();
        }
    }

    /**
     * The parameter shadows the field of the same name. Nothing is sent without a playlist or
     * while songIndex is outside the list.
     */
    private void notifyPlayerState(int playerState) {
        if (listeners != null && listeners.size() != 0) {
            if (isIndexOutOfRange()) {
                return;
            }
            for (PlaybackListener listener : listeners) {
                if (hasPlaylist()) {
                    listener.onPlayerStateChanged(playlist.listSong.get(songIndex), songIndex, playerState);
                }
            }
        }
    }

    private void notifyRepeatMode() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onRepeatModeChanged(getRepeatMode());
        }
    }

    private void notifyShuffleChanged() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onShuffleChanged(isShuffle());
        }
    }

    /**
     * Loads a square bitmap of LayoutIds.artworkSize. Any earlier load is cancelled first, so only
     * the latest song's artwork arrives, and load errors are only printed.
     */
    private void loadArtwork(MediaMetadataCompat.Builder newBuilder, Song currentSong) {
        cancelThumbnailLoad();
        int width = LayoutIds.artworkSize;
        int height = width;
        thumbnailDisposable = ThumbnailLoader.loadBitmap(this, currentSong.getHighQualityThumbnail(), width, height)
                .subscribe(x -> onThumbnailLoaded(newBuilder, x)
                        , Throwable::printStackTrace
                        , () -> {
                        });
    }

    /**
     * Stores the bitmap so the next updateMediaMetadata skips loading. It reuses the builder,
     * which already holds the text fields, so only the art entries change before the metadata is
     * published again.
     */
    private void onThumbnailLoaded(MediaMetadataCompat.Builder newBuilder, Bitmap x) throws Throwable {
        if (x != null) {
            artwork = x;
            newBuilder.putBitmap("android.media.metadata.ALBUM_ART", x)
                    .putBitmap("android.media.metadata.ART", artwork);
            createMediaSession();
            mediaSession.setMetadata(newBuilder.build());
        }
    }

    private void notifyLyrics() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (isIndexOutOfRange()) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onLyrics(getCurrentSong().lyrics);
        }
    }

    /**
     * Passes the playlist, the start index and the load flag through onPlaylistLoaded. It runs
     * after a load succeeds and after it fails.
     */
    private void notifySongChanged() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onPlaylistLoaded(playlist, songIndex, playlistLoaded);
        }
    }

    /**
     * Passes the current song through onSongChanged. onStreamAvailable calls it whether or not a
     * stream was found.
     */
    private void notifyPlaylistChanged() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (isIndexOutOfRange()) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onSongChanged(playlist, getCurrentSong(), songIndex);
        }
    }

    /**
     * Sends the chosen StreamQuality, and only when both the song index and the stream index are
     * in range.
     */
    private void notifyStreamChanged() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (isIndexOutOfRange()) {
            return;
        }
        if (isStreamIndexInvalid()) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onStreamSelected(playlist.listSong.get(songIndex).streamURL.get(streamIndex), streamIndex);
        }
    }

    /**
     * Sends the whole quality list with the chosen index. It is called after a successful stream
     * selection and also after a failed lookup.
     */
    private void notifyStreamLoaded() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (isIndexOutOfRange()) {
            return;
        }
        if (isStreamIndexInvalid()) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onStreamQualities(getCurrentSong().streamURL, streamIndex);
        }
    }

    private void notifyProgress(int position, int duration) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (isIndexOutOfRange()) {
            return;
        }
        for (PlaybackListener listener : listeners) {
            listener.onProgress(position, duration);
        }
    }

    /**
     * Reads the current song directly, so songIndex must already be known to be in range, as the
     * callers check with isIndexOutOfRange first.
     */
    private boolean isStreamIndexInvalid() {
        return streamIndex < 0 || streamIndex >= playlist.listSong.get(songIndex).streamURL.size();
    }

    /**
     * True only when a non-empty playlist exists and songIndex lies outside 0..size-1. With no
     * playlist it returns false.
     */
    private boolean isIndexOutOfRange() {
        return hasPlaylist() && (songIndex < 0 || songIndex >= playlist.listSong.size());
    }

    /**
     * The actions advertised through updatePlaybackState. Seeking is not among them.
     */
    private long getPlaybackActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        return actions;
    }

    private boolean hasNoStreamUrl() {
        return streamUrl == null;
    }

    private int getSongCount() {
        return getPlaylist().listSong.size();
    }

    /**
     * Returns 0 for a missing or empty list. Otherwise it looks the current song up by equality,
     * which gives -1 when the song is not found.
     */
    public int getCurrentSongListIndex() {
        if (playlist == null || playlist.listSong == null || playlist.listSong.size() <= 0) {
            return 0;
        }
        return playlist.listSong.indexOf(getCurrentSong());
    }

    /**
     * index is the current song's position in history, and the entry after it is played. For
     * example, with history [a, b, c] and index 1, c plays; at the last index nothing happens. The
     * loop keeps the last matching position.
     */
    private void moveToHistoryItem(int index) {
        if (index < history.size() - 1) {
            String songKey = history.get(index + 1);
            for (int i = 0; i < getSongCount(); i++) {
                if (getPlaylist().listSong.get(i).songKey.equals(songKey)) {
                    songIndex = i;
                }
            }
            playSongAt(songIndex, false);
        }
    }

    /**
     * Plays the history entry before index, for example b when history is [a, b, c] and index is
     * 2. At index 0 nothing happens. Passing true keeps the history order, because the key is
     * already present.
     */
    private void playPreviousFromHistory(int index) {
        if (index != 0) {
            String songKey = history.get(index - 1);
            for (int i = 0; i < getSongCount(); i++) {
                if (getPlaylist().listSong.get(i).songKey.equals(songKey)) {
                    songIndex = i;
                }
            }
            playSongAt(songIndex, true);
        }
    }

    /**
     * Wraps around: with 5 songs, index 0 becomes 5 and is then decremented to 4, the last song.
     */
    private void playPrevious() {
        songIndex = songIndex <= 0 ? getSongCount() : songIndex;
        songIndex--;
        playSongAt(songIndex, true);
    }

    /**
     * Wraps from the last song back to index 0.
     */
    private void skipToNext() {
        int size = getSongCount();
        if (songIndex < size - 1) {
            songIndex++;
        } else {
            songIndex = 0;
        }
        playSongAt(songIndex, false);
    }

    /**
     * Does nothing when the player is not in a playable state.
     */
    private void startFadeOut() {
        if (isPlayable()) {
            fadeOutHandler.post(fadeOutTaskRunnable);
        }
    }

    /**
     * Cancels a pending fade-out first, so resuming during a fade is not finished off by a pause.
     * playWhenReady is set before the volume ramps up from 0.1.
     */
    private void startFadeIn() {
        fadeOutHandler.removeCallbacks(fadeOutTaskRunnable);
        if (isPlayable()) {
            player.setPlayWhenReady(true);
            fadeInHandler.post(fadeInTask);
        }
    }

    /**
     * Picks an index uniformly in [0, size). It retries while that key is already in history, or
     * while history is empty and the pick equals the current song. For example, with 4 keys and
     * history [k0, k2], only 1 or 3 is accepted. Callers clear history once it is full, so an
     * unplayed key remains.
     */
    private void playRandomSong(boolean auto) throws StackOverflowError {
        int newSongIndex = (int) (Math.random() * songKeys.size());
        if (history.contains(songKeys.get(newSongIndex)) || (history.size() == 0 && newSongIndex == getCurrentSongListIndex())) {
            playRandomSong(auto);
        } else {
            songIndex = newSongIndex;
            // auto picks are appended to history, and manual ones are inserted at its front.
            playSongAt(newSongIndex, !auto);
        }
    }

    /**
     * Broadcasts the music-service pause command, so another player listening for that action can
     * stop before this one starts.
     */
    private void tellTheMusicPlaybackServiceToPause() {
        Log.d("LIFE_CYCLE", "tellTheMusicPlaybackServiceToPause() ");
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");

        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * True once every song of the list has been played in the current round.
     */
    private boolean isHistoryFull() {
        return history.size() == getSongCount();
    }

    private void registerNoisyReceiver() {
        IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noisyIntentFilter);
    }

    /**
     * Repeat modes as this class uses them: 0 advances but may load paused at the end of a round,
     * 1 replays the same song on automatic advance, and 2 keeps advancing.
     */
    public abstract void setShuffle(boolean shuffle);

    public abstract void setRepeatMode(int mode);

    public abstract boolean isShuffle();

    public abstract int getRepeatMode();

    /**
     * audioManager is only set by requestAudioFocus, so before the first request this returns
     * false and does nothing.
     */
    private boolean abandonAudioFocus() {
        return null != audioManager && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Fetches the manager on each call and asks for permanent STREAM_MUSIC focus. start() ignores
     * the result.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return null != audioManager && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * The per-song state is reset and the current player released before the range check, so even
     * an invalid index (-1 or past the end) stops what was playing.
     */
    public void playSongAt(int songIndex, boolean previous) {
        this.songIndex = songIndex;
        artwork = null;
        streamIndex = -1;
        playedSeconds.clear();
        if (isPlayable()) {
            releasePlayer();
        }
        if (!hasPlaylist() || songIndex >= playlist.listSong.size() || songIndex == -1) {
            return;
        }
        Song song = playlist.listSong.get(this.songIndex);
        // A song already in history keeps its place. Otherwise a backward move puts it at the
        // front and a forward move at the end.
        if (!history.contains(song.songKey)) {
            if (previous) {
                history.add(0, song.songKey);
            } else {
                history.add(song.songKey);
            }
        }
        if (songDisposable != null && !songDisposable.isDisposed()) {
            songDisposable.dispose();
        }
        // Looks up the stream URLs asynchronously. onStreamAvailable continues only when the
        // lookup emits true.
        songDisposable = Observable.just(song)
                .flatMap(this::ensureStreamUrls)
                .subscribe(this::onStreamAvailable, this::onSongLoadError, MusicService::ignoreSongDone);
    }

    /**
     * Hook for subclasses. It receives the count of distinct seconds played and the duration in
     * seconds, each time a new second is first seen.
     */
    protected void onSecondPlayed(int playedSeconds, int duration) { }

    /**
     * Hook for subclasses, called on every progress tick with the current second.
     */
    protected void onProgressSecond(int seconds) { }

    private static void ignoreSongDone() throws Throwable { }

    public abstract boolean isVip();

    /**
     * Returned by onBind, so bound clients in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Emits true at once when the song already has URLs. Otherwise it fetches the full song and
     * emits whether that song carried any.
     */
    private ObservableSource<Boolean> ensureStreamUrls(Song song) throws Throwable {
        if (song.streamURL == null || song.streamURL.size() == 0) {
            return fetchSong(song.songKey)
                    .map(it -> copyStreamUrls(song, it));
        }
        return Observable.just(true);
    }

    /**
     * Replaces the list entry at the current songIndex with the fetched song, and copies the URLs
     * onto the object captured in playSongAt, which onStreamAvailable's lookup no longer reaches
     * once the list entry is replaced.
     */
    private Boolean copyStreamUrls(Song song, Song it) throws Throwable {
        playlist.listSong.set(songIndex, it);
        if (it.streamURL != null && it.streamURL.size() > 0) {
            song.streamURL = it.streamURL;
            return true;
        }
        return false;
    }

    /**
     * userTriggered is false when a song ends on its own, and true for skip buttons, media keys
     * and the session. The single-song, sequential and shuffle cases are handled in turn, each
     * returning before the next.
     */
    public void playNextSong(boolean userTriggered) {
        Log.d("LIFE_CYCLE", MusicService.class.getSimpleName() + " playNextSong() : ");

        if (!hasPlaylist()) {
            return;
        }

        boolean onlyOneSong = playlist.listSong.size() == 1;
        int repeatMode = getRepeatMode();

        // With a single song, repeat 0 rewinds and pauses only after the song has ended (state 5).
        // Modes 1 and 2 rebuild the player from the same URL.
        if (onlyOneSong) {
            switch (repeatMode) {
                case 0:
                    if (playerState == 5) {
                        pauseOnReady = true;
                        player.setPlayWhenReady(false);
                        seekTo(0);
                        pause();
                    }
                    break;
                case 1:
                case 2:
                    replaySong();
                    break;
            }
            return;
        }

        if (!isShuffle()) {
            switch (repeatMode) {
                case 0:
                    // On automatic advance, once every song has been played, the wrap to index 0
                    // loads paused. For example, with 3 songs, after the third ends the first is
                    // loaded and left paused.
                    updateQueueFlag(userTriggered);
                    if (isHistoryFull()) {
                        history.clear();
                    }
                    skipToNext();
                    break;
                case 1:
                    // Repeat-one replays the current song when it ends on its own, but still moves
                    // on when the user skips.
                    if (userTriggered) {
                        skipToNext();
                    } else {
                        playSongAt(songIndex, false);
                    }
                    break;
                case 2:
                    skipToNext();
                    break;
            }
            return;
        }

        // 1 when history already holds every key, meaning the shuffle round is complete.
        int initialHistoryError = history.size() == songKeys.size() ? 1 : 0;
        int tempIndex = 0;

        // Position of the current song in history, or 0 when it is absent. The last match wins.
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(getCurrentSong().songKey)) {
                tempIndex = i;
            }
        }

        // Entered when the user has gone back into history (for example, current b in [a, b, c])
        // or the round is complete. A single-entry history always falls through to a random pick.
        if (history.size() != 1 && (tempIndex != history.size() - 1 || initialHistoryError == 1)) {
            if (initialHistoryError == 1) {
                if (repeatMode == 0) {
                    setPauseOnReady(!userTriggered);
                }
                // History is cleared before the pick, so playRandomSong refuses the current song's
                // index and the new round starts with a different song.
                history.clear();
                playRandomSong(true);
            } else {
                switch (repeatMode) {
                    case 0:
                        setPauseOnReady(!userTriggered);
                        moveToHistoryItem(tempIndex);
                        break;
                    case 1:
                        if (userTriggered) {
                            moveToHistoryItem(tempIndex);
                        } else {
                            playSongAt(songIndex, false);
                        }
                        break;
                    case 2:
                        moveToHistoryItem(tempIndex);
                        break;
                }
            }
            return;
        }

        // At the end of history, a random unplayed song is chosen. Mode 2 clears any pending pause
        // so playback continues.
        switch (repeatMode) {
            case 0:
                updateQueueFlag(userTriggered);
                playRandomSong(true);
                break;
            case 1:
                if (userTriggered) {
                    playRandomSong(true);
                } else {
                    playSongAt(songIndex, false);
                }
                break;
            case 2:
                setPauseOnReady(false);
                playRandomSong(true);
                break;
        }
    }

    /**
     * On automatic advance, the next song loads paused exactly when history is full. A user skip
     * never pauses.
     */
    private void updateQueueFlag(boolean userTriggered) {
        setPauseOnReady(!userTriggered ? isHistoryFull() : false);
    }

    /**
     * Mirrors playNextSong, but walks history backward and inserts new random picks at its front.
     */
    public void playPreviousSong(boolean userTriggered) {
        if (!hasPlaylist()) {
            return;
        }

        int repeatMode = getRepeatMode();

        if (isShuffle()) {
            int initialHistoryError = history.size() == songKeys.size() ? 1 : 0;
            int tempIndex = 0;

            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).equals(getCurrentSong().songKey)) {
                    tempIndex = i;
                }
            }

            // Steps back one history entry when the current song is not first. A complete round
            // starts over with a random song instead.
            if (history.size() != 1 && (tempIndex != 0 || initialHistoryError == 1)) {
                if (initialHistoryError == 0) {
                    playPreviousFromHistory(tempIndex);
                    return;
                }
                history.clear();
                playRandomSong(false);
                return;
            }
            if (isSingleSong()) {
                playSongAt(songIndex, true);
                return;
            }
            switch (repeatMode) {
                case 0:
                    playRandomSong(false);
                    break;
                case 1:
                    if (userTriggered) {
                        playRandomSong(false);
                    } else {
                        playSongAt(songIndex, true);
                    }
                    break;
                case 2:
                    playRandomSong(false);
                    break;
            }
        } else {
            switch (repeatMode) {
                case 0:
                    // Sequential mode 0 forgets history, so a later shuffle starts fresh.
                    history.clear();
                    playPrevious();
                    break;
                case 1:
                    if (userTriggered) {
                        playPrevious();
                    } else {
                        playSongAt(songIndex, true);
                    }
                    break;
                case 2:
                    playPrevious();
                    break;
            }
        }
    }

    /**
     * Dispatches a media key code, which onStartCommand delivers only for key-down events. Play,
     * pause and stop act only when the player is playable.
     */
    public void onMediaKey(int keyCode) {
        Log.d("LIFE_CYCLE", "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (!isPlayable()) {
                    break;
                }
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (isPlayable() && isPlaying()) {
                    stopPlaybackAndRewind();
                }
                break;
            // The raw codes 138 and 139 are treated like previous and next.
            case 138:
                playPreviousSong(true);
                break;
            case 139:
                playNextSong(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!isPlayable() || isPlaying()) {
                    break;
                }
                start();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isPlayable() && isPlaying()) {
                    pause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekBackward();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekForward();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                playNextSong(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                playPreviousSong(true);
                break;
        }
    }

    /**
     * Progress ticks stop first. The player is paused and rewound directly, then pause() updates
     * state and listeners.
     */
    private void stopPlaybackAndRewind() {
        stopProgressUpdates();
        player.pause();
        player.setPlayWhenReady(false);
        // Marking the session as initialized stops the next ready report in onPlayerStateChanged from running
        // onReadyToPlay again. That path would call start() and resume the song that was just
        // stopped. seekPosition is cleared for the same reason, so applyPendingSeek does not jump
        // back.
        sessionInitialized = true;
        seekPosition = 0;
        player.seekTo(seekPosition);
        pause();
    }

    /**
     * True only when type is 0 and some cause in the chain is a BehindLiveWindowException. The whole chain is walked,
     * so wrapped exceptions still count.
     */
    private static boolean isSourceError(ExoPlaybackException e) {
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * A null listener is ignored, though the list is still created. A new listener immediately
     * receives the current playlist, song, stream qualities (only once a stream is chosen), lyrics
     * and state, and always the repeat mode.
     */
    public void addListener(PlaybackListener playbackListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (playbackListener == null) {
            return;
        }
        listeners.add(playbackListener);
        if (playlist != null) {
            playbackListener.onPlaylistLoaded(playlist, songIndex, playlistLoaded);
            if (playlist.listSong != null && playlist.listSong.size() > 0 && songIndex != -1) {
                Song currentSong = playlist.listSong.get(songIndex);
                if (currentSong != null) {
                    playbackListener.onSongChanged(playlist, currentSong, songIndex);
                    if (streamIndex != -1) {
                        playbackListener.onStreamQualities(currentSong.streamURL, streamIndex);
                    }
                    playbackListener.onLyrics(currentSong.lyrics);
                    playbackListener.onPlayerStateChanged(currentSong, songIndex, playerState);
                }
            }
        }
        playbackListener.onRepeatModeChanged(getRepeatMode());
    }

    /**
     * progressScheduled stops a second post from running two ticking chains.
     */
    private void startProgressUpdates() {
        if (!progressScheduled) {
            progressScheduled = true;
            progressHandler.post(progressTask);
        }
    }

    private void stopProgressUpdates() {
        progressScheduled = false;
        progressHandler.removeCallbacks(progressTask);
    }

    private void logError(Throwable t) {
        Log.e("SERVICE", t.toString());
    }

    /**
     * Callbacks through which the service reports playlist, song, stream, progress, lyrics, state,
     * repeat and shuffle changes.
     */
    public interface PlaybackListener {
        void onPlaylistLoaded(Playlist playlist, int startSongIndex, boolean playlistLoaded);

        void onSongChanged(Playlist playlist, Song song, int playlistSongIndex);

        void onStreamSelected(StreamQuality streamQuality, int playlistStreamIndex);

        void onStreamQualities(List<StreamQuality> streamURL, int playlistStreamIndex);

        void onProgress(long position, long duration);

        void onLyrics(List<Lyrics> song);

        void onPlayerStateChanged(Song song, int songIndex, int playerState);

        void onRepeatModeChanged(int mode);

        void onShuffleChanged(boolean shuffle);
    }

    /**
     * When false, selectStreamIndex leaves the index that its caller set, which is 0.
     */
    public abstract boolean hasStreamQualities();

    /**
     * A non-zero position is kept as the pending seek, so the new player resumes there; at
     * position 0 the old pending value stays. Clearing sessionInitialized makes the next ready
     * report run onReadyToPlay for the new player.
     */
    public void playStreamQuality(int streamIndex) {
        this.streamIndex = streamIndex;
        if (isPlayable() && getCurrentPosition() != 0) {
            setSeekPosition(getCurrentPosition());
        }
        streamUrl = getCurrentSong().streamURL.get(streamIndex).stream;
        sessionInitialized = false;
        preparePlayer();
        notifyStreamChanged();
    }

    /**
     * Unlike playStreamQuality, this reuses the existing player and prepares it with the new
     * source, then starts it. With no player, only streamUrl changes and listeners are notified. A
     * pending pause is dropped when nothing is pending and the player is paused.
     */
    public void switchStreamQuality(int streamIndex) {
        this.streamIndex = streamIndex;
        if (isPlayable() && getCurrentPosition() != 0) {
            setSeekPosition(getCurrentPosition());
        }
        if (seekPosition == 0L && playerState == 4) {
            pauseOnReady = false;
        }
        if (hasPlaylist()) {
            List<StreamQuality> streamURL = playlist.listSong.get(songIndex).streamURL;
            if (streamURL != null && streamURL.size() > 0 && this.streamIndex < streamURL.size()) {
                StreamQuality quality = streamURL.get(this.streamIndex);
                if (quality != null) {
                    String stream = quality.stream;
                    streamUrl = stream;
                    sessionInitialized = false;
                    if (stream != null && httpDataSourceFactory != null && extractorsFactory != null) {
                        MediaSource source = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(stream)));
                        if (player != null) {
                            player.prepare(source);
                            player.setPlayWhenReady(true);
                        }
                        notifyStreamChanged();
                    }
                }
            }
        }
    }

    /**
     * Null without a playlist or while songIndex is -1. The upper bound is not checked here.
     */
    public Song getCurrentSong() {
        if (hasPlaylist() && songIndex != -1) {
            return playlist.listSong.get(songIndex);
        }
        return null;
    }

    /**
     * Listeners still get the current song's stream qualities when any exist, so they can show the
     * failed state.
     */
    private void onSongLoadError(Throwable it) throws Throwable {
        logError(it);
        notifyStreamLoaded();
    }

    /**
     * When x is false the fetched song had no URLs, so nothing plays, yet listeners still get
     * onSongChanged. Otherwise the pending seek is cleared before playStreamQuality, so a new song
     * starts from 0.
     */
    private void onStreamAvailable(Boolean x) throws Throwable {
        if (x) {
            Song song = playlist.listSong.get(songIndex);
            streamIndex = 0;
            selectStreamIndex(song);
            notifyStreamLoaded();
            setSeekPosition(0);
            playStreamQuality(streamIndex);
            // Lyrics are fetched only when the song has none. Otherwise the stored ones are sent
            // at once.
            if (song.lyrics == null || song.lyrics.size() == 0) {
                lyricsDisposable = fetchLyrics(song.songKey)
                        .subscribe((x1) -> onLyricsLoaded(song, x1), this::onLyricsError, MusicService::ignoreLyricsDone);
                addDisposable(lyricsDisposable);
            } else {
                notifyLyrics();
            }
        }
        notifyPlaylistChanged();
    }

    private static void ignoreLyricsDone() throws Throwable { }

    private void onLyricsError(Throwable e) throws Throwable {
        logError(e);
        notifyLyrics();
    }

    /**
     * A null result keeps the existing lyrics. notifyLyrics sends the current song's lyrics, which
     * are the ones just stored only if the song has not changed meanwhile.
     */
    private void onLyricsLoaded(Song song, List x) throws Throwable {
        if (x != null) {
            song.lyrics = x;
        }
        notifyLyrics();
    }

    /**
     * Keeps the last entry in list order that has a non-empty stream and is allowed, meaning the
     * user is VIP or the entry is not VIP-only. For example, [low, mid, high VIP-only] gives 1 for
     * a non-VIP user and 2 for a VIP. With no allowed entry the caller's 0 remains.
     */
    private void selectStreamIndex(Song song) {
        boolean isVip = isVip();
        if (hasStreamQualities()) {
            for (int i = 0; i < song.streamURL.size(); i++) {
                StreamQuality streamQuality = song.streamURL.get(i);
                if (streamQuality.stream != null && streamQuality.stream.length() > 0) {
                    if (isVip || !streamQuality.onlyVIP) {
                        streamIndex = i;
                    }
                }
            }
        }
    }

    /**
     * Fetchers that the subclass supplies. Each is used through flatMap or subscribe, and any
     * error ends in the matching error handler.
     */
    public abstract Observable<Song> fetchSong(String songKey);

    public abstract Observable<Playlist> fetchPlaylist(String playlistKey);

    public abstract Observable<List<Song>> fetchSongs(String playlistKey);

    public abstract Observable<List<Lyrics>> fetchLyrics(String songKey);

    /**
     * Ignored while a loaded playlist exists. Otherwise the player, history and pending loads are
     * reset before the new list is loaded; songIndex is kept, so -1 makes the later playSongAt
     * return early.
     */
    public void playPlaylist(Playlist playlist) {
        if (playlistLoaded && this.playlist != null) {
            return;
        }
        playlistLoaded = false;
        this.playlist = playlist;
        streamIndex = -1;
        history.clear();
        playerState = PlaybackStateCompat.STATE_NONE;
        releasePlayer();
        clearDisposables();
        disposables = new CompositeDisposable();
        loadPlaylist(this.playlist);
    }

    private void loadPlaylist(Playlist newPlaylist) {
        addDisposable(Observable.just(newPlaylist)
                .flatMap(it -> loadSongsOrFetch(newPlaylist, it))
                .subscribe(it -> onSongsLoaded(newPlaylist, it), this::onSongsLoadError, MusicService::ignorePlaylistDone));
    }

    /**
     * The list is marked loaded even on failure, so later playPlaylist calls are refused until
     * openPlaylist.
     */
    private void onSongsLoadError(Throwable it) throws Throwable {
        logError(it);
        playlistLoaded = true;
        notifySongChanged();
    }

    private static void ignorePlaylistDone() throws Throwable {

    }

    /**
     * Songs already carried by the playlist are used directly. Otherwise the playlist details are
     * fetched when the image is missing, and then the songs are fetched by playlistKey.
     */
    private ObservableSource<List<Song>> loadSongsOrFetch(Playlist oldPlaylist, Playlist it) throws Throwable {
        if (it.listSong != null && it.listSong.size() > 0) {
            return Observable.just(it.listSong);
        } else {
            return Observable.just(oldPlaylist)
                    .flatMap(it2 -> loadPlaylistImage(oldPlaylist, it2))
                    .flatMap(it3 -> loadSongsOfPlaylist(oldPlaylist, it3));
        }
    }

    /**
     * An empty or null list leaves the playlist unchanged and plays nothing, but the load is still
     * marked done and reported.
     */
    private void onSongsLoaded(Playlist newPlaylist, List listSong) throws Throwable {
        if (listSong != null && listSong.size() > 0) {
            newPlaylist.listSong = listSong;
            songKeys = new ArrayList<>();
            for (int i = 0; i < newPlaylist.listSong.size(); i++) {
                songKeys.add(newPlaylist.listSong.get(i).songKey);
            }
            playSongAt(songIndex, false);
        }
        playlistLoaded = true;
        notifySongChanged();
    }

    private ObservableSource<List<Song>> loadSongsOfPlaylist(Playlist newPlaylist, Playlist it2) throws Throwable {
        return fetchSongs(newPlaylist.playlistKey);
    }

    /**
     * A null result leaves newPlaylist unchanged. Only the title, image and cover are copied.
     */
    private static Playlist copyPlaylistMeta(Playlist newPlaylist, Playlist it2) throws Throwable {
        if (it2 != null) {
            newPlaylist.playlistTitle = it2.playlistTitle;
            newPlaylist.playlistImage = it2.playlistImage;
            newPlaylist.playlistCover = it2.playlistCover;
        }
        return newPlaylist;
    }

    private ObservableSource<Playlist> loadPlaylistImage(Playlist newPlaylist, Playlist it2) throws Throwable {
        ObservableSource<Playlist> t2;
        if (it2.playlistImage == null) {
            t2 = fetchPlaylist(newPlaylist.playlistKey)
                    .map(it3 -> copyPlaylistMeta(newPlaylist, it3));
        } else {
            t2 = Observable.just(it2);
        }
        return t2;
    }

    /**
     * Each call builds a new player from streamUrl after quietly releasing the old one, which
     * keeps audio focus. An IllegalStateException leads to another attempt by calling this method
     * again.
     */
    public void preparePlayer() {
        if (hasNoStreamUrl()) {
            return;
        }
        tellTheMusicPlaybackServiceToPause();
        releasePlayerQuietly();
        try {
            startPlayerWithSource();
            // Set after the source is attached. State 1 keeps isPlayable() false until onPlayerStateChanged reports
            // ready.
            playerState = 1;
            notifyPlayerState(playerState);
        } catch (Exception ex) {
            logError(ex);
            if (ex instanceof IllegalStateException) {
                preparePlayer();
            }
        }
    }

    /**
     * Unlike releasePlayer, it also stops progress ticks and resets sessionInitialized, keeps
     * audio focus, and logs failures instead of throwing.
     */
    public void releasePlayerQuietly() {
        try {
            if (player == null) {
                return;
            }
            Log.d("LIFE_CYCLE", "releaseMediaPlayer() ");
            stopProgressUpdates();
            player.stop();
            player.release();
            player = null;
            playerState = PlaybackStateCompat.STATE_NONE;
            sessionInitialized = false;
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Rebuilds the player from the same streamUrl. Playback starts at any pending seek, otherwise
     * from the beginning.
     */
    public void replaySong() {
        preparePlayer();
    }

    /**
     * Also gives up audio focus, but leaves progress ticks and sessionInitialized as they are.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playerState = PlaybackStateCompat.STATE_NONE;
            abandonAudioFocus();
        }
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * The first call creates a throwaway MediaPlayer only to read an id, then releases it. The id
     * comes from that MediaPlayer, not from player.
     */
    public int getAudioSessionId() {
        if (audioSessionId == 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            audioSessionId = mediaPlayer.getAudioSessionId();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        return audioSessionId;
    }

    /**
     * Needs a non-null streamUrl and the factories from initService. The service registers itself
     * as the listener, so readiness arrives in onPlayerStateChanged; playWhenReady is left unset
     * until start() fades in.
     */
    public void startPlayerWithSource() {
        MediaSource source = new ProgressiveMediaSource.Factory(
                httpDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        player.addListener(this);
        player.prepare(source);
        player.setVolume(1f);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    /**
     * Called once from onCreate. If the media session cannot be set up, the service stops itself
     * but the remaining setup still runs.
     */
    private void initService() {
        playerState = PlaybackStateCompat.STATE_NONE;
        songIndex = -1;
        streamIndex = -1;
        history = new Stack<>();
        if (mediaSession == null) {
            try {
                initMediaSession();
            } catch (RemoteException e) {
                logError(e);
                stopSelf();
            }
        }
        disposables = new CompositeDisposable();
        registerNoisyReceiver();

        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(selectionFactory);
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "ExampleMusic"));
        extractorsFactory = new DefaultExtractorsFactory();

        // The check prevents a second registration when initService runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stops EventBus events first, then the player, subscriptions, listeners and receiver, and
     * releases the session last.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopProgressUpdates();
        if (player != null) {
            releasePlayer();
        }
        if (songDisposable != null && !songDisposable.isDisposed()) {
            songDisposable.dispose();
        }
        clearDisposables();
        clearListeners();
        unregisterReceiver(noisyReceiver);
        if (mediaSession != null) {
            mediaSession.release();
        }
        super.onDestroy();
    }

    public void clearListeners() {
        if (listeners != null && listeners.size() > 0) {
            listeners.clear();
        }
    }

    public void removeListener(PlaybackListener playbackListener) {
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(playbackListener);
        }
    }

    /**
     * Clears both flags so playPlaylist accepts the new list and its first song is not held
     * paused.
     */
    public void openPlaylist(Playlist playlist) {
        playlistLoaded = false;
        pauseOnReady = false;
        playPlaylist(playlist);
    }

    public boolean isSingleSong() {
        return playlist != null
                && playlist.listSong != null
                && playlist.listSong.size() == 1;
    }

    public boolean hasPlaylist() {
        return playlist != null
                && playlist.listSong != null
                && playlist.listSong.size() > 0;
    }

    /**
     * Pausing on screen-off applies only before Oreo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenStateChangedEvent(ScreenStateEvent screenStateEvent) {
        if (DeviceUtils2.isOreoOrLater()) {
            return;
        }
        if (isPlaying() && screenStateEvent.screenOff) {
            pause();
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getPlayedSecondsCount() {
        return playedSeconds.size();
    }

    /**
     * Starts a new history holding just the current song, which must exist or this throws.
     */
    public void resetHistory() {
        history.clear();
        history.add(getCurrentSong().songKey);
    }

    /**
     * A permanent loss pauses without setting pausedByFocusLoss, so a later gain does not resume.
     * A transient loss sets it, and pause() then keeps focus so the gain callback still arrives.
     * Ducking lowers the volume to 0.1.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    if (isPlayable()) {
                        start();
                    } else if (player == null) {
                        preparePlayer();
                    }
                }
                // Runs on every gain, not only after a pause. It undoes the 0.1 that the duck case
                // passed to setVolume.
                if (!isPlayable()) {
                    return;
                }
                player.setVolume(1f);
                return;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (!isPlaying()) {
                    return;
                }
                pausedByFocusLoss = false;
                pause();
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (!isPlaying()) {
                    return;
                }
                pausedByFocusLoss = true;
                pause();
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (!isPlaying()) {
                    return;
                }
                player.setVolume(0.1f);
                return;
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0 and reports the new mode.
     */
    public void toggleRepeatMode() {
        int repeatMode = getRepeatMode();
        if (repeatMode == 2) {
            repeatMode = 0;
        } else {
            repeatMode++;
        }

        setRepeatMode(repeatMode);

        notifyRepeatMode();
    }

    public void toggleShuffle() {
        setShuffle(!isShuffle());
        notifyShuffleChanged();
    }

    /**
     * Only the state and listeners change at once; the player keeps sounding until the fade-out
     * ends about 1.1 s later. Focus is kept when the pause came from a transient focus loss.
     */
    public void pause() {
        try {
            if (!isPlayable()) {
                return;
            }
            Log.d("LIFE_CYCLE", "pause() : ");
            playerState = 4;
            playerCallback.onPausePlayer();
            if (!pausedByFocusLoss) {
                abandonAudioFocus();
            }
            startFadeOut();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Steps back 15 s, stopping at 0. For example, 10000 ms becomes 0.
     */
    public void seekBackward() {
        if (isPlayable()) {
            int currentPosition = getCurrentPosition();
            if ((currentPosition -= 15000) < 0) {
                currentPosition = 0;
            }
            seekTo(currentPosition);
        }
    }

    /**
     * Steps forward 15 s only if the result is still before the end. For example, at 200000 of
     * 210000 ms the target 215000 is ignored rather than clamped.
     */
    public void seekForward() {
        if (isPlayable()) {
            int currentPosition = getCurrentPosition();
            if ((currentPosition += 15000) < getDuration()) {
                seekTo(currentPosition);
            }
        }
    }

    /**
     * True when a song's stream was chosen but its player is gone, as after an error while offline.
     */
    public boolean isWaitingForNetwork() {
        return player == null && streamUrl != null;
    }

    public boolean isIdle() {
        return playerState == 0;
    }

    /**
     * False during preparation (state 1), after an error (-1), with no state (0) or with no
     * player. Start, pause and seek calls are ignored in those states.
     */
    public boolean isPlayable() {
        return null != player &&
                (playerState != -1) &&
                (playerState != PlaybackStateCompat.STATE_NONE) &&
                (playerState != 1);
    }

    /**
     * Set only when the player reports its end, and cleared by start().
     */
    public boolean isPausedByUser() {
        return pausedByUser;
    }

    @Override
    public int getBufferPercentage() {
        if (player != null) {
            return player.getBufferedPercentage();
        }
        return 0;
    }

    /**
     * Milliseconds narrowed to int. It is 0 while not playable or when the player throws.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if (isPlayable()) {
                return (int) player.getCurrentPosition();
            }
        } catch (Exception e) {
            logError(e);
        }
        return 0;
    }

    @Override
    public int getDuration() {
        try {
            if (isPlayable()) {
                return (int) player.getDuration();
            }
        } catch (Exception e) {
            logError(e);
        }
        return 0;
    }

    public void seekTo(int n) {
        if (isPlayable()) {
            player.seekTo(n);
        }
        // Always stored as the pending seek, even when applied immediately, so the next ready
        // report in onPlayerStateChanged seeks there again before clearing it.
        setSeekPosition(n);
    }

    /**
     * 3 is ExoPlayer's ready state. Being ready alone is not enough; playWhenReady must also be
     * set.
     */
    @Override
    public boolean isPlaying() {
        return player != null
                && player.getPlaybackState() == 3
                && player.getPlayWhenReady();
    }

    /**
     * Does nothing while not playable, so a call during preparation has no effect. It asks for
     * focus, activates the session and fades in from volume 0.1.
     */
    @Override
    public void start() {
        try {
            if (!isPlayable()) {
                return;
            }
            pausedByUser = false;
            requestAudioFocus();
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
            // Set before the fade. The progress ticks and the playing state are confirmed again
            // when onPlayerStateChanged next reports ready with the player active.
            playerState = PlaybackStateCompat.STATE_PLAYING;
            startFadeIn();
            playerCallback.onPlay();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Skips an out-of-range index. TRACK_NUMBER is the zero-based songIndex, and DURATION is 0
     * until the player is playable. The default artwork is decoded on each call until a real
     * bitmap loads.
     */
    private void updateMediaMetadata() {
        if (!hasPlaylist() || songIndex < 0 || songIndex >= playlist.listSong.size()) {
            return;
        }
        final boolean isArtworkLoaded = artwork != null;
        final Song currentSong = playlist.listSong.get(songIndex);
        final Bitmap albumArtwork = isArtworkLoaded ? artwork : BitmapFactory.decodeResource(getResources(), DrawableIds.defaultArtwork);
        if (currentSong == null) {
            return;
        }
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", currentSong.artistName)
                .putString("android.media.metadata.DISPLAY_SUBTITLE", currentSong.artistName)
                .putString("android.media.metadata.TITLE", currentSong.songTitle)
                .putString("android.media.metadata.DISPLAY_TITLE", currentSong.songTitle)
                .putString("android.media.metadata.ALBUM", playlist.playlistTitle)
                .putBitmap("android.media.metadata.ALBUM_ART", albumArtwork)
                .putBitmap("android.media.metadata.ART", albumArtwork)
                .putBitmap("android.media.metadata.DISPLAY_ICON", albumArtwork);
        metadataBuilder.putLong("android.media.metadata.TRACK_NUMBER", songIndex);
        metadataBuilder.putLong("android.media.metadata.NUM_TRACKS", playlist.listSong.size());
        metadataBuilder.putString("android.media.metadata.MEDIA_ID", currentSong.songKey);
        metadataBuilder.putLong("android.media.metadata.DURATION", getDuration());
        MediaMetadataCompat mMetadata = metadataBuilder.build();
        createMediaSession();
        if (mediaSession != null) {
            mediaSession.setMetadata(mMetadata);
        }
        if (!isArtworkLoaded) {
            loadArtwork(metadataBuilder, currentSong);
        }
    }

    /**
     * Runs from initService before any playlist exists, so updateMediaMetadata returns at its
     * first check. Each transport callback runs the matching control and then refreshes the
     * metadata.
     */
    private void initMediaSession() throws RemoteException {
        if (mediaSession != null) {
            return;
        }
        createMediaSession();
        updateMediaMetadata();
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                playPreviousSong(true);
                updateMediaMetadata();
            }

            // Stopping from the session ends the whole service, not only playback.
            @Override
            public void onStop() {
                Log.d("LIFE_CYCLE", "mMediaSession.setCallback() : onPause() ");
                releasePlayer();
                stopSelf();
                super.onStop();
            }

            @Override
            public void onFastForward() {
                super.onFastForward();
                seekForward();
                updateMediaMetadata();
            }

            @Override
            public void onPause() {
                Log.d("LIFE_CYCLE", "mMediaSession.setCallback() : onPause() ");
                pause();
                updateMediaMetadata();
                super.onPause();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                start();
                updateMediaMetadata();
            }

            @Override
            public void onRewind() {
                super.onRewind();
                seekBackward();
                updateMediaMetadata();
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
                seekTo((int) position);
                updateMediaMetadata();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                playNextSong(true);
                updateMediaMetadata();
            }
        });
    }

    /**
     * Created active and set to handle both media buttons and transport controls.
     */
    private void createMediaSession() {
        if (mediaSession != null) {
            return;
        }
        mediaSession = new MediaSessionCompat(this, "SERVICE");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
    }

    /**
     * Only playing or paused is published, at speed 1, with the position in milliseconds. It runs
     * on every player state report.
     */
    private void updatePlaybackState() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                getCurrentPosition(),
                1f
        ).setActions(getPlaybackActions());
        if (mediaSession != null) {
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * Compares by playlistKey. Both the argument and the current playlist must be non-null.
     */
    public boolean isSamePlaylist(Playlist playlist) {
        return playlist.playlistKey.equals(this.playlist.playlistKey);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    /**
     * Returns 0 after applying a pending seek, or the pending value when there is no player to
     * apply it to. For example, a pending 95000 with a player gives a seek and a return of 0.
     */
    public long applyPendingSeek() {
        if (player != null && seekPosition != 0) {
            player.seekTo(seekPosition);
            setSeekPosition(0L);
        }
        return seekPosition;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String userFriendlyError = null;
        // Type 1 is a renderer error. Only decoder setup failures get a readable message, and that
        // message is only logged and passed on.
        if (error.type == 1) {
            Exception rendererError = error.getRendererException();
            if (rendererError instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderException = (MediaCodecRenderer.DecoderInitializationException) rendererError;
                if (decoderException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    userFriendlyError = getString(StringIds.decoderQueryError);
                } else if (decoderException.secureDecoderRequired) {
                    userFriendlyError = getString(StringIds.secureDecoderError, decoderException.mimeType);
                } else {
                    userFriendlyError = getString(StringIds.decoderError, decoderException.mimeType);
                }
            }
        }
        if (userFriendlyError != null) {
            Log.e("SERVICE", MusicService.class.getSimpleName() + " : Music player " + userFriendlyError);
        }
        playerState = -1;
        stopProgressUpdates();
        // A source error rebuilds the player from the same URL before onError reports the error
        // state to listeners.
        if (isSourceError(error)) preparePlayer();
        playerCallback.onError(player, error, userFriendlyError);
    }

    public void setSongIndex(int n) {
        songIndex = n;
    }

    /**
     * ExoPlayer's states: 1 idle, 2 buffering, 3 ready, 4 ended. Each report first republishes the
     * session's playback state.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updatePlaybackState();
        switch (playbackState) {
            case 2:
                if (player != null) {
                    playerCallback.onBuffering(player.getBufferedPercentage());
                }
                return;
            case 1:
                stopProgressUpdates();
                return;
            case 4:
                // pausedByUser is set here, so isPausedByUser reads true after a song ends.
                playerState = 5;
                pausedByUser = true;
                stopProgressUpdates();
                if (player != null) {
                    playerCallback.onCompletion(player);
                }
                return;
            case 3:
                // A pending position saved by playStreamQuality or onPositionDiscontinuity is applied here. Example:
                // switching quality at 95 s stores 95000, which is sought to here and then
                // cleared.
                applyPendingSeek();
                // Runs once per player. Later ready reports after pauses or seeks skip
                // onReadyToPlay, so they neither restart nor re-pause.
                if (!sessionInitialized) {
                    sessionInitialized = true;
                    updateSessionContentIntent();
                    playerCallback.onReadyToPlay(player);
                    updateMediaMetadata();
                }
                // While playing, ticks run and state 3 is sent. Otherwise a single progress report
                // keeps the display current before the ticks stop.
                if (player != null && player.getPlayWhenReady()) {
                    startProgressUpdates();
                    playerState = PlaybackStateCompat.STATE_PLAYING;
                    notifyPlayerState(playerState);
                    return;
                }
                playerCallback.onProgress(getCurrentPosition(), getDuration());
                stopProgressUpdates();
                return;
            default:
                break;
        }
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(long n) {
        seekPosition = n;
    }

    public void setPlayerCallback(PlayerCallback externalListener) {
        this.externalListener = externalListener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    public void setSessionActive(boolean active) {
        if (mediaSession != null) {
            mediaSession.setActive(active);
        }
    }

    /**
     * Must run before any content intent is built, since both intents use activityClass. It also
     * puts the service in the foreground.
     */
    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        showForegroundNotification();
        updateSessionContentIntent();
    }

    public void setPauseOnReady(boolean pauseOnReady) {
        this.pauseOnReady = pauseOnReady;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, playbackState);
    }

    /**
     * The playlist is serialized to JSON in the intent extra. On Oreo and later, a channel of
     * importance NONE is created first. startForeground runs only when
     * DeviceUtils.supportsForegroundNotification accepts the device type.
     */
    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, activityClass);
        notificationIntent.putExtra("EXTRA_PLAYLIST", new Gson().toJson(playlist));
        int pendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, pendingIntentFlag);
        String text = getString(StringIds.notificationTitle);

        if (DeviceUtils.supportsForegroundNotification((int) DeviceUtils.getDeviceType())) {
            Notification notification;
            if (DeviceUtils2.isOreoOrLater()) {
                String NOTIFICATION_CHANNEL_ID = "vn.dordevia.tv";
                String channelName = "My Background Service";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.BLUE);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                notification = notificationBuilder.setOngoing(true)
                        .setTicker("SERVICE")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(text)
                        .setPriority(1)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentText("SERVICE")
                        .setContentIntent(pendingIntent).build();
            } else {
                Notification.Builder builder = new Notification.Builder(getApplicationContext()).setTicker("SERVICE")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(text)
                        .setContentText("SERVICE")
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(getResources().getColor(ColorIds.notificationColor));
                }

                notification = builder.build();
            }
            startForeground(1, notification);
        }
    }

    /**
     * Builds the same intent as the notification. It is refreshed on each player's first ready
     * report, so the extra reflects the current playlist.
     */
    private void updateSessionContentIntent() {
        if (mediaSession == null) {
            return;
        }
        Intent notificationIntent = new Intent(getApplicationContext(), activityClass);
        notificationIntent.putExtra("EXTRA_PLAYLIST", new Gson().toJson(playlist));
        int pendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, pendingIntentFlag);
        mediaSession.setSessionActivity(pendingIntent);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    /**
     * Only in the error state, the current position is saved as the pending seek, so a rebuilt
     * player resumes where playback stopped.
     */
    @Override
    public void onPositionDiscontinuity(int state) {
        if (playerState == -1) {
            if (player != null) {
                setSeekPosition(getCurrentPosition());
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem positionInfo, int reason) {
        Player.EventListener.super.onMediaItemTransition(positionInfo, reason);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    /**
     * Media button intents are turned into key events, and only ACTION_DOWN is acted on, so one
     * press acts once. START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LIFE_CYCLE", "onStartCommand() ");
        if (mediaSession != null) {
            KeyEvent keyEvent = MediaButtonReceiver.handleIntent(mediaSession, intent);
            if (keyEvent != null) {
                final int keyAction = keyEvent.getAction();
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    onMediaKey(keyEvent.getKeyCode());
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Closing the app's task stops the service, and onDestroy then releases everything.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}

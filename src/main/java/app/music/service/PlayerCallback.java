package app.music.service;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * The music player's events as MusicService reports them: playing, buffering, paused, an error,
 * ready to play, the end of a song and the position every second.
 */
public interface PlayerCallback {

    void onPlay();

    void onBuffering(int percent);

    void onPausePlayer();

    boolean onError(ExoPlayer player, Throwable error, String message);

    void onReadyToPlay(ExoPlayer player);

    void onCompletion(ExoPlayer player);

    void onProgress(int position, int duration);
}

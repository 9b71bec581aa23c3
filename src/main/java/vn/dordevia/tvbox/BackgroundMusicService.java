/*
 * Adapts the generic MusicService player to this app. Songs, playlists and lyrics come from
 * MediaApi, and shuffle and repeat settings are stored in preferences. Playback is reported to
 * analytics along the way: playSongAt resets the per-song flags when the index changes, and start
 * reports the play start once. Each onSecondPlayed call can send one setMediaFavorite request per
 * start after three audible seconds, plus progress events at 25, 50 and 75 percent. Player errors
 * while offline release the player and post NoInternetEvent on the EventBus.
 */
package vn.dordevia.tvbox;

import app.api.MediaApi;
import app.api.MiscService;

import app.browse.DeviceUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import event.NoInternetEvent;


import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import lyrics.Lyrics;

import app.type.MediaType;

import org.greenrobot.eventbus.EventBus;

import app.music.service.MusicService;

import util.AppUtils;
import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Lyric;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Settings;
import vn.dordevia.tvbox.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicService extends MusicService {
	/**
	 * Limits startPlayTracking to one request between start() calls. It is set when the request is
	 * made and cleared on every start().
	 */
	private boolean infoRequested = false;
	/**
	 * True once S_PlaySongStart has been tracked for the current song. Only an index change clears
	 * it, so resuming the same song does not report again.
	 */
	private boolean startTracked;
	/**
	 * Each threshold is reported at most once per song. These are cleared together with
	 * startTracked.
	 */
	private boolean reported25, reported50, reported75;

	private Song onSongInfoLoaded(Song song_tmp) throws Throwable {
		TVApp.trackScreen(this, "S_LoadSongInfoSuccess");
		return song_tmp;
	}

	private void onSongInfoError(Throwable throwable) throws Throwable {
		TVApp.trackScreen(this, "S_LoadSongInfoFail");
	}


	/**
	 * The request goes out only after at least three seconds, while playing and audible. Each
	 * result is mapped to an empty Observable that the subscriber ignores. When no request is due,
	 * the method returns the disposable of an already completed empty subscription, so it never
	 * returns null.
	 */
	private Disposable startPlayTracking(int second, String songKey) {
		if (!infoRequested && second >= 3 && isPlaying() && AppUtils.isAudible(getBaseContext())) {
			infoRequested = true;
			return MediaApi.setMediaFavorite(MediaType.SONG, songKey)
					.map(aBoolean -> emptySongResult(aBoolean))
					.subscribeOn(Schedulers.io())
					.subscribe(aBoolean -> onTrackingNext(aBoolean),
							   throwable -> throwable.printStackTrace(),
							   () -> onTrackingComplete());
		}
		return Observable.empty().subscribe();
	}

	private static void onTrackingNext(Observable<Boolean> value) throws Throwable {
	}

	private static void onTrackingComplete() throws Throwable {
	}

	private static Observable<Boolean> emptySongResult(Boolean aBoolean) throws Throwable {
		return Observable.empty();
	}

	/**
	 * Null user info counts as non-VIP.
	 */
	@Override
	public boolean isVip() {
		UserInfo userInfo = PrefUtil.getUserInfo();
		return userInfo != null && userInfo.isVIP;
	}

	@Override
	public boolean isShuffle() {
		return DeviceUtils.isShuffleEnabled();
	}

	@Override
	public void setShuffle(boolean shuffled) {
		DeviceUtils.setShuffleEnabled(shuffled);
	}

	@Override
	public int getRepeatMode() {
		return PrefUtil.getStoredInt();
	}

	@Override
	public void setRepeatMode(int repeatMode) {
		PrefUtil.setStoredInt(repeatMode);
	}

	@Override
	public Observable<Song> fetchSong(String songKey) {
		// Start, success and fail screens bracket the request. doOnError does not consume the
		// error, so the subscriber still receives it.
		TVApp.trackScreen(this, "S_LoadSongInfoStart");
		return MediaApi.getSongDetail(songKey, true)
				.map(this::onSongInfoLoaded)
				.doOnError(this::onSongInfoError);
	}

	@Override
	public boolean hasStreamQualities() {
		return PrefUtil.isSettingEnabled(Settings.HIGH_QUALITY);
	}

	@Override
	public void playSongAt(int pos, boolean autoPlay) {
		// songIndex still holds the old index here, because super has not switched yet. Replaying
		// the same position keeps the flags, so progress is not reported twice.
		if (pos != songIndex) {
			startTracked = false;
			reported25 = reported50 = reported75 = false;
		}
		super.playSongAt(pos, autoPlay);
	}

	@Override
	public void start() {
		super.start();
		// Clearing this allows another favorite request after each start.
		infoRequested = false;
		if (!startTracked) {
			startTracked = true;
			TVApp.trackScreen(this, "S_PlaySongStart");
		}
	}

	@Override
	protected void onSecondPlayed(int currentPos, int duration) {
		// Example: currentPos 45 of duration 180 gives 0.25 × 100 = 25.
		int percent = (int) (currentPos / (float) duration * 100f);
		Song currentSong = getCurrentSong();
		if (currentSong != null) {
			startPlayTracking(currentPos, currentSong.songKey);
			trackPlayProgress(currentSong, percent);
		}
	}

	private void trackPlayProgress(Song song, int percent) {
		String screenName = null;
		// The else-if chain reports at most one threshold per call. A seek from 10% to 80% reports
		// 25 on this second, 50 on the next and 75 on the one after.
		if (!reported25 && percent >= 25) {
			reported25 = true;
			MediaApi.trackEvent(song.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, null, getPlayedSecondsCount());
			screenName = "S_PlaySong25";
		} else if (!reported50 && percent >= 50) {
			screenName = "S_PlaySong50";
			reported50 = true;
			MediaApi.trackEvent(song.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, null, getPlayedSecondsCount());
		} else if (!reported75 && percent >= 75) {
			screenName = "S_PlaySong75";
			reported75 = true;
			MediaApi.trackEvent(song.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, null, getPlayedSecondsCount());
		}
		if (screenName != null) {
			TVApp.trackScreen(this, screenName);
		}
	}

	@Override
	public void onPlayerStateChanged(boolean b, int state) {
		super.onPlayerStateChanged(b, state);
		// On STATE_ENDED a last trackEvent sends the played seconds, followed by the completion
		// screen.
		if (state == Player.STATE_ENDED) {
			Song song = getCurrentSong();
			if (song != null) {
				MediaApi.trackEvent(song.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, null, getPlayedSecondsCount());
				TVApp.trackScreen(this, "S_PlaySongCompleted");
			}
		}
	}

	@Override
	public void playNextSong(boolean fromUser) {
		super.playNextSong(fromUser);
		TVApp.trackScreen(this, "S_NextSong");
	}

	@Override
	public void playPreviousSong(boolean fromUser) {
		super.playPreviousSong(fromUser);
		TVApp.trackScreen(this, "S_PreviousSong");
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		super.onPlayerError(error);
		TVApp.trackScreen(this, "S_PlaySongError");
		// The player is released and NoInternetEvent posted only when offline. Other errors are
		// left to super.
		if (!app.util.AppUtils.isNetworkConnected(this)) {
			releasePlayerQuietly();
			EventBus.getDefault().post(new NoInternetEvent());
		}
	}

	@Override
	public Observable<Playlist> fetchPlaylist(String playlistKey) {
		// getPlaylist() is dereferenced, so a current playlist must be set before fetching; its
		// isFavorite flag is passed to the request.
		return MediaApi.getPlaylistDetail(playlistKey, getPlaylist().isFavorite);
	}

	@Override
	public Observable<List<Song>> fetchSongs(String playlistKey) {
		return MediaApi.getPlaylistSongs(playlistKey, getPlaylist().isFavorite);
	}

	@Override
	public Observable<List<Lyrics>> fetchLyrics(String playlistKey) {
		return MediaApi.getLyric(playlistKey).flatMap(lyric -> parseLyrics(lyric));
	}

	/**
	 * Null lyric or null content yields an empty list. A non-empty timedLyric is handed to
	 * getLyricTracks with the decrypt key, but only when content is also non-null. Otherwise each
	 * text line becomes an entry with time -1. Example: "a\r\nb\n" splits to ["a","b"], because
	 * split drops trailing empty strings.
	 */
	private static ObservableSource<List<Lyrics>> parseLyrics(Lyric lyric) throws Throwable {
		ArrayList<Lyrics> lyrics = new ArrayList<>();
		if (lyric != null) {
			if (lyric.content != null) {
				if (lyric.timedLyric != null && lyric.timedLyric.length() > 0) {
					return MediaApi.getLyricTracks(lyric.timedLyric, lyric.keyDecryptLyric);
				}
				// plain lyrics: one untimed line per text line
				String[] lines = lyric.content.split("\\r?\\n");
				// Empty content splits into one empty string and so produces one blank line.
				if (lines.length > 0) {
					for (String line : lines) {
						lyrics.add(new Lyrics(-1, line));
					}
				}
			}
		}
		return Observable.just(lyrics);
	}
}

/*
 * Hosts a full-screen landscape NowPlayingFragment in content_frame and routes remote-control keys
 * to it. onCreate and onNewIntent read the playlist JSON, start position and network flag into
 * ViewModelPlaylist, then replace the fragment. Keys travel through two PublishSubjects. Seek-step
 * keys pass a 200 ms lock and are emitted at once. Seek-progress keys are debounced by 300 ms, so
 * only the last press of a burst seeks. Both subscriptions run on the main thread and are disposed
 * in onDestroy.
 */
package vn.dordevia.tvbox;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import app.browse.BaseActivity;
import app.browse.DeviceUtils2;

import app.util.AppUtils;

import app.home.PlaylistPresenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import search.NowPlayingFragment;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.viewmodel.ViewModelPlaylist;

import java.util.concurrent.TimeUnit;

public class MusicPlayerActivity extends BaseActivity {

	/**
	 * Bound to the creating thread's looper; it only schedules the key-lock reset.
	 */
	private final Handler handler = new Handler();
	private ViewModelPlaylist viewModel;
	/**
	 * Passed to NowPlayingFragment.newInstance each time the fragment is replaced.
	 */
	private boolean networkChanged = false;

	private Disposable keyDisposable;
	private final PublishSubject<Integer> dpadSeekSubject = PublishSubject.create();
	/**
	 * True for 200 ms after a seek-step key; presses in that window are consumed.
	 */
	private boolean keyHandled = false;

	private Disposable seekDisposable;
	private final PublishSubject<Integer> keyPressSubject = PublishSubject.create();


	private void resetKeyLock() {
		keyHandled = false;
	}

	/**
	 * Casts the fragment's presenter to PlaylistPresenter, so it must be of that type.
	 */
	private void handleSeekStep(Integer integer) throws Throwable {
		NowPlayingFragment fragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null) {
			((PlaylistPresenter) fragment.getPresenter()).onKeyEvent(integer);
		}
	}

	private static void onSeekStepComplete() throws Throwable {
	}

	/**
	 * Receives the last key code of a debounced burst.
	 */
	private void handleSeekProgress(Integer integer) throws Throwable {
		NowPlayingFragment fragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null) {
			fragment.seekToPosition(integer);
		}
	}

	private static void onSeekProgressComplete() throws Throwable {
	}

	private void readNetworkExtra(Intent intent) {
		// A missing key reads as false, so an intent with other extras clears the flag. An intent
		// without extras leaves the flag unchanged.
		if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
			networkChanged = intent.getExtras().getBoolean("EXTRA_NETWORK_CHANGE");
		}
	}

	@Override
	protected void onResumeFragment() {
		NowPlayingFragment playerFragment = getPlayerFragment();
		// Shows the secondary layout only when the primary one is hidden and controls are allowed.
		if (playerFragment != null && !playerFragment.isPrimaryLayoutShown() && playerFragment.canShowControls()) {
			playerFragment.setSecondaryLayoutVisible(true);
		}
	}

	@Override
	protected void onPauseFragment() {
		NowPlayingFragment playerFragment = getPlayerFragment();
		if (playerFragment != null && playerFragment.isPrimaryLayoutShown()) {
			playerFragment.setSecondaryLayoutVisible(false);
		}
	}

	private void showPlayerFragment() {
		// A new fragment instance is built on every call, and replace discards the current one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, NowPlayingFragment.newInstance(networkChanged)).commit();
	}

	public NowPlayingFragment getPlayerFragment() {
		return (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only key-down is intercepted; key-up events always reach super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			NowPlayingFragment playerFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (DeviceUtils2.isSeekStepKey(keyCode)) {
				// Example: presses at 0, 100 and 250 ms. The first is handled, the one at 100 ms
				// is consumed, and the one at 250 ms is handled because the lock cleared at 200
				// ms.
				if (keyHandled) {
					return true;
				} else {
					keyHandled = true;
					handler.postDelayed(this::resetKeyLock, 200L);
				}
				// Without held focus nothing is emitted. In both cases the key continues to super,
				// so normal focus navigation still runs.
				if (playerFragment != null && playerFragment.isFocusHeld()) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							dpadSeekSubject.onNext(111);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							dpadSeekSubject.onNext(112);
							break;
					}
				}
			} else if (DeviceUtils2.isSeekProgressKey(keyCode)) {
				// Progress keys are consumed only when a fragment exists.
				if (playerFragment != null) {
					keyPressSubject.onNext(keyCode);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		NowPlayingFragment fragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The fragment handles back first; the click is tracked only when the activity itself goes
		// back.
		if (fragment == null || !fragment.handleBackPress()) {
			TVApp.trackScreen(this, "S_ClickBackSong");
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-network check are applied before super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		AppUtils.showNoNetwork(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		if (getWindow() != null) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ViewModelPlaylist.class);
		Intent intent = getIntent();

		if (intent != null) {
			// A missing extra gives null JSON, which Gson turns into null, so selectPlaylist is
			// skipped; the position, -1 by default, is still selected.
			Playlist serializableExtra = TVApp.gson.fromJson(intent.getStringExtra("EXTRA_PLAYLIST"), Playlist.class);
			int intExtra = intent.getIntExtra("EXTRA_POS", -1);
			if (serializableExtra != null) {
				viewModel.selectPlaylist(serializableExtra);
			}
			viewModel.selectPos(intExtra);
			readNetworkExtra(intent);
			showPlayerFragment();
		}
		// This stream is not debounced; the lock in dispatchKeyEvent is its only throttle.
		addDisposable(keyDisposable = dpadSeekSubject
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						this::handleSeekStep,
						Throwable::printStackTrace,
						() -> onSeekStepComplete()));
		// debounce emits on the computation scheduler, so the result is moved to the main thread.
		addDisposable(seekDisposable = keyPressSubject
				.debounce(300L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						this::handleSeekProgress,
						Throwable::printStackTrace,
						() -> onSeekProgressComplete()));
	}

	@Override
	protected void onDestroy() {
		// The two subscriptions are disposed first, then every remaining one held in the
		// composite.
		dispose(keyDisposable);
		dispose(seekDisposable);
		getCompositeDisposable().clear();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NowPlayingFragment fragment = getPlayerFragment();

		Playlist playlist;
		int pos;
		if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
			playlist = TVApp.gson.fromJson(intent.getStringExtra("EXTRA_PLAYLIST"), Playlist.class);
			pos = intent.getIntExtra("EXTRA_POS", -1);
		} else {
			// Without extras, the current playlist and index are reused so the player restarts on
			// the same song. If there is no playlist, nothing happens.
			if (getPlayerFragment().getPlaylist() == null) {
				return;
			}
			playlist = fragment.getPlaylist();
			pos = fragment.getCurrentIndex();
		}

		if (viewModel != null) {
			viewModel.selectPlaylist(playlist);
			// The position comes from the intent with the playlist, else from the fragment being replaced.
			viewModel.selectPos(pos);
		}
		// Read after the playlist so the new fragment gets the flag from this intent.
		readNetworkExtra(intent);
		showPlayerFragment();
	}
}

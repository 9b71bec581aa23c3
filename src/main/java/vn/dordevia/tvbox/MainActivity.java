/*
 * Main screen of a TV app: it hosts one page fragment at a time in a content frame, switched from
 * a side navigation bar, and a quick-player bar whose four color-key buttons mirror the remote's
 * red, green, yellow and blue keys. It binds a music service and, once connected, registers itself
 * as its playback listener; the callbacks then drive the cover art, title and red/green key
 * labels. EventBus events from pages start playback, add favorites, show login or VIP dialogs,
 * open rank or topic detail pages and switch the language. D-pad focus between the navigation bar
 * and the page is routed in interceptFocusSearch. A video passed in a launch intent waits in
 * mPendingVideo until storage permission allows it to be posted. onCreate sets up the receiver,
 * subscriptions and binding, and onDestroy releases them.
 */
package vn.dordevia.tvbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import event.AvatarUpdatedEvent;
import event.FavoriteSongEvent;
import event.FavoriteVideoEvent;
import event.LanguageChangeEvent;
import event.LoginEvent;
import event.LogoutEvent;
import event.NoInternetEvent;
import event.PauseMediaEvent;
import event.PlayListVideoEvent;
import event.PlayPlaylistEvent;
import event.PlaySongEvent;
import event.PlayVideoEvent;
import event.RequestLoginEvent;
import event.RequestUpgradeVipEvent;
import event.RequireVipEvent;
import event.ShowRankDetailEvent;
import event.ShowTopicDetailEvent;

import search.FavoriteFragment;
import search.HomeFragment;
import search.KaraokeFragment;
import search.PlaylistGenreFragment;
import search.RankDetailFragment;
import search.RankFragment;
import search.SearchFragment;
import search.SearchFragment2;
import search.SettingsFragment;
import search.TopicDetailsFragment;
import search.TopicFragment;
import search.VideoGenreFragment;

import app.api.MediaApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.browse.DeviceUtils;
import app.browse.LocaleHelper;
import app.browse.NavigationActivity;

import app.dialog.NoticeDialog;
import app.dialog.VipDialogs;

import app.music.service.MusicService;

import app.mvp.fragment.BackPressHandler;
import app.mvp.fragment.BaseMvpFragment;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.NotificationHelper;
import app.ui.ThumbnailLoader;

import lyrics.Lyrics;

import util.AppUtils;
import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.UserInfo;
import vn.dordevia.tvbox.model.viewmodel.ViewModelRank;
import vn.dordevia.tvbox.model.viewmodel.ViewModelTopic;
import vn.dordevia.tvbox.network.model.UpdateVersionEnt;
import vn.dordevia.tvbox.recommendation.RecommendationService;

import platform.PlatformCheck;

import navigation.Navigator;

import analytics.AnalyticsHelper;

/**
 * Playback callbacks arrive only after onServiceConnected adds this activity as a listener, and
 * stop when onDestroy removes it; several of them are left empty here.
 */
public class MainActivity extends NavigationActivity implements MusicService.PlaybackListener {
    /**
     * Both request codes go to requestPermission and come back through the three permission
     * callbacks, whose switches tell the audio and storage flows apart by these values, so the two
     * must stay distinct.
     */
    private static final int REQUEST_WRITE_EXT_STORAGE = 12345;
    private static final int REQUEST_RECORD_AUDIO = 12346;

    /**
     * True only after onServiceConnected got a non-null binder, and false again after a
     * disconnect; pauseMusicPlayback, resumeMusicPlayback, handleColorKey, onResume and onDestroy
     * test this flag before calling mMusicService.
     */
    private boolean mIsBound;
    /**
     * Set by the first back press and cleared 2000 ms later by clearExitPending; a second press
     * while it is set exits.
     */
    private boolean mPressedExitOnce = false;

    /**
     * A video decoded from a launch or new intent, held here until sendPendingVideo or
     * onPermissionGranted posts it, or onPermissionDeniedPrompt drops it.
     */
    private Video mPendingVideo;

    private ImageView mBlueKey;
    private ImageView mGreenKey;
    private ImageView mRedKey;
    private ImageView mYellowKey;
    private TextView mBlueKeyLabel;
    private TextView mGreenKeyLabel;
    private TextView mRedKeyLabel;
    private TextView mYellowKeyLabel;
    private MusicService mMusicService;
    /**
     * Subscription of the cover load for the current song; onSongChanged and onPlaylistLoaded
     * dispose it first, so a slow load for an earlier song cannot overwrite a newer cover.
     */
    private Disposable mCoverDisposable;
    /**
     * Subscription of the pending delayed page switch; each new switch disposes it, so only the
     * last one scheduled within the 50 ms delay is shown.
     */
    private Disposable mFragmentDisposable;

    /**
     * Runs on every connectivity broadcast, but only restarts playback when the service is
     * connected, the network is up and the service reports it is waiting for the network.
     */
    private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMusicService != null && app.util.AppUtils.isNetworkConnected(MainActivity.this) && mMusicService.isWaitingForNetwork()) {
                resumeMusicPlayback();
            }
        }

    };

    /**
     * Connection callbacks fill mMusicService and mIsBound asynchronously, so both are still unset
     * right after bindService in onCreate.
     */
    private final ServiceConnection mServiceCon = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves the flags unchanged; the cast to LocalBinder relies on the
            // service handing out its local binder.
            if (binder != null) {
                mIsBound = true;
                mMusicService = ((MusicService.LocalBinder) binder).getService();

                if (mMusicService != null) {
                    // Hands the service the music player activity class and subscribes this
                    // activity to its playback callbacks; onDestroy removes the listener again.
                    mMusicService.setActivityClass(MusicPlayerActivity.class);
                    mMusicService.addListener(MainActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes every mIsBound-guarded call skip the service after it
            // goes away.
            mMusicService = null;
            mIsBound = false;
        }

    };

    /**
     * Each isXShown check tests the type of getCurrentFragment; instanceof yields false when no
     * fragment is shown, so these never throw on an empty frame.
     */
    private boolean isRankDetailShown() {
        return getCurrentFragment() instanceof RankDetailFragment;
    }

    private boolean isRankShown() {
        return getCurrentFragment() instanceof RankFragment;
    }

    private boolean isSearchShown() {
        return getCurrentFragment() instanceof SearchFragment;
    }

    private boolean isSettingsShown() {
        return getCurrentFragment() instanceof SettingsFragment;
    }

    private boolean isTopicDetailShown() {
        return getCurrentFragment() instanceof TopicDetailsFragment;
    }

    private boolean isTopicShown() {
        return getCurrentFragment() instanceof TopicFragment;
    }

    private boolean isVideoGenreShown() {
        return getCurrentFragment() instanceof VideoGenreFragment;
    }

    private void clearExitPending() {
        mPressedExitOnce = false;
    }

    /**
     * The quick-bar icons reuse the remote's color keycodes, so a tap and a key press both go
     * through handleColorKey.
     */
    private void onBlueKey(View view) { handleColorKey(KeyEvent.KEYCODE_PROG_BLUE); }

    private void onGreenKey(View view) { handleColorKey(KeyEvent.KEYCODE_PROG_GREEN); }

    private void onRedKey(View view) { handleColorKey(KeyEvent.KEYCODE_PROG_RED); }

    private void onYellowKey(View view) { handleColorKey(KeyEvent.KEYCODE_PROG_YELLOW); }

    /**
     * Passes false to showFragment, while the rank and topic detail events pass true.
     */
    private void showFragmentNow(Fragment view) throws Throwable { showFragment(view, false); }

    /**
     * Empty callbacks fill the success or completion slots of Rx subscribe calls whose result is
     * not needed.
     */
    private static void noOpAction() throws Throwable {
    }

    private static void noOpFavoriteSongAction(String key) throws Throwable {
    }

    /**
     * Maps a failed favorite-song request to a toast: a full favorites store or a song already
     * present get their own strings, and any other error shows its raw message.
     */
    private void showFavoriteSongError(Throwable e) throws Throwable {
        String msg;
        if (e instanceof MediaApi.FullSpaceException) {
            msg = getString(R.string.toast_favorite_storage_full);
        } else if (e instanceof MediaApi.SongInPlaylistException) {
            msg = getString(R.string.toast_favorite_existed);
        } else {
            msg = e.getMessage();
        }
        app.util.AppUtils.showToast(this, msg);
    }

    /**
     * Runs from the completion slot of the favorite-song subscription.
     */
    private void showFavoriteSongSuccess() throws Throwable {
        app.util.AppUtils.showToast(this, getString(R.string.toast_favorite_success));
    }

    private static void noOpFavoriteVideoAction(String key) throws Throwable {
    }

    /**
     * Same mapping as for songs, but the duplicate case is VideoInFavoriteException.
     */
    private void showFavoriteVideoError(Throwable e) throws Throwable {
        String msg;
        if (e instanceof MediaApi.FullSpaceException) {
            msg = getString(R.string.toast_favorite_storage_full);
        } else if (e instanceof MediaApi.VideoInFavoriteException) {
            msg = getString(R.string.toast_favorite_existed);
        } else {
            msg = e.getMessage();
        }
        app.util.AppUtils.showToast(this, msg);
    }

    private void showFavoriteVideoSuccess() throws Throwable {
        app.util.AppUtils.showToast(this, getString(R.string.toast_favorite_success));
    }

    private static void noOpLanguageSaved(Boolean it) throws Throwable {
    }

    private static void noOpLanguageDone() throws Throwable {
    }

    /**
     * Positive button of the rationale dialog: the clicked view is ignored and the same permission
     * is requested again with the same code.
     */
    private void retryAudioPermission(String permission, int requestCode, View view) { requestPermission(permission, requestCode); }

    private void retryStoragePermission(String permission, int requestCode, View view) { requestPermission(permission, requestCode); }

    /**
     * After a permanent denial a new request would not show a prompt, so the denied dialog sends
     * the user to the app's system settings instead.
     */
    private void openStorageSettings(View view) { openAppSettings(this); }

    private void openAudioSettings(View view) { openAppSettings(this); }

    /**
     * Sets the cover first and then shows the quick player, so it never appears with a stale
     * image.
     */
    private void applyQuickPlayerCover(Bitmap cover) throws Throwable {
        updateQuickBarCover(cover);
        setQuickPlayerVisibility(View.VISIBLE);
    }

    private static void noOpQuickPlayerCover() throws Throwable {
    }

    /**
     * The dialog appears only when the auth check returns true; false does nothing.
     */
    private void onVipRequired(Boolean isRequired) throws Throwable { if (isRequired) showRequireVipDialog(); }

    private static void noOpRequireVip() throws Throwable {
    }

    /**
     * Every color-key field stays null until this runs, so it must precede bindQuickBarClicks and
     * any call to the visibility helpers.
     */
    private void bindViews() {
        mBlueKey = findViewById(R.id.iv_blue_in_quick_bar);
        mGreenKey = findViewById(R.id.iv_green_in_quick_bar);
        mRedKey = findViewById(R.id.iv_red_in_quick_bar);
        mYellowKey = findViewById(R.id.iv_yellow_in_quick_bar);
        mBlueKeyLabel = findViewById(R.id.tv_blue_in_quick_bar);
        mGreenKeyLabel = findViewById(R.id.tv_green_in_quick_bar);
        mRedKeyLabel = findViewById(R.id.tv_red_in_quick_bar);
        mYellowKeyLabel = findViewById(R.id.tv_yellow_in_quick_bar);
    }

    /**
     * The store opens only when the Play Store is installed, otherwise a toast explains why; for a
     * forced update isFinish is true and the activity closes in both cases.
     */
    private void onUpdateClicked(UpdateVersionEnt res, boolean isFinish, View view) {
        if (app.util.AppUtils.isPlayStoreInstalled(this)) {
            AppUtils.openStoreFromUrl(this, res.url);
        } else {
            app.util.AppUtils.showToast(this, "Can not update since Playstore hasn't existed on your device");
        }

        if (isFinish) finish();
    }

    /**
     * A null result or status NONE shows nothing; FORCE_UPDATE makes the dialog forced and any
     * other status makes it optional. Nothing is shown while the activity is finishing.
     */
    private void showUpdateDialog(UpdateVersionEnt res) throws Throwable {
        if (res != null && res.status != UpdateVersionEnt.UpdateType.NONE) {
            boolean isForceUpdate = res.status == UpdateVersionEnt.UpdateType.FORCE_UPDATE;

            if (!isFinishing()) {
                VipDialogs.showUpdateVersion(MainActivity.this, res.imgUrl, res.msg, isForceUpdate, view ->
                        onUpdateClicked(res, isForceUpdate, view)).show();
            }
        }
    }

    private static void noOpUpdateCheck() throws Throwable {
    }

    /**
     * Confirming the VIP prompt highlights the favorite tab and, for a guest, posts
     * RequestLoginEvent, which onRequestLoginEvent turns into the login dialog.
     */
    private void onRequireVipConfirmed(View view) {
        updateNavSelection(R.id.favoriteButton, isLoggedIn());
        if (!isLoggedIn()) { EventBus.getDefault().post(new RequestLoginEvent(true)); }
    }

    /**
     * The avatar goes into the favorite tab icon and into the detached menu-item view; that view
     * is captured only after its image is set, so the snapshot in TVApp.appBitmap holds the new
     * avatar before AvatarUpdatedEvent is posted.
     */
    private void applyAvatar(View rootView, Bitmap resource) throws Throwable {
        Glide.with(this)
                .load(resource)
                .into((ImageView) findViewById(R.id.iv_favorite_tab));
        ((ImageView) rootView.findViewById(R.id.iv_avatar_menu_item)).setImageBitmap(resource);

        TVApp.appBitmap = AppUtils.captureView(rootView);
        EventBus.getDefault().post(new AvatarUpdatedEvent());
    }

    private static void noOpAvatar() throws Throwable {
    }

    /**
     * A null fragment, meaning the tab is already shown, changes nothing. Otherwise the back stack
     * is popped, any pending switch is cancelled and the page is shown 50 ms later on the main
     * thread. Example: focus passes from home to karaoke within 30 ms; the home timer is disposed
     * and only KaraokeFragment is shown.
     */
    private void switchFragmentDelayed(Fragment fragment) {
        if (fragment != null) {
            popBackStackSafely();
            disposeSafely(mFragmentDisposable);
            addDisposable(mFragmentDisposable = Completable.timer(50, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> showFragmentNow(fragment), Throwable::printStackTrace));
        }
    }

    /**
     * A launch video is held in mPendingVideo until storage permission exists (up to API 28; later
     * releases never grant it and need none). With the permission it is posted once and cleared.
     * Without it, permission is requested, and onPermissionGranted posts the video or
     * onPermissionDeniedPrompt drops it.
     */
    private void sendPendingVideo() {
        // SDK_INT above P (API 28) skips the permission check entirely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mPendingVideo != null) {
                EventBus.getDefault().post(new PlayVideoEvent(mPendingVideo));
                mPendingVideo = null;
            }
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXT_STORAGE);
        }
    }

    /**
     * A data string is read as Video JSON; without one, the extras must carry
     * extra_play_video_from_recommendation set to true and the JSON in extra_recommendation_video.
     * Any other intent returns early and leaves mPendingVideo as it was.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            Video video;
            String dataString = intent.getDataString();

            if (dataString != null) {
                Log.d("LIFE_CYCLE", " data = " + dataString);
                video = TVApp.gson.fromJson(dataString, Video.class);
            } else {
                Bundle bundle = intent.getExtras();

                if (bundle == null || !bundle.getBoolean("extra_play_video_from_recommendation")) {
                    return;
                }

                Log.d("LIFE_CYCLE", "checkPlayVideoFromIntent() bundle = " + bundle);
                video = TVApp.gson.fromJson(bundle.getString("extra_recommendation_video"), Video.class);
            }

            // Storing before sendPendingVideo lets the permission callbacks find the video if a
            // request is needed.
            mPendingVideo = video;
            sendPendingVideo();
        }
    }

    /**
     * The latest-version result feeds showUpdateDialog; errors are only printed and the
     * subscription is tracked through addDisposable.
     */
    private void checkForUpdate() {
        addDisposable(MediaApi.getLatestVersion()
                .subscribe(
                        this::showUpdateDialog,
                        Throwable::printStackTrace,
                        MainActivity::noOpUpdateCheck
                )
        );
    }

    /**
     * Returns the first SearchFragment2 among the current page's child fragments, or null if there
     * is none; the current fragment must not be null, which the callers ensure by checking the
     * page type first.
     */
    private SearchFragment2 findKaraokeSearchFragment() {
        List<Fragment> fragments = getCurrentFragment().getChildFragmentManager().getFragments();

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof SearchFragment2) {
                return (SearchFragment2) fragments.get(i);
            }
        }

        return null;
    }

    /**
     * Picks the label view for the button; a value matching no case leaves tv null and the call
     * does nothing.
     */
    private void setQuickBarLabel(ColorButton b, String label) {
        TextView tv = null;

        switch (b) {
            case BLUE:
                tv = mBlueKeyLabel;
                break;
            case GREEN:
                tv = mGreenKeyLabel;
                break;
            case RED:
                tv = mRedKeyLabel;
                break;

            case YELLOW:
                tv = mYellowKeyLabel;
                break;
        }

        if (tv != null) {
            tv.setText(label);
        }
    }

    /**
     * Returns the current page's existing TopicDetailsFragment child, or a new instance that is
     * not yet attached anywhere.
     */
    private TopicDetailsFragment findOrCreateTopicFragment() {
        List<Fragment> fragments = getCurrentFragment().getChildFragmentManager().getFragments();

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof TopicDetailsFragment) {
                return (TopicDetailsFragment) fragments.get(i);
            }
        }

        return new TopicDetailsFragment();
    }

    /**
     * In cover mode the content shows only when there is a cover and the color keys are hidden;
     * otherwise the keys are shown. In both modes the cover, possibly null, is loaded into
     * ivQuickPlayer.
     */
    private void updateQuickBarCover(Bitmap cover) {
        if (PlatformCheck.isCoverMode()) {
            setContentVisible(cover != null);
            setQuickBarVisible(false);
        } else {
            setQuickBarVisible(true);
        }

        Glide.with(this)
                .load(cover)
                .into(ivQuickPlayer);
    }

    /**
     * GONE rather than INVISIBLE, so hidden keys also give up their space in the bar; blue and
     * yellow (search and karaoke) switch as a pair.
     */
    private void setBlueYellowKeysVisible(boolean isVisible) {
        int visibility =  isVisible ? View.VISIBLE : View.GONE;

        mBlueKey.setVisibility(visibility);
        mYellowKey.setVisibility(visibility);
        mBlueKeyLabel.setVisibility(visibility);
        mYellowKeyLabel.setVisibility(visibility);
    }

    private void bindQuickBarClicks() {
        mBlueKey.setOnClickListener(this::onBlueKey);
        mGreenKey.setOnClickListener(this::onGreenKey);
        mRedKey.setOnClickListener(this::onRedKey);
        mYellowKey.setOnClickListener(this::onYellowKey);
    }

    /**
     * Events with autoLogin set are skipped, so the welcome notification, VIP tracking and expiry
     * popup only follow a login made now. The name shown is displayName, or username when
     * displayName is null or empty: with displayName "" and username "abc" the text uses "abc".
     */
    private void onLoginStateChanged(LoginEvent event) {
        if (!event.autoLogin) {
            UserInfo info = PrefUtil.getUserInfo();

            if (isLoggedIn()) {
                String displayName = info.displayName != null && info.displayName.length() > 0 ? info.displayName : info.username;
                String text = getString(R.string.login_notification_pattern, displayName);

                NotificationHelper.showNotification(getWindow().getDecorView(), info.avatar, R.mipmap.default_avatar, text);

                if (isVip()) {
                    TVApp.trackEvent(this, "Login", "Login", "LoginVIP");
                }

                // The expiry popup needs both a premium or VIP platform and the user's isShowPopup
                // flag.
                if ((PlatformCheck.isPremiumPlatform() || PlatformCheck.isVipPlatform()) && info.isShowPopup) {
                    showExpiryPopup(info.getExpireDate());
                }
            }
        }
    }

    private boolean isFavoriteShown() {
        return getCurrentFragment() instanceof FavoriteFragment;
    }

    /**
     * Red and green are the playback keys and are toggled together by the player callbacks.
     */
    private void setRedGreenKeysVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        mGreenKey.setVisibility(visibility);
        mRedKey.setVisibility(visibility);
        mGreenKeyLabel.setVisibility(visibility);
        mRedKeyLabel.setVisibility(visibility);
    }

    private boolean isHomeShown() {
        return getCurrentFragment() instanceof HomeFragment;
    }

    /**
     * Shows or hides all four color keys with their labels.
     */
    private void setQuickBarVisible(boolean isVisible) {
        setBlueYellowKeysVisible(isVisible);
        setRedGreenKeysVisible(isVisible);
    }

    private boolean isKaraokeShown() {
        return getCurrentFragment() instanceof KaraokeFragment;
    }

    /**
     * The dialog is built even when finishing, but only shown otherwise.
     */
    private void showRequireVipDialog() {
        final Dialog dialog = VipDialogs.showRequireVip(this, null, this::onRequireVipConfirmed);
        if (!isFinishing()) dialog.show();
    }

    /**
     * The home button is ignored while home, rank, rank detail, video genre or playlist genre is
     * shown, so those pages are not replaced by a new HomeFragment.
     */
    private boolean canOpenHome() {
        return !isHomeShown() && !isRankShown() && !isRankDetailShown() && !(getCurrentFragment() instanceof VideoGenreFragment) && !(getCurrentFragment() instanceof PlaylistGenreFragment);
    }

    private void showExpiryPopup(String expireDate) {
        final Dialog dialog = VipDialogs.showRequireVipSuccess(this, null, expireDate);
        if (!isFinishing()) dialog.show();
    }

    /**
     * Likewise the topics button is ignored on the topic list and on a topic detail page.
     */
    private boolean canOpenTopic() {
        return !isTopicShown() && !isTopicDetailShown();
    }

    private boolean isPlaylistGenreShown() {
        return getCurrentFragment() instanceof PlaylistGenreFragment;
    }

    /**
     * Any stored UserInfo counts as logged in; isVip also needs its isVIP flag, and is false for a
     * guest.
     */
    public boolean isLoggedIn() {
        return PrefUtil.getUserInfo() != null;
    }

    public boolean isVip() {
        UserInfo info = PrefUtil.getUserInfo();
        return info != null && info.isVIP;
    }

    /**
     * Stream quality, stream selection, lyrics, shuffle, progress and repeat callbacks are left
     * empty here.
     */
    @Override
    public void onStreamQualities(List<StreamQuality> qualities, int index) {
    }

    @Override
    public void onStreamSelected(StreamQuality quality, int duration) {

    }

    /**
     * Shown when the system asks for an explanation; the positive button requests the same
     * permission again. Audio uses a confirm dialog, storage a notice dialog, and any other code
     * shows nothing.
     */
    @Override
    protected void onPermissionRationale(String permission, int requestCode) {
        Dialog dialog = null;

        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                if (!isFinishing()) {
                    dialog = VipDialogs.showConfirm(this, getString(R.string.ic_voice_normal), getString(R.string.notice), getString(R.string.record_audio_permission_prompt), getString(R.string.cancel), getString(R.string.grant_permision), null, (v -> retryAudioPermission(permission, requestCode, v)));
                }

                break;
            case REQUEST_WRITE_EXT_STORAGE:
                if (!isFinishing()) {
                    dialog = NoticeDialog.create(this, 0, getString(R.string.notice), getString(R.string.write_external_storage_permission_prompt), true, 0, getString(R.string.grant_permision), (v -> retryStoragePermission(permission, requestCode, v)), false);
                }

                break;
        }

        if (dialog != null) dialog.show();
    }

    /**
     * After a denial the positive button opens app settings. A storage denial also drops the
     * pending launch video, so a grant made later in settings does not post it.
     */
    @Override
    protected void onPermissionDeniedPrompt(String permission, int requestCode) {
        Dialog dialog = null;

        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                if (!isFinishing()) {
                    dialog = VipDialogs.showConfirm(this, getString(R.string.ic_voice_normal), getString(R.string.notice), getString(R.string.record_audio_permission_prompt), getString(R.string.cancel), getString(R.string.grant_permision), null, this::openAudioSettings);
                }

                break;
            case REQUEST_WRITE_EXT_STORAGE:
                mPendingVideo = null;

                if (!isFinishing()) {
                    dialog = NoticeDialog.create(this, 0, getString(R.string.notice), getString(R.string.write_external_storage_permission_prompt), true, 0, getString(R.string.grant_permision), this::openStorageSettings, false);
                }

                break;
        }

        if (dialog != null) dialog.show();
    }

    /**
     * A granted microphone permission opens voice search at once; a granted storage permission
     * posts the pending video once and clears it.
     */
    @Override
    protected void onPermissionGranted(String permission, int requestCode) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                openVoiceSearch();

                break;

            case REQUEST_WRITE_EXT_STORAGE:
                if (mPendingVideo != null) {
                    EventBus.getDefault().post(new PlayVideoEvent(mPendingVideo));
                    mPendingVideo = null;
                }

                break;
        }
    }

    @Override
    public void onLyrics(List<Lyrics> lyrics) {

    }

    /**
     * Only events that super and the focused views did not consume are handled here. A key release
     * goes to handleColorKey while fullscreen is shown; a press handles D-pad left on the search
     * pages and sends color keys to the music service.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();

        if (!handled) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isFullscreenShown()) handleColorKey(keyCode);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // D-pad left with no item focused and the menu or row focused puts focus back
                    // on the page and consumes the key, so it does not move into the navigation
                    // bar.
                    if (isSearchShown()) {
                        SearchFragment fragment = (SearchFragment) getCurrentFragment();

                        if (fragment.hasNoFocusedItem() && fragment.isMenuShown()) {
                            fragment.resetFocus();
                            return true;
                        }
                    } else if (isKaraokeShown() && findKaraokeSearchFragment() != null) {
                        SearchFragment2 fragment = findKaraokeSearchFragment();

                        if (fragment.hasNoFocusedItem() && fragment.isRowFocused()) {
                            fragment.resetFocusToRow();
                            return true;
                        }
                    }
                } else if (DeviceUtils.isColorKey(keyCode)) {
                    // Color keys go to the music service while it is connected
                    MusicService service = mMusicService;

                    if (service != null) {
                        service.onMediaKey(keyCode);
                        return true;
                    }
                }
            }
        }

        return handled;
    }

    /**
     * On TV a loaded playlist shows the red and green keys. A negative currentIndex means there is
     * no current song: the cover load is cancelled, cover and title are cleared, and the keys
     * hidden again. Example: a playlist with index -1 shows the keys, then hides them in the same
     * call.
     */
    @Override
    public void onPlaylistLoaded(Playlist playlist, int currentIndex, boolean append) {
        if (AppUtils.isTelevision()) {
            if (playlist != null) {
                setRedGreenKeysVisible(true);
            }
        }

        if (currentIndex < 0) {
            disposeSafely(mCoverDisposable);
            updateQuickBarCover(null);
            setTitleText(null);

            if (AppUtils.isTelevision()) {
                setRedGreenKeysVisible(false);
            }
        }
    }

    /**
     * Only on TV, and only the red label changes: status -1, 0 or 1 hides red and green; 2, 4 or 5
     * shows them with red_1; 3 shows them with red_2; any other status changes nothing.
     */
    @Override
    public void onPlayerStateChanged(Song newSong, int index, int status) {
        if (AppUtils.isTelevision()) {
            ColorButton button = ColorButton.RED;
            String label;

            switch (status) {
                case -1:
                case 0:
                case 1: {
                    setRedGreenKeysVisible(false);

                    return;
                }

                case 2:
                case 4:
                case 5: {
                    setRedGreenKeysVisible(true);
                    label = getString(R.string.color_key_red_1);

                    break;
                }

                case 3: {
                    setRedGreenKeysVisible(true);
                    label = getString(R.string.color_key_red_2);

                    break;
                }

                default:
                    return;
            }

            setQuickBarLabel(button, label);
        }
    }

    @Override
    public void onShuffleChanged(boolean isOn) {

    }

    /**
     * Focus moves between the navigation bar and the page are decided here before falling back to
     * super; the ordered checks below each return early, so the first matching rule wins.
     */
    @Override
    public View interceptFocusSearch(View focused, View next, ViewGroup parent, int direction) {
        int addId = focused.getId();
        int nextId = next.getId();
        boolean fromContentFrame = isEnterKeyOnNavItem(addId, direction);
        boolean toContentFrame = isDpadKeyOnNavItem(nextId, direction);

        // A move onto a nav button goes to restoreLastFocus when toContentFrame is set; otherwise
        // it is allowed only from another nav item and refused from anywhere else.
        if (isNavButtonId(nextId)) {
            return toContentFrame ? restoreLastFocus() : isNavItemId(addId) ? next : focused;
        }

        // From the settings button, down is blocked and right enters the settings page's selected
        // view.
        if (addId == R.id.settingsButton) {
            if (direction == View.FOCUS_DOWN) {
                return focused;
            } else if (direction == View.FOCUS_RIGHT && getCurrentFragment() instanceof SettingsFragment) {
                SettingsFragment settings = (SettingsFragment) getCurrentFragment();
                return settings.getSelectedView();
            }
        }

        // A move onto the settings button from one of the listed page item views is blocked when
        // going down and sent to restoreLastFocus when going left; other directions fall through.
        if (nextId == R.id.settingsButton) {
            boolean canIntercept = addId == R.id.contents ||
                                    addId == R.id.item_video_rootView ||
                                    addId == R.id.item_playlist_rootView ||
                                    addId == R.id.item_song_rootView ||
                                    addId == R.id.item_showcase_rootView ||
                                    addId == R.id.item_topic_rootView ||
                                    addId == R.id.item_setting_rootView ||
                                    addId == R.id.iv_thumbnail_in_item_rank ||
                                    addId == R.id.cl_item_song_grid ||
                                    addId == R.id.include_favorite_login;

            if (canIntercept) {
                if (direction == View.FOCUS_DOWN) {
                    return focused;
                } else if (direction == View.FOCUS_LEFT) {
                    return restoreLastFocus();
                }
            }
        }

        // Keeps focus on the search button instead of letting up jump to the clear-keyword view.
        if (addId == R.id.searchButton && direction == View.FOCUS_UP && nextId == R.id.tv_clear_input_keyword) {
            return focused;
        }

        // When fromContentFrame is set, each page type supplies its own target view; a page not
        // listed here falls through to super.
        if (fromContentFrame) {
            if (isSearchShown()) {
                return ((SearchFragment) getCurrentFragment()).getDefaultFocusView();
            } else if (isFavoriteShown()) {
                FavoriteFragment fragment = (FavoriteFragment) getCurrentFragment();
                return fragment != null ? fragment.getFocusedChild() : next;
            } else if (isHomeShown()) {
                HomeFragment fragment = (HomeFragment) getCurrentFragment();
                return fragment != null ? fragment.focusCurrentItem() : next;
            } else if (isKaraokeShown()) {
                return ((KaraokeFragment) getCurrentFragment()).resolveFocus();
            } else if (isPlaylistGenreShown()) {
                PlaylistGenreFragment fragment = (PlaylistGenreFragment) getCurrentFragment();
                return fragment.requestSelectedRowFocus();
            } else if (isRankShown()) {
                RankFragment fragment = (RankFragment) getCurrentFragment();
                return fragment.getFocusedRankView();
            } else if (isRankDetailShown()) {
                RankDetailFragment fragment = (RankDetailFragment) getCurrentFragment();
                return fragment.getFocusedItemView();
            } else if (isTopicShown()) {
                TopicFragment fragment = (TopicFragment) getCurrentFragment();
                return fragment.getFocusedTopicView();
            } else if (isTopicDetailShown()) {
                // The topic detail page is itself the current fragment.
                TopicDetailsFragment fragment = (TopicDetailsFragment) getCurrentFragment();
                return fragment.getSelectedTopicView();
            } else if (isVideoGenreShown()) {
                VideoGenreFragment fragment = (VideoGenreFragment) getCurrentFragment();
                return fragment.requestSelectedRowFocus();
            }
        }

        return super.interceptFocusSearch(focused, next, parent, direction);
    }

    @Override
    public void onProgress(long elapsed, long duration) {
    }

    /**
     * Pauses and marks the session inactive, which onResume turns back on; the video handlers call
     * it first so music stops before the video player opens.
     */
    public void pauseMusicPlayback() {
        if (mIsBound) {
            mMusicService.pause();
            mMusicService.setSessionActive(false);
        }
    }

    /**
     * Only request code 1000 with RESULT_OK and data counts; the recognized text in
     * voice_recognition_data becomes the search page's keyword or the query of the karaoke page's
     * nested search, and other pages ignore it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String keyword = data.getStringExtra("voice_recognition_data");

            if (getCurrentFragment() instanceof SearchFragment) {
                SearchFragment fragment = (SearchFragment) getCurrentFragment();

                if (fragment != null) {
                    fragment.setKeyword(keyword);
                }
            } else if (getCurrentFragment() instanceof KaraokeFragment && findKaraokeSearchFragment() != null) {
                findKaraokeSearchFragment().setQuery(keyword);
            }

        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contents);

        // The fragment in contents gets the back press first. Exit confirmation runs only
        // when that fragment is not a BackPressHandler or returns false.
        if (!(fragment instanceof BackPressHandler && ((BackPressHandler) fragment).handleBackPress())) {
            exitWithConfirmation();
        }
    }

    /**
     * Nav buttons are reset first, then the pressed tab is selected and a new page made unless
     * that tab is already shown; an id not listed returns before any switch.
     */
    @Override
    public void onClick(View view) {
        resetNavButtons();
        BaseMvpFragment fragment = null;

        switch (view.getId()) {
            case R.id.favoriteContainer:
            case R.id.favoriteButton: {
                if (!isFavoriteShown()) {
                    updateNavSelection(R.id.favoriteButton, isLoggedIn());
                    fragment = new FavoriteFragment();
                }

                break;
            }

            case R.id.homeButton: {
                if (canOpenHome()) {
                    updateNavSelection(R.id.homeButton, isLoggedIn());
                    fragment = new HomeFragment();
                }

                break;
            }

            case R.id.karaokeButton: {
                if (!isKaraokeShown()) {
                    updateNavSelection(R.id.karaokeButton, isLoggedIn());
                    fragment = new KaraokeFragment();
                }

                break;
            }

            case R.id.searchButton: {
                if (!isSearchShown()) {
                    updateNavSelection(R.id.searchButton, isLoggedIn());
                    fragment = new SearchFragment();
                }

                break;
            }

            case R.id.settingsButton: {
                if (!isSettingsShown()) {
                    updateNavSelection(R.id.settingsButton, isLoggedIn());
                    fragment = new SettingsFragment();
                }

                break;
            }

            case R.id.topicsButton: {
                if (canOpenTopic()) {
                    updateNavSelection(R.id.topicsButton, isLoggedIn());
                    fragment = new TopicFragment();
                }

                break;
            }

            default:
                return;
        }

        switchFragmentDelayed(fragment);
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LIFE_CYCLE", "Build.BRAND = " + Build.BRAND);

        // The receiver is registered before the first-launch check, so it is registered on every
        // path and onDestroy can always unregister it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mConnectionReceiver, intentFilter);
        bindViews();
        bindQuickBarClicks();

        TVApp.logDeviceName(this);

        // On first launch the activity only opens onboarding and finishes. EventBus, the service
        // binding and the rest are skipped, so onStart and onResume must also check isRunFirstTime
        // and mIsBound.
        if (PrefUtil.isRunFirstTime()) {
            Navigator.openOnboarding(this);
            finish();
        } else {
            // On TV the playback keys start hidden until a playlist or player state shows them.
            if (AppUtils.isTelevision()) {
                setRedGreenKeysVisible(false);
            }

            // Registration must come before the LoginEvent and RequireVipEvent posts below, or
            // this activity would miss its own events.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
            // mServiceCon.
            Intent service = new Intent(this, BackgroundMusicService.class);
            bindService(service, mServiceCon, Context.BIND_AUTO_CREATE);

            if (PrefUtil.hasUserInfo()) {
                EventBus.getDefault().post(new LoginEvent(true, false));
            }

            checkForUpdate();

            // From Android O the recommendation service is started as a foreground service; any
            // exception is only printed so setup continues.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, RecommendationService.class));
                } else {
                    startService(new Intent(getApplicationContext(), RecommendationService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            handleLaunchIntent(getIntent());
            // Users are tracked as VIP, normal or unknown, depending on login and VIP state.
            String label = isLoggedIn() ? (isVip() ? "User_VipUsers" : "User_NormalUsers") : "User_UnknownUsers";
            TVApp.trackScreen(this, label);
            AnalyticsHelper.logAppOpen(this);

            // On premium or VIP platforms the auth check runs at start, and onRequireVipEvent may
            // show the VIP dialog.
            if (PlatformCheck.isPremiumPlatform() || PlatformCheck.isVipPlatform()) {
                EventBus.getDefault().post(new RequireVipEvent());
            }

            updateNavSelection(R.id.homeButton, isLoggedIn());
            toggleFavoriteView(isLoggedIn());
            setExtraViewVisible(true);

            // The advertising id is read on an io thread and stored through PrefUtil.setIfa on the
            // main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addDisposable(app.util.AppUtils.observeAdId(getApplicationContext())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                PrefUtil::setIfa,
                                Throwable::printStackTrace,
                                MainActivity::noOpAction
                        )
                );
            }
        }
    }

    /**
     * Undoes onCreate: the receiver, the EventBus subscription, the service listener and binding,
     * the pending video and all tracked subscriptions, so late callbacks do not reach a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mConnectionReceiver);

        EventBus.getDefault().unregister(this);
        releaseResources();

        if (mIsBound) {
            mMusicService.removeListener(this);
            unbindService(mServiceCon);
        }

        mPendingVideo = null;
        getDisposables().clear();
        super.onDestroy();
    }

    /**
     * Adds the song on the server and reports the result through showFavoriteSongError or
     * showFavoriteSongSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteSongEvent(FavoriteSongEvent event) {
        addDisposable(MediaApi.favoriteSong(event.songKey).subscribe(
                MainActivity::noOpFavoriteSongAction,
                this::showFavoriteSongError,
                this::showFavoriteSongSuccess
        ));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteVideoEvent(FavoriteVideoEvent event) {
        addDisposable(MediaApi.favoriteVideo(event.videoKey).subscribe(
                MainActivity::noOpFavoriteVideoAction,
                this::showFavoriteVideoError,
                this::showFavoriteVideoSuccess
        ));
    }

    /**
     * A nav item gaining focus acts like a click, so D-pad moves along the bar switch pages;
     * switchFragmentDelayed collapses quick moves into one switch.
     */
    @Override
    public void onFocusChange(View v, boolean isFocused) {
        if (isFocused) onClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChangeEvent(LanguageChangeEvent event) {
        // Toggles the language: a stored "VN" switches to the EN locale, any other stored value to
        // the VN locale.
        String langCode = (PrefUtil.getAppLanguage().equals("VN")
                ? LocaleHelper.Language.EN : LocaleHelper.Language.VN).getLocale();
        PrefUtil.setAppLanguage(langCode);
        LocaleHelper.setLocale(this, langCode);

        // The new language is sent to the server only when online; offline the change stays local.
        if (app.util.AppUtils.isNetworkConnected(this)) {
            addDisposable(MediaApi.setLanguage(langCode).subscribe(
                    MainActivity::noOpLanguageSaved,
                    Throwable::printStackTrace,
                    MainActivity::noOpLanguageDone
            ));
        }

        if (AppUtils.isTelevision()) {
            // These are the same red labels onPlayerStateChanged chooses: red_2 while the service is
            // playing, red_1 otherwise or when unbound.
            boolean isPlaying = mIsBound && mMusicService.isPlaying();
            setQuickBarLabel(ColorButton.RED, getString(isPlaying ? R.string.color_key_red_2 : R.string.color_key_red_1));
            setQuickBarLabel(ColorButton.GREEN, getString(R.string.color_key_green));
            setQuickBarLabel(ColorButton.YELLOW, getString(R.string.color_key_yellow));
            setQuickBarLabel(ColorButton.BLUE, getString(R.string.color_key_blue));
        }

        // The back button text is reloaded from resources under the new locale.
        TextView tvBackBtn = findViewById(R.id.tv_back);
        tvBackBtn.setText(getString(R.string.back));
    }

    /**
     * After the login views refresh, an open favorites page is replaced with a fresh instance so
     * it reflects the new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        onLoginStateChanged(event);
        refreshLoginViews();

        if (getCurrentFragment() instanceof FavoriteFragment) {
            updateNavSelection(R.id.favoriteButton, isLoggedIn());
            showFragment(FavoriteFragment.newInstance(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // Refreshes the views for the logged-out state and records the logout.
        refreshLoginViews();
        TVApp.trackEvent(this, "Login", "Login", "Logout");
    }

    /**
     * On a TV device, after handling the intent, a running player is brought back to the front;
     * when both are running the video player wins.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);

        if (DeviceUtils.isTvDevice()) {
            boolean isVideoPlaying = app.util.AppUtils.isTaskRunning(this, VideoPlayerActivity.class);
            boolean isMusicPlaying = app.util.AppUtils.isTaskRunning(this, MusicPlayerActivity.class);

            if (isVideoPlaying || isMusicPlaying) {
                Intent mediaPlayerIntent = new Intent(this, isVideoPlaying ? VideoPlayerActivity.class : MusicPlayerActivity.class);
                mediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mediaPlayerIntent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoInternetEvent(NoInternetEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseMediaEvent(PauseMediaEvent event) {
        pauseMusicPlayback();
    }

    /**
     * Pauses the music, then opens the video with its queue and key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayListVideoEvent(PlayListVideoEvent event) {
        pauseMusicPlayback();

        Navigator.playVideo(this, event.video, event.queue, event.key);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPlaylistEvent(PlayPlaylistEvent event) {
        // A null playlist is ignored.
        if (event.getPlaylist() != null) {
            Navigator.playPlaylist(this, event.getPlaylist(), event.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySongEvent(PlaySongEvent event) {
        // A single song is wrapped in a one-item playlist keyed "generated - " plus its songKey
        // and passed with position -1; without a song nothing plays.
        Playlist playlist = new Playlist();
        playlist.listSong = new ArrayList<>();

        if (event.getSong() != null) {
            playlist.playlistKey = "generated - " + event.song.songKey;
            playlist.listSong.add(event.song);

            Navigator.playPlaylist(this, playlist, -1);
        }
    }

    /**
     * Music is paused before the video player opens, with no queue or key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoEvent(PlayVideoEvent event) {
        pauseMusicPlayback();

        Navigator.playVideo(this, event.video, null, null);
    }

    /**
     * The login dialog shows only when the activity is not finishing and the dialog is not already
     * showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestLoginEvent(RequestLoginEvent event) {
        TVApp.trackActivity(this, "Login");
        Dialog dialog = VipDialogs.showLogin(this, null);

        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Records the prompt, then opens the VIP upgrade screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestUpgradeVipEvent(RequestUpgradeVipEvent event) {
        TVApp.trackActivity(this, "PopUpVip");
        Navigator.openUpgradeVip(this);
    }

    /**
     * The auth status result goes to onVipRequired, which shows the VIP dialog only when it is
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequireVipEvent(RequireVipEvent event) {
        addDisposable(MediaApi.checkAuthStatus()
                .subscribe(
                        this::onVipRequired,
                        Throwable::printStackTrace,
                        MainActivity::noOpRequireVip
                )
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on first launch and before the service connects, matching the guards set up in
        // onCreate.
        if (!PrefUtil.isRunFirstTime() && mIsBound) {
            mMusicService.setSessionActive(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRankDetailEvent(ShowRankDetailEvent event) {
        // The ViewModel is scoped to this activity; the rank and zone are set before the detail
        // page is shown.
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        ViewModelRank viewModel = new ViewModelProvider(this, factory).get(ViewModelRank.class);

        viewModel.select(event.rank);
        viewModel.selectZone(event.zone);
        showFragment(new RankDetailFragment(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTopicDetailEvent(ShowTopicDetailEvent event) {
        // Same pattern for topics: the topic is set on the activity-scoped ViewModel before
        // TopicDetailsFragment is shown.
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        ViewModelTopic viewModelTopic = new ViewModelProvider(this, factory).get(ViewModelTopic.class);

        viewModelTopic.select(event.topic);
        showFragment(new TopicDetailsFragment(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Retries the pending launch video on each start after the first launch, for example after
        // returning from the permission dialog or settings.
        if (!PrefUtil.isRunFirstTime()) {
            sendPendingVideo();
        }
    }

    /**
     * Example: a press at 0 s shows the toast and sets the flag; a second press at 1.5 s stops the
     * service if bound and exits; a press at 2.5 s finds the flag already cleared and shows the
     * toast again.
     */
    public void exitWithConfirmation() {
        if (mPressedExitOnce) {
            if (mIsBound && mMusicService != null) {
                mMusicService.stopSelf();
            }

            super.onBackPressed();
        } else {
            mPressedExitOnce = true;
            Toast.makeText(this, getString(R.string.toast_exit_app), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::clearExitPending, 2000);
        }
    }

    /**
     * Prepares the player before replaying the song, and only when bound; the connectivity
     * receiver calls this once the network returns.
     */
    public void resumeMusicPlayback() {
        if (mIsBound) {
            mMusicService.preparePlayer();
            mMusicService.replaySong();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    // Number keys 1-4 and MENU work like the color keys
    public void handleColorKey(int keyCode) {
        // Red toggles play and pause when the service has something playable; green posts the
        // service's playlist, which onPlayPlaylistEvent ignores if null; yellow and blue select
        // the karaoke and search tabs and move focus to their buttons.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_PROG_RED: {
                if (mIsBound && mMusicService.isPlayable()) {
                    TVApp.trackEvent(this, "Home", "Tap", "RedKey");

                    if (mMusicService.isPlaying()) {
                        mMusicService.pause();
                    } else {
                        mMusicService.start();
                    }
                }

                break;
            }

            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_PROG_GREEN: {
                if (mIsBound) {
                    TVApp.trackEvent(this, "Home", "Tap", "GreenKey");
                    EventBus.getDefault().post(new PlayPlaylistEvent(mMusicService.getPlaylist()));
                }

                break;
            }

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_PROG_YELLOW: {
                TVApp.trackEvent(this, "Home", "Tap", "YellowKey");
                updateNavSelection(R.id.karaokeButton, isLoggedIn());
                focusKaraokeButton();

                break;
            }

            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_PROG_BLUE: {
                TVApp.trackEvent(this, "Home", "Tap", "BlueKey");
                updateNavSelection(R.id.searchButton, isLoggedIn());
                focusSearchButton();

                break;
            }

            default: {
            }
        }
    }

    /**
     * The previous cover load is cancelled before a new one starts; default_quickplayer covers
     * loading and failure, and the title is set at once without waiting for the image.
     */
    @Override
    public void onSongChanged(Playlist playlist, Song song, int index) {
        disposeSafely(mCoverDisposable);
        addDisposable(mCoverDisposable = ThumbnailLoader.load(this, song.getHighQualityThumbnail(), R.mipmap.default_quickplayer, R.mipmap.default_quickplayer)
                .subscribe(
                        this::applyQuickPlayerCover,
                        Throwable::printStackTrace,
                        MainActivity::noOpQuickPlayerCover
                ));

        setTitleText(song.songTitle);
    }

    /**
     * Online, voice search opens; offline, the no-connection screen opens instead.
     */
    public void openVoiceSearch() {
        if (app.util.AppUtils.isNetworkConnected(this)) {
            Navigator.openVoiceSearch(this);
        } else {
            Navigator.openNoConnection(this);
        }
    }

    /**
     * The favorite view and VIP badge follow the login state, and an open favorites page gets its
     * default focus reset; for a logged-in user the avatar loads asynchronously into a detached
     * menu-item view that applyAvatar captures.
     */
    public void refreshLoginViews() {
        UserInfo info = PrefUtil.getUserInfo();
        toggleFavoriteView(isLoggedIn());
        setViewVisible(isLoggedIn() && isVip(), findViewById(R.id.iv_favorite_vip));

        if (isFavoriteShown()) {
            setDefaultFocus(isLoggedIn());
        }

        if (isLoggedIn()) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.include_avatar_menu_item, null, false);

            addDisposable(ThumbnailLoader.load(this, info.avatar, R.mipmap.default_avatar, R.mipmap.default_avatar)
                    .subscribe(
                            it -> applyAvatar(rootView, it),
                            Throwable::printStackTrace,
                            MainActivity::noOpAvatar
                    ));
        }
    }
}

/*
 * Hosts a full-screen, landscape video player. An intent carries a video as JSON; it is decoded,
 * added to a short history, stored in an activity-scoped view model, and shown by putting a new
 * player fragment in content_frame. Remote seek keys are limited by a 100 ms repeat lock and
 * passed to the fragment. Volume keys go through a subject debounced by 300 ms before they reach
 * the presenter. On pause on TV devices, a fresh media session is published with the current
 * video's metadata and artwork. A previous-video event takes entries off the history to replay the
 * earlier video.
 */
package vn.dordevia.tvbox;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import app.api.MediaApi;
import app.api.MiscService;
import app.browse.BaseActivity;
import app.browse.DeviceUtils2;
import search.VideoPlayerFragment;
import app.home.VideoPlayerPresenter;
import app.util.AppUtils;

import com.google.gson.reflect.TypeToken;

import app.event.PreviousVideoEvent;

import viewmodel.PlayerSharedViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.ThumbnailLoader;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.recommendation.RecommendationReceiverActivity;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * Created in updateMediaSession and set back to null in releaseMediaSession, so null means no
     * session is live.
     */
    private MediaSessionCompat mediaSession;
    private Disposable artworkSubscription;
    private Disposable seekSubscription;
    private Disposable volumeSubscription;
    /**
     * Set when a seek key is accepted and cleared 100 ms later through handler, so any repeat
     * arriving within that window is consumed without reaching the fragment.
     */
    private boolean keyRepeatBlocked = false;
    private final Handler handler = new Handler();
    private final PublishSubject<Integer> seekSubject = PublishSubject.create();
    /**
     * Feeds the debounced subscription built in onCreate. Three volume presses 100 ms apart
     * produce one setVolume call, made 300 ms after the last press, carrying the last key code.
     */
    private final PublishSubject<Integer> volumeSubject = PublishSubject.create();

    /**
     * Holds at most 10 played videos, newest last; onPlayPreviousVideoEvent reads it. It becomes
     * null after back or destroy.
     */
    private List<Video> recentVideos;
    /**
     * Holds distinct video keys in play order, at most 5, with the oldest dropped first.
     */
    private List<String> recentVideoKeys;

    /**
     * An existing session gets the metadata at once. Otherwise a session is created first. Both
     * paths then set flags, activate the session and publish the metadata.
     */
    private void updateMediaSession(MediaMetadataCompat.Builder builder) {
        if (mediaSession != null) {
            mediaSession.setMetadata(builder.build());
        }
        else {
            mediaSession = new MediaSessionCompat(getApplicationContext(), "DemoPlayer-TV");
        }
        mediaSession.setFlags(3);
        mediaSession.setActive(true);
        mediaSession.setMetadata(builder.build());
    }

    private void resetKeyRepeat() {
        keyRepeatBlocked = false;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one pending intent and
     * replaces its extras with the latest video. From Android M onward it is also immutable.
     */
    private PendingIntent createPendingIntent(Video video) {
        Intent intent = new Intent(this, RecommendationReceiverActivity.class);
        intent.putExtra("extra_play_video_from_recommendation", true);
        intent.putExtra("extra_recommendation_video", TVApp.gson.toJson(video));
        return PendingIntent.getActivity(
                this, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Looks the fragment up when the debounced value arrives, because it may have been replaced
     * since the key was pressed.
     */
    private void onSeekPositionChanged(Integer keyCode) throws Throwable {
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (playerFragment != null) {
            ((VideoPlayerPresenter)playerFragment.getPresenter()).handleMediaKey(keyCode);
        }
    }
    private static void onSeekComplete() throws Throwable {
    }

    private void onVolumeChanged(Integer keyCode) throws Throwable {
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (playerFragment != null) {
            ((VideoPlayerPresenter)playerFragment.getPresenter()).setVolume(keyCode);
        }
    }
    private static void onVolumeComplete() throws Throwable {
    }

    /**
     * Only ACTION_DOWN is examined; key-up events and unmatched keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            VideoPlayerFragment playerFragment = (VideoPlayerFragment) getPlayerFragment();
            if (DeviceUtils2.isSeekKey(keyCode)) {
                if (playerFragment != null) {
                    // prevent key repeated
                    if (keyRepeatBlocked) {
                        return true;
                    }
                    keyRepeatBlocked = true;
                    // Clears the lock 100 ms later on the main thread's handler.
                    handler.postDelayed(() -> resetKeyRepeat(), 100);
                    // When the fragment does not take the key, it falls through to
                    // super.dispatchKeyEvent for default handling.
                    if (playerFragment.canPlayItem(keyCode)) {
                        return true;
                    }
                }
            }
            else if (DeviceUtils2.isVolumeKey(keyCode)) {
                if (playerFragment != null) {
                    // Consumed only when a player fragment exists; without one, the system handles
                    // the volume key.
                    volumeSubject.onNext(keyCode);
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds the art to the same builder that updatePictureInPictureMedia already published, then
     * publishes the metadata again. A null bitmap republishes the metadata without art.
     */
    private void applyArtwork(MediaMetadataCompat.Builder builder, Bitmap artwork) throws Throwable {
        if (artwork != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork);
        }
        mediaSession.setMetadata(builder.build());
    }
    private static void onArtworkError() throws Throwable {
    }

    /**
     * Does nothing for a null video or on non-TV devices. Any old session is released first, so
     * each call starts fresh. When picture-in-picture is supported, a new session is created only
     * while the activity is in that mode, holding just the title and artist; when it is not
     * supported, the full metadata, icon, artwork and session activity are set.
     */
    private void updatePictureInPictureMedia(Video video) {
        if (video == null) {
            return;
        }
        if (!DeviceUtils2.isTvDevice(this)) {
            return;
        }

        releaseMediaSession();

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        if (DeviceUtils2.isPipSupported()) {
            if (isInPictureInPictureMode()) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artistName)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, video.artistName)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.videoTitle);
                updateMediaSession(builder);
            }
        }
        else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.videoTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, video.videoTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, video.artistName)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo_recommend));

            // Kept in a field as well as in the shared set so that onDestroy can remove this exact
            // subscription.
            artworkSubscription = ThumbnailLoader.load(this, video.getHighQualityVideoThumb())
                    .subscribe(
                        bitmap -> applyArtwork(builder, bitmap),
                        err -> err.printStackTrace(),
                        () -> onArtworkError());
            addSubscription(artworkSubscription);
            updateMediaSession(builder);

            PendingIntent pendingIntent = createPendingIntent(video);
            // updateMediaSession just above guarantees that mediaSession is non-null here.
            mediaSession.setSessionActivity(pendingIntent);
        }
    }

    @Override
    protected void onResumeFragment() {
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getPlayerFragment();
        if (playerFragment != null && playerFragment.isRowsCollapsed()) {
            playerFragment.expandRows();
            playerFragment.scheduleHide(5000);
        }
    }
    @Override
    protected void onPauseFragment() {
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getPlayerFragment();
        if (playerFragment != null && !playerFragment.isRowsCollapsed()) {
            playerFragment.slideOutRows();
            playerFragment.cancelHide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the related-video extras
        // in onPlayPreviousVideoEvent, see the new extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // Publishes the metadata before super.onPause, which is when the activity may enter
        // picture-in-picture.
        updatePictureInPictureMedia(getCurrentVideo());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getPlayerFragment();
        // The fragment gets the first chance to consume back; only when it declines is the
        // activity torn down.
        if (playerFragment != null && playerFragment.handleBackPress()) {
            return;
        }

        recentVideoKeys = null;
        recentVideos = null;
        TVApp.trackScreen(this, "V_ClickBackVideo");
        releaseMediaSession();
        releaseResources();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation and the network and platform checks run before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        AppUtils.showNoNetwork(this, true);
        AppUtils.showLollipopErrorAndExit(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Must exist before handleIntent, because playVideo does nothing while either list is
        // null.
        recentVideos = new ArrayList<>();
        recentVideoKeys = new ArrayList<>();

        handleIntent(getIntent());

        // debounce emits on the computation scheduler by default, so observeOn moves delivery back
        // to the main thread for fragment access.
        seekSubscription = seekSubject.debounce(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                seekKey -> onSeekPositionChanged(seekKey),
                err -> err.printStackTrace(),
                () -> onSeekComplete());
        volumeSubscription = volumeSubject.debounce(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                key -> onVolumeChanged(key),
                err -> err.printStackTrace(),
                () -> onVolumeComplete());

        addSubscription(seekSubscription);
        addSubscription(volumeSubscription);
    }

    @Override
    protected void onDestroy() {
        removeSubscription(artworkSubscription);
        removeSubscription(seekSubscription);
        removeSubscription(volumeSubscription);
        // The session and history are cleared before super.onDestroy.
        releaseMediaSession();
        recentVideoKeys = null;
        recentVideos = null;
        getSubscriptions().clear();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard avoids a second register, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        System.gc();
        super.onStop();
    }

    /**
     * Metadata is cleared and the session deactivated only on TV devices, but release and nulling
     * always happen, so the next update creates a new session.
     */
    private void releaseMediaSession() {
        if (mediaSession != null) {
            if (DeviceUtils2.isTvDevice(this)) {
                mediaSession.setMetadata(null);
                mediaSession.setActive(false);
            }
            mediaSession.release();
            mediaSession = null;
        }
    }

    private VideoPlayerFragment getPlayerFragment() {
        return (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Ignored unless both history lists exist and the video has a key. Example: with history
     * [A,B], playing C makes B the previous video and the history [A,B,C]. An 11th entry drops the
     * oldest. Replaying A adds it to recentVideos but not again to recentVideoKeys.
     */
    private void playVideo(Video video, String title, List<Video> items) {
        if (recentVideos != null && recentVideoKeys != null && video != null && video.videoKey != null) {
            Video previousVideo = null;
            if (recentVideos.size() > 0) {
                previousVideo = recentVideos.get(recentVideos.size() - 1);
            }
            // save current video as previous for later usage
            recentVideos.add(video);
            if (recentVideos.size() > 10) {
                recentVideos.remove(0);
            }
            if (!recentVideoKeys.contains(video.videoKey)) {
                recentVideoKeys.add(video.videoKey);
            }
            if (recentVideoKeys.size() > 5) {
                recentVideoKeys.remove(0);
            }
            // init video view model
            PlayerSharedViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PlayerSharedViewModel.class);
            if (previousVideo != null) {
                viewModel.setPreviousVideo(previousVideo);
            }
            viewModel.setVideo(video);
            if (title != null) {
                viewModel.setTitle(title);
            }
            if (items != null) {
                viewModel.setRelatedVideos(items);
            }
            // attach fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, new VideoPlayerFragment())
                    .commit();
        }
    }

    /**
     * Without extras, the fragment's own current video is used. Its key then matches, so the check
     * below leaves playback unchanged.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Video currentVideo;
        VideoPlayerFragment playerFragment = (VideoPlayerFragment) getPlayerFragment();

        if (intent.getExtras() == null || intent.getExtras().isEmpty()) {
            if (playerFragment == null || getCurrentVideo() == null) {
                return;
            }

            currentVideo = getCurrentVideo();
        }
        else {
            // The video comes from the extra_video JSON; the title and related list come from
            // other extras when playVideo is called.
            currentVideo = TVApp.gson.fromJson(intent.getStringExtra("extra_video"), Video.class);
        }

        // Playback starts only when there is no fragment, no current video, or a different key, so
        // an intent for the video already playing does not restart it.
        if (playerFragment == null || playerFragment.getCurrentVideo() == null || !playerFragment.getCurrentVideo().videoKey.equals(currentVideo.videoKey)) {
            playVideo(
                currentVideo,
                intent.getStringExtra("extra_related_videos_title"),
                TVApp.gson.fromJson(intent.getStringExtra("extra_related_videos"), new TypeToken<List<Video>>(){}.getType()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPreviousVideoEvent(PreviousVideoEvent event) {
        // At least two entries are needed, since the last one is the video playing now. Example:
        // [A,B,C] removes C, takes B and leaves [A]; playVideo then adds B back, giving [A,B]. The
        // related videos come from the current intent's extras.
        if (recentVideos.size() > 1) {
            // remove current video
            recentVideos.remove(recentVideos.size() - 1);
            // get previous video with related videos
            Video previousVideo = recentVideos.remove(recentVideos.size() - 1);
            playVideo(
                previousVideo,
                getIntent().getStringExtra("extra_related_videos_title"),
                TVApp.gson.fromJson(getIntent().getStringExtra("extra_related_videos"),
                    new TypeToken<List<Video>>(){}.getType()));
            // track previous video
            MediaApi.trackEvent(previousVideo.urlTracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, null, MiscService.EventAction.CLICK, 0);
            TVApp.trackScreen(this, "V_PreviousVideo");
        }
    }

    /**
     * Returns null, and shows the no-internet toast, when no player fragment is attached.
     */
    public Video getCurrentVideo() {
        if (getPlayerFragment() != null) {
            return ((VideoPlayerFragment) getPlayerFragment()).getCurrentVideo();
        }
        else {
            AppUtils.showToast(this, getString(R.string.toast_no_internet));
        }

        return null;
    }

    /**
     * Returns the live list, not a copy; it is null after back or destroy.
     */
    public List<String> getRecentVideoKeys() {
        return recentVideoKeys;
    }
}

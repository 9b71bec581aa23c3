/*
 * Drives the playback controls of an attached view: key and media-key codes become play, pause,
 * seek and show or hide calls, and event-bus notices for screen state and related views are
 * forwarded to the view. Event-bus registration starts in attachView and ends in detachView. Seek
 * previews come from a lazily made frame extractor read on an IO thread, and releaseResources
 * shares that extractor under frameLock, so a release cannot overlap a frame read.
 */
package app.player;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import app.browse.FrameRetriever;
import app.browse.Ids;

import app.events.RelatedViewEvent;
import app.events.ScreenStateEvent;

import app.util.AppUtils;

import app.views.ControlsView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

import vn.dordevia.noleanback.media.model.Video;

import org.greenrobot.eventbus.Subscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public abstract class PlayerControlPresenter<M, V extends ControlsView<M>> extends BasePresenter<M, V> {

    private CompositeDisposable disposables = new CompositeDisposable();
    private FrameRetriever frameExtractor;
    /**
     * Only the latest preview request is kept; each new one disposes the previous.
     */
    private Disposable thumbnailSubscription;
    /**
     * Guards frameExtractor between the IO thread reading frames and releaseResources freeing it.
     */
    private final Object frameLock = new Object();
    private Video video;

    private final Set<Integer> visibleIds = new HashSet<>();

    /**
     * Uses the first stream of the video; null when no video is set or it has no streams.
     */
    private String getStreamUrl() {
        Video video = getVideo();
        if (video != null && video.streamURL != null && video.streamURL.size() > 0)
            return video.streamURL.get(0).stream;

        return null;
    }

    private Video getVideo() {
        return video;
    }

    private boolean hasFrameExtractor() {
        return frameExtractor != null;
    }

    private void prepareThumbnailSource(ControlsView v) {
        frameExtractor = v.createInfo(frameExtractor, getStreamUrl());
    }

    public void performKeyAction(int keyCode) {
        ifViewAttached((v) -> {
            // Starting playback returns early and skips refreshControls; pausing falls through to
            // it.
            if (keyCode == Ids.playPauseButton) {
                if (!v.isPlaying()) {
                    v.startPlayback();
                    v.scheduleHide(5000);
                    v.setPreviewVisible(false);
                    return;
                } else {
                    v.pausePlayback();
                }

            } else if (keyCode == Ids.button_pause) {
                // With the action row showing, rows are shown with a 5000 delayed hide and no
                // refresh; otherwise the action row is shown and the controls are refreshed.
                if (v.isActionRowVisible()) {
                    v.showRows();
                    v.scheduleHide(5000);
                    return;

                } else {
                    v.showActionRow();
                }

            } else if (keyCode == Ids.lyricsButton) {
                v.enterPip();
                return;
            } else {
                // Unknown key codes leave the view untouched.
                return;
            }

            v.refreshControls();
        });
    }

    // Scales the position by the ratio of the two sizes, shifts it and clamps it to [20, subtitlePos - 225].
    public int computeRelatedPosition(float dPadWidth, float parentHeight, int subtitlePos) {
        // Example: with rounded sizes 540 and 1080 and subtitlePos 1000, relatedY is 500, which
        // lies within 225 of centerY 500. It becomes 400, which is inside [20, 775] and is
        // returned.
        int relatedY = (int) ((subtitlePos) * (AppUtils.roundToTwoDecimals(dPadWidth) / AppUtils.roundToTwoDecimals(parentHeight)));

        int centerY = subtitlePos / 2;

        // Values within 225 of the centre drop by 100, lower values by 85 and higher ones by 115;
        // with ratio 0.9 and subtitlePos 1000, 900 becomes 785 and is then clamped to 775.
        if (relatedY >= (centerY - 225) && relatedY <= (centerY + 225))
            relatedY -= 100;
        else if (relatedY < centerY)
            relatedY -= 85;
        else
            relatedY -= 115;


        final int endReached = subtitlePos - 225;

        if (relatedY >= endReached) {
            relatedY = endReached;
        } else if (relatedY <= 20)
            relatedY = 20;

        return relatedY;
    }

    public void setControlVisibility(View childAt, boolean visible) {
        int id = childAt.getId();

        ifViewAttached((v) -> {
            // Only enabled previous and next buttons matter: they show or hide the top and bottom
            // panels, using GONE when not visible.
            if (id == Ids.previousButton && childAt.isEnabled()) {
                v.onTopPanelVisibility(!visible ? View.GONE : View.VISIBLE);
            } else if (id == Ids.nextButton && childAt.isEnabled()) {
                v.onBottomPanelVisibility(!visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    protected int getSelectedCount() {
        return visibleIds.size();
    }

    protected void ensureThumbnailSource() {
        // Builds the extractor once; later calls keep the existing one until releaseResources
        // clears it.
        if (!hasFrameExtractor())
            ifViewAttached(this::prepareThumbnailSource);
    }

    protected void setVideo(Video video) {
        this.video = video;
    }

    public void startPlayback() {
        ifViewAttached((v) -> {
            if (!v.isControlsLayoutShown()) {
                v.showControls();
                v.refreshControls();
                v.showMainControls();
            }
        });
    }

    public void resetPlayer() {
        ifViewAttached((v) -> {
            v.startPlayback();
            v.showControls();
            v.setControlsVisible(true);
        });
    }

    public void handleMediaKey(int keyCode) {
        ifViewAttached((v) -> {
            switch (keyCode) {
                default:
                    return;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (v.isPlaying()) {
                        // Re-enters this method with the concrete play or pause code, which runs
                        // ifViewAttached again.
                        handleMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    } else {
                        handleMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    // Ignored while playing; after starting, the controls auto-hide in 5000 only
                    // if the control group is shown without the action row.
                    if (v.isPlaying())
                        return;

                    v.startPlayback();
                    if (!v.isActionRowVisible() && v.isControlsGroupVisible())
                        v.scheduleHide(5000);
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    v.pausePlayback();
                    v.refreshControls();

                    // Controls are brought back only when neither the action row nor the control
                    // group is visible.
                    if (!v.isActionRowVisible() && !v.isControlsGroupVisible())
                        v.showControls();
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (v.isPrepared()) {
                        int DURATION = v.getDuration();
                        // Seeks forward 15000; for example, at 290000 of 300000 the target 305000
                        // is past the end, so the key is ignored.
                        int currentPosition = v.getCurrentTime() + 15000;
                        if (currentPosition > DURATION)
                            return;

                        v.seekTo(currentPosition);
                    }
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    if (v.isPrepared()) {
                        // Rewinds 15000 and clamps at 0, so a position of 10000 seeks to 0.
                        int currentPosition = v.getCurrentTime() - 15000;
                        if (currentPosition < 0)
                            currentPosition = 0;

                        v.seekTo(currentPosition);
                    }
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    // Stop is a pause followed by a seek to 0 and a forced show and refresh of the
                    // controls.
                    handleMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    v.seekTo(0);
                    v.showControls();
                    v.refreshControls();
                    break;
                }

                // Key code 138 is handled like "previous".
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case 138: {
                    performKeyAction(Ids.button_skip_previous);
                    break;
                }

                // Key code 139 is handled like "next".
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case 139: {
                    performKeyAction(Ids.button_skip_next);
                    break;
                }
            }
        });
    }

    public boolean tryAutoPlay(int skipSecondsIntro) {
        // True only when a view is attached and its control group was hidden, so showControls ran.
        AtomicBoolean autopayed = new AtomicBoolean(false);

        ifViewAttached((v) -> {
            if (v.isPlaying() && !v.isActionRowVisible())
                v.scheduleHide(5000);

            if (!v.isControlsGroupVisible()) {
                v.showControls();
                autopayed.set(true);
            }
        });
        return autopayed.get();
    }

    public void showControls(int index) {
        ifViewAttached((v) -> {
            v.showRows();
            v.scheduleHide(5000);
        });
    }

    public void loadThumbnailAt(int position) {
        ifViewAttached((v) -> loadThumbnail(position, v));
    }

    private void loadThumbnail(int position, ControlsView v) {
        v.onSeekUpdate();

        cancelThumbnailLoad();
        // The frame is read on an IO thread, and the result is held 150 ms and then set on the
        // main thread. Disposing the earlier subscription first stops a stale frame that has not
        // yet been delivered from replacing a newer one.
        thumbnailSubscription = Single.just(position)
                .map((i) -> extractFrame((int) i))
                .delay(150L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> showThumbnail(v, s), Throwable::printStackTrace);
    }

    private void cancelThumbnailLoad() {
        if (thumbnailSubscription != null && !thumbnailSubscription.isDisposed())
            thumbnailSubscription.dispose();
    }

    private Bitmap extractFrame(int position) {
        synchronized (frameLock) {
            if (frameExtractor != null)
                return frameExtractor.getFrameAt(position * 1000L, 128, 128);
        }
        return null;
    }

    private static void showThumbnail(ControlsView v, Bitmap bitmap) throws Throwable {
        if (bitmap != null)
            v.setBackground(bitmap);
    }

    public void clearSelection() {
        visibleIds.clear();
    }

    @Override
    public void detachView() {
        // Unregistering before the base detach stops event delivery and pending previews before
        // the subscriptions are cleared.
        EventBus.getDefault().unregister(this);
        cancelThumbnailLoad();
        super.detachView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideRelatedViewEvent(RelatedViewEvent event) {
        ifViewAttached(ControlsView::onToggleRequested);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenStateChangedEvent(ScreenStateEvent event) {
        // Screen off pauses active playback; screen on shows the controls only once the player is
        // prepared.
        ifViewAttached((v) -> {
            if (event.screenOff) {
                if (v.isPlaying())
                    v.pausePlayback();
            } else {
                if (v.isPrepared())
                    v.showControls();
            }
        });
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);

        // EventBus throws if the same subscriber is registered twice, so a re-attach checks first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void releaseResources() {
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }

        if (frameExtractor != null) {
            // Cancel runs outside the lock, while release and nulling run under frameLock. An
            // extractFrame in progress therefore finishes first, and later calls see null and
            // return null.
            frameExtractor.cancel();
            synchronized (frameLock) {
                frameExtractor.release();

                frameExtractor = null;
            }
        }
    }
}

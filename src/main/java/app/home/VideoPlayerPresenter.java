/*
 * Drives a video player screen. It loads the current video's details, its stream qualities and the
 * lists used for next-video and related playback, and it reacts to ad, VIP dialog and key events.
 * setBuffering is the entry point: it always fetches details, then loads the playlist, the
 * search-based list or a video section, depending on the mode and on whether a playlist is set.
 * Results land in the videos and relatedVideos fields, which nextVideo reads to choose what plays
 * next and preloadNext shows in the view. Playback requests leave the presenter as EventBus
 * events.
 */
package app.home;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.api.MediaApi;
import app.api.MiscService;
import app.dialog.PageState;
import event.PlayListVideoEvent;
import event.PlayVideoEvent;
import app.event.PreviousVideoEvent;
import app.event.VipDialogDismissEvent;
import event.RequireVipEvent;
import app.player.PlayerControlPresenter;
import app.type.LoadState;
import app.type.MediaType;
import app.type.RankType;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import ui.contract.VideoPlayerView2;
import app.views.ControlsView;
import search.VideoPlayerFragment;

import util.PrefUtil;

import vast.player.AdDismissEvent;
import vast.player.AdPauseEvent;
import vast.player.SkipEvent;

import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Settings;
import vn.dordevia.tvbox.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class VideoPlayerPresenter extends PlayerControlPresenter<Video, VideoPlayerView2> {
    private final String sourceKey;
    private final long categoryId;
    /**
     * Shared by reloadVideos, loadPlaylist and loadMore: loadState keeps paging requests from
     * overlapping, and page counts the pages already appended.
     */
    private final PageState pagingState = new PageState();
    private List<Video> videos;
    private List<Video> relatedVideos;
    private Context context;
    /**
     * One-shot flags so each progress milestone is tracked at most once; this class only ever sets
     * them to true.
     */
    private boolean reported25, reported50, reported75;
    /**
     * qualityIndex is the selected position in the current video's streamURL list. currentIndex is
     * the current video's position in videos; it is -1 until loadVideoList computes it, and at -1
     * nextVideo picks entry 0.
     */
    private int qualityIndex = 0, currentIndex = -1;
    private String playlistId;
    /**
     * requestSent guards the single play-stats request. resumeAfterVip records that playback was
     * paused for a VIP prompt, so that dismissing the dialog can restart it.
     */
    private boolean requestSent, resumeAfterVip;
    /**
     * mode is 0 for default, 1 for VIP, 2 for suggest and 3 for ended, as the isMode methods read
     * it. loadMoreIndex is the page that onPageEnded must report before loadMore runs.
     */
    private int mode, loadMoreIndex = 0;

    public VideoPlayerPresenter(String videoKey, long videoId) {
        // The key names the video for detail, search and section requests and is matched against
        // videoKey in findCurrentIndex. The id is used only as the category for page requests.
        sourceKey = videoKey;
        categoryId = videoId;
        requestSent = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdDismissEvent(AdDismissEvent event) {
        ifViewAttached(view -> {
            Log.d("LIFE_CYCLE", "onAdDismissEvent() ");
            // After an ad ends, this binds the streams that loadVideoDetail skipped when
            // showPreRollAd took over.
            bindVideo(view.getCurrentVideo());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInterruptedEvent(AdPauseEvent event) {
        ifViewAttached(view -> {
            // An ad pause ends playback only in picture-in-picture mode; otherwise the event is
            // ignored.
            if (view.isInPipMode()) {
                view.onPlayEnd();
            }
        });
    }

    /**
     * The view may not be a Fragment, and getContext() may throw. Any failure is swallowed so that
     * tracking can never break the skip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipAdEvent(SkipEvent event) {
        ifViewAttached(view -> {
            try {
                Fragment f = (Fragment) view;
                if (f.getContext() != null)
                    TVApp.trackScreen(f.getContext(), "V_ClickSkipAd");
            } catch (Exception ignored) {
            }
        });
    }

    private void fetchPlayStats(int second) {
        // Sent once, on the first progress report at or after 5 seconds. Reports at 3 s and 4 s do
        // nothing, 5 s sends it, and later reports are skipped. The result is discarded and errors
        // are only printed.
        if (!requestSent && second >= 5) {
            requestSent = true;
            addSubscription(MediaApi.setMediaFavorite(MediaType.VIDEO, sourceKey)
                    .map(result -> Observable.empty())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                            },
                            Throwable::printStackTrace, () -> {
                            }));
        }
    }

    private void trackProgress(int percent, VideoPlayerView2 view) {
        String tracking = view.getCurrentVideo()
                .urlTracking;
        // The else-if chain reports at most one milestone per call. A jump from 10% to 80% tracks
        // 25 now, then 50 and 75 on the next two progress reports.
        if (!reported25 && percent >= 25) {
            reported25 = true;
            trackEvent(tracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, null, null, "V_PlayVideo25", getSelectedCount());
        } else if (!reported50 && percent >= 50) {
            reported50 = true;
            trackEvent(tracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, null, null, "V_PlayVideo50", getSelectedCount());
        } else if (!reported75 && percent >= 75) {
            reported75 = true;
            trackEvent(tracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, null, null, "V_PlayVideo75", getSelectedCount());
        }
    }

    @Override
    public boolean tryAutoPlay(int videoCount) {
        ifViewAttached(view -> {
            // A pending countdown on the view is stopped before the base class handles autoplay;
            // the view is cast to VideoPlayerFragment for this.
            if (view.hasPendingAction()) {
                ((VideoPlayerFragment) view).stopCountdown();
            }
        });
        return super.tryAutoPlay(videoCount);
    }

    @Override
    public void performKeyAction(int id) {
        super.performKeyAction(id);
        ifViewAttached(view -> {
            // The play key selects a stream only while the player is not yet prepared. It uses the
            // quality index chosen by bindStreams or showControls.
            if (id == R.id.tv_play_in_video_player) {
                if (view.isPrepared()) {
                    return;
                }
                Video video = view.getCurrentVideo();
                if (video != null && video.streamURL != null && video.streamURL.size() > 0) {
                    StreamQuality sq = video.streamURL.get(qualityIndex);
                    if (sq != null) {
                        view.selectQuality(sq);
                    }
                }
            } else if (id == R.id.tv_next_video) {
                playNext(true);
            } else if (id == R.id.tv_previous_video) {
                EventBus.getDefault()
                        .post(new PreviousVideoEvent());
            } else if (id == R.id.tv_favorite_in_media_player) {
                view.showEmpty();
            }
        });
    }

    @Override
    public void startPlayback() {
        super.startPlayback();
        ifViewAttached(view -> {
            TVApp.trackScreen(((Fragment) view).getContext(), "V_PlayVideoCompleted");
            // Outside picture-in-picture, the autoplay setting decides between hiding the loading
            // indicator and seeking back to 0; in picture-in-picture, playback ends.
            if (!view.isInPipMode()) {
                if (PrefUtil.isSettingEnabled(Settings.AUTOPLAY)) {
                    view.hideLoading();
                } else {
                    view.seekTo2(0);
                }
            } else {
                view.onPlayEnd();
            }
        });
    }

    @Override
    public void showControls(int rcc) {
        super.showControls(rcc);
        ifViewAttached(view -> {
            Video video = view.getCurrentVideo();
            // rcc is used as an index into the current video's streamURL list; picking the index
            // already selected does nothing.
            if (rcc == qualityIndex) {
                return;
            }
            if (hasStreams(video)) {
                StreamQuality quality = video.streamURL.get(rcc);
                // A VIP-only quality is refused for a guest or non-VIP user. A VIP prompt is
                // posted, playback is paused if it was running with resumeAfterVip set, and
                // qualityIndex stays unchanged.
                if (quality.onlyVIP && (!PrefUtil.hasUserInfo() || !PrefUtil.getUserInfo().isVIP)) {
                    EventBus.getDefault()
                            .post(new RequireVipEvent(RankType.VIDEO));
                    if (view.isPlaying()) {
                        resumeAfterVip = true;
                        view.pausePlayback();
                    }
                    sendTracking("V_ClickOpenVip");
                    return;
                }
                qualityIndex = rcc;
                view.showQualities(quality);
                view.setQualityText(quality.typeUI);
            }
        });
    }

    private boolean hasStreams(Video video) {
        return video.streamURL != null && video.streamURL.size() > 0;
    }

    private void bindStreams(Video video, VideoPlayerView2 view) {
        // For a video without streams nothing is shown, and qualityIndex keeps its previous value.
        if (video == null || video.streamURL == null || video.streamURL.size() <= 0) {
            return;
        }
        List<String> qualities = new ArrayList<>();
        // The default is the first stream. With the high-quality setting on, the loop keeps the
        // last stream that has a non-empty URL and that the user may play. For streams [360p, 720p
        // VIP-only, 1080p with an empty URL], a non-VIP gets 0 and a VIP gets 1.
        qualityIndex = 0;
        boolean isHighLevel = PrefUtil.isSettingEnabled(Settings.HIGH_QUALITY);
        final UserInfo info = PrefUtil.getUserInfo();
        final boolean isVip = info != null && info.isVIP;
        for (int i = 0; i < video.streamURL.size(); i++) {
            StreamQuality f = video.streamURL.get(i);
            qualities.add(f.typeUI);
            if (isHighLevel && f.stream != null && f.stream.length() > 0 && (isVip || !f.onlyVIP)) {
                qualityIndex = i;
            }
        }
        StreamQuality old = video.streamURL.get(qualityIndex);
        view.showQualityOptions(qualities, old.typeUI);
        view.setQualityText(old.typeUI);
        view.selectQuality(old);
    }

    private void bindVideo(Video video) {
        ifViewAttached(view -> bindStreams(video, view));
    }

    public boolean isModeVip() {
        return mode == 1;
    }

    public boolean isModeSuggest() {
        return mode == 2;
    }

    public boolean isModeEnded() {
        return mode == 3;
    }

    private boolean isModeDefault() {
        return mode == 0;
    }

    private void preloadNext() {
        // Looks ahead without clearing, so a related pick here leaves videos and playlistId
        // intact.
        Video video = nextVideo(false);
        if (video != null) {
            ifViewAttached(view -> preloadVideo(video, view));
        }
    }

    private static void preloadVideo(Video video, VideoPlayerView2 view) {
        view.showVideo(video);
    }

    private void postVideo(Video video) {
        ifViewAttached(v -> postPlayVideo(video, v));
    }

    private void postPlayVideo(Video video, VideoPlayerView2 v) {
        // With a playlist set, the event also carries the playlist id and the current videos list;
        // otherwise only the video is posted.
        if (playlistId != null) {
            EventBus.getDefault()
                    .post(new PlayListVideoEvent(video, playlistId, videos));
        } else {
            EventBus.getDefault()
                    .post(new PlayVideoEvent(video));
        }
    }

    private void playNextVideo(boolean manually, VideoPlayerView2 view) {
        Video video = null;
        // Playlist playback advances through nextVideo, which may drop the playlist when it moves
        // on to related videos. Without a playlist, the first entry of videos is played. Tracking
        // differs only by the manual or auto label.
        if (playlistId != null) {
            video = nextVideo(true);
        } else {
            if (videos != null && videos.size() > 0) {
                video = videos.get(0);
            }
        }
        if (video != null) {
            postVideo(video);
            trackEvent(video.urlTracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, null, null,
                    manually ? "V_NextVideo" : "V_VideoAutoNext", 0);
        }
    }

    public void playNext(boolean manually) {
        ifViewAttached(view -> playNextVideo(manually, view));
    }

    private int findCurrentIndex() {
        // Falls back to 0 when no entry has the presenter's key.
        int index = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).videoKey.equals(sourceKey)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private Video nextVideo(boolean clearItems) {
        Video video = null;
        if (videos != null && videos.size() > 0) {
            // With 3 videos, currentIndex -1, 0 or 1 yields entries 0, 1 or 2. At index 2 the list
            // wraps to its first entry in ended or VIP mode, or when there are no related videos;
            // otherwise the first related video is taken.
            if (currentIndex != videos.size() - 1) {
                video = videos.get(currentIndex + 1);
            } else if (isModeEnded() || isModeVip()
                    || relatedVideos == null
                    || relatedVideos.size() <= 0) {
                // End of list
                video = videos.get(0);
            } else {
                // More related videos
                video = relatedVideos.get(0);
                // Once videos is null, later calls fall through to the related-video branch.
                if (clearItems) {
                    playlistId = null;
                    videos = null;
                }
            }
        } else if (relatedVideos != null && relatedVideos.size() > 0) {
            video = relatedVideos.get(0);
        }
        return video;
    }

    public void onSuggestionSelected(Video video) {
        ifViewAttached(view -> onSuggestionClick(video, view));
    }

    private void onSuggestionClick(Video selected, VideoPlayerView2 player) {
        // Because the playlist and videos are cleared before posting, nextVideo, and so
        // preloadNext, can then pick only from relatedVideos.
        playlistId = null;
        videos = null;
        EventBus.getDefault()
                .post(new PlayVideoEvent(selected));
        trackEvent(selected.urlTracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, MiscService.HomeSection.SUGGEST_VIDEO.toString(),
                MiscService.EventAction.CLICK, "V_VideoSuggestion", 0);
    }

    public void onPageEnded(int lastPage) {
        ifViewAttached(view -> {
            // Only the page recorded in loadMoreIndex triggers paging. It starts at 0 and becomes
            // 1 after a default-mode initial load that returned videos.
            if (lastPage == loadMoreIndex) {
                loadMore();
            }
        });
    }

    public void onProgressChanged(int position, int duration) {
        ifViewAttached(view -> {
            // Milliseconds are cut to whole seconds before both the play-stats check and the
            // percentage. For example, 30500 ms of 120000 ms gives 30 of 120 s, which is 25%.
            int second = position / 1000;
            int total = duration / 1000;
            fetchPlayStats(second);
            int percent = (int) (second / (float) total * 100);
            trackProgress(percent, view);
        });
    }

    @Override
    public void setBuffering(boolean loading) {
        ifViewAttached(view -> {
            // Suggest mode loads the section for sourceKey. A set playlist with videos is reused
            // and related items are fetched for it. Anything else starts from the search-based
            // list.
            loadDetails();
            if (!isModeSuggest()) {
                if (playlistId != null && videos != null && videos.size() > 0) {
                    loadPlaylistFromView();
                } else loadFromVideoList();
            } else {
                loadPlaylistByKey(sourceKey);
            }
        });
    }

    @Override
    public void refreshView() {

    }

    private void loadDetails() {
        ifViewAttached(this::loadVideoDetail);
    }

    private void loadPlaylistFromView() {
        ifViewAttached(this::loadVideoList);
    }

    private void loadFromVideoList() {
        ifViewAttached(this::loadInitialVideos);
    }

    private void loadPlaylistByKey(String videoKey) {
        ifViewAttached(view -> loadPlaylist(videoKey, view));
    }

    private void appendRelated(List v, VideoPlayerView2 view) {
        view.showPlaylistPage(loadMoreIndex, v);
    }

    private void loadPlaylist(String key, VideoPlayerView2 view) {
        // Requests page 1 of 20 items without changing pagingState.page.
        addSubscription(MediaApi.getVideoSection(key, 1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null && v.size() > 0) {
                        setVideos(v);
                        view.showVideos(v);
                        preloadNext();
                    }
                    pagingState.loadState = LoadState.NONE;
                }, e -> {
                    e.printStackTrace();
                    preloadNext();
                }, () -> {
                }));
    }

    private void loadVideoList(VideoPlayerView2 view) {
        // currentIndex is set before the related fetch, so preloadNext picks the entry after the
        // current one.
        currentIndex = findCurrentIndex();
        if (videos != null && videos.size() > 0) {
            view.showVideos(this.videos);
        }
        addSubscription(MediaApi.getVideosBySearch(sourceKey, view.getQualityNames())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null && v.size() > 0) {
                        // relatedVideos is replaced only by a non-empty result. preloadNext runs
                        // in every case, so a failed fetch still preloads from the existing
                        // playlist.
                        relatedVideos = v;
                        view.showRelated(v);
                    }
                    preloadNext();
                }, e -> {
                    e.printStackTrace();
                    preloadNext();
                }, () -> {
                }));
    }

    private void loadInitialVideos(VideoPlayerView2 view) {
        addSubscription(MediaApi.getVideosBySearch(sourceKey, view.getQualityNames())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null && v.size() > 0) {
                        videos = v;
                        // setVideos also stores the list through PrefUtil.
                        setVideos(v);
                        view.showRelated(v);
                        if (isModeDefault()) {
                            loadMoreIndex = 1;
                        }
                    }
                    preloadNext();
                    // In default mode the category page is loaded next, whether this fetch
                    // succeeded or failed.
                    if (isModeDefault()) {
                        reloadFirst();
                    }
                }, e -> {
                    e.printStackTrace();
                    preloadNext();
                    if (isModeDefault()) {
                        reloadFirst();
                    }
                }, () -> {
                }));
    }

    private void loadVideoDetail(VideoPlayerView2 view) {
        addSubscription(MediaApi.getVideo(sourceKey, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(video -> {
                    // Content is shown before the ad check. When a pre-roll ad takes over, streams
                    // stay unbound until onAdDismissEvent binds them, and the warning title is not
                    // shown.
                    if (video != null) {
                        setVideo(video);
                        ensureThumbnailSource();
                        view.setData(video);
                        view.showContent();
                        if (showPreRollAd(video)) {
                            return;
                        }
                        bindVideo(video);
                        if (video.warning != null && video.warning.length() > 0) {
                            view.showTitle(video.warning);
                        }
                    }
                }, Throwable::printStackTrace, () -> {
                }));
    }

    private void reloadFirst() {
        ifViewAttached(this::reloadVideos);
    }

    private void reloadVideos(VideoPlayerView2 view) {
        // LOAD_NEW keeps loadMore from starting while this request runs; both outcomes set the
        // state back to NONE.
        pagingState.loadState = LoadState.LOAD_NEW;
        // Uses the current page rather than page + 1, so this reloads the page that loadMore
        // builds on.
        addSubscription(MediaApi.getVideoPage(categoryId, pagingState.page, pagingState.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null && v.size() > 0) {
                        view.showVideos(v);
                    }
                    preloadNext();
                    pagingState.loadState = LoadState.NONE;
                }, e -> {
                    e.printStackTrace();
                    preloadNext();
                    pagingState.loadState = LoadState.NONE;
                }, () -> {
                }));
    }

    private void loadMore() {
        // Paging stops in ended mode, while any load is running, and after an empty page has set
        // NO_MORE.
        if (isModeEnded()) {
            return;
        }
        if (pagingState.loadState != LoadState.NONE) {
            return;
        }
        pagingState.loadState = LoadState.LOAD_MORE;
        int nextPage = pagingState.page + 1;
        Observable<List<Video>> observable;
        // VIP mode pages favorites, suggest mode pages the section for sourceKey, and other modes
        // page the category.
        if (isModeVip()) {
            observable = MediaApi.getFavoriteVideos(nextPage, pagingState.pageSize);
        } else {
            observable = isModeSuggest() ?
                    MediaApi.getVideoSection(sourceKey, nextPage, pagingState.pageSize) :
                    MediaApi.getVideoPage(categoryId, nextPage, pagingState.pageSize);
        }
        addSubscription(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null && v.size() > 0) {
                        ifViewAttached(view -> appendRelated(v, view));
                        pagingState.loadState = LoadState.NONE;
                        // The page counter moves only on a non-empty result. An error sets the
                        // state back to NONE, so the same page is asked for on the next trigger:
                        // from page 1, a failure retries page 2.
                        pagingState.page = nextPage;
                    } else {
                        pagingState.loadState = LoadState.NO_MORE;
                    }
                }, e -> pagingState.loadState = LoadState.NONE, () -> {
                }));
    }

    public void onRelatedVideoSelected(Video video) {
        ifViewAttached(view -> onRelatedClicked(video, view));
    }

    private void onRelatedClicked(Video selected, VideoPlayerView2 player) {
        postVideo(selected);
        trackEvent(selected.urlTracking, MiscService.ScreenType.VIDEO_NOW_PLAYING, MiscService.HomeSection.RELATED_VIDEO.toString(),
                MiscService.EventAction.CLICK, "V_VideoSuggestion", 0);
    }

    private void sendTracking(String desc) {
        ifViewAttached(v -> {
            TVApp.trackScreen(((Fragment) v).getContext(), desc);
        });
    }

    private void trackEvent(String urlTracking, MiscService.ScreenType category, String source,
                            MiscService.EventAction action, String screenDesc, int index) {
        // Sends the server tracking call first, then a screen event with the label; only the
        // server call uses the index.
        MediaApi.trackEvent(urlTracking, category, source, action, index);
        sendTracking(screenDesc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipDialogDismissEvent(VipDialogDismissEvent event) {
        ifViewAttached(this::resumeAfterVipDialog);
    }

    private void resumeAfterVipDialog(VideoPlayerView2 view) {
        // Playback restarts only if a refused VIP quality caused the pause and the player is
        // prepared. The flag is cleared so later dismissals do nothing.
        if (resumeAfterVip && view.isPrepared()) {
            resumeAfterVip = false;
            view.startPlayback();
        }
    }

    private void autoAdvance(VideoPlayerView2 view) {
        playNext(false);
    }

    public void requestAutoAdvance() {
        ifViewAttached(this::autoAdvance);
    }

    public void refreshFavorite() {
        ifViewAttached(ControlsView::refreshControls);
    }

    public void replay() {
        ifViewAttached(ControlsView::onReplay);
    }

    /** Volume keys the activity held back: raise, lower or mute the music stream. */
    public void setVolume(int keyCode) {
        // Does nothing until setContext has supplied a context.
        if (context == null) return;
        // Any key other than volume up or down toggles mute, and the system volume UI is shown
        // each time.
        int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                : keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_TOGGLE_MUTE;
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        // Sets the mode without saving it; the named mode setters below also save it through
        // PrefUtil.setPageMode.
        this.mode = mode;
    }

    public void setModeVip() {
        mode = 1;
        PrefUtil.setPageMode(1);
    }

    public void setModeSuggest() {
        mode = 2;
        PrefUtil.setPageMode(2);
    }

    public void setModeDefault() {
        mode = 0;
        PrefUtil.setPageMode(0);
    }

    public void setModeEnded() {
        mode = 3;
        PrefUtil.setPageMode(3);
    }

    private boolean showPreRollAd(Video video) {
        // Ads are allowed when the video carries a VAST ad and no user is stored, or a stored user is not VIP. A stored flag
        // with a null user counts as no ads. A true return tells the caller an ad took over.
        boolean isAdsAllowed = video.advVast != null && video.advVast.advData != null && !(PrefUtil.hasUserInfo() && (PrefUtil.getUserInfo() == null || PrefUtil.getUserInfo()
                .isVIP));
        if (isAdsAllowed) {
            Vast vast = new Vast();
            String adLink = video.advVast.advData.url;
            vast.startLog = video.advVast.urlLog;
            vast.midPointLog = video.advVast.urlLogMiddle;
            vast.completeLog = video.advVast.urlLogComplete;
            vast.skipLog = video.advVast.urlLogSkip;
            vast.errorLog = video.advVast.urlLogError;
            // The advertising-identifier placeholder in the ad URL is replaced with the value from
            // PrefUtil.getIfa before the ad is shown.
            vast.link = adLink.replace("%%ADVERTISING_IDENTIFIER_PLAIN%%", PrefUtil.getIfa());
            ifViewAttached(view -> showAd(vast, view));
        }
        return isAdsAllowed;
    }

    private static void showAd(Vast vast, VideoPlayerView2 view) {
        view.showAd(vast);
    }

    public void setPlaylistId(String playListId) {
        // The id is also saved through PrefUtil as the related items title. A null id means no
        // playlist for nextVideo and postPlayVideo.
        this.playlistId = playListId;
        PrefUtil.setRelatedItemsTitle(playListId);
    }

    public void setVideos(List<Video> list) {
        this.videos = list;
        PrefUtil.setRelatedItems(list);
    }
}

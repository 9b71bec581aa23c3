/*
 * A TV video player screen that shows the playing video's details, quality buttons, rows of
 * further videos, a replay card and a play-next card whose countdown advances playback on its own.
 * onCreate copies the initial video, current video, source title and related list from an
 * activity-scoped PlayerSharedViewModel and registers with EventBus. createPresenter and
 * onViewCreated use those fields to build the presenter and pick its mode before loading data.
 * Presenter callbacks then fill the rows and cards. hideLoading starts a once-a-second countdown
 * on a Handler, which stopCountdown cancels. onDestroy drops the held videos, the thumbnail, the
 * bus registration and the countdown.
 */
package search;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NoticeDialog;
import app.home.VideoPlayerPresenter;
import app.rows.ChildLoadMoreListener;
import app.rows.RowsAdapter;
import app.util.AppUtils;
import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;

import adapters.VideoAdapter;

import event.PlayVideoEvent;
import event.PauseMediaEvent;
import event.FavoriteVideoEvent;

import com.google.android.exoplayer2.ExoPlayer;

import holder.VideoViewHolder;

import java.util.List;

import viewmodel.PlayerSharedViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.VideoPlayerView2;

import util.PrefUtil;

import vast.player.AdDismissEvent;

import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.VideoPlayerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.UserInfo;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import navigation.Navigator;

public class VideoPlayerFragment extends app.browse.VideoPlayerFragment<Video, VideoPlayerView2, VideoPlayerPresenter> implements VideoPlayerView2, ChildLoadMoreListener {
    /**
     * Non-null from the first hideLoading call until stopCountdown; hasPendingAction reports a
     * countdown from this alone, even after the task has stopped reposting itself.
     */
    private Handler countdownHandler;
    private Runnable countdownTask;
    /**
     * Compared in onViewCreated against the favourite, play-next and rank titles to choose the
     * presenter mode.
     */
    private String sourceTitle;
    /**
     * Null means no top card is added and skip-previous stays hidden.
     */
    private Video initialVideo = null;
    private Video currentVideo = null;
    /**
     * Holder of the bottom card built in addItemViews; showVideo fills it, and seekTo2 touches the
     * play-next badge only while it is set.
     */
    private VideoViewHolder relatedHolder = null;
    private List<Video> relatedVideos = null;
    private View backView = null;
    /**
     * Set by showAd so that the next onResume, after the ad screen, posts a single AdDismissEvent.
     */
    boolean adPending = false;
    /**
     * True from a quality switch until onPlayerReady; meanwhile onProgressUpdate skips the base
     * progress update.
     */
    private boolean qualityChanged = false;

    private void applyPlaybackSettings() {
        // A nonzero stored page mode is handed to the presenter; zero selects the default mode.
        int pageMode = PrefUtil.getPageMode();
        if (pageMode != 0) {
            getPresenter().setMode(pageMode);
        } else {
            getPresenter().setModeDefault();
        }
        // In VIP, suggest or ended mode, the playlist title and videos saved in preferences are
        // pushed to the presenter.
        if (this.presenter.isModeVip() || this.presenter.isModeSuggest() || this.presenter.isModeEnded()) {
            applyUserSettings();
        }
    }

    private void addItemViews(LayoutInflater inflater) {
        // The top card exists only when an initial video came from the shared model.
        if (!isInitialVideoMissing()) {
            View topCard = inflater.inflate(R.layout.item_video, this.topPanel, false);
            VideoViewHolder topHolder = new VideoViewHolder(topCard);
            this.topPanel.addView(topCard);
            if (getContext() != null) {
                Video video = this.initialVideo;
                // The thumbnail loads through Glide only when a context and a thumbnail URL exist;
                // default_video covers both loading and failure.
                if (video != null && video.getHighQualityVideoThumb() != null) {
                    Glide.with(getContext()).load(this.initialVideo.getHighQualityVideoThumb()).placeholder(R.mipmap.default_video).error(R.mipmap.default_video).centerCrop().into(topHolder.thumbnail);
                }
            }
            Video video = this.initialVideo;
            if (video != null) {
                topHolder.songName.setText(video.videoTitle);
                topHolder.artist.setText(this.initialVideo.artistName);
                topHolder.viewCount.setText(AppUtils.formatNumber(this.initialVideo.view));
                topHolder.duration.setText(this.initialVideo.time);
            }
            topHolder.songName.setTextColor(getResources().getColor(R.color.black));
            topHolder.artist.setTextColor(getResources().getColor(R.color.black));
        }
        // The bottom card is always built and kept in relatedHolder so that showVideo can fill it
        // later.
        View bottomCard = inflater.inflate(R.layout.item_video, this.bottomPanel, false);
        VideoViewHolder bottomHolder = new VideoViewHolder(bottomCard);
        this.relatedHolder = bottomHolder;
        bottomHolder.songName.setTextColor(getResources().getColor(R.color.black));
        this.relatedHolder.artist.setTextColor(getResources().getColor(R.color.black));
        this.bottomPanel.addView(bottomCard);
    }

    private void applyUserSettings() {
        // The saved related-items title serves as the playlist id, and the saved items become the
        // presenter's videos.
        this.presenter.setPlaylistId(PrefUtil.getRelatedItemsTitle());
        ((VideoPlayerPresenter) this.presenter).setVideos(PrefUtil.getRelatedItems());
    }

    private void bindReplayView(Video video) {
        // Clicks on the replay card come back to onClick, which calls the presenter's replay.
        this.focusManager.bind(this.leftFocusItem, video);
        this.leftFocusItem.itemView.setOnClickListener(this);
    }

    private void bindPlayNextView(Video video) {
        this.focusManager.bind(this.rightFocusItem, video);
        this.rightFocusItem.itemView.setOnClickListener(this);
        // Shows the play-next label with 5 right away, matching the first value the hideLoading
        // countdown shows.
        seekTo2(5);
    }

    private View createQualityView(LayoutInflater inflater, String quality) {
        BaseIconFontView qualityView = (BaseIconFontView) inflater.inflate(R.layout.item_quality, this.actionRow, false);
        // Label and alpha come from the same substring checks, e.g. "720p" for a non-VIP user
        // gives the 720 icon at 0.7 alpha.
        int labelRes = qualityLabelRes(quality);
        if (getContext() != null) {
            qualityView.setTypeface(FontProvider.getTypeface(getContext()));
        }
        qualityView.setAlpha(qualityAlpha(quality));
        qualityView.setText(labelRes);
        return qualityView;
    }

    // HD qualities are dimmed for users without VIP
    private float qualityAlpha(String quality) {
        // Checks run in order, so a string containing both "360" and "720" counts as 360. A null
        // user counts as non-VIP, and a string matching no quality gets alpha 0.
        UserInfo userInfo = PrefUtil.getUserInfo();
        if (quality.contains("360") || quality.contains("480")) {
            return 1.0f;
        }
        if (quality.contains("720")) {
            return (userInfo == null || !userInfo.isVIP) ? 0.7f : 1.0f;
        } else if (quality.contains("1080")) {
            return (userInfo == null || !userInfo.isVIP) ? 0.7f : 1.0f;
        } else {
            return 0.0f;
        }
    }

    private int qualityLabelRes(String quality) {
        // The first match wins: "1080p" skips the three earlier checks and returns the 1080 label;
        // a string matching none returns 0.
        if (quality.contains("360")) {
            return R.string.ic_quality_360_line;
        }
        if (quality.contains("480")) {
            return R.string.ic_quality_480_line;
        }
        if (quality.contains("720")) {
            return R.string.ic_quality_720_line;
        }
        return quality.contains("1080") ? R.string.ic_quality_1080_line : 0;
    }

    private void onSameArtistItemClick(RecyclerView recyclerView, View view, int position) {
        TVApp.trackEvent(getContext(), "VideoPlayer", "TapListen", "VideoSameArtist");
        VideoAdapter videoAdapter = (VideoAdapter) recyclerView.getAdapter();
        Video video = this.currentVideo;
        // A tap on the video already playing, found by equal videoKey, is ignored. With no current
        // video, the tap is always forwarded.
        if (video == null || videoAdapter == null || !video.videoKey.equals(videoAdapter.getVideos().get(position).videoKey)) {
            if (videoAdapter != null) {
                getPresenter().onSuggestionSelected(videoAdapter.getVideos().get(position));
            }
        }
    }

    private void onSuggestionItemClick(RecyclerView recyclerView, View view, int position) {
        TVApp.trackEvent(getContext(), "VideoPlayer", "TapListen", "VideoSuggestion");
        VideoAdapter videoAdapter = (VideoAdapter) recyclerView.getAdapter();
        if (videoAdapter != null) {
            // Unlike the same-artist row, this row forwards every tap, including one on the
            // playing video.
            getPresenter().onRelatedVideoSelected(videoAdapter.getVideos().get(position));
        }
    }

    private void onMoreQualityClick(View view) {
        // The key action is sent only while the network is connected; offline taps do nothing.
        if (AppUtils.isNetworkConnected(getContext())) {
            getPresenter().performKeyAction(R.id.button_pause);
        }
    }

    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setData(Video video) {
        // The loaded video becomes the current one, so getCurrentVideo and the favourite event in
        // showEmpty use it from here on.
        super.setData(video);
        TVApp.trackScreen(getContext(), "V_LoadVideoInforSuccess");
        this.currentVideo = video;
        setTitle(video.videoTitle);
        setSubtitle(this.currentVideo.artistName);
        setDescription(getString(R.string.view_pattern, AppUtils.formatNumber(this.currentVideo.view)));
        // Progress and seek bar are redrawn from the player's present time, buffer and duration
        // after the new details are set.
        updateProgress(getCurrentTime(), getBufferedPosition(), getDuration());
        resetSeekBar();
    }

    @Override
    public void showQualities(StreamQuality quality) {
        TVApp.trackEvent(getContext(), "VideoPlayer", "Tap", "VideoQuality");
        // Set before the source change so that progress updates are held back until onPlayerReady
        // clears the flag.
        this.qualityChanged = true;
        ((VideoPlayerView) this.contentView).changeSourceAndSeek(quality.stream, getCurrentTime());
    }

    @Override
    public void setQualityText(String quality) {
        // The quality label is placed on the pauseButton text view, and only if that view exists.
        int labelRes = qualityLabelRes(quality);
        TextView button = this.pauseButton;
        if (button != null) {
            button.setText(labelRes);
        }
    }

    @Override
    public void showError(Throwable error, boolean pullToRefresh) {
        super.showError(error, pullToRefresh);
        TVApp.trackScreen(getContext(), "V_LoadVideoInforFail");
    }

    @Override
    public void showRows() {
        setPlayPauseVisible(true);
        super.showRows();
    }

    @Override
    public void showQualityOptions(List<String> qualities, String selected) {
        // The row is rebuilt from scratch on each call. Each quality is inserted at index 0, so
        // ["360","480","720"] shows as 720, 480, 360, and the more button is appended last.
        this.actionRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String quality : qualities) {
            View qualityView = createQualityView(inflater, quality);
            qualityView.setOnClickListener(this);
            this.actionRow.addView(qualityView, 0);
        }
        BaseIconFontView moreButton = (BaseIconFontView) inflater.inflate(R.layout.item_quality_more, this.actionRow, false);
        if (getContext() != null) {
            moreButton.setTypeface(FontProvider.getTypeface(getContext()));
        }
        moreButton.setOnClickListener(view -> onMoreQualityClick(view));
        this.actionRow.addView(moreButton);
    }

    @Override
    public void loadData(boolean pending) {
        TVApp.trackScreen(getContext(), "V_LoadVideoInforStart");
        super.loadData(pending);
    }

    @Override
    public List<String> getQualityNames() {
        // Requires the host to be a VideoPlayerActivity; the cast fails for any other activity.
        // The list returned is that activity's recent video keys.
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) getActivity();
        return videoPlayerActivity.getRecentVideoKeys();
    }

    @Override
    public void showRelated(List<Video> videos) {
        // In suggest mode this row is never added. In ended mode its title is the same-artist one,
        // otherwise the related-video one.
        if (getPresenter().isModeSuggest()) {
            return;
        }
        VideoAdapter videoAdapter = new VideoAdapter();
        videoAdapter.setOnItemClickListener((recyclerView, view, position) -> onSuggestionItemClick(recyclerView, view, position));
        videoAdapter.setVideos(videos);
        addRowItem(new RowsAdapter.Row(this.presenter.isModeEnded() ? getString(R.string.title_same_artist) : getString(R.string.title_related_video), videoAdapter));
    }

    @Override
    public void showAd(Vast vast) {
        // Flagged before navigating so that onResume knows the ad screen was shown.
        this.adPending = true;
        Navigator.showAd(getActivity(), vast);
    }

    @Override
    public void showPlaylistPage(int rowIndex, List<Video> videos) {
        // Appends a page to an existing row. E.g. a row with 20 items receiving 10 gets inserts at
        // positions 20 to 29, counted before addAll. The adapter must be a VideoAdapter.
        RowsAdapter.Row rowItem = getRowItem(rowIndex);
        RecyclerView.Adapter<?> adapter = rowItem.adapter;
        if (adapter != null) {
            int count = adapter.getItemCount();
            ((VideoAdapter) rowItem.adapter).getVideos().addAll(videos);
            rowItem.adapter.notifyItemRangeInserted(count, videos.size());
        }
    }

    @Override
    public void hideLoading() {
        // The handler and task are created only once and reused until stopCountdown nulls them,
        // which also resets the count to 5.
        if (this.countdownHandler == null) {
            this.countdownHandler = new Handler();
            // Counts down once per second, then advances to the next video
            this.countdownTask = new Runnable() {
                private int secondsLeft = 5;

                @Override
                public void run() {
                    // Trace: the label shows 5, 4, 3, 2, 1 at one-second steps; the run after 1
                    // sees 0, asks the presenter to auto-advance and stops reposting.
                    int seconds = this.secondsLeft;
                    if (seconds == 0) {
                        VideoPlayerFragment.this.getPresenter().requestAutoAdvance();
                        return;
                    }
                    VideoPlayerFragment.this.seekTo2(seconds);
                    this.secondsLeft--;
                    VideoPlayerFragment.this.countdownHandler.postDelayed(this, 1000L);
                }
            };
        }
        this.countdownHandler.post(this.countdownTask);
    }

    @Override
    public void showVideos(List<Video> videos) {
        VideoAdapter videoAdapter = new VideoAdapter();
        videoAdapter.setOnItemClickListener((recyclerView, view, position) -> onSameArtistItemClick(recyclerView, view, position));
        videoAdapter.setVideos(videos);
        // The row title follows the presenter mode: VIP gives favourites, suggest gives play next,
        // ended gives the rank list, and any other mode gives same artist.
        addRowItem(new RowsAdapter.Row(getString(getPresenter().isModeVip() ? R.string.title_favorite_videos : getPresenter().isModeSuggest() ? R.string.title_play_next : getPresenter().isModeEnded() ? R.string.title_list_rank : R.string.title_same_artist), videoAdapter));
    }

    @Override
    public void showEmpty() {
        Video video = this.currentVideo;
        // The favourite event is posted only when the current video has a key; the screen is
        // tracked either way.
        if (video != null && video.videoKey != null) {
            EventBus.getDefault().post(new FavoriteVideoEvent(this.currentVideo.videoKey));
        }
        TVApp.trackScreen(getContext(), "V_LikeVideo");
    }

    @Override
    public void showControls() {
        super.showControls();
        TVApp.trackScreen(getContext(), "V_PlayVideoStart");
        setPlayPauseVisible(true);
    }

    @Override
    public void hideControls() {
        super.hideControls();
        // The back button shows while the controls are hidden, until the first frame arrives.
        this.backView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFrameReady() {
        super.onFrameReady();
        // The first rendered frame hides the back button.
        this.backView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing here runs without an activity, including super.onCreate.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PlayerSharedViewModel playerSharedViewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(PlayerSharedViewModel.class);
            // Read inside try, so a failing getter leaves the remaining fields at their defaults
            // and onCreate carries on. The source title is read only when the related-videos data
            // exists.
            try {
                this.initialVideo = playerSharedViewModel.getInitialVideo() != null ? playerSharedViewModel.getInitialVideo().getValue() : null;
                this.currentVideo = playerSharedViewModel.getCurrentVideo().getValue();
                String title = playerSharedViewModel.getRelatedVideos() != null ? playerSharedViewModel.getSourceTitle().getValue() : null;
                this.sourceTitle = title;
                this.relatedVideos = playerSharedViewModel.getRelatedVideos() != null ? playerSharedViewModel.getRelatedVideos().getValue() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the music player is running, its playback is paused before this video starts.
            if (getContext() != null && AppUtils.isTaskRunning(activity, MusicPlayerActivity.class)) {
                EventBus.getDefault().post(new PauseMediaEvent());
            }
            // The registration check avoids registering twice when onCreate runs again for the
            // same instance.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void showActionRow() {
        super.showActionRow();
        // setPlayPauseVisible can show the favourite button, so the favourite is hidden after that
        // call for it to stay hidden.
        setPlayPauseVisible(false);
        setFavoriteVisible(false);
        setSkipNavigation(false);
        setTimeVisible(true);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Clears every ViewModel in the activity's store, including the shared player model
            // read in onCreate.
            getActivity().getViewModelStore().clear();
        }
        VideoViewHolder holder = this.relatedHolder;
        if (holder != null) {
            ImageView thumbnail = holder.thumbnail;
            // The thumbnail is recycled and the holder dropped only when a thumbnail view exists.
            if (thumbnail != null) {
                AppUtils.recycleImage(thumbnail);
                this.relatedHolder.thumbnail = null;
                this.relatedHolder = null;
            }
        }
        this.initialVideo = null;
        this.currentVideo = null;
        List<Video> videos = this.relatedVideos;
        if (videos != null) {
            videos.clear();
            this.relatedVideos = null;
        }
        EventBus.getDefault().unregister(this);
        // Also resets the play-next badge through seekTo2(0) and removes any pending countdown
        // run.
        stopCountdown();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void setPlayPauseVisible(boolean visible) {
        super.setPlayPauseVisible(visible);
        // The favourite button appears whenever user info is stored, whatever the value of
        // visible.
        if (PrefUtil.hasUserInfo()) {
            setFavoriteVisible(true);
        }
        // Skip-previous needs both the play button shown and an initial video.
        setSkipPreviousVisible(isPlayButtonShown() && !isInitialVideoMissing());
        // Skip navigation is turned on only on Android N and above, with picture-in-picture
        // supported and not in suggest mode; otherwise it is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isPipSupported() || isSuggestMode()) {
            return;
        }
        setSkipNavigation(true);
    }

    @Override
    public void onPlayerReady(ExoPlayer player) {
        super.onPlayerReady(player);
        // Clearing the flag lets onProgressUpdate call the base update again after a quality
        // switch.
        this.qualityChanged = false;
        setSeekFocusable(true);
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayEnd() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View interceptFocusSearch(View focused, View next, ViewGroup container, int direction) {
        int id = focused.getId();
        int nextId = next.getId();
        // Returning focused keeps focus where it is; returning next accepts the default move.
        if (nextId == R.id.rrv_related || nextId == R.id.item_video_rootView) {
            View parent = (View) focused.getParent();
            if (parent != null && direction == View.FOCUS_DOWN) {
                if (parent.getId() == R.id.cl_video_player_controller) {
                    return slideOutRows();
                }
                if (parent.getId() == R.id.cl_replay_and_next) {
                    slideOutControls();
                    return getRowsRecyclerView();
                }
                if (parent.getId() == R.id.ll_quality) {
                    return focused;
                }
            }
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                return focused;
            }
        } else if (nextId == R.id.include_replay) {
            animateFocusToLeft();
            return this.leftFocusItem.itemView;
        } else if (nextId == R.id.include_play_next) {
            animateFocusToRight();
            return this.rightFocusItem.itemView;
        } else if (nextId == R.id.btn_related_top) {
            if (direction != View.FOCUS_UP) {
                setLastFocused(this.playPauseButton);
            } else if (isPlayerBusy()) {
                collapseRows();
            } else {
                expandRows();
            }
            return focusLastOrDefault();
        }
        // From a quality item, down keeps focus and up reveals the rows and focuses play/pause.
        // The seek bar keeps focus on every direction except down.
        if (id == R.id.tv_item_quality) {
            if (direction == View.FOCUS_DOWN) {
                return focused;
            }
            if (direction == View.FOCUS_UP) {
                showRows();
                return this.playPauseButton;
            }
        } else if (id == R.id.sb_in_video_player && direction != View.FOCUS_DOWN) {
            return focused;
        }
        return next;
    }

    @Override
    public void showVideo(Video video) {
        // relatedHolder must already exist, so this depends on onViewCreated having run
        // addItemViews.
        if (getContext() != null && video.getHighQualityVideoThumb() != null) {
            Glide.with(getContext()).load(video.getHighQualityVideoThumb()).placeholder(R.mipmap.default_video).error(R.mipmap.default_video).centerCrop().into(this.relatedHolder.thumbnail);
        }
        this.relatedHolder.songName.setText(video.videoTitle);
        this.relatedHolder.artist.setText(video.artistName);
        this.relatedHolder.viewCount.setText(AppUtils.formatNumber(video.view));
        this.relatedHolder.duration.setText(video.time);
        // Rebinding the play-next card also resets its label to the 5-second value.
        bindPlayNextView(video);
    }

    @Override
    public void onPause() {
        // The back button is hidden in picture-in-picture and shown otherwise.
        this.backView.setVisibility(isInPipMode() ? View.GONE : View.VISIBLE);
        super.onPause();
    }

    @Override
    public VideoPlayerPresenter createPresenter() {
        Video video = this.currentVideo;
        // A missing video or key is replaced by a fresh Video instance so the presenter still gets
        // a key and artist id.
        if (video == null || video.videoKey == null) {
            this.currentVideo = new Video().getInstance();
        }
        Video current = this.currentVideo;
        VideoPlayerPresenter videoPlayerPresenter = new VideoPlayerPresenter(current.videoKey, current.artistId);
        videoPlayerPresenter.setContext(getContext());
        videoPlayerPresenter.attachView(this);
        // The shared playlist is handed over only when both the title and the list came from the
        // shared model.
        if (this.sourceTitle != null && this.relatedVideos != null) {
            videoPlayerPresenter.setPlaylistId(this.sourceTitle);
            videoPlayerPresenter.setVideos(this.relatedVideos);
        }
        return videoPlayerPresenter;
    }

    @Override
    public void selectQuality(StreamQuality quality) {
        View playerView = this.contentView;
        // Null view, quality or stream does nothing. Unlike showQualities, the new stream is
        // prepared without seeking and without the qualityChanged flag.
        if (playerView == null || quality == null || quality.stream == null) {
            return;
        }
        ((VideoPlayerView) playerView).prepareUrl(quality.stream);
    }

    @Override
    public void seekTo2(int secondsLeft) {
        // A positive secondsLeft shows the countdown label with a rectangular badge. Zero or less
        // clears the label, fixes the badge at a 30dp square and makes it a circle.
        boolean counting = false;
        if (secondsLeft > 0) {
            counting = true;
        }
        try {
            // With no bottom card, neither the label nor the icon changes. Any failure is printed
            // and swallowed. E.g. 3 fills play_next_pattern with 3 on the rectangular badge.
            if (this.relatedHolder != null) {
                this.rightFocusItem.label.setText(counting ? getString(R.string.play_next_pattern, Integer.valueOf(secondsLeft)) : "");
                if (!counting) {
                    this.rightFocusItem.icon.setMinWidth(getResources().getDimensionPixelSize(R.dimen._30dp));
                    this.rightFocusItem.icon.setMaxWidth(getResources().getDimensionPixelSize(R.dimen._30dp));
                    this.rightFocusItem.icon.setMinHeight(getResources().getDimensionPixelSize(R.dimen._30dp));
                    this.rightFocusItem.icon.setMaxHeight(getResources().getDimensionPixelSize(R.dimen._30dp));
                }
                this.rightFocusItem.icon.setBackgroundResource(counting ? R.drawable.shape_rect_corner_black_transparent_80 : R.drawable.shape_circle_black_transparent_80);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Play-next sends the skip-to-next key action and replay asks the presenter to replay;
        // super.onClick runs for every view afterwards.
        if (id == R.id.include_play_next) {
            getPresenter().performKeyAction(app.browse.VideoPlayerFragment.ControlButton.SKIP_TO_NEXT.getButtonId());
        } else if (id == R.id.include_replay) {
            getPresenter().replay();
        }
        super.onClick(view);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        super.onFocusChange(view, hasFocus);
        // Focusing the replay card cancels any running countdown, so playback does not advance
        // while the user is on it.
        if (view.getId() == R.id.include_replay) {
            stopCountdown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoEvent(PlayVideoEvent event) {
        // Another video opens only when no MainActivity task is running.
        if (getContext() != null && !AppUtils.isTaskRunning(getActivity(), MainActivity.class)) {
            Navigator.openVideo(getActivity(), event.video, null, null);
        }
    }

    @Override
    public LceViewState<Video, VideoPlayerView2> createViewState() {
        return new ClassBackedAdapter<>(Video.class);
    }

    @Override
    public void onPlayerFailed(ExoPlayer player, Throwable error, String message) {
        super.onPlayerFailed(player, error, message);
        TVApp.trackScreen(getContext(), "V_PlayVideoError");
        // The player is released only when an activity exists and the network is down; failures
        // while online keep it.
        if (getActivity() == null || AppUtils.isNetworkConnected(getActivity())) {
            return;
        }
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so returning from an ad sends exactly one dismiss
        // event.
        if (this.adPending) {
            this.adPending = false;
            EventBus.getDefault().post(new AdDismissEvent());
        }
        this.backView.setVisibility(isInPipMode() ? View.GONE : View.VISIBLE);
    }

    @Override
    public Video getCurrentVideo() {
        Video video = this.currentVideo;
        // Falls back to the view state's data while setData has not yet stored a video.
        return video == null ? getData() : video;
    }

    @Override
    public void onLoadMore(RecyclerView row, int rowIndex, int position) {
        // Only the row index goes to the presenter, which serves the next page through
        // showPlaylistPage.
        getPresenter().onPageEnded(rowIndex);
    }

    protected boolean isInitialVideoMissing() {
        return this.initialVideo == null;
    }

    @Override
    public void showTitle(String message) {
        // The dialog is skipped while the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        NoticeDialog.create(getContext(), 0, getString(R.string.notice), message, true, 0, getString(R.string.ok), null, true).show();
    }

    @Override
    @SuppressLint({"UseCompatLoadingForDrawables"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_back)).setText(getString(R.string.back));
        // The rows list keeps focus from leaving through keyboard, menu or out-of-row moves.
        getRowsRecyclerView().setAllowFocusKeyboard(false);
        getRowsRecyclerView().setAllowFocusMenu(false);
        getRowsRecyclerView().setAllowFocusOutOfRows(false);
        setRowLoadMoreListener(this);
        // Cards are built before bindReplayView so that the replay card is bound with the video
        // read in onCreate.
        addItemViews(LayoutInflater.from(getContext()));
        bindReplayView(this.currentVideo);
        String title = this.sourceTitle;
        // The mode from the source title is set before applyPlaybackSettings, which then applies
        // stored settings for the resulting mode.
        if (title != null) {
            if (title.equals(getString(R.string.title_favorite_videos))) {
                getPresenter().setModeVip();
            } else if (this.sourceTitle.equals(getString(R.string.title_play_next))) {
                getPresenter().setModeSuggest();
            } else if (this.sourceTitle.equals(getString(R.string.title_list_rank))) {
                getPresenter().setModeEnded();
            }
        }
        applyPlaybackSettings();
        View backButton = view.findViewById(R.id.cl_back);
        // hideControls, onFrameReady, onPause and onResume all dereference backView, so they need
        // this assignment first.
        this.backView = backButton;
        backButton.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(clicked -> onBackClick(clicked));
        Log.d("LIFE_CYCLE", VideoPlayerFragment.class.getSimpleName() + " onViewCreated() ");
        // Data loading starts with the buffering indicator on; onPlayerReady later hides the
        // loading view.
        loadData(true);
        onBufferingChanged(true);
        TVApp.trackActivity(getActivity(), "VideoPlayer");
    }

    protected boolean isSuggestMode() {
        return getPresenter().isModeSuggest();
    }

    @Override
    public void onProgressUpdate() {
        // The presenter always gets the time, even while the base progress update is held back
        // after a quality switch.
        if (!this.qualityChanged) {
            super.onProgressUpdate();
        }
        getPresenter().onProgressChanged(getCurrentTime(), getDuration());
    }

    @Override
    public boolean hasPendingAction() {
        return countdownHandler != null;
    }

    public void stopCountdown() {
        // The badge is reset to its idle circle even when no countdown was scheduled.
        seekTo2(0);
        Handler handler = this.countdownHandler;
        if (handler != null) {
            handler.removeCallbacks(this.countdownTask);
            // Nulling both makes the next hideLoading build a new task that starts again at 5 and
            // makes hasPendingAction false.
            this.countdownTask = null;
            this.countdownHandler = null;
        }
    }
}

/*
 * Runs a TV now-playing screen on top of a bound music service. It binds the service in onCreate
 * and registers as its listener once connected. From then on it mirrors each player callback (song
 * change, playback state, progress, stream qualities, lyrics) into a five-column song grid,
 * transport controls, a stream-quality list and a lyrics panel. Clicks, focus moves and presenter
 * calls are passed back to the service, mostly only while serviceBound is true. Delayed UI work
 * runs on RxJava timers held in one CompositeDisposable, which onDestroy disposes before
 * unbinding.
 */
package search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;

import event.FavoriteSongEvent;
import event.NoInternetEvent;
import event.RequestUpgradeVipEvent;
import event.ResumeMediaEvent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.api.MediaApi;
import app.api.MiscService;

import app.type.MediaType;

import app.home.PlaylistPresenter;

import app.browse.BasePlayerFragment;
import app.browse.BasePlayerFragment.ControlButton;
import app.browse.DeviceUtils2;
import app.browse.Ids;

import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;
import app.rows.SelectableTextAdapter;

import util.PrefUtil;

import ui.contract.PlaylistView;

import app.music.service.MusicService;
import app.music.service.PlayerCallback;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.AppUtils;
import app.util.FontProvider;

import com.google.android.exoplayer2.ExoPlayer;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.mvp.view.ClassBackedAdapter;

import lyrics.Lyrics;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.noleanback.ui.EqualizerAnimationView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.BackgroundMusicService;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Settings;
import vn.dordevia.tvbox.model.UserInfo;
import vn.dordevia.tvbox.model.viewmodel.ViewModelPlaylist;

import adapters.PlaylistRowAdapter;
import adapters.SongGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NowPlayingFragment extends BasePlayerFragment<Playlist, PlaylistView, PlaylistPresenter> implements PlaylistView, OnItemClickListener, PlayerCallback {
    private static final String EXTRA_NETWORK_CHANGE = "EXTRA_NETWORK_CHANGE";
    /**
     * serviceBound is set only by musicConnection and is the guard most service calls check. The
     * two focus flags record whether the skip-previous or skip-next button currently holds focus,
     * as tracked in onFocusChange.
     */
    private boolean serviceBound, nextFocused = false, previousFocused;
    private MusicService musicService;
    private SongGridAdapter mAdapter;
    /**
     * Read from the activity-scoped ViewModel in onCreate and handed to the presenter. Later it is
     * replaced by each playlist that onSongChanged reports.
     */
    private Playlist mSelectedPlaylist;
    /**
     * Song position read from the ViewModel. In auto mode, addPlaylist treats -1 as "use the
     * service's current index".
     */
    private int mSelectedPos;
    /**
     * The fragment's view of the playing position. setCurrentIndex keeps it in step with the
     * service, and it picks the grid item marked as playing and animated.
     */
    private int currentIndex;
    /**
     * True while the song list, rather than the lyrics panel, is the chosen view.
     * setTransportVisible uses it to decide which of the two to show.
     */
    private boolean songListShown;
    private View lyricsPanel;
    private RecyclerView lyricsList;
    /**
     * Last song list given to the grid adapter. When it is null or empty, updateSongs reloads the
     * adapter from the playlist; otherwise it only moves the playing mark.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Last progress position seen in onProgress. seekToSavedPosition uses it to return to the same
     * point after a restart, then clears it to zero.
     */
    private long savedPosition = 0;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Binding callbacks for the music service. The fragment becomes a service listener only after
     * the binder hands back a service, so no player callback can arrive before then.
     */
    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                serviceBound = true;
                MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
                musicService = binder.getService();
                if (musicService != null) {
                    musicService.setActivityClass(MusicPlayerActivity.class);
                    // Asks the presenter to load playlist info now that the service can answer.
                    getPresenter().openPlaylistInfo();
                    musicService.addListener(NowPlayingFragment.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
            serviceBound = false;
            // Losing the service also pauses the presenter, so it stops driving a player that is
            // gone.
            getPresenter().onPause();
        }
    };

    /**
     * The flag is stored in the arguments and read in onViewCreated, where true resumes playback
     * at once.
     */
    public static NowPlayingFragment newInstance(boolean isNetworkChange) {
        NowPlayingFragment fragment = new NowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_NETWORK_CHANGE, isNetworkChange);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Timer target for scheduleRefresh. It scrolls the grid to the service's index and then
     * focuses the item at currentIndex.
     */
    private void resumeAndScroll() throws Throwable {
        scrollListToCurrent();
        focusItemAt(currentIndex);
    }

    /**
     * Timer target for setSecondaryLayoutVisible(true). It focuses the current item and reapplies
     * the playing state, so the item's equalizer animation matches the player.
     */
    private void scrollAndAnimate() throws Throwable {
        focusItemAt(currentIndex);
        setPlaying(isPlaying());
    }

    /**
     * Completion callback for the favorite request in addPlaylist; its body is empty.
     */
    private static void onDetailComplete() throws Throwable {
    }

    private static void onDetailLoaded(Observable response) throws Throwable {
    }

    /**
     * Maps each value from the favorite request in addPlaylist to an empty Observable.
     */
    private static Observable fetchDetail(Boolean it) throws Throwable {
        return Observable.empty();
    }

    /**
     * Timer target from onSongChanged. The lyrics label follows whether the tertiary layout is
     * showing.
     */
    private void toggleLyricsView() throws Throwable {
        setLyricsLabel(isTertiaryLayoutShown());
    }

    private void onBackClicked(View view) {
        handleBackPress();
    }

    /**
     * Two paths. With no cached list, the adapter is loaded from the playlist and the cache is
     * taken back from the adapter. Otherwise every song's isPlaying flag is cleared, a new list of
     * the same Song objects is built, and only the song at currentIndex is marked before
     * updateSongs. currentIndex must be inside the cached list. After a playlist change this holds
     * because onSongChanged nulls the cache first.
     */
    private void updateSongs() {
        if (mSelectedPlaylist != null) {
            if (songs == null || songs.size() == 0) {
                mAdapter.setSongs(mSelectedPlaylist.listSong);
                mAdapter.notifyDataSetChanged();
                songs = mAdapter.getSongs();
            } else {
                for (Song song : songs)
                    song.isPlaying = false;
                List<Song> newSong = new ArrayList<>();
                // Builds a separate list object holding the same Song instances, so the adapter
                // receives a list that is not the cached one.
                for (int i = 0; i < songs.size(); i++) {
                    newSong.add(new Song());
                    newSong.set(i, songs.get(i));
                }
                newSong.get(currentIndex).isPlaying = true;
                mAdapter.updateSongs(newSong);
            }
            // Either way, a delayed scroll-and-focus is queued when the primary layout is showing.
            scheduleRefresh();
        }
    }

    /**
     * Returns null, and leaves focus where it is, when no view holder is bound at that position.
     * Items scrolled out of view are one such case.
     */
    protected View focusItemAt(int index) {
        View view = null;
        RecyclerView rv = getGridView();
        RecyclerView.ViewHolder viewHolder = rv.findViewHolderForAdapterPosition(index);
        if (viewHolder != null) {
            view = viewHolder.itemView;
            viewHolder.itemView.requestFocus();
        }
        return view;
    }

    /**
     * The 1.5 second delay gives the adapter update time to lay out before scrolling and focusing.
     * The timer goes into the shared disposables so onDestroy can cancel it.
     */
    private void scheduleRefresh() {
        if (isPrimaryLayoutShown()) {
            addDisposable(Completable.timer(1500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> resumeAndScroll(), Throwable::printStackTrace));
        }
    }

    /**
     * Used when data arrives. If the primary layout is not up yet, focus is set on play/pause and
     * the grid.
     */
    private void showDefaultPanel() {
        if (!isPrimaryLayoutShown()) {
            setFocusedView2(playPauseButton);
            requestFocusOnGrid();
        }
    }

    @Override
    public int getCurrentTime() {
        // Returns 0 while unbound, so lyric and progress code sees position zero rather than
        // failing.
        if (serviceBound && musicService != null)
            return musicService.getCurrentPosition();
        return 0;
    }

    @Override
    public int getDuration() {
        if (serviceBound)
            return musicService.getDuration();
        return 0;
    }

    /**
     * Switches to the lyrics view. setControlsVisible(true) hides the three layouts and shows the
     * panel, and the highlight then jumps to the line for the current time.
     */
    public void showLyrics() {
        TVApp.trackEvent(getContext(), "NowPlaying", "Tap", "Lyrics");
        songListShown = false;
        setControlsVisible(true);
        setLyricsLabel(true);
        lyricsPanel.setVisibility(View.VISIBLE);
        scrollToCurrentLyric();
    }

    /**
     * Uses the service's index, not currentIndex, so the grid follows the player even before
     * onSongChanged has updated the field.
     */
    private void scrollListToCurrent() {
        getGridView().scrollToPosition(getCurrentIndex());
    }

    /**
     * Inflated against playlistLayout for its layout params but not attached; populateQualities
     * adds it. Alpha comes from getQualityAlpha, so an unknown quality gets alpha 0.
     */
    private View createQualityItem(LayoutInflater inflater, String quality) {
        BaseIconFontView qualityItem = (BaseIconFontView) inflater.inflate(R.layout.item_quality, playlistLayout, false);
        int labelId = getQualityLabel(quality);
        float alpha = getQualityAlpha(quality);
        if (getContext() != null) {
            qualityItem.setTypeface(FontProvider.getTypeface(getContext()));
        }
        qualityItem.setAlpha(alpha);
        // An unknown quality has no label (id 0), which setText would reject; it stays invisible.
        if (labelId != 0) {
            qualityItem.setText(labelId);
        }
        return qualityItem;
    }

    /**
     * The stored app background is loaded only when the device supports backgrounds and the
     * setting is on. A failed load falls back to the gradient drawable.
     */
    private void loadBackground() {
        if (getContext() != null && DeviceUtils2.isBackgroundSupported(getContext())) {
            if (PrefUtil.isSettingEnabled(Settings.BACKGROUND)) {
                String url = PrefUtil.getAppBackground();
                Glide.with(getContext())
                        .load(url)
                        .error(R.drawable.shape_overlay_bg_gradient)
                        .fitCenter()
                        .into(backgroundImage);
            }
        }
    }

    /**
     * Every change of the playing position goes through here so the fragment and the service
     * agree. Before the service is bound, only the field changes.
     */
    private void setCurrentIndex(int index) {
        currentIndex = index;
        if (musicService != null)
            musicService.setSongIndex(index);
    }

    /**
     * "128" streams are always fully opaque, and "320" streams are dimmed to 0.7 unless the stored
     * user is VIP. For example "320kbps" with no user info gives 0.7. Anything else gives 0, so
     * the item is invisible.
     */
    private float getQualityAlpha(String quality) {
        UserInfo userInfo = PrefUtil.getUserInfo();
        if (quality.contains("128")) {
            return 1.0f;
        } else if (quality.contains("320")) {
            return userInfo == null || !userInfo.isVIP ? 0.7f : 1f;
        } else {
            return 0f;
        }
    }

    /**
     * Matches by substring, with "128" checked first, and returns 0 for anything else. Callers
     * treat 0 as "no label" and skip setText.
     */
    private int getQualityLabel(String quality) {
        if (quality.contains("128")) {
            return R.string.ic_quality_128_line;
        } else if (quality.contains("320")) {
            return R.string.ic_quality_320_line;
        } else {
            return 0;
        }
    }

    /**
     * Needs mAdapter, so onViewCreated calls it only after mAdapter is assigned.
     */
    private void bindListeners() {
        mAdapter.setOnItemClickListener(this);
        skipPreviousButton.setOnFocusChangeListener(this);
        skipNextButton.setOnFocusChangeListener(this);
    }

    /**
     * Reads the state straight from the service and assumes musicService is not null.
     */
    private void refreshControls() {
        setPlaying(musicService.isPlaying());
    }

    /**
     * While bound, this sends a CLICK tracking event for the current song, when there is one, and
     * then asks the service to play the next song.
     */
    @Override
    public void showEmpty() {
        if (serviceBound) {
            Song song = musicService.getCurrentSong();
            if (song != null) {
                MediaApi.trackEvent(song.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, MiscService.EventAction.CLICK, 0);
            }
            musicService.playNextSong(true);
        }
    }

    @Override
    public PlaylistPresenter createPresenter() {
        // Built from mSelectedPlaylist, so it sees whatever onCreate read from the ViewModel
        // before this runs.
        presenter = new PlaylistPresenter(mSelectedPlaylist);
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public LceViewState<Playlist, PlaylistView> createViewState() {
        return new ClassBackedAdapter<>(Playlist.class);
    }

    public Playlist getPlaylist() {
        return mSelectedPlaylist;
    }

    /**
     * Falls back to 0 before the service connects.
     */
    public int getCurrentIndex() {
        if (musicService != null)
            return musicService.getCurrentSongListIndex();
        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // populateQualities inserts each quality at child 0 and appends the "more" item last, so
        // children run in reverse list order followed by "more". With qualities A, B, C the
        // children are C, B, A, More (count 4). Tapping A at child 2 gives 4 - 2 - 2 = 0, which is
        // A's position in the original list.
        if (id == R.id.tv_item_quality) {
            int childCount = playlistLayout.getChildCount();
            int index = childCount - playlistLayout.indexOfChild(v) - 2;
            getPresenter().selectItem(index);
        } else if (id == Ids.lyricsButton) {
            if (isTertiaryLayoutShown()) {
                showSongList();
            } else {
                showLyrics();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (id == Ids.skipPreviousButton) {
            if (hasFocus) {
                previousFocused = true;
            } else if (previousFocused) {
                previousFocused = false;
            }
        } else if (id == Ids.skipNextButton) {
            if (hasFocus) {
                nextFocused = true;
            } else if (nextFocused) {
                nextFocused = false;
            }
        }
        // The flags are updated before the base class handles the focus change.
        super.onFocusChange(view, hasFocus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeMediaEvent(ResumeMediaEvent event) {
        // Event-bus request delivered on the main thread; it follows the same resume rules as
        // resumePlayer.
        resumePlayer();
    }

    /**
     * Executed when an item in the list is clicked in the view
     *
     * @param parent The RecyclerView where the click happened
     * @param view   The view that was clicked
     * @param pos    The position of the view in the list
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int pos) {
        int id = view.getId();
        // A tap on a grid song shows the seek bar and changes track only when a different position
        // was picked. Either way the secondary layout closes, so a repeat tap just returns to the
        // controls.
        if (id == R.id.cl_item_song_grid) {
            setShowSeekBar(true);
            if (currentIndex != pos) {
                setCurrentIndex(pos);
                getPresenter().onIndexSelected(pos);
            }
            setSecondaryLayoutVisible(false);
        } else if (id == R.id.item_song_rootView && parent.getId() == R.id.contentView) {
            getPresenter().onIndexSelected(pos);
        } else if (id == R.id.item_playlist_rootView) {
            TVApp.trackEvent(getContext(), "NowPlaying", "TapListen", "PlaylistSuggestion");
            // Assumes a playlist row's parent uses PlaylistRowAdapter; the chosen playlist goes to
            // the presenter.
            PlaylistRowAdapter adapter = (PlaylistRowAdapter) parent.getAdapter();
            Playlist playlist = (Playlist) adapter.getPlaylists().get(pos);
            getPresenter().postPlaylistSelected(playlist);
        }
    }

    @Override
    protected int getSpanCount() {
        // The grid has five columns. interceptFocusSearch uses the same width when it checks for
        // the first item of a row.
        return 5;
    }

    @Override
    protected ItemFocusAdapter createAdapter() {
        return new SongGridAdapter();
    }


    @Override
    protected boolean shouldShowHeaders() {
        return true;
    }

    /**
     * After the base class, this applies screen rules. Favorite shows only for a signed-in user,
     * skip buttons always show, and shuffle is hidden in auto mode. The song list or lyrics choice
     * is then restored from songListShown.
     */
    @Override
    protected void setTransportVisible(boolean transportVisible) {
        super.setTransportVisible(transportVisible);
        setFavoriteVisible(PrefUtil.hasUserInfo());
        setSkipButtonsVisible(true);
        if (presenter.isAutoMode()) {
            setShuffleVisible(false);
        }
        setControlsVisible(!songListShown);
    }

    /**
     * "visible" means lyrics mode. true makes the primary, secondary and tertiary layouts
     * INVISIBLE and shows lyricsPanel; false does the reverse.
     */
    private void setControlsVisible(boolean visible) {
        primaryLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        secondaryLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        tertiaryLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        lyricsPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Negative value; it sets the grid item's top margin.
     */
    protected int getItemMarginTop() {
        return -20;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All of the setup below, including super.onCreate, runs only when the fragment has an
        // activity. The service is bound with BIND_AUTO_CREATE, so binding starts the service if
        // needed, and the result comes back through musicConnection.
        Context context = getActivity();
        if (context != null) {
            context.bindService(new Intent(context, BackgroundMusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
            // The ViewModel is scoped to the activity, so it shares the playlist and position
            // chosen on the screen that opened this one.
            ViewModelPlaylist mViewModelPlaylist = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(ViewModelPlaylist.class);
            try {
                // A failed cast or read is printed and skipped. The playlist can stay null, and
                // mSelectedPos keeps its previous value (0 if never set).
                mSelectedPlaylist = (Playlist) mViewModelPlaylist.getSelectedPlaylist().getValue();
                if (mViewModelPlaylist.getSelectedPos().getValue() != null) {
                    mSelectedPos = (Integer) mViewModelPlaylist.getSelectedPos().getValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check prevents a second registration, which EventBus rejects, if onCreate runs
            // again on the same instance.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onLoadStart() {
        super.setEmptyStateVisible(true);
    }

    @Override
    public void showError(Throwable err, boolean inline) {
        // For an empty playlist, both the empty-state and content views are hidden before the base
        // class shows the error.
        if (err instanceof EmptyPlaylistException) {
            emptyStateLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }
        super.showError(err, inline);
    }

    @Override
    protected String getErrorMessage(Throwable err, boolean inline) {
        if (err instanceof EmptyPlaylistException) {
            // Empty playlists get a fixed message; every other error uses the base text.
            return getString(R.string.empty_playlist);
        } else {
            return super.getErrorMessage(err, inline);
        }
    }

    @Override
    public void restartPlayback() {
        // Replays only when the service reports a current song.
        if (serviceBound) {
            if (musicService != null && musicService.getCurrentSong() != null) {
                musicService.replaySong();
            }
        }
    }

    /**
     * Only clears shuffle: when the service is shuffling, one toggle turns it off; otherwise
     * nothing happens.
     */
    @Override
    public void refreshList() {
        if (musicService.isShuffle())
            musicService.toggleShuffle();
    }

    @Override
    public void pausePlayback() {
        if (serviceBound)
            musicService.pause();
    }

    @Override
    public void startPlayback() {
        if (serviceBound)
            musicService.start();
    }

    /**
     * Asks the service to play the song at that index, passing false as the second argument.
     */
    @Override
    public void scrollTo(int index) {
        if (serviceBound)
            musicService.playSongAt(index, false);
    }

    /**
     * Shows nothing unless there is a context and a playlist with at least one song. Title labels
     * are cleared when the playlist has no title.
     */
    private void showPlaylistInfo(Playlist playlist) {
        if (getContext() != null) {
            if (playlist != null) {
                if (playlist.listSong.size() > 0) {
                    int size = playlist.listSong.size();
                    boolean listTitleNotEmpty = playlist.playlistTitle != null && playlist.playlistTitle.length() > 0;
                    if (listTitleNotEmpty) {
                        setSubtitleText(getString(R.string.format_current_song_list, playlist.playlistTitle, String.valueOf(size)));
                        setTitleLabels(getString(R.string.playlist), getString(R.string.format_playlist, playlist.playlistTitle));
                    } else {
                        setSubtitleText(null);
                        setTitleLabels(null, null);
                    }
                    if (playlist.playlistKey != null) {
                        // Keys starting with "generated - " get no position text. For other keys,
                        // with currentIndex 2 and 10 songs, the format receives 3 and 10.
                        boolean isGenerateList = playlist.playlistKey.startsWith("generated" + " - ");
                        if (!isGenerateList)
                            setDetailText(getString(R.string.format_playlist_number, currentIndex + 1, size));
                    }
                    String thumbUrl = playlist.playlistImage;
                    if (thumbUrl != null) {
                        loadArtwork(thumbUrl);
                    }
                }
            }
        }
    }

    /**
     * While bound, this makes the service seek backward.
     */
    @Override
    public void showError() {
        if (serviceBound)
            musicService.seekBackward();
    }

    /**
     * Maps mode 1 to the repeat-one icon, 2 to the repeat icon, and 0 or any other value to the
     * continue icon. It does nothing once the view is gone.
     */
    @Override
    public void onRepeatModeChanged(int mode) {
        if (getView() == null) {
            return;
        }
        int resId;
        switch (mode) {
            case 1:
                resId = R.string.ic_repeat_one_normal;
                break;
            case 2:
                resId = R.string.ic_repeat_normal;
                break;
            case 0:
            default:
                resId = R.string.ic_continue_normal;
                break;
        }
        setControlLabel(ControlButton.REPEAT, resId);
    }

    @Override
    public boolean handleBackPress() {
        if (isSecondaryLayoutShown()) {
            super.setEmptyStateVisible(false);
        }
        if (isPrimaryLayoutShown()) {
            setSecondaryLayoutVisible(false);
            requestFocusOnGrid();
            return true;
        } else if (isPlaylistShown()) {
            setPlaylistVisible(false);
            refreshControls();
            return true;
        } else if (isMoreMenuShown()) {
            setMoreMenuVisible(false);
            refreshControls();
            requestPlayFocus();
            return true;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void setSecondaryLayoutVisible(boolean visible) {
        setButtonsFocusable(!visible);
        setSongListVisible(false);
        setMoreMenuVisible(false);
        super.setSecondaryLayoutVisible(visible);
        scrollListToCurrent();
        // Opening waits 500 ms before focusing the current item, giving the base class time to lay
        // out the grid. Closing moves focus back to the grid at once.
        if (visible) {
            addDisposable(Completable.timer(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> scrollAndAnimate(), Throwable::printStackTrace));
        } else {
            requestFocusOnGrid();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void setData(Playlist playlist) {
        super.setData(playlist);
        if (playlist != null) {
            setTransportVisible(true);
            setPrimaryLayoutVisible(true);
            refreshControls();
            showDefaultPanel();
            if (musicService != null) {
                musicService.setPlayerCallback(this);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Both of these rely on serviceBound alone and call the service directly.
        return serviceBound && musicService.isPlaying();
    }

    public boolean isPausedByUser() {
        return serviceBound && musicService.isPausedByUser();
    }

    @Override
    public boolean isPlayerReady() {
        return serviceBound && musicService != null && musicService.isPlayable();
    }

    /**
     * Starts playback only if the player is ready, not paused by the user, and not already
     * playing. If any of these fails and the network is up, it replays the current song and seeks
     * back to the last known position. Nothing happens before the service connects.
     */
    public void resumePlayer() {
        if (musicService != null) {
            if (isPlayerReady() && !isPausedByUser() && !isPlaying()) {
                Log.d("LIFE_CYCLE", "resumePlayer() : startPlayback()");
                startPlayback();
            } else if (getContext() != null && AppUtils.isNetworkConnected(getContext())) {
                Log.d("LIFE_CYCLE", "resumePlayer() : restart()");
                restartPlayback();
                seekToSavedPosition();
            }
        }
    }

    /**
     * Seeks only when the service's stored seek position is 0. savedPosition is cast to int and
     * reset to 0 after use.
     */
    public void seekToSavedPosition() {
        if (serviceBound && musicService != null) {
            long seekPosition = musicService.getSeekPosition();
            if (seekPosition == 0L) {
                musicService.seekTo((int) savedPosition);
                savedPosition = 0;
            }
        }
    }

    /**
     * Passes the value to the service's onMediaKey method, and only when the player is ready.
     */
    public void seekToPosition(int progress) {
        if (isPlayerReady()) {
            musicService.onMediaKey(progress);
        }
    }

    @Override
    public void onPlayerStateChanged(final Song song, int rawDuration, final int playbackState) {
        Log.d("LIFE_CYCLE", "onMediaStateChanged() : state = " + playbackState);
        // Callbacks after the view is destroyed are ignored, since the setters below touch views.
        if (getView() == null) {
            return;
        }
        // Each playback state sets buffering and playing flags. The first case also posts a
        // NoInternetEvent when offline, and the last one tracks a play event for the current song.
        switch (playbackState) {
            case -1:
                setBuffering(true);
                setPlaying(false);
                if (getContext() != null && !AppUtils.isNetworkConnected(getContext())) {
                    EventBus.getDefault().post(new NoInternetEvent());
                }
                break;
            case 1:
                setBuffering(true);
                setPlaying(false);
                resetSeekBar();
                break;
            case 3:
                setBuffering(false);
                setPlaying(true);
                // Once playing starts, a seek bar left open from a grid tap is hidden.
                if (isSeekBarShown()) {
                    setShowSeekBar(false);
                }
                break;
            case 4:
                setBuffering(false);
                setPlaying(false);
                break;
            case 5:
                setBuffering(false);
                Song currentSong = musicService.getCurrentSong();
                if (currentSong != null) {
                    MediaApi.trackEvent(currentSong.urlTracking, MiscService.ScreenType.SONG_NOW_PLAYING, null, MiscService.EventAction.PLAY, 0);
                }
                setPlaying(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(long current, long max) {
        super.onProgress(current, max);
        if (musicService != null) {
            savedPosition = current;
            if (current != 0)
                musicService.setSeekPosition(current);
            setSeekMax(max);
            setSeekProgress(current);
            SelectableTextAdapter adapt = (SelectableTextAdapter) lyricsList.getAdapter();
            Song currentSong = musicService.getCurrentSong();
            // The highlighted lyric follows the player. Selection styling stays on only when the
            // lyrics carry real times (the first line's time is not -1).
            List<Lyrics> lyrics = currentSong != null ? currentSong.lyrics : null;
            if (lyrics != null && lyrics.size() > 0) {
                int index = findLyricIndex(lyrics);
                if (index != -1) {
                    lyricsList.scrollToPosition(index);
                    if (adapt != null) {
                        adapt.setSelectedPosition(index);
                        adapt.setHasSelection(lyrics.get(0).time != -1);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when the duration is unknown. For timed lyrics it returns the last line whose
     * time is strictly before the current position: with times 0, 5000 and 12000 and a position of
     * 7000, it returns 1, and at position 0 it returns -1. Untimed lyrics are spread evenly over
     * the song: position 90000 of 180000 with 30 lines gives 15.
     */
    private int findLyricIndex(List<Lyrics> lyrics) {
        int current = getCurrentTime();
        int duration = getDuration();
        if (duration <= 0) {
            return -1;
        }
        if (lyrics.get(0).time != -1) {
            int index = -1;
            for (int i = 0; i < lyrics.size(); i++) {
                int time = lyrics.get(i).time;
                if (current > time)
                    index = i;
            }
            return index;
        } else {
            return current * lyrics.size() / duration;
        }
    }

    @Override
    public void onStreamQualities(List<StreamQuality> streams, int index) {
        if (getView() == null) {
            return;
        }
        if (streams != null && streams.size() > 0) {
            List<String> qualities = new ArrayList<>();
            for (int i = 0; i < streams.size(); i++) {
                StreamQuality streamQuality = streams.get(i);
                qualities.add(streamQuality.typeUI);
            }
            StreamQuality streamQuality = streams.get(index);
            String type = streamQuality.typeUI;
            populateQualities(qualities, type);
            setQualityLabel(type);
            if (isPlaylistShown()) {
                setPlaylistVisible(true);
            }
        }
    }

    @Override
    public void setIndex(int index) {
        super.setIndex(index);
        refreshControls();
        if (serviceBound && musicService.streamIndex != index) {
            Song song = musicService.getCurrentSong();
            if (song != null) {
                List<StreamQuality> streams = song.streamURL;
                if (streams != null && streams.size() > 0) {
                    StreamQuality streamQuality = streams.get(index);
                    if (streamQuality.onlyVIP) {
                        // A VIP-only stream chosen by a guest or non-VIP user opens the
                        // upgrade-VIP screen and returns without switching.
                        if (!PrefUtil.hasUserInfo() || !PrefUtil.getUserInfo().isVIP) {
                            EventBus.getDefault().post(new RequestUpgradeVipEvent());
                            TVApp.trackScreen(getContext(), "S_ClickOpenVip");
                            return;
                        }
                    }
                }
            }
            TVApp.trackEvent(getContext(), "NowPlaying", "Tap", "SongQuality");
            if (getContext() != null && AppUtils.isNetworkConnected(getContext())) {
                musicService.switchStreamQuality(index);
            }
        }
    }

    @Override
    public void onStreamSelected(StreamQuality streamQuality, int index) {
        if (getView() == null) {
            return;
        }
        String type = streamQuality.typeUI;
        setQualityLabel(type);
    }

    @Override
    public void onSongChanged(Playlist playlist, Song song, int index) {
        // songs is cleared when either playlist is null or the song lists are different objects.
        // The later updateSongs call then reloads the grid instead of only moving the playing
        // mark.
        if (mSelectedPlaylist == null || playlist == null || mSelectedPlaylist.listSong != playlist.listSong)
            songs = null;
        mSelectedPlaylist = playlist;
        setCurrentIndex(index);
        showPlaylistInfo(playlist);
        // The lyrics label is refreshed after 500 ms through a tracked timer.
        addDisposable(Completable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> toggleLyricsView(), Throwable::printStackTrace));
        if (song != null) {
            // Without a song key, only the playlist info and index change. Title, artwork,
            // progress and grid marking need a real song.
            if (song.songKey != null) {
                setTitleText(song.songTitle);
                setArtistText(song.artistName);
                bindSong(song);
                loadBackground(song.getHighQualityThumbnail(), song.getViewCount());
                onProgress((long) getCurrentTime(), (long) getDuration());
                updateSongs();
            }
        }
    }

    @Override
    public void onBuffering(int position) {

    }

    @Override
    public void onProgress(int current, int max) {
    }

    @Override
    public void onReadyToPlay(ExoPlayer eventTime) {

    }

    @Override
    public boolean onError(ExoPlayer eventTime, Throwable error, String errorCode) {
        return false;
    }

    @Override
    public void onCompletion(ExoPlayer eventTime) {

    }

    /**
     * Unknown labels leave the button text as it was.
     */
    public void setQualityLabel(String qualityLabel) {
        int labelId = getQualityLabel(qualityLabel);
        if (labelId != 0)
            streamQualityButton.setText(labelId);
    }

    @Override
    public View interceptFocusSearch(View focused, View next, ViewGroup container, int direction) {
        View focusedView = focused;
        View view = next;
        int focusedId = focusedView.getId(), nextId = view.getId();
        final boolean isControlKey = (focusedId == Ids.playPauseButton
                || focusedId == Ids.lyricsButton
                || focusedId == Ids.favoriteButton
                || focusedId == Ids.shuffleButton
                || focusedId == Ids.repeatButton
                || focusedId == Ids.darkModeButton
                || focusedId == Ids.skipPreviousButton
                || focusedId == Ids.skipNextButton
                || focusedId == Ids.optionsButton
                || focusedId == Ids.streamQualityButton) && (direction == View.FOCUS_DOWN);
        boolean isQualityKey = focusedId == R.id.tv_item_quality && direction == View.FOCUS_DOWN;
        boolean isMoreQualityKey = focusedId == R.id.tv_quality_more && direction == View.FOCUS_DOWN;
        boolean isSeekBarKey = focusedId == Ids.seekBar && direction == View.FOCUS_UP;
        if (isSeekBarKey) {
            return focusedView;
        } else if (isQualityKey || isMoreQualityKey) {
            return focusedView;
        } else if (isControlKey) {
            if (!canShowControls()) {
                return focusedView;
            } else {
                setSecondaryLayoutVisible(true);
                return getGridView();
            }
        } else {
            // Moving up onto the list title closes the secondary layout and returns the grid focus
            // in its place.
            if (nextId == R.id.tv_current_list_title) {
                if (direction == View.FOCUS_UP) {
                    setSecondaryLayoutVisible(false);
                    focusedView = requestFocusOnGrid();
                }
                return focusedView;
            } else if (nextId == R.id.tv_view_bottom) {
                int nextIndex = adapter.getSelectedPosition() + 1;
                getGridView().smoothScrollToPosition(nextIndex);
                if (nextIndex < adapter.getItemCount()
                        && nextIndex % 5 == 0) {
                    return focusItemAt(nextIndex);
                }
                return focusedView;
            }
            return view;
        }
    }

    /**
     * Controls may open only while no seek bar, more menu or quality panel is showing.
     */
    public boolean canShowControls() {
        return !(isSeekBarShown()
                || isMoreMenuShown()
                || isPlaylistShown());
    }

    @Override
    protected int getPaddingTop() {
        return (int) getResources().getDimension(R.dimen._65dp);
    }

    @Override
    protected int getPaddingBottom() {
        return (int) getResources().getDimension(R.dimen._12dp);
    }

    @Override
    protected int getItemSpacing() {
        return 0;
    }

    @Override
    protected boolean isSpacingInset() {
        return true;
    }

    @Override
    public void onLikeClick() {
        if (serviceBound) {
            Song song = musicService.getCurrentSong();
            if (song != null && song.songKey != null) {
                EventBus.getDefault().post(new FavoriteSongEvent(song.songKey));
            }
            TVApp.trackScreen(getContext(), "S_LikeSong");
        }
    }

    @Override
    public void toggleShuffle() {
        if (serviceBound)
            musicService.toggleShuffle();
    }

    @Override
    public void onShuffleChanged(boolean shuffled) {
        musicService.setShuffle(shuffled);
        setShuffleState(shuffled);
    }

    @Override
    public void showFooter() {
        if (serviceBound)
            musicService.playPreviousSong(true);
    }

    @Override
    public void toggleRepeat() {
        if (serviceBound) {
            musicService.toggleRepeatMode();
        }
    }

    @Override
    public void onForwardClick() {
        if (serviceBound) {
            musicService.seekForward();
        }
    }

    @Override
    public void onLyrics(List<Lyrics> lyricsList) {
        SelectableTextAdapter adapter = (SelectableTextAdapter) this.lyricsList.getAdapter();
        if (adapter == null) {
            adapter = new SelectableTextAdapter();
            this.lyricsList.setAdapter(adapter);
        }
        if (lyricsList != null && lyricsList.size() == 0) {
            lyricsList = new ArrayList<>();
            lyricsList.add(new Lyrics(-1, getStringSafe(R.string.no_lyrics)));
            adapter.setHasSelection(false);
        }
        adapter.setItems(lyricsList);
        adapter.notifyDataSetChanged();
        applyLyricIndex(0);
    }

    /**
     * Used when the lyrics panel opens, so the highlight starts at the line for the current time
     * rather than the first.
     */
    private void scrollToCurrentLyric() {
        SelectableTextAdapter adapter = (SelectableTextAdapter) lyricsList.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            int index = findLyricIndex(adapter.getItems());
            if (index != -1) {
                applyLyricIndex(index);
            }
        }
    }

    private void applyLyricIndex(int index) {
        SelectableTextAdapter adapter = (SelectableTextAdapter) lyricsList.getAdapter();
        if (adapter != null) {
            List<Lyrics> lyrics = adapter.getItems();
            // The highlight shows only for timed lyrics, the same rule onProgress uses.
            boolean hasLyrics = lyrics != null && lyrics.size() > 0 && lyrics.get(0).time != -1;
            lyricsList.scrollToPosition(index);
            adapter.setHasSelection(hasLyrics);
            adapter.setSelectedPosition(index);
        }
    }

    /**
     * Each quality is inserted at child 0, so the on-screen order is reversed, and the "more" item
     * goes last. onClick depends on this layout to recover the original index. All items,
     * including "more", click through to this fragment.
     */
    public void populateQualities(List<String> streamsList, String quality) {
        playlistLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String streamQuality : streamsList) {
            View qualityItem = createQualityItem(inflater, streamQuality);
            qualityItem.setOnClickListener(this);
            playlistLayout.addView(qualityItem, 0);
        }

        BaseIconFontView moreQualityItem = (BaseIconFontView) inflater.inflate(R.layout.item_quality_more, playlistLayout, false);
        if (getContext() != null) {
            moreQualityItem.setTypeface(FontProvider.getTypeface(getContext()));
        }
        moreQualityItem.setOnClickListener(this);
        playlistLayout.addView(moreQualityItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBackground();
        setButtonsFocusable(false);
        // The cast assumes the base class's adapter is the SongGridAdapter from createAdapter.
        // bindListeners must run after this assignment.
        mAdapter = null;
        mAdapter = (SongGridAdapter) adapter;
        bindListeners();
        lyricsPanel = view.findViewById(R.id.lyricsPanel);
        lyricsList = view.findViewById(R.id.lyricsList);
        TextView title = view.findViewById(R.id.tv_back);
        title.setText(getString(R.string.back));
        RelativeLayout backView = view.findViewById(R.id.cl_back);
        backView.setVisibility(View.VISIBLE);
        // The back row calls handleBackPress, so a tap closes the same layers as the back key.
        backView.setOnClickListener(this::onBackClicked);
        if (getArguments() != null) {
            // Set by newInstance(true). Playback is resumed here, as soon as the view exists.
            boolean networkChange = getArguments().getBoolean(EXTRA_NETWORK_CHANGE);
            if (networkChange) {
                resumePlayer();
            }
        }
        TVApp.trackActivity(getActivity(), "NowPlaying");
    }

    public void showSongList() {
        TVApp.trackEvent(getContext(), "NowPlaying", "Tap", "ListSong");
        // The song list is hidden before the flags and panels change, then shown again last.
        setSongListVisible(false);
        songListShown = true;
        // setControlsVisible(false) below sets the lyrics panel to INVISIBLE after this GONE.
        lyricsPanel.setVisibility(View.GONE);
        setLyricsLabel(false);
        setControlsVisible(false);
        setSongListVisible(true);
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist, int eventFlags, boolean isContinue) {
        if (getView() == null) {
            return;
        }
        if (playlist == null) {
            return;
        }
        if (isContinue) {
            if (playlist.listSong != null && playlist.listSong.size() > 0) {
                hideEmptyState();
                this.setData(playlist);
            } else {
                this.showError(new EmptyPlaylistException(), false);
            }
        }
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        if (musicService != null) {
            musicService.openPlaylist(playlist);
        }
    }

    @Override
    public void addPlaylist(Playlist playlist) {
        if (serviceBound) {
            Playlist currentPlaylist = musicService.getPlaylist();
            if (!getPresenter().isAutoMode()) {
                if (playlist.hasOneSong()) {
                    if (currentPlaylist == null || currentIndex != musicService.getCurrentSongListIndex()) {
                        setCurrentIndex(0);
                    } else {
                        if (musicService.isSamePlaylist(playlist)) {
                            musicService.playPlaylist(playlist);
                            return;
                        }
                    }
                    musicService.openPlaylist(playlist);
                    return;
                } else {
                    if (musicService.getCurrentSong() != null) {
                        int index = musicService.getCurrentSongListIndex();
                        if (musicService.isSamePlaylist(playlist) && index != -1) {
                            if (index != currentIndex) {
                                setCurrentIndex(index);
                            }
                            musicService.playPlaylist(playlist);
                        } else {
                            setCurrentIndex(0);
                            musicService.openPlaylist(playlist);
                        }
                    } else {
                        setCurrentIndex(0);
                        musicService.openPlaylist(playlist);
                    }
                }
            } else {
                // In auto mode, -1 means the position is taken from the service. The playlist
                // opens at mSelectedPos unless the service is already on that playlist at that
                // position, in which case it continues playing.
                if (mSelectedPos == -1) {
                    mSelectedPos = musicService.getCurrentSongListIndex();
                }
                if (currentPlaylist == null || mSelectedPos != musicService.getCurrentSongListIndex() || !musicService.isSamePlaylist(playlist)) {
                    setCurrentIndex(mSelectedPos);
                    musicService.openPlaylist(playlist);
                } else {
                    musicService.playPlaylist(playlist);
                }
            }
            // While bound, every call also sends a favorite request for the playlist key on the io
            // scheduler. Results go to the empty static handlers, and errors are printed.
            addDisposable(MediaApi.setMediaFavorite(MediaType.PLAYLIST, playlist.playlistKey)
                    .map(NowPlayingFragment::fetchDetail)
                    .subscribeOn(Schedulers.io())
                    .subscribe(NowPlayingFragment::onDetailLoaded, Throwable::printStackTrace, NowPlayingFragment::onDetailComplete));
        }
    }

    @Override
    public void onDestroy() {
        // Pending timers are cancelled first so none fire into a destroyed view. The listener is
        // then removed before unbinding, since the service may outlive this fragment.
        disposePending();
        if (getActivity() != null) {
            if (musicService != null)
                musicService.removeListener(this);
            getActivity().unbindService(musicConnection);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void disposePending() {
        // Disposes only a non-empty, live composite. addDisposable replaces a disposed one,
        // because a disposed CompositeDisposable immediately disposes anything added to it.
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void addDisposable(Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    protected void setPlaying(boolean playing) {
        super.setPlaying(playing);

        RecyclerView recyclerView = getGridView();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(currentIndex);
        if (viewHolder != null) {
            EqualizerAnimationView imageView = viewHolder.itemView.findViewById(R.id.iv_playing);
            imageView.setAnimate(playing);
        }
    }

    @Override
    public void onPausePlayer() {
    }

    @Override
    public void onPlay() {
    }

    /**
     * This is a marker type, recognised by instanceof in showError and getErrorMessage.
     */
    private static class EmptyPlaylistException extends Throwable {
    }
}

/*
 * Builds and drives the home screen of a TV media app: a showcase pager, a row of three popular
 * tiles, and six titled rows of videos, songs and playlists, all filled from one HomeEnt. setData
 * creates the rows only on its first call that finds no rows; later calls just restore focus after
 * a short delay. Item clicks go through onItemClick, which posts play events on EventBus, opens a
 * follow-up fragment, or sends tracking. The adapter's column count carries the row position to
 * return to, and restoreFocus and focusCurrentItem read it back after the user comes back.
 */
package search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import event.PlayPlaylistEvent;
import event.PlaySongEvent;
import event.PlayVideoEvent;

import app.api.MediaApi;
import app.api.MiscService;

import app.browse.BaseActivity;
import app.browse.DeviceUtils2;
import app.browse.LocaleHelper;
import app.browse.RowsFragment;

import presenters.LayoutResources;

import app.mvp.fragment.BaseMvpFragment;

import app.rows.FocusableItemAdapter;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import adapters.HomePopularAdapter;
import adapters.PlaylistRowAdapter;
import adapters.ShowcaseAdapter;
import adapters.ShowcaseAdapter2;
import adapters.SongReleaseAdapter;
import adapters.VideoAdapter;

import app.mvp.view.ClassBackedAdapter;

import app.type.MediaType;

import ui.contract.HomeView;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.HomePopular;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.HomeEnt;
import vn.dordevia.tvbox.model.ShowcaseEnt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Root fragment of the home screen. setData builds its rows once, and onItemClick relies on
 * their positions. getAdapter2().setColumnCount() is used here to remember which row to return to,
 * not as a column count.
 */
public class HomeFragment extends RowsFragment<HomeEnt, HomeView, LayoutResources> implements HomeView, OnItemClickListener {
    /**
     * Order of the home sections; each constant holds the string resource used as its row title,
     * or 0 for SHOWCASE, whose row is added with a null title.
     */
    public enum Section {
        SHOWCASE(0), MV_HOT(R.string.title_new_videos), NEW_RELEASES(R.string.title_new_songs),
        LISTEN_TODAY(R.string.title_today_listening), ALBUM_HOT(R.string.title_new_album),
        KARAOKE(R.string.karaoke_title), COMEDY(R.string.title_funny);
        private int title;
        public final static int SIZE = 8;

        Section(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }

    }

    /**
     * Index of the popular tile last clicked, recorded in onItemClick and used by restoreFocus to
     * focus the same tile again.
     */
    private int selectedIndex = 0;
    /**
     * True until setData runs once, so only the first delivery selects row 1 directly; every later
     * delivery takes the delayed refresh path.
     */
    private boolean firstLoad = true;

    /**
     * Declared to throw Throwable so it can be passed straight to Completable.subscribe as an
     * Action. It records 3, the adapter position the popular row uses in onItemClick, and makes
     * that row's first tile the current row view. The PrefUtil flag lets focusCurrentRow run only
     * once while the flag stays set, so later rebuilds set the view but leave focus alone.
     */
    private void restoreFocusRow() throws Throwable {
        getAdapter2().setColumnCount(3);
        RowsAdapter.RowHolder holder = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(3);
        if (holder != null && holder.rowList != null) {
            RecyclerView.ViewHolder imageHolder = holder.rowList.findViewHolderForAdapterPosition(0);
            if (imageHolder != null) setCurrentRowView(imageHolder.itemView);
            if (!PrefUtil.isHomeRequestFocusOnce()) {
                PrefUtil.setHomeRequestFocusOnce(true);
                super.focusCurrentRow();
            }
        }
    }

    /**
     * Scrolls to the position saved by onItemClick. Only the popular row at position 3 gets an
     * item refocused, using selectedIndex; other rows are only scrolled into view.
     */
    private void restoreFocus() {
        if (getAdapter2() != null) {
            int nextRow = getAdapter2().getColumnCount();
            getRowsView().getLayoutManager().smoothScrollToPosition(getRowsView(), null, nextRow);
            if (nextRow == 3) {
                // The holder is null if the smooth scroll has not yet laid out the target row, in
                // which case no focus is requested.
                RowsAdapter.RowHolder holder = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(nextRow);
                if (holder != null && holder.rowList != null) {
                    RecyclerView.ViewHolder imageHolder = holder.rowList.findViewHolderForAdapterPosition(selectedIndex);
                    if (imageHolder != null && imageHolder.itemView != null) imageHolder.itemView.requestFocus();
                }
            }
        }
    }

    /**
     * The same instance is returned by createAdapter and also set as the page listener of the
     * showcase row, so one showcase list feeds both.
     */
    private final ShowcaseAdapter showcaseAdapter = new ShowcaseAdapter();

    @Override
    protected RowsAdapter createAdapter() {
        return showcaseAdapter;
    }

    private void addSongRow(int stringId, List<Song> songs) {
        SongReleaseAdapter songAdapter = new SongReleaseAdapter();
        songAdapter.setOnItemClickListener(this);
        songAdapter.setSongs(songs);
        addRow(new RowsAdapter.Row(getString(stringId), songAdapter));
    }

    private void addVideoRow(int stringId, List<Video> videos) {
        VideoAdapter videoAdapter = new VideoAdapter();
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setVideos(videos);
        addRow(new RowsAdapter.Row(getString(stringId), videoAdapter));
    }

    private void addPlaylistRow(int stringId, List<Playlist> playlists) {
        PlaylistRowAdapter playlistAdapter = new PlaylistRowAdapter();
        playlistAdapter.setOnItemClickListener(this);
        playlistAdapter.setPlaylists(playlists);
        addRow(new RowsAdapter.Row(getString(stringId), playlistAdapter));
    }

    /**
     * Wraps the three popular tiles in a HomePopularAdapter whose clicks come back to onItemClick
     * under cl_item_home_popular.
     */
    private HomePopularAdapter buildPopularRow(List<String> imageTop, List<Video> videos, List<Playlist> playlists) {
        HomePopularAdapter popularAdapter = new HomePopularAdapter();
        popularAdapter.setPopularList(buildPopularItems(imageTop, videos, playlists));
        popularAdapter.setOnItemClickListener(this);
        return popularAdapter;
    }

    /**
     * Always returns exactly three tiles, ranking, video and playlist in that order, which matches
     * positions 0, 1 and 2 in onItemClick. A tile's image list stays empty when its source is too
     * short.
     */
    private ArrayList<HomePopular> buildPopularItems(List<String> imageTop, List<Video> videos, List<Playlist> playlists) {
        ArrayList<HomePopular> items = new ArrayList<>();
        ArrayList<String> urlListTop = new ArrayList<>();
        ArrayList<String> urlListVideo = new ArrayList<>();
        ArrayList<String> urlListPlaylist = new ArrayList<>();
        // The ranking images are used only when exactly six arrive: the first three for Vietnamese
        // or an unset language, the last three otherwise, each reversed. With [a,b,c,d,e,f]
        // Vietnamese gives [c,b,a] and other languages give [f,e,d].
        if (imageTop.size() == 6) {
            String currentLocaleCode = PrefUtil.getAppLanguage();
            if (currentLocaleCode == null || currentLocaleCode.equals(LocaleHelper.Language.VN.getLocale())) {
                urlListTop.add(imageTop.get(2));
                urlListTop.add(imageTop.get(1));
                urlListTop.add(imageTop.get(0));
            } else {
                urlListTop.add(imageTop.get(5));
                urlListTop.add(imageTop.get(4));
                urlListTop.add(imageTop.get(3));
            }
        }

        // Takes the first three videos in reverse order, so videos v0, v1, v2 give images [v2, v1,
        // v0]; any extra videos are ignored.
        if (videos.size() >= 3) {
            urlListVideo.add(videos.get(2).videoImage);
            urlListVideo.add(videos.get(1).videoImage);
            urlListVideo.add(videos.get(0).videoImage);
        }

        if (playlists.size() >= 3) {
            urlListPlaylist.add(playlists.get(2).playlistImage);
            urlListPlaylist.add(playlists.get(1).playlistImage);
            urlListPlaylist.add(playlists.get(0).playlistImage);
        }

        HomePopular topPopular = new HomePopular(getString(R.string.title_rank), getString(R.string.desc_rank), urlListTop);
        HomePopular videoPopular = new HomePopular(getString(R.string.title_video), getString(R.string.desc_video), urlListVideo);
        HomePopular playlistPopular = new HomePopular(getString(R.string.title_playlist), getString(R.string.desc_playlist), urlListPlaylist);

        items.add(topPopular);
        items.add(videoPopular);
        items.add(playlistPopular);
        return items;
    }

    /**
     * Gives the showcase list to both the page adapter and the row adapter. It also links them so
     * page changes in the row reach showcaseAdapter. Auto-scroll starts here and is stopped in
     * onPause.
     */
    private ShowcaseAdapter2 buildShowcaseRow(HomeEnt data) {
        ShowcaseAdapter2 showcaseRowAdapter = new ShowcaseAdapter2();
        showcaseAdapter.setShowcases(data.showcase);
        showcaseRowAdapter.setPageListener(showcaseAdapter);
        showcaseRowAdapter.setShowcases(data.showcase);
        showcaseRowAdapter.setClickListener(this);
        showcaseRowAdapter.startAutoScroll();
        return showcaseRowAdapter;
    }

    private static Observable fetchShowcase(Boolean aBoolean) throws Throwable {
        return Observable.empty();
    }

    private static void onShowcaseLoaded(Observable longEnt) throws Throwable {
    }

    private static void onShowcaseComplete() throws Throwable {
    }

    /**
     * Returns true and hands focus back to MainActivity when the navigation area does not hold
     * focus; otherwise falls back to the default handling. The cast assumes the host is
     * MainActivity.
     */
    @Override
    public boolean handleBackPress() {
        if (getActivity() != null && !((MainActivity) getActivity()).hasNavFocus()) {
            ((MainActivity) getActivity()).restoreLastFocus();
            return true;
        }
        return super.handleBackPress();
    }

    /**
     * Runs on the main thread 300 ms after a repeat setData, moving focus back to the saved row
     * before children become focusable again.
     */
    private void refreshAfterDelay() throws Throwable {
        restoreFocus();
        setChildrenFocusable(true);
    }

    /**
     * Reads the saved row position, asks that row's inner adapter which item is selected, and
     * makes that item the current row view before delegating. Returns null when the row or the
     * item is not laid out, so callers must handle a missing view.
     */
    public View focusCurrentItem() {
        int nextRow = getAdapter2().getColumnCount();
        RowsAdapter.RowHolder holder = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(nextRow);
        if (holder != null && holder.rowList != null) {
            // The cast assumes every row adapter at a saved position implements
            // FocusableItemAdapter.
            FocusableItemAdapter rowAdapter = (FocusableItemAdapter) holder.rowList.getAdapter();
            int focusedPos = rowAdapter.getSelectedPosition();
            RecyclerView.ViewHolder rowHolder = holder.rowList.findViewHolderForAdapterPosition(focusedPos);
            if (rowHolder != null && rowHolder.itemView != null) {
                setCurrentRowView(rowHolder.itemView);
                return super.focusCurrentRow();
            }
        }
        return null;
    }

    /**
     * super.setData runs first so the base class has the data before rows are built or focus is
     * changed.
     */
    @Override
    public void setData(HomeEnt data) {
        super.setData(data);
        if (firstLoad) {
            setSelectedRow(1);
            firstLoad = false;
            setChildrenFocusable(true);
        } else {
            ((MainActivity) getActivity()).addDisposable(Completable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterDelay));
        }
        // Rows are built once; after that, new data only triggers the focus refresh above and the
        // rows keep their old adapters.
        if (hasRows()) return;
        // The order of addRow calls fixes the positions that onItemClick checks. Its constants
        // match 2k+1 for the zero-based k in this order, for example KARAOKE, added seventh (k=6),
        // at 13.
        addRow(new RowsAdapter.Row(null, buildShowcaseRow(data)));
        // The popular tiles take their video and playlist images from mvHot and albumHot, the same
        // lists shown in their own rows below.
        addRow(new RowsAdapter.Row(null, buildPopularRow(data.imageTop, data.mvHot, data.albumHot)));
        addVideoRow(Section.MV_HOT.getTitle(), data.mvHot);
        addSongRow(Section.NEW_RELEASES.getTitle(), data.songNew);
        addPlaylistRow(Section.LISTEN_TODAY.getTitle(), data.listenToday);
        addPlaylistRow(Section.ALBUM_HOT.getTitle(), data.albumHot);
        addVideoRow(Section.KARAOKE.getTitle(), data.karaoke);
        addVideoRow(Section.COMEDY.getTitle(), data.comedy);
        clearRows();
        getRowsView().setAdapter(getAdapter2());
        // A 300 ms delay lets the RecyclerView lay out the new adapter before restoreFocusRow
        // looks up the popular row's holder.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addDisposable(Completable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::restoreFocusRow));
        }
    }

    @Override
    protected int getPaddingBottom() {
        // getDimension returns pixels as a float; the cast drops the fraction.
        return (int) getResources().getDimension(R.dimen._100dp);
    }

    @Override
    protected int getPaddingTop() {
        return (int) getResources().getDimension(R.dimen._30dp);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        BaseMvpFragment baseMvpFragment;
        Song song;
        Video video;
        Playlist playlist;
        // Dispatches on the id of the clicked item's root view, so each adapter's layout id
        // decides which branch runs and which adapter cast is used.
        switch (view.getId()) {
            case R.id.item_video_rootView:
                // Only positions 5, 13 and 15 send tracking and save the row; a video clicked in
                // any other row still plays but leaves the saved row unchanged.
                int rowPosition = getRowPosition((RowRecyclerView) recyclerView);
                video = ((VideoAdapter) recyclerView.getAdapter()).getVideos().get(position);
                if (rowPosition == 5) {
                    TVApp.trackScreen(getContext(), "H_Newvideo");
                    MediaApi.trackEvent(video.urlTracking, MiscService.ScreenType.HOME, MiscService.HomeSection.MV_HOT.toString(), MiscService.EventAction.CLICK, 0);
                    TVApp.trackEvent(getContext(), "Home", "Tap", "HotVideo");
                    getAdapter2().setColumnCount(rowPosition);
                } else if (rowPosition == 13) {
                    TVApp.trackScreen(getContext(), "H_Karaoke");
                    MediaApi.trackEvent(video.urlTracking, MiscService.ScreenType.HOME, MiscService.HomeSection.KARAOKE.toString(), MiscService.EventAction.CLICK, 0);
                    TVApp.trackEvent(getContext(), "Home", "Tap", "Karaoke");
                    getAdapter2().setColumnCount(rowPosition);
                } else if (rowPosition == 15) {
                    TVApp.trackScreen(getContext(), "H_Entertainment");
                    MediaApi.trackEvent(video.urlTracking, MiscService.ScreenType.HOME, MiscService.HomeSection.CLIP_HAI_KICH.toString(), MiscService.EventAction.CLICK, 0);
                    TVApp.trackEvent(getContext(), "Home", "Tap", "Entertainment");
                    getAdapter2().setColumnCount(rowPosition);
                }
                EventBus.getDefault().post(new PlayVideoEvent(video));
                break;
            case R.id.item_playlist_rootView:
                int rowPlaylistPos = getRowPosition((RowRecyclerView) recyclerView);
                // Position 11 is the hot album row and 9 the listen-today row; either way the
                // playlist is posted with -1 as its second argument.
                if (rowPlaylistPos == 11) {
                    TVApp.trackScreen(getContext(), "H_Newalbum");
                    TVApp.trackEvent(getContext(), "Home", "Tap", "HotAlbum");
                    getAdapter2().setColumnCount(rowPlaylistPos);
                } else if (rowPlaylistPos == 9) {
                    TVApp.trackScreen(getContext(), "H_Todaylistening");
                    TVApp.trackEvent(getContext(), "Home", "Tap", "WhatListenToday");
                    getAdapter2().setColumnCount(rowPlaylistPos);
                }
                playlist = ((PlaylistRowAdapter) recyclerView.getAdapter()).getPlaylists().get(position);
                EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
                break;
            // The new songs row is saved as position 7 without a position check, since only
            // SongReleaseAdapter uses this layout.
            case R.id.cl_item_song_new:
                TVApp.trackScreen(getContext(), "H_Newsong");
                song = ((SongReleaseAdapter) recyclerView.getAdapter()).getSongs().get(position);
                EventBus.getDefault().post(new PlaySongEvent(song));
                getAdapter2().setColumnCount(7);
                break;
            case R.id.item_showcase_rootView:
                TVApp.trackScreen(getContext(), "H_Showcase");
                ShowcaseEnt show = ((ShowcaseAdapter2) recyclerView.getAdapter()).getShowcases().get(position);
                // A showcase entry without a type returns before the API call, the click tracking
                // and the row save; only the screen view is tracked.
                if (show.type == null) return;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).addDisposable(MediaApi.setMediaFavorite(MediaType.SHOWCASE,
                            String.valueOf(show.showcaseIdView))
                            .map(HomeFragment::fetchShowcase)
                            .subscribeOn(Schedulers.io())
                            .subscribe(HomeFragment::onShowcaseLoaded, Throwable::printStackTrace,
                                    HomeFragment::onShowcaseComplete));
                }
                MediaApi.trackEvent(show.urlTracking, MiscService.ScreenType.HOME, MiscService.HomeSection.SHOWCASE.toString(), MiscService.EventAction.CLICK, 0);
                // The play event carries only the item id, plus the title for songs and playlists,
                // so the receiver must resolve the rest. Other types post nothing but still save
                // row 1.
                switch (show.type) {
                    case VIDEO:
                        TVApp.trackEvent(getContext(), "Home", "Tap", "Showcase");
                        video = new Video();
                        video.videoKey = show.itemId;
                        EventBus.getDefault().post(new PlayVideoEvent(video));
                        break;
                    case SONG:
                        TVApp.trackEvent(getContext(), "Home", "Tap", "Showcase");
                        song = new Song();
                        song.songKey = show.itemId;
                        song.songTitle = show.title;
                        EventBus.getDefault().post(new PlaySongEvent(song));
                        break;
                    case PLAYLIST:
                        TVApp.trackEvent(getContext(), "Home", "Tap", "Showcase");
                        playlist = new Playlist();
                        playlist.playlistTitle = show.title;
                        playlist.playlistKey = show.itemId;
                        EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
                        break;
                }
                getAdapter2().setColumnCount(1);
                break;
            case R.id.cl_item_home_popular:
                // Child focus is turned off before the new fragment opens. refreshAfterDelay turns
                // it back on after a later setData.
                setChildrenFocusable(false);
                selectedIndex = position;
                // Tile positions follow the order from buildPopularItems: 0 ranking, 1 videos, 2
                // playlists. Any other position opens nothing but still saves position 3.
                switch (position) {
                    case 0:
                        TVApp.trackScreen(getContext(), "H_Topchart");
                        baseMvpFragment = new RankFragment();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showFragment(baseMvpFragment, true);
                        break;
                    case 1:
                        TVApp.trackScreen(getContext(), "H_Videos");
                        baseMvpFragment = new VideoGenreFragment();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showFragment(baseMvpFragment, true);
                        break;
                    case 2:
                        TVApp.trackScreen(getContext(), "H_Playlists");
                        baseMvpFragment = new PlaylistGenreFragment();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showFragment(baseMvpFragment, true);
                        break;
                }
                getAdapter2().setColumnCount(3);
                break;
        }
    }

    @Override
    public void onPause() {
        // The item-count check makes this a no-op before any rows exist; otherwise the showcase
        // pager keeps auto-scrolling while the screen is paused.
        if (getAdapter2() != null && getAdapter2().getItemCount() > 0) {
            // SHOWCASE has ordinal 0, matching the showcase row that setData adds first.
            RowsAdapter.Row showcaseRow = getPageAdapter(Section.SHOWCASE.ordinal());
            if (showcaseRow != null) ((ShowcaseAdapter2) showcaseRow.adapter).stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void showMessage(String message) {
        if (getActivity() != null) ((BaseActivity) getActivity()).showMessage(message);
    }

    /**
     * The view is attached before loadData so results can reach setData. Data loads here only on
     * TV devices, so elsewhere it must be started some other way.
     */
    @Override
    public LayoutResources createPresenter() {
        presenter = new LayoutResources();
        presenter.attachView(this);
        if (DeviceUtils2.isTvDevice(getContext())) presenter.loadData();
        return presenter;
    }

    @Override
    public LceViewState<HomeEnt, HomeView> createViewState() {
        // The view state is built around HomeEnt so the loaded home data can be kept in it.
        return new ClassBackedAdapter<>(HomeEnt.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page mode 0 and child visibility are set each time the view is created, before the home
        // screen is tracked.
        PrefUtil.setPageMode(0);
        setChildVisibility(true);
        TVApp.trackActivity(getActivity(), "Home");
    }
}

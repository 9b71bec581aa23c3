/*
 * Runs keyword searches over videos, playlists and songs, pages each result row, and fetches
 * suggestions and keyword history. resetSearchStateAndLoad chains the three first-page searches
 * through flatMap, with each stage storing its list in searchResult and showing its row. If that
 * chain fails, a chain of playlists then songs runs, and if that fails, songs alone. Stages fill
 * and show searchResult only after refreshView has taken it from the view. loadMore pages a row
 * according to its adapter type, with a PageState per row index, and every playback request is
 * posted on the EventBus.
 */
package app.home;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import adapters.PlaylistRowAdapter;
import adapters.SongRowAdapter;
import adapters.VideoAdapter;

import app.api.MediaApi;

import app.player.BasePresenter;

import ui.contract.SearchResultView;

import io.reactivex.rxjava3.core.ObservableSource;

import event.PlayPlaylistEvent;
import event.PlaySongEvent;
import event.PlayListVideoEvent;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PageState;

import app.rows.RowsAdapter;

import app.type.LoadState;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.SearchEnt;
import vn.dordevia.tvbox.model.SearchSuggestEnt;
import org.greenrobot.eventbus.EventBus;

public class SearchPresenter extends BasePresenter<SearchEnt, SearchResultView> {

    /**
     * Holds the chain currently running for the search; each fallback replaces it, so
     * disposeSearch only reaches the latest one.
     */
    private Disposable searchDisposable;
    private Disposable suggestDisposable;
    private SearchEnt searchResult;
    /**
     * Paging state per result row index, created lazily by loadMoreForType and emptied for each
     * new search.
     */
    private SparseArray<PageState> pageStates = new SparseArray<>();
    /**
     * Paging requests are also collected here, so a new search can cancel them without touching
     * other subscriptions.
     */
    private final CompositeDisposable pageDisposables = new CompositeDisposable();
    private String keyword;

    @Override
    public void setBuffering(boolean buffering) {
    }

    @Override
    public void refreshView() {
        ifViewAttached(this::restoreSearchState);
    }

    public void fetchSearchHistoryAndLoad(boolean refresh) {
        ifViewAttached(view -> fetchSearchHistory(refresh, view));
    }

    public void loadMore(int index, int page) {
        ifViewAttached(view -> loadMoreForType(index, view));
    }

    public void playPlaylist(Playlist playlist) {
        ifViewAttached(view -> postPlayPlaylist(playlist, view));
    }

    public void playSong(Song song) {
        ifViewAttached(view -> postPlaySong(song, view));
    }

    public void playVideo(Video video, String referrerUrl, List<Video> list) {
        ifViewAttached(view -> postPlayVideo(video, referrerUrl, list, view));
    }

    public void resetSearchStateAndLoad() {
        ifViewAttached(this::resetSearchState);
    }

    /**
     * Suggestions are fetched for the keyword last passed to setKeyword.
     */
    public void loadSuggestionsAndFetch() {
        ifViewAttached(this::fetchSuggestions);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Saves a non-empty keyword to the stored keyword history; null or empty does nothing.
     */
    public void deleteKeyword() {
        if (!TextUtils.isEmpty(keyword)) PrefUtil.addSearchKeyword(keyword);
    }

    public boolean hasKeyword() {
        // Null and empty both count as no keyword.
        return keyword != null && keyword.length() > 0;
    }

    /**
     * The adapter class decides which search feeds the row: videos for VideoAdapter, playlists for
     * PlaylistRowAdapter and songs for SongRowAdapter. Each request uses the row's page size and
     * the current keyword.
     */
    private void loadMoreItems(RecyclerView.Adapter objectAdapter, PageState state, int index, int page) {
        Disposable observable;
        if (objectAdapter instanceof VideoAdapter) {
            observable = MediaApi.getVideoSearch(keyword, page, state.pageSize)
                    .subscribe(
                            videos -> onSongPageLoaded(index, page, videos),
                            throwable -> onSongPageError(index, throwable),
                            () -> onSongPageComplete());
        } else if (objectAdapter instanceof PlaylistRowAdapter) {
            observable = MediaApi.getPlaylistSection(keyword, page, state.pageSize)
                    .subscribe(
                            playlists -> onVideoPageLoaded(index, page, playlists),
                            throwable -> onVideoPageError(index, throwable),
                            () -> onVideoPageComplete());
        } else if (objectAdapter instanceof SongRowAdapter) {
            observable = MediaApi.getSongSearch(keyword, page, state.pageSize)
                    .subscribe(
                            playlists -> onAlbumPageLoaded(index, page, playlists),
                            throwable -> onAlbumPageError(index, throwable),
                            () -> onAlbumPageComplete());
        } else {
            return;
        }
        // Each paging request is tracked by the presenter's subscriptions and by pageDisposables,
        // which resetSearchState clears.
        addSubscription(observable);
        pageDisposables.add(observable);
    }

    private void resetSearchState(SearchResultView view) {
        // The previous search chain is disposed first, so its late results cannot overwrite
        // results for the new keyword; the rows' paging starts anew with it.
        disposeSearch();
        pageDisposables.clear();
        pageStates.clear();
        view.showLoading(false);
        searchAllTypes(view);
    }

    // Videos, then playlists, then songs; an error falls back to playlists and songs.
    private void searchAllTypes(SearchResultView view) {
        // Each flatMap stage stores and shows its list before returning the next search, so rows
        // appear one by one. An error at any stage, including one thrown inside a stage, ends the
        // chain in onSearchAllError.
        searchDisposable = MediaApi.getVideoSearch(keyword, 1, 20)
                .flatMap(videos -> searchVideosPage(view, videos))
                .flatMap(albums -> searchAlbumsPage(view, albums))
                .subscribe(songs -> onSongsSearched(view, songs),
                        throwable -> onSearchAllError(view, throwable),
                        () -> onSearchAllComplete());
        addSubscription(searchDisposable);
    }

    // Playlists, then songs; an error falls back to songs only.
    private void searchVideosThenAlbums(SearchResultView view) {
        // This fallback reuses searchDisposable, so a later reset cancels this chain rather than
        // the failed one.
        searchDisposable = MediaApi.getPlaylistSection(keyword, 1, 20)
                .flatMap(albums -> searchAlbumsAfterVideos(view, albums))
                .subscribe(songs -> onSongsSearched(view, songs),
                        throwable -> searchAlbums(view),
                        () -> onSearchAllComplete());
        addSubscription(searchDisposable);
    }

    private void searchAlbums(SearchResultView view) {
        // Last fallback: if it fails, onSongsError only clears the loading state.
        searchDisposable = MediaApi.getSongSearch(keyword, 1, 20)
                .subscribe(songs -> onSearchSongsLoaded(view, songs),
                        this::onSongsError,
                        () -> onSearchSongsComplete());
        addSubscription(searchDisposable);
    }

    private void fetchSuggestions(SearchResultView view) {
        // The previous suggestion request is cancelled and the shown list cleared, so suggestions
        // for an older keyword never appear after newer ones.
        disposeSuggest();
        view.showSuggestions(null);

        suggestDisposable = MediaApi.getSearchSuggestionList(keyword)
                .subscribe(this::onSuggestionsLoaded, Throwable::printStackTrace, () -> onSuggestComplete());
        addSubscription(suggestDisposable);
    }

    private void onSongPageLoaded(int index, int page, List<Video> videos) {
        PageState state = pageStates.get(index);
        LoadState loadState;
        // An empty or null page marks the row NO_MORE, which stops paging it until the next
        // search; otherwise the page is appended and page advances.
        if (videos == null || videos.size() <= 0) {
            loadState = LoadState.NO_MORE;
        } else {
            ifViewAttached(view -> appendSongs(index, videos, view));
            state.page = page;
            loadState = LoadState.NONE;
        }
        state.loadState = loadState;
    }

    /**
     * Same rules as onSongPageLoaded, applied to playlist rows.
     */
    private void onVideoPageLoaded(int index, int page, List<Playlist> feeds) {
        PageState state = pageStates.get(index);
        LoadState loadState;
        if (feeds == null || feeds.size() <= 0) {
            loadState = LoadState.NO_MORE;
        } else {
            ifViewAttached(view -> appendVideos(index, feeds, view));
            state.page = page;
            loadState = LoadState.NONE;
        }
        state.loadState = loadState;
    }

    private void onAlbumPageLoaded(int index, int page, List<Song> songs) {
        PageState state = pageStates.get(index);
        LoadState loadState;
        if (songs == null || songs.size() <= 0) {
            loadState = LoadState.NO_MORE;
        } else {
            ifViewAttached(view -> appendAlbums(index, songs, view));
            state.page = page;
            loadState = LoadState.NONE;
        }
        state.loadState = loadState;
    }

    private void onSongPageError(int index, Throwable throwable) {
        // An error only frees the row, so the same page is requested on the next call.
        pageStates.get(index).loadState = LoadState.NONE;
    }

    private void onVideoPageError(int index, Throwable throwable) {
        pageStates.get(index).loadState = LoadState.NONE;
    }

    private void onAlbumPageError(int index, Throwable throwable) {
        pageStates.get(index).loadState = LoadState.NONE;
    }

    private void onSongPageComplete() {

    }

    private void onVideoPageComplete() {

    }

    private void onAlbumPageComplete() {

    }

    private void onSuggestionsLoaded(List<SearchSuggestEnt> feeds) {
        if (feeds != null && feeds.size() > 0) {
            List<String> suggestions = new ArrayList<>(feeds.size());
            for (SearchSuggestEnt feed : feeds) {
                // Duplicate names keep their first position: [a, b, a] becomes [a, b].
                if (!suggestions.contains(feed.name)) suggestions.add(feed.name);
            }
            ifViewAttached(view -> showSuggestions(suggestions, view));
        }
    }

    private void restoreSearchState(SearchResultView view) {
        // The view's existing data becomes the shared result, so a rebuilt view keeps earlier
        // results. When the view has none, a fresh empty SearchEnt is used without being pushed to
        // the view.
        searchResult = view.getData();
        if (searchResult == null) searchResult = new SearchEnt();
        else view.setData(searchResult);

        // History comes from stored preferences, not the network, and is shown only when it is
        // non-empty.
        List<String> history = PrefUtil.getSearchKeywordHistory();
        if (history != null && history.size() > 0) {
            view.showHistory(history);
        }
    }

    /**
     * Used only by the songs-only fallback; it follows the same keyword rules as onSongsSearched.
     */
    private void onSearchSongsLoaded(SearchResultView view, List<Song> songs) {
        if (searchResult != null) {
            // When the stored result belongs to another keyword, the other two sections and their
            // page indices are reset so searchResult never mixes keywords. For example, a stored
            // "rock" and a new "jazz" clear videos and albums before the jazz songs are stored.
            if (searchResult.keyword != null && !searchResult.keyword.equals(keyword)) {
                searchResult.videos = null;
                searchResult.albums = null;
                searchResult.videoPageIndex = 1;
                searchResult.albumPageIndex = 1;
            }
            searchResult.keyword = keyword;
            searchResult.songs = songs;
            searchResult.songPageIndex = 1;
            if (songs.size() > 0) {
                view.showSongs(searchResult.songs);
            }
            view.showContent();
        }
    }

    private void onSongsError(Throwable throwable) {
        // Even when every fallback fails, the loading state ends and any rows already shown stay
        // visible.
        ifViewAttached(view -> view.showContent());
    }

    private void onSuggestComplete() {
    }

    private void onSearchSongsComplete() {
    }

    private ObservableSource<List<Playlist>> searchVideosPage(SearchResultView view, List<Video> videos) {
        if (searchResult != null) {
            // Same keyword check as the other stages, clearing the sections this stage does not
            // fill.
            if (searchResult.keyword != null && !searchResult.keyword.equals(keyword)) {
                searchResult.albums = null;
                searchResult.songs = null;
                searchResult.albumPageIndex = 1;
                searchResult.songPageIndex = 1;
            }
            searchResult.keyword = keyword;
            searchResult.videos = videos;
            searchResult.videoPageIndex = 1;
            if (videos.size() > 0) {
                view.showVideos(searchResult.videos);
            }
            view.showContent();
        }
        // The returned request becomes the next flatMap stage, the playlist search.
        return MediaApi.getPlaylistSection(keyword, 1, 20);
    }

    private ObservableSource<List<Song>> searchAlbumsPage(SearchResultView view, List<Playlist> albums) {
        if (searchResult != null) {
            if (searchResult.keyword != null && !searchResult.keyword.equals(keyword)) {
                searchResult.videos = null;
                searchResult.songs = null;
                searchResult.videoPageIndex = 1;
                searchResult.songPageIndex = 1;
            }
            searchResult.keyword = keyword;
            searchResult.albums = albums;
            searchResult.albumPageIndex = 1;
            if (albums.size() > 0) {
                view.showPlaylists(searchResult.albums);
            }
            view.showContent();
        }
        // Feeds the songs stage, onSongsSearched.
        return MediaApi.getSongSearch(keyword, 1, 20);
    }

    private void onSongsSearched(SearchResultView view, List<Song> songs) {
        if (searchResult != null) {
            // Earlier stages have already set searchResult.keyword to the current keyword, so this
            // reset happens only when setKeyword changed it while the chain ran.
            if (searchResult.keyword != null && !searchResult.keyword.equals(keyword)) {
                searchResult.videos = null;
                searchResult.albums = null;
                searchResult.videoPageIndex = 1;
                searchResult.albumPageIndex = 1;
            }
            searchResult.keyword = keyword;
            searchResult.songs = songs;
            searchResult.songPageIndex = 1;
            if (songs.size() > 0) {
                view.showSongs(searchResult.songs);
            }
            view.showContent();
        }
    }

    private void onSearchAllError(SearchResultView view, Throwable throwable) {
        // Starts the playlists-then-songs fallback; the error itself is not shown.
        searchVideosThenAlbums(view);
    }

    private void onSearchAllComplete() {

    }

    /**
     * A stage of the fallback chain; it follows the same rules as searchAlbumsPage and leads to
     * the songs search.
     */
    private ObservableSource<List<Song>> searchAlbumsAfterVideos(SearchResultView view, List<Playlist> albums) {
        if (searchResult != null) {
            if (searchResult.keyword != null && !searchResult.keyword.equals(keyword)) {
                searchResult.videos = null;
                searchResult.songs = null;
                searchResult.videoPageIndex = 1;
                searchResult.songPageIndex = 1;
            }
            searchResult.keyword = keyword;
            searchResult.albums = albums;
            searchResult.albumPageIndex = 1;
            if (albums.size() > 0) {
                view.showPlaylists(searchResult.albums);
            }
            view.showContent();
        }
        return MediaApi.getSongSearch(keyword, 1, 20);
    }

    private void fetchSearchHistory(boolean refresh, SearchResultView view) {
        // This keyword list comes from a network feed, unlike the stored history that
        // restoreSearchState shows.
        addSubscription(MediaApi.getStringListFeed()
                .subscribe(
                        keywords -> onHistoryLoaded(view, keywords),
                        throwable -> onHistoryError(view, refresh, throwable),
                        () -> onHistoryComplete()));
    }

    private void onHistoryLoaded(SearchResultView view, List<String> feeds) {
        if (feeds != null && feeds.size() > 0) view.showKeywords(feeds);
        // Content is shown even when the list is empty, so the loading state always ends on
        // success.
        view.showContent();
    }

    private void onHistoryError(SearchResultView view, boolean refresh, Throwable throwable) {
        view.showError(throwable, refresh);
    }

    private void onHistoryComplete() {

    }

    private void loadMoreForType(int index, SearchResultView view) {
        RowsAdapter.Row row = view.getPageAdapter(index);
        // A row index with no row or no adapter is ignored and gets no paging state.
        if (row == null || row.adapter == null) return;

        PageState pageState = pageStates.get(index);
        if (pageState == null) {
            pageState = new PageState();
            pageStates.put(index, pageState);
        }

        // Only an idle row starts a request; it stays LOAD_MORE until one of the page callbacks
        // sets it back.
        if (pageState.loadState != LoadState.NONE) return;
        pageState.loadState = LoadState.LOAD_MORE;

        // The page asked for is one past the last page appended to this row.
        int page = pageState.page + 1;
        loadMoreItems(row.adapter, pageState, index, page);
    }

    private static void postPlayPlaylist(Playlist playlist, SearchResultView view) {
        // The playlist is sent with index -1, unlike RankDetailPresenter, which passes the tapped
        // position.
        EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
    }

    private static void postPlaySong(Song song, SearchResultView view) {
        EventBus.getDefault().post(new PlaySongEvent(song));
    }

    private static void postPlayVideo(Video link, String referrerUrl, List<Video> video, SearchResultView view) {
        EventBus.getDefault().post(new PlayListVideoEvent(link, referrerUrl, video));
    }

    private void disposeSearch() {
        // Disposing twice is skipped, and a null field means no search has run yet.
        if (searchDisposable != null && !searchDisposable.isDisposed())
            searchDisposable.dispose();
    }

    private void disposeSuggest() {
        if (suggestDisposable != null && !suggestDisposable.isDisposed())
            suggestDisposable.dispose();
    }

    private static void appendSongs(int index, List<Video> videos, SearchResultView view) {
        view.showPage(index, videos);
    }

    private static void appendVideos(int index, List<Playlist> feeds, SearchResultView view) {
        view.showPage(index, feeds);
    }

    private static void appendAlbums(int index, List<Song> songs, SearchResultView view) {
        view.showPage(index, songs);
    }

    private static void showSuggestions(List<String> suggestions, SearchResultView view) {
        view.showSuggestions(suggestions);
    }

}

/*
 * Loads the signed-in user's favorite videos and favorite playlists into a FavoriteView, then
 * pages more items into single rows on request. setBuffering starts the first load only when
 * PrefUtil reports stored user info. That load is one chain: page 1 of videos is shown, then page
 * 1 of playlists is fetched and shown. Paging state lives in loadStates, keyed by row index; each
 * PageState moves from NONE to LOAD_MORE and back to NONE, or on to NO_MORE, so a row has at most
 * one page request in flight. The remaining public methods post EventBus events for playback,
 * login and favorite changes, or write the play queue to PrefUtil.
 */
package app.home;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import app.api.MediaApi;
import app.dialog.PageState;
import app.rows.RowsAdapter;
import app.player.BasePresenter;
import adapters.PlaylistRowAdapter;
import adapters.VideoAdapter;
import event.PlayPlaylistEvent;
import event.PlayListVideoEvent;
import event.RequestLoginEvent;
import events.FavoritesChangedEvent;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import app.type.LoadState;
import org.greenrobot.eventbus.EventBus;
import ui.contract.FavoriteView;
import util.PrefUtil;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.FavoriteEnt;

import java.util.List;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class FavoritePresenter extends BasePresenter<FavoriteEnt, FavoriteView> {

    /**
     * Holds one PageState per row index, created in loadMore on first use. The result and error
     * callbacks fetch the same entry by index, so it must exist before a page request is sent.
     */
    private SparseArray<PageState> loadStates = new SparseArray<>();
    /**
     * The boolean argument is ignored. A load starts only while a view is attached and user info
     * is stored.
     */
    @Override
    public void setBuffering(boolean favoriteEnt) { ifViewAttached(this::refreshIfNeeded); }

    private void refreshIfNeeded(FavoriteView v) {
        // Without stored user info nothing is requested, and the view keeps whatever it currently
        // shows.
        if(PrefUtil.hasUserInfo()) loadFavoriteList();
    }

    @Override
    public void refreshView() {}

    /**
     * Shows the first video page, then returns the request for page 1 of favorite playlists (20
     * items, the page size load-more continues from). This is how one chain fills both rows.
     */
    private static ObservableSource<List<Playlist>> loadPageAndSave(FavoriteView view, List result) throws Throwable {
        view.showVideos(result);
        return MediaApi.getFavoritePlaylists(1, 20);
    }

    private static void showFavorites(FavoriteView view, List result) throws Throwable {
        // A null list leaves the playlist row unchanged. showContent still runs afterwards as the
        // chain's completion action.
        if(result != null) view.showPlaylists(result);
    }

    /**
     * A failure of either request in the combined chain retries only the playlist request, through
     * loadSongsPage. The video row is not requested again.
     */
    private void onLoadError(Throwable throwable) throws Throwable { reloadFavorites(); }

    private void loadFavorites(FavoriteView view) {
        // The requests run on the io scheduler and the callbacks on the main thread. Because of
        // flatMap, the playlist request starts only after the video page has arrived and been
        // shown.
        addSubscription(MediaApi.getFavoriteVideos(1, 20)
                .flatMap(result -> loadPageAndSave(view, result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showFavorites(view, result),
                        throwable -> onLoadError(throwable), view::showContent));
    }

    private void loadMore(int index, FavoriteView view) {
        RowsAdapter.Row row = view.getPageAdapter(index);
        // A row that is missing, or has no adapter, cannot be paged.
        if(row == null || row.adapter == null) return;

        PageState loadState = loadStates.get(index);
        if(loadState == null) {
            loadState = new PageState();
            loadStates.put(index, loadState);
        }

        // Only NONE lets a request go out. LOAD_MORE (in flight) and NO_MORE (exhausted) both
        // return, so repeated calls neither duplicate a request nor ask past the end.
        if(loadState.loadState != LoadState.NONE) return;

        loadState.loadState = LoadState.LOAD_MORE;

        // page is written back only after a non-empty result. For example, with page 1 recorded
        // this asks for page 2, and page stays 1 until page 2 actually brings items.
        int nextPage = loadState.page + 1;

        loadItemsFor(row.adapter, loadState, index, nextPage);
    }

    private static void addPlaylistEvent(Playlist playlist, FavoriteView view) {
        playlist.isFavorite = true;
        EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
    }

    private static void postVideoAdded(Video video, String title, List<Video> items, FavoriteView view) {
        EventBus.getDefault().post(new PlayListVideoEvent(video, title, items));
    }

    /**
     * A non-empty result is shown, and page advances to the requested one. A null or empty result
     * marks the row NO_MORE, so later loadMore calls for it return at once. The state is updated
     * even if no view is attached.
     */
    private void onMoreItemsLoaded(int index, int page, List result) throws Throwable {
        PageState loadState = loadStates.get(index);
        if(result != null && result.size() > 0) {
            ifViewAttached( view -> showMoreItems(index, result, view));
            loadState.page = page;
            loadState.loadState = LoadState.NONE;
        } else {
            loadState.loadState = LoadState.NO_MORE;
        }
    }

    /**
     * The state resets to NONE and page is left unchanged, so the next loadMore call retries the
     * same page.
     */
    private void onMoreItemsError(int index, Throwable throwable) throws Throwable {
        PageState loadState = loadStates.get(index);
        loadState.loadState = LoadState.NONE;
    }

    private static void onMoreItemsComplete() throws Throwable {}

    private static void notifyItemsLoaded(int index, List result, FavoriteView view) { view.showPage(index, result); }

    /**
     * Handles playlist rows the same way as onMoreItemsLoaded handles video rows: non-empty
     * results advance page, and empty results end paging for the row.
     */
    private void onSongsLoaded(int index, int nextPage, List result) throws Throwable {
        PageState loadState = loadStates.get(index);
        if(result != null && result.size() > 0) {
            ifViewAttached(view -> notifyItemsLoaded(index, result, view));
            loadState.page = nextPage;
            loadState.loadState = LoadState.NONE;
        } else {
            loadState.loadState = LoadState.NO_MORE;
        }
    }

    private void onSongsError(int index, Throwable throwable) throws Throwable {
        PageState loadState = loadStates.get(index);
        loadState.loadState = LoadState.NONE;
    }

    private static void onSongsComplete() throws Throwable {}

    private static void showMoreItems(int index, List result, FavoriteView view) {
        view.showPage(index, result);
    }

    private static void showSongs(FavoriteView view, List result) throws Throwable {
        if(result != null) view.showPlaylists(result);
    }

    /**
     * On error the trace is printed and showContent is still called, so the view does not stay in
     * its loading state.
     */
    private void loadSongsPage(FavoriteView view) {
        addSubscription(MediaApi.getFavoritePlaylists(1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showSongs(view, result),
                        throwable -> { throwable.printStackTrace(); view.showContent(); }, view::showContent));
    }

    private void loadFavoriteList() {
            ifViewAttached(this::loadFavorites);
    }
    /**
     * The adapter's runtime type picks the endpoint and the callbacks. VideoAdapter rows fetch
     * favorite videos and PlaylistRowAdapter rows fetch favorite playlists; any other adapter
     * returns without sending a request.
     */
    private void loadItemsFor(final RecyclerView.Adapter adapter, final PageState loadState, final int index, final int nextPage) {
        Observable observable;
        Consumer onNext;
        Consumer onError;
        Action onCompleted;
        if (adapter instanceof VideoAdapter) {
            observable = MediaApi.getFavoriteVideos(nextPage, loadState.pageSize);
            onNext = result -> onMoreItemsLoaded(index, nextPage, (List) result);
            onError = throwable -> onMoreItemsError(index, (Throwable) throwable);
            onCompleted = () -> onMoreItemsComplete();
        } else if (adapter instanceof PlaylistRowAdapter) {
            observable = MediaApi.getFavoritePlaylists(nextPage, loadState.pageSize);
            onNext = result -> onSongsLoaded(index, nextPage, (List) result);
            onError = throwable -> onSongsError(index, (Throwable) throwable);
            onCompleted = () -> onSongsComplete();
        } else {
            return;
        }

        // No subscribeOn or observeOn is applied here, unlike the first load. The callbacks
        // therefore run on whatever thread the MediaApi observable emits on.
        addSubscription(observable.subscribe(onNext, onError, onCompleted));
    }
    private void reloadFavorites() { ifViewAttached(this::loadSongsPage); }

    /**
     * The page argument is not used; the next page comes from the row's PageState.
     */
    public void loadMoreFor(int index, int page) { ifViewAttached(view -> loadMore(index, view)); }

    public void addPlaylistToFavorites(Playlist playlist) { ifViewAttached(view -> addPlaylistEvent(playlist, view)); }

    public void openLogin() { EventBus.getDefault().post(new RequestLoginEvent(true)); }

    public void postFavoritesRefresh() { EventBus.getDefault().post(new FavoritesChangedEvent(true)); }

    public void addVideoToFavorites(Video video, String relatedTo, List<Video> items) {
        ifViewAttached(view -> postVideoAdded(video, relatedTo, items, view));
    }

    /**
     * PlaylistPresenter.isAutoMode is true only for page mode 3, so resetting the mode to 0 here
     * turns that mode off.
     */
    public void clearPlayQueue() {
        PrefUtil.setRelatedItems(null);
        PrefUtil.setRelatedItemsTitle(null);
        PrefUtil.setPageMode(0);
    }

    /**
     * Only the title and items are stored here; the page mode is left unchanged.
     */
    public void setPlayQueue(String title, List<Video> ents) {
        PrefUtil.setRelatedItemsTitle(title);
        PrefUtil.setRelatedItems(ents);
    }
}

/*
 * Loads the genre list, fetches the details of one genre at a time, and pages videos inside each
 * genre row. setBuffering reloads the list, which clears subscriptions and per-row state. On
 * success, the first genre's details go to setData and genreIndex becomes 1. requestMoreGenres
 * then fetches the next single genre and appends it with showGenres, and shows the empty state
 * once the list is used up. The public loadState field guards genre-level loads, while loadStates
 * keeps a separate PageState per genre index for video paging.
 */
package app.home;

import android.util.SparseArray;

import app.api.MediaApi;
import app.dialog.PageState;
import app.player.BasePresenter;
import app.type.LoadState;
import ui.contract.VideoGenreView;

import java.util.List;

import vn.dordevia.tvbox.model.VideoGenre;

public class GenrePresenter extends BasePresenter<List<VideoGenre>, VideoGenreView> {

    /**
     * Stays null until the first non-empty genre list arrives. loadMoreGenres checks for this.
     */
    private List<VideoGenre> genres;
    /**
     * Holds LOAD_NEW during the list load and the first-genre load, LOAD_MORE during a next-genre
     * fetch, and NONE otherwise. loadMoreGenres proceeds only at NONE.
     */
    public LoadState loadState = LoadState.NONE;
    /**
     * Index of the next genre whose details have not yet been requested.
     */
    private int genreIndex = 0;

    private SparseArray<PageState> loadStates = new SparseArray<>();

    /**
     * A null or empty list only resets loadState; the earlier genres and loadStates stay as they
     * were. A non-empty list replaces them and restarts from genre 0.
     */
    private void onGenresLoaded(List value) throws Throwable {
        loadState = LoadState.NONE;
        if (value != null && value.size() > 0) {
            this.genres = value;

            genreIndex = 0;
            loadStates.clear();
            // This sets loadState back to LOAD_NEW, so more-genre requests stay blocked until the
            // first genre's details arrive.
            loadGenreItems();
        }
    }

    private void onGenresError(VideoGenreView view, boolean loadNew, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        loadState = LoadState.NONE;
        view.showError(throwable, loadNew);
    }

    private static void onGenresComplete() throws Throwable {
    }

    private void loadGenres(boolean loadNew, VideoGenreView view) {
        clearSubscriptions();
        PageState.clearLoadMore(loadStates);

        // Set before the request, so requestMoreGenres returns while the list is loading.
        loadState = LoadState.LOAD_NEW;

        view.showLoading(loadNew);

        // No schedulers are applied here, so the callbacks run on the thread MediaApi emits on.
        addSubscription(MediaApi.getVideoGenres().
                subscribe(
                        value -> onGenresLoaded((List) value)
                        , throwable -> onGenresError(view, loadNew, (Throwable) throwable)
                        , () -> onGenresComplete()));
    }

    /**
     * Empty details leave the view untouched, but genreIndex still moves to 1, so the next
     * requestMoreGenres starts with the second genre.
     */
    private void onGenreItemsLoaded(VideoGenreView view, List items) throws Throwable {
        if (items != null && items.size() > 0) {
            view.setData(items);
            view.showContent();
        }

        loadState = LoadState.NONE;
        // Fixed at 1 because loadFirstGenreItems requests exactly one genre.
        genreIndex = 1;
    }

    /**
     * genreIndex stays 0 after a fresh list, so a later requestMoreGenres fetches genre 0 and
     * appends it with showGenres.
     */
    private void onGenreItemsError(Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        loadState = LoadState.NONE;
    }

    private static void onGenreItemsComplete() throws Throwable {
    }

    private void loadFirstGenreItems(VideoGenreView view) {
        loadState = LoadState.LOAD_NEW;
        // The slice is the first genre alone, or the whole list if it has fewer than two entries.
        // For example, with 5 genres it is subList(0, 1).
        List<VideoGenre> loadMore = genres.subList(0, 1 >= genres.size() ? genres.size() : 1);
        if (loadMore.size() == 0) {

            return;
        }

        addSubscription(
                MediaApi.getVideoGenreDetails(loadMore.toArray(new VideoGenre[loadMore.size()]))
                        .subscribe(
                                value -> onGenreItemsLoaded(view, (List) value)
                                , throwable -> onGenreItemsError((Throwable) throwable)
                                , () -> onGenreItemsComplete()));
    }

    private static void onGenreFetchComplete() throws Throwable {
    }

    private void loadMoreGenres(VideoGenreView view) {
        // Ignored while any load is in flight, and before the genre list has loaded,
        // because genres is null until then.
        if (loadState != LoadState.NONE || genres == null) return;

        // Once every genre has been requested, only the empty state is shown, and loadState stays
        // NONE.
        if (genreIndex >= genres.size()) {
            view.showEmpty();
            return;
        }

        loadState = LoadState.LOAD_MORE;

        // Caps the end at the list size. With 5 genres and genreIndex 1, nextIndex is 2 and the
        // slice [1, 2) holds one genre; with genreIndex 4 it is 5.
        int nextIndex = genreIndex + 1 >= genres.size() ? genres.size() : genreIndex + 1;

        List<VideoGenre> loadMore = genres.subList(genreIndex, nextIndex);
        if (loadMore.size() == 0) {
            view.showEmpty();
            return;
        }

        int _nextIndex = nextIndex;

        addSubscription(MediaApi.getVideoGenreDetails(loadMore.toArray(new VideoGenre[loadMore.size()]))
                .subscribe(
                        value -> onMoreGenresLoaded(view, _nextIndex, (List) value)
                        , throwable -> onMoreGenresError(view, (Throwable) throwable)
                        , () -> onGenreFetchComplete()));
    }

    /**
     * genreIndex advances even when the result is empty, so an empty genre is skipped rather than
     * requested again.
     */
    private void onMoreGenresLoaded(VideoGenreView view, int nextIndex, List value) throws Throwable {
        if (value != null && value.size() > 0) view.showGenres(value);

        loadState = LoadState.NONE;
        genreIndex = nextIndex;
    }

    /**
     * genreIndex is not advanced, so the next requestMoreGenres retries the same genre.
     */
    private void onMoreGenresError(VideoGenreView view, Throwable throwable) throws Throwable {
        loadState = LoadState.NONE;
        view.showError(throwable, true);
    }

    /**
     * A non-empty page is shown and recorded. A null or empty one marks the genre row NO_MORE,
     * which stops further video requests for it.
     */
    private void onVideosLoaded(int index, VideoGenreView view, int nextPage, List value) throws Throwable {
        PageState loadState = loadStates.get(index);
        if (value != null && value.size() > 0) {
            view.showPage(index, value);

            loadState.page = nextPage;
            loadState.loadState = LoadState.NONE;
        } else {
            loadState.loadState = LoadState.NO_MORE;
        }
    }

    private void onVideosError(int index, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        PageState loadState = loadStates.get(index);
        loadState.loadState = LoadState.NONE;
    }

    private static void onVideosComplete() throws Throwable {
    }

    /**
     * Requires genres to be loaded and index to be within it. The index both picks the genre and
     * keys its PageState.
     */
    private void loadVideosForGenre(int index, VideoGenreView view) {
        PageState loadState = loadStates.get(index);
        if (loadState == null) {
            loadState = new PageState();
            loadState.pageSize = 10; // the genre's details brought page 1 of 10
            loadStates.put(index, loadState);
        }

        // Skips the request while this genre's page is in flight or already exhausted.
        if (loadState.loadState != LoadState.NONE) return;

        loadState.loadState = LoadState.LOAD_MORE;

        int nextPage = loadState.page + 1;

        addSubscription(MediaApi.getRelatedVideos(genres.get(index).genreId, nextPage, loadState.pageSize).
                subscribe(
                        value -> onVideosLoaded(index, view, nextPage, (List) value)
                        , throwable -> onVideosError(index, (Throwable) throwable)
                        , () -> onVideosComplete()));
    }

    @Override
    public void setBuffering(boolean loadNew) {
        // loadNew is passed through to showLoading and, on failure, to showError.
        ifViewAttached(view -> loadGenres(loadNew, view));
    }

    private void loadGenreItems() {
        ifViewAttached(this::loadFirstGenreItems);
    }

    @Override
    public void refreshView() {
    }

    public void requestMoreGenres() {
        ifViewAttached(this::loadMoreGenres);
    }

    public void loadVideosAt(int index) {
        ifViewAttached(view -> loadVideosForGenre(index, view));
    }
}

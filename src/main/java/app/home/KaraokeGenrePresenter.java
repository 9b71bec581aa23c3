/*
 * Pages through a karaoke video feed for one genre and lists karaoke genres. setGenreId must be
 * called before setBuffering, which resets paging and loads page 1 into the view with setData.
 * loadNextPage then appends later pages of 20 with showVideos. pagingGeneration ties each page
 * request to the reset before it, so results from before a reset are dropped. addGenre shows the
 * fetched genre list with an extra entry at its head.
 */
package app.home;

import app.api.MediaApi;

import app.player.BasePresenter;

import ui.contract.KaraokeView;

import java.util.List;

import app.dialog.PageState;

import app.type.LoadState;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.KaraokeGenre;

public class KaraokeGenrePresenter extends BasePresenter<List<Video>, KaraokeView> {

    private PageState pageState = new PageState();
    private int genreId;
    /**
     * Incremented on each reset; fetchNextPage captures it and ignores any response whose number
     * no longer matches.
     */
    private int pagingGeneration;

    public void loadNextPage() {
        ifViewAttached(this::fetchNextPage);
    }

    /**
     * Prepends a synthetic genre with id 0 and the given name to the fetched list; the list is
     * shown only when the response is non-null.
     */
    public void addGenre(String term) {
        KaraokeGenre newGenre = new KaraokeGenre();
        newGenre.genreId = 0;
        newGenre.genreName = term;

        addSubscription(MediaApi.getKaraokeGenres()
                .subscribe(
                        genres -> onGenreAdded(newGenre, genres),
                        throwable -> throwable.printStackTrace(),
                        () -> onGenreAddComplete()));
    }

    public void clearFilters() {
        PrefUtil.setRelatedItems(null);
        PrefUtil.setRelatedItemsTitle(null);
        PrefUtil.setPageMode(0);
    }

    public void setGenreId(int id) {
        this.genreId = id;
    }

    @Override
    public void setBuffering(boolean buffering) {
        ifViewAttached(this::resetAndLoad);
    }

    @Override
    public void refreshView() {
    }

    private void loadPage(int id) {
        // The first page is not tied to pagingGeneration, and it replaces the view's data rather
        // than appending to it.
        addSubscription(MediaApi.getVideoFeed(id, 1, 20)
                .subscribe(
                        feeds -> publishVideos(feeds),
                        throwable -> ifViewAttached(view -> view.showError(throwable, false)),
                        () -> onFirstPageComplete()));
    }

    private void resetAndLoad(KaraokeView view) {
        pageState.loadState = LoadState.NONE;
        pageState.page = 1;
        pagingGeneration++;
        // A genre id of 0 loads nothing. page stays 1, so the first loadNextPage asks for page 2.
        if (genreId != 0) loadPage(genreId);
    }

    private void fetchNextPage(KaraokeView view) {
        if (pageState.loadState != LoadState.NONE) return;

        pageState.loadState = LoadState.LOAD_MORE;
        int page = pageState.page + 1;
        int generation = pagingGeneration;

        addSubscription(MediaApi.getVideoFeed(genreId, page, 20)
                .subscribe(
                        feeds -> { if (generation == pagingGeneration) onPageLoaded(view, page, feeds); },
                        throwable -> { if (generation == pagingGeneration) onPageError(throwable); },
                        () -> onPageComplete()));
    }

    private void publishVideos(List<Video> feeds) {
        if (feeds != null) ifViewAttached(view -> appendVideos(feeds, view));
    }

    private void onPageLoaded(KaraokeView view, int page, List<Video> feeds) {
        // An empty page leaves page unchanged and the state NONE, so the next call asks for the
        // same page again.
        if (feeds != null && feeds.size() > 0) {
            view.showVideos(feeds);
            pageState.page = page;
        }
        pageState.loadState = LoadState.NONE;
    }

    private void onPageError(Throwable throwable) {
        pageState.loadState = LoadState.NONE;
    }

    private void onPageComplete() {

    }

    private void onGenreAdded(KaraokeGenre genre, List<KaraokeGenre> feeds) {
        if (feeds != null) {
            feeds.add(0, genre);
            ifViewAttached(view -> showGenreList(feeds, view));
        }
    }

    private void onGenreAddComplete() {

    }

    private static void onFirstPageComplete() {

    }

    private static void appendVideos(List<Video> feeds, KaraokeView view) {
        view.setData(feeds);
        view.showContent();
    }

    private static void showGenreList(List<KaraokeGenre> feeds, KaraokeView view) {
        view.showGenres(feeds);
    }

}

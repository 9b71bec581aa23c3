package home;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.api.MediaApi;
import app.dialog.PageState;
import app.player.BasePresenter;
import app.rows.RowsAdapter;
import app.type.LoadState;

import event.PlayListVideoEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import ui.contract.SearchView;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.SearchEnt;
import vn.dordevia.tvbox.model.SearchSuggestEnt;

/**
 * The karaoke search panel: with a keyword, the title search (top result row) and the artist
 * search (artist row) with the karaoke suggestions; without one, the keyword history, the
 * recommended row and the videos played from here. Each result row pages on its own.
 */
public class SearchPresenter extends BasePresenter<SearchEnt, SearchView> {

    private String keyword;
    private Disposable searchDisposable, relatedDisposable, suggestDisposable;
    private String firstRowTitle;
    private List<Video> pendingRelated;
    private boolean firstRowShown;
    private SparseArray<PageState> pageStates = new SparseArray<>();

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean hasKeyword() {
        return keyword != null && keyword.trim().length() > 0;
    }

    /**
     * Searches karaoke titles for the keyword; the first page becomes the top result row, and the
     * suggestions for the keyword fill the keyword row.
     */
    public void search() {
        dispose(searchDisposable);
        dispose(suggestDisposable);
        startRows();
        searchDisposable = MediaApi.getVideoListByKey(keyword, 1, 20)
                .subscribe(this::onTitlesLoaded, throwable -> onTitlesLoaded(null));
        suggestDisposable = MediaApi.getSearchSuggestions(keyword)
                .subscribe(this::onSuggestionsLoaded, Throwable::printStackTrace);
    }

    /**
     * Searches karaoke artists for the keyword; the row follows the top result row.
     */
    public void searchRelated() {
        dispose(relatedDisposable);
        pendingRelated = null;
        relatedDisposable = MediaApi.getVideoCollection(keyword, 1, 20)
                .subscribe(this::onArtistsLoaded, Throwable::printStackTrace);
    }

    public void loadHistory() {
        List<String> history = PrefUtil.getKaraokeKeywordHistory();
        ifViewAttached(view -> view.showHistory(history));
    }

    /**
     * Recommends karaoke videos related to the last one played from here; the videos played
     * follow as the history row once the recommended row is shown.
     */
    public void loadRecommended() {
        dispose(searchDisposable);
        dispose(relatedDisposable);
        startRows();
        searchDisposable = MediaApi.getVideoSection(lastHistoryKey(), 1, 20)
                .subscribe(this::onTitlesLoaded, throwable -> onTitlesLoaded(null));
    }

    public void onRowLoaded(String title, List<Video> videos) {
        firstRowTitle = title;
    }

    public void onRecommendShown() {
        List<Video> history = PrefUtil.getHistoryVideos();
        if (history != null && history.size() > 0) {
            ifViewAttached(view -> view.appendVideos(history));
        }
    }

    public void saveKeyword() {
        if (hasKeyword()) PrefUtil.addKaraokeKeyword(keyword);
    }

    public void saveVideo(Video video) {
        PrefUtil.addHistoryVideo(video);
    }

    public void playVideo(Video video, String key, List<Video> queue) {
        EventBus.getDefault().post(new PlayListVideoEvent(video, key, queue));
    }

    /**
     * Loads the next page of a result row: the first row pages the title search (or the
     * recommendations without a keyword), the artist row the artist search. The history row holds
     * all it has.
     */
    public void loadMore(int index, int position) {
        ifViewAttached(view -> {
            RowsAdapter.Row row = view.getPageAdapter(index);
            if (row == null || row.adapter == null) return;
            boolean firstRow = row.title != null && row.title.equals(firstRowTitle);
            if (!firstRow && !hasKeyword()) return;

            PageState state = pageStates.get(index);
            if (state == null) {
                state = new PageState();
                pageStates.put(index, state);
            }
            if (state.loadState != LoadState.NONE) return;
            state.loadState = LoadState.LOAD_MORE;
            int page = state.page + 1;
            Observable<List<Video>> request = !firstRow ? MediaApi.getVideoCollection(keyword, page, state.pageSize)
                    : hasKeyword() ? MediaApi.getVideoListByKey(keyword, page, state.pageSize)
                    : MediaApi.getVideoSection(lastHistoryKey(), page, state.pageSize);
            PageState pageState = state;
            addSubscription(request.subscribe(
                    videos -> onPageLoaded(index, page, pageState, videos),
                    throwable -> pageState.loadState = LoadState.NONE));
        });
    }

    @Override
    public void refreshView() {
    }

    /**
     * The panel's first load (no keyword yet): the recommended row and the videos played from here.
     */
    @Override
    public void setBuffering(boolean buffering) {
        loadRecommended();
    }

    @Override
    public void detachView() {
        dispose(searchDisposable);
        dispose(relatedDisposable);
        dispose(suggestDisposable);
        super.detachView();
    }

    private void startRows() {
        firstRowShown = false;
        pendingRelated = null;
        pageStates.clear();
        ifViewAttached(SearchView::clearHistory);
    }

    private void onTitlesLoaded(List<Video> videos) {
        if (videos != null && videos.size() > 0) {
            ifViewAttached(view -> view.showVideos(videos));
        }
        ifViewAttached(SearchView::showContent);
        // The artist row waits for the first row, so the rows keep their order.
        firstRowShown = true;
        showPendingRelated();
    }

    private void onArtistsLoaded(List<Video> videos) {
        pendingRelated = videos;
        showPendingRelated();
    }

    private void showPendingRelated() {
        List<Video> videos = pendingRelated;
        if (firstRowShown && videos != null) {
            pendingRelated = null;
            if (videos.size() > 0) ifViewAttached(view -> view.showRelated(videos));
        }
    }

    private void onSuggestionsLoaded(List<SearchSuggestEnt> suggestions) {
        if (suggestions == null) return;
        List<String> names = new ArrayList<>();
        for (SearchSuggestEnt suggestion : suggestions) {
            if (!TextUtils.isEmpty(suggestion.name) && !names.contains(suggestion.name)) names.add(suggestion.name);
        }
        ifViewAttached(view -> view.showSuggestions(names));
    }

    private void onPageLoaded(int index, int page, PageState state, List<Video> videos) {
        if (pageStates.get(index) != state) return;
        if (videos == null || videos.size() == 0) {
            state.loadState = LoadState.NO_MORE;
            return;
        }
        state.page = page;
        state.loadState = LoadState.NONE;
        ifViewAttached(view -> view.showPage(index, videos));
    }

    private String lastHistoryKey() {
        List<Video> history = PrefUtil.getHistoryVideos();
        return history != null && history.size() > 0 ? history.get(0).videoKey : "";
    }

    private static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}

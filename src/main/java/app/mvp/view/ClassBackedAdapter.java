/*
 * Keeps a Mosby load-content-error screen's state when its view is recreated. The setState calls
 * record which of loading, content or error last showed, along with the pull-to-refresh flag, the
 * error and the data. apply then replays that record onto the new view, so it picks the right
 * branch only when changes go through the setState methods.
 */
package app.mvp.view;

import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import java.lang.reflect.Type;

/**
 * The screens' Mosby view state: remembers whether loading, content or error shows and the
 * loaded data (of the class or type given), and shows it again on a new view.
 */
public class ClassBackedAdapter<M, V extends MvpLceView<M>> implements LceViewState<M, V> {

    /**
     * These are the codes for currentState. A new adapter starts at loading, so apply before any
     * setState call shows a full-screen loading view.
     */
    private static final int STATE_SHOW_LOADING = 0;
    private static final int STATE_SHOW_CONTENT = 1;
    private static final int STATE_SHOW_ERROR = -1;

    private final Type type;
    private int currentState = STATE_SHOW_LOADING;
    private boolean pullToRefresh;
    private Throwable exception;
    private M loadedData;

    public ClassBackedAdapter(Class<M> dataClass) {
        this((Type) dataClass);
    }

    public ClassBackedAdapter(Type type) {
        this.type = type;
    }

    public M getLoadedData() {
        return loadedData;
    }

    public void setLoadedData(M data) {
        loadedData = data;
    }

    @Override
    public void setStateShowContent(M data) {
        currentState = STATE_SHOW_CONTENT;
        loadedData = data;
        exception = null;
    }

    @Override
    public void setStateShowError(Throwable e, boolean pullToRefresh) {
        currentState = STATE_SHOW_ERROR;
        exception = e;
        this.pullToRefresh = pullToRefresh;
        // A full error or full reload drops the data. Under pull-to-refresh the old list is kept,
        // so apply can still show it.
        if (!pullToRefresh) loadedData = null;
    }

    @Override
    public void setStateShowLoading(boolean pullToRefresh) {
        currentState = STATE_SHOW_LOADING;
        this.pullToRefresh = pullToRefresh;
        exception = null;
        if (!pullToRefresh) loadedData = null;
    }

    @Override
    public void apply(V view, boolean retained) {
        if (currentState == STATE_SHOW_CONTENT) {
            view.setData(loadedData);
            view.showContent();
        } else if (currentState == STATE_SHOW_LOADING) {
            // With pull-to-refresh and kept data, loading and error first restore the list as
            // content and then show their indicator over it. Without data, only the indicator
            // shows.
            if (pullToRefresh && loadedData != null) {
                view.setData(loadedData);
                view.showContent();
            }
            view.showLoading(pullToRefresh);
        } else {
            if (pullToRefresh && loadedData != null) {
                view.setData(loadedData);
                view.showContent();
            }
            view.showError(exception, pullToRefresh);
        }
    }
}

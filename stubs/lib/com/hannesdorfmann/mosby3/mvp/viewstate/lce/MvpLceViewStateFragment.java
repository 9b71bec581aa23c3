// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:viewstate): the served Mosby extends the old support-library
// Fragment. The view state lives as long as the fragment: a view created again (back stack) gets it applied.
package com.hannesdorfmann.mosby3.mvp.viewstate.lce;

import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceFragment;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

/** LCE fragment that records what it shows in an LceViewState and shows it again on a new view. */
public abstract class MvpLceViewStateFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>>
        extends MvpLceFragment<CV, M, V, P> {

    protected LceViewState<M, V> viewState;
    private boolean restoringViewState;
    private boolean viewStatePending;

    public abstract LceViewState<M, V> createViewState();

    public abstract M getData();

    public LceViewState<M, V> getViewState() {
        return viewState;
    }

    public void setViewState(LceViewState<M, V> viewState) {
        this.viewState = viewState;
    }

    public void setRestoringViewState(boolean restoringViewState) {
        this.restoringViewState = restoringViewState;
    }

    public boolean isRestoringViewState() {
        return restoringViewState;
    }

    public void onNewViewStateInstance() {
        loadData(false);
    }

    public void onViewStateInstanceRestored(boolean instanceStateRetained) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewStatePending = true;
    }

    /** The state is applied once subclasses finished setting up the new view. */
    @Override
    public void onStart() {
        super.onStart();
        if (!viewStatePending) return;
        viewStatePending = false;
        if (viewState == null) {
            viewState = createViewState();
            onNewViewStateInstance();
        } else {
            setRestoringViewState(true);
            viewState.apply(getMvpView(), true);
            setRestoringViewState(false);
            onViewStateInstanceRestored(true);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        if (viewState != null && !restoringViewState) viewState.setStateShowContent(getData());
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        super.showError(e, pullToRefresh);
        if (viewState != null && !restoringViewState) viewState.setStateShowError(e, pullToRefresh);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        super.showLoading(pullToRefresh);
        if (viewState != null && !restoringViewState) viewState.setStateShowLoading(pullToRefresh);
    }
}

// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp-lce): the served Mosby extends the old support-library
// Fragment. The layout holds the views with the library's ids loadingView, contentView and errorView.
package com.hannesdorfmann.mosby3.mvp.lce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

/** Fragment showing one of a loading view, a content view and an error view. */
public abstract class MvpLceFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>>
        extends MvpFragment<V, P> implements MvpLceView<M> {

    protected View loadingView;
    protected CV contentView;
    protected TextView errorView;

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A view missing from the layout leaves its field null, and a missing error view gets no
        // click listener. Mosby instead throws a NullPointerException when the loading, content or
        // error view is not found.
        loadingView = view.findViewById(idOf("loadingView"));
        contentView = (CV) view.findViewById(idOf("contentView"));
        errorView = (TextView) view.findViewById(idOf("errorView"));
        if (errorView != null) errorView.setOnClickListener(v -> onErrorViewClicked());
        super.onViewCreated(view, savedInstanceState);
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", requireContext().getPackageName());
    }

    protected void onErrorViewClicked() {
        loadData(false);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        if (!pullToRefresh) animateLoadingViewIn();
    }

    protected void animateLoadingViewIn() {
        LceAnimator.showLoading(loadingView, contentView, errorView);
    }

    @Override
    public void showContent() {
        animateContentViewIn();
    }

    protected void animateContentViewIn() {
        LceAnimator.showContent(loadingView, contentView, errorView);
    }

    protected abstract String getErrorMessage(Throwable e, boolean pullToRefresh);

    protected void showLightError(String msg) {
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        String msg = getErrorMessage(e, pullToRefresh);
        if (pullToRefresh) {
            showLightError(msg);
        } else {
            if (errorView != null) errorView.setText(msg);
            animateErrorViewIn();
        }
    }

    protected void animateErrorViewIn() {
        LceAnimator.showErrorView(loadingView, contentView, errorView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingView = null;
        contentView = null;
        errorView = null;
    }
}

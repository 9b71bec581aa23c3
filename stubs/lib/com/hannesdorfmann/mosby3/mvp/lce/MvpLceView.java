// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp-lce): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp.lce;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/** A view that shows loading, content or error (LCE) for data of type M. */
public interface MvpLceView<M> extends MvpView {

    void showLoading(boolean pullToRefresh);

    void showContent();

    void showError(Throwable e, boolean pullToRefresh);

    void setData(M data);

    void loadData(boolean pullToRefresh);
}

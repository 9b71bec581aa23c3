// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:viewstate): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp.viewstate.lce;

import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

/** Records whether an LCE view shows loading, content (with its data) or an error. */
public interface LceViewState<D, V extends MvpLceView<D>> extends ViewState<V> {

    void setStateShowContent(D loadedData);

    void setStateShowError(Throwable e, boolean pullToRefresh);

    void setStateShowLoading(boolean pullToRefresh);
}

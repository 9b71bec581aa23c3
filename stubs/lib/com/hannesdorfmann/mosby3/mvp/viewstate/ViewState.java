// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:viewstate): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp.viewstate;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/** What a view showed, to be shown again when the view is created anew. */
public interface ViewState<V extends MvpView> {

    void apply(V view, boolean retained);
}

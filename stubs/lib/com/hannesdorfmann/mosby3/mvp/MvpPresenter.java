// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp;

/** A presenter bound to one view at a time. */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

    void destroy();
}

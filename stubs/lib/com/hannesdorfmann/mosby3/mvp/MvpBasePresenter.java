// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp;

import java.lang.ref.WeakReference;

/** Presenter holding its view weakly; view actions run only while a view is attached. */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

    /** Work to run on the attached view. */
    public interface ViewAction<V> {
        void run(V view);
    }

    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    @Override
    public void destroy() {
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    public final void ifViewAttached(ViewAction<V> action) {
        V view = getView();
        if (view != null) action.run(view);
    }
}

/*
 * Keeps the Rx subscriptions of a Mosby MVP presenter in one CompositeDisposable that is created
 * on demand and disposed when the view detaches, while subclasses supply view refresh and
 * buffering handling.
 */
package app.player;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import app.mvp.view.BaseView;

public abstract class BasePresenter<M, V extends BaseView<M>> extends MvpBasePresenter<V> {

    private CompositeDisposable subscriptions;

    @Override
    public void detachView() {
        clearSubscriptions();
        super.detachView();
    }

    protected void addSubscription(Disposable subscription) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // made after each clear.
        if (subscriptions == null || subscriptions.isDisposed())
            subscriptions = new CompositeDisposable();
        subscriptions.add(subscription);
    }

    protected void clearSubscriptions() {
        if (subscriptions != null) {
            int size = subscriptions.size();
            if (size > 0 && !subscriptions.isDisposed())
                subscriptions.dispose();
        }
    }

    public abstract void refreshView();

    public abstract void setBuffering(boolean buffering);
}

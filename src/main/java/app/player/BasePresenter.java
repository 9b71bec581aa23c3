package app.player;

import app.mvp.Presenter;

import app.views.BaseView;

public abstract class BasePresenter<M, V extends BaseView<M>> extends Presenter<V> {

    private f9.a_2 subscriptions;

    @Override
    public void detach() {
        // Subscriptions are cleared before the base detach runs.
        clearSubscriptions();
        super.detach();
    }

    /**
     * A disposed container is replaced, because clearSubscriptions disposes it but keeps the
     * reference.
     */
    protected void addSubscription(f9.c_2 subscription) {
        if (subscriptions == null || subscriptions.isDisposed())
            subscriptions = new f9.a_2();
        subscriptions.c(subscription);
    }

    protected void clearSubscriptions() {
        if (subscriptions != null) {
            int size = subscriptions.e();
            if (size > 0 && !subscriptions.isDisposed())
                subscriptions.dispose();
        }
    }

    public abstract void refreshView();

    public abstract void setBuffering(boolean buffering);
}

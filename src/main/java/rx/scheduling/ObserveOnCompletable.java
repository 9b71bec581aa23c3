/*
 * Re-delivers a Completable's terminal signal on another scheduler. Each subscriber gets an
 * ObserveOnObserver, which subscribes to source and hands itself to downstream as the Disposable.
 * On completion or error it swaps the stored upstream Disposable for that of the scheduled task,
 * so a later dispose cancels the pending delivery.
 */
package rx.scheduling;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to source and passes the observer's terminal signal on by handing itself as a
 * Runnable to scheduler.scheduleDirect.
 */
public final class ObserveOnCompletable extends Completable {

    final CompletableSource source;

    final Scheduler scheduler;

    public ObserveOnCompletable(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new ObserveOnObserver(observer, scheduler));
    }

    static final class ObserveOnObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable, Runnable {
        final CompletableObserver downstream;

        final Scheduler scheduler;

        /**
         * Set by onError before scheduling and cleared by run; if it is null when run executes,
         * run signals completion.
         */
        Throwable error;

        ObserveOnObserver(CompletableObserver downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void onComplete() {
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first upstream Disposable, so downstream.onSubscribe is
            // called at most once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onError(Throwable t) {
            // Stored before scheduleDirect so that the run it triggers finds the error.
            error = t;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                // Cleared before delivery so the reference is not kept after the terminal signal.
                error = null;
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }
    }
}

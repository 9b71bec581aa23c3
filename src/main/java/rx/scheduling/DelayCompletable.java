/*
 * Completes each subscriber after a delay on a given scheduler, without emitting any item.
 * subscribeActual gives downstream a DelayObserver and then schedules that same observer as a
 * Runnable. The Disposable of the scheduled task is stored inside the observer, so disposing the
 * observer cancels the timer.
 */
package rx.scheduling;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls downstream.onComplete() once the scheduled delay ends. No path here ever calls onError.
 */
public final class DelayCompletable extends Completable {

    final long delay;

    final TimeUnit unit;

    final Scheduler scheduler;

    public DelayCompletable(long delay, TimeUnit unit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver s) {
        DelayObserver parent = new DelayObserver(s);
        s.onSubscribe(parent);
        // onSubscribe is called first so downstream can dispose at once. If it already has,
        // DisposableHelper.replace in setFuture disposes the newly scheduled task instead of
        // storing it.
        parent.setFuture(scheduler.scheduleDirect(parent, delay, unit));
    }

    /**
     * The AtomicReference holds the Disposable of the scheduled task, set by setFuture.
     */
    static final class DelayObserver extends AtomicReference<Disposable> implements Disposable, Runnable {
        final CompletableObserver downstream;

        DelayObserver(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        void setFuture(Disposable d) {
            DisposableHelper.replace(this, d);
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
        public void run() {
            downstream.onComplete();
        }
    }
}

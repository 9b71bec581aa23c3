package rx.scheduling;

import e9.c_2;
import e9.d_2;
import e9.p_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls downstream.a() once the scheduled delay ends. No path here ever calls onError.
 */
public final class DelayCompletable extends c_2 {

    final long delay;

    final TimeUnit unit;

    final p_2 scheduler;

    public DelayCompletable(long delay, TimeUnit unit, p_2 scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void e(d_2 s) {
        DelayObserver parent = new DelayObserver(s);
        // The handle goes to the observer before scheduling, so dispose can be called before the
        // task is stored.
        s.b(parent);
        // Stores the scheduled task in parent so that dispose() reaches it.
        parent.setFuture(scheduler.e(parent, delay, unit));
    }

    static final class DelayObserver extends AtomicReference<f9.c_2> implements f9.c_2, Runnable {
        final d_2 downstream;

        DelayObserver(d_2 downstream) {
            this.downstream = downstream;
        }

        void setFuture(f9.c_2 d) {
            i9.a_2.replace(this, d);
        }

        @Override
        public void dispose() {
            i9.a_2.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return i9.a_2.isDisposed(get());
        }

        @Override
        public void run() {
            downstream.a();
        }
    }
}

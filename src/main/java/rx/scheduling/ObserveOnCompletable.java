package rx.scheduling;

import e9.c_2;
import e9.d_2;
import e9.e_2;
import e9.p_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to source and passes the observer's terminal signal on by handing itself as a
 * Runnable to scheduler.d.
 */
public final class ObserveOnCompletable extends c_2 {

    final e_2 source;

    final p_2 scheduler;

    public ObserveOnCompletable(e_2 source, p_2 scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void e(d_2 observer) {
        source.a(new ObserveOnObserver(observer, scheduler));
    }

    static final class ObserveOnObserver extends AtomicReference<f9.c_2> implements d_2, f9.c_2, Runnable {
        final d_2 downstream;

        final p_2 scheduler;

        /**
         * Set in onError before scheduling, then read and cleared in run(). Null there means
         * completion is forwarded instead.
         */
        Throwable error;

        ObserveOnObserver(d_2 downstream, p_2 scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void a() {
            // Completion is not forwarded here; run() forwards it when it executes.
            i9.a_2.replace(this, scheduler.d(this));
        }

        @Override
        public void b(f9.c_2 d) {
            // Downstream gets this object, not d, and only when setOnce returns true.
            if (i9.a_2.setOnce(this, d)) {
                downstream.b(this);
            }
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
        public void onError(Throwable t) {
            // Stored before scheduling so run() finds the error when it executes.
            error = t;
            i9.a_2.replace(this, scheduler.d(this));
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                // Cleared before forwarding so the reference is not kept after delivery.
                error = null;
                downstream.onError(ex);
            } else {
                downstream.a();
            }
        }
    }
}

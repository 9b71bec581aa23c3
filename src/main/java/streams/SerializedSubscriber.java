package streams;

import e9.j_2;

import fc.c_2;

import t9.d_2;

import u9.f_2;
import u9.h_2;

/**
 * Serializes signals to downstream: one thread emits at a time, and others queue their signals for
 * that emitter to drain.
 */
public final class SerializedSubscriber<T> implements j_2<T>, c_2 {
    final fc.b_2<? super T> downstream;
    final boolean delayError;

    c_2 upstream;

    boolean emitting;
    u9.a_2<Object> queue;

    /**
     * Volatile so the unlocked early checks see termination; each one is repeated under the lock.
     */
    volatile boolean done;

    public SerializedSubscriber(fc.b_2<? super T> downstream) {
        this(downstream, false);
    }

    /**
     * Construct a SerializedSubscriber by wrapping the given actual Subscriber.
     */
    public SerializedSubscriber(fc.b_2<? super T> downstream, boolean delayError) {
        this.downstream = downstream;
        this.delayError = delayError;
    }

    @Override
    public void b(c_2 s) {
        if (d_2.validate(this.upstream, s)) {
            this.upstream = s;

            downstream.b(this);
        }
    }

    @Override
    public void c(T t) {
        // Fast path without the lock; the same check is repeated inside the synchronized block.
        if (done) {
            return;
        }
        // A null item cancels upstream and is reported as an error instead of being delivered.
        if (t == null) {
            upstream.cancel();
            onError(f_2.b("onNext called with a null value."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            // Another thread is emitting, so queue the item for it to deliver and return.
            if (emitting) {
                u9.a_2<Object> q = this.queue;
                if (q == null) {
                    q = new u9.a_2<>(4);
                    this.queue = q;
                }
                q.c(h_2.next(t));
                return;
            }
            emitting = true;
        }
        // Delivered outside the lock; drainLoop then hands over anything queued meanwhile.
        downstream.c(t);

        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // An error arriving after termination goes to w9.a_2.q, never to downstream.
        if (done) {
            w9.a_2.q(t);
            return;
        }

        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                // While another thread emits, the error is queued: with delayError it is added by
                // q.c like items, otherwise by q.e.
                if (emitting) {
                    done = true;

                    u9.a_2<Object> q = queue;
                    if (q == null) {
                        q = new u9.a_2<>(4);
                        queue = q;
                    }
                    Object err = h_2.error(t);
                    if (delayError) {
                        q.c(err);
                    } else {
                        q.e(err);
                    }

                    return;
                }
                done = true;
                // Setting emitting makes any later signal queue instead of reaching downstream
                // after the error.
                emitting = true;

                reportError = false;
            }
        }
        if (reportError) {
            w9.a_2.q(t);
        } else {
            downstream.onError(t);
        }
    }

    @Override
    public void a() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            // A completion during emission is queued behind items already waiting.
            if (emitting) {
                u9.a_2<Object> q = queue;
                if (q == null) {
                    q = new u9.a_2<>(4);
                    queue = q;
                }
                q.c(h_2.complete());
                return;
            }

            done = true;
            emitting = true;
        }

        downstream.a();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    /**
     * Loops until all notifications in the queue has been processed.
     */
    void drainLoop() {
        /*
         * Logic:
         * - queue null and emitting false: fresh start state, the queue is usually created at this point
         * - in queue loop, the emitting is always true
         */

        for (; ; ) {
            u9.a_2<Object> q;
            synchronized (this) {
                q = queue;
                // An empty queue ends this emitter's turn; clearing emitting under the lock lets
                // the next caller emit directly.
                if (q == null) {
                    emitting = false;
                    return;
                }
                // Take the whole batch and release the lock before delivering it.
                queue = null;
            }

            // A true result ends the loop with emitting still set, so later signals are only
            // queued.
            if (q.b(downstream)) {
                return;
            }
        }
    }
}

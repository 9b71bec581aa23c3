/*
 * Wraps a downstream Subscriber so that onNext, onError and onComplete arriving from several
 * threads reach it one at a time and in order. The thread that finds emitting false claims it and
 * calls downstream directly. Threads that find it true append a NotificationLite entry to the
 * queue and return, and the emitting thread delivers those entries in drainLoop. The wrapper is
 * also the Subscription handed downstream, forwarding request and cancel to upstream.
 */
package streams;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.internal.util.NotificationLite;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    final Subscriber<? super T> downstream;
    final boolean delayError;

    Subscription upstream;

    boolean emitting;
    /**
     * Created lazily with capacity 4, only when a signal arrives while another thread emits; it is
     * guarded by this object's lock, as is emitting.
     */
    AppendOnlyLinkedArrayList<Object> queue;

    /**
     * Volatile so the unlocked fast-path checks see termination; each is rechecked under the lock.
     */
    volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> downstream) {
        this(downstream, false);
    }

    /**
     * Construct a SerializedSubscriber by wrapping the given actual Subscriber.
     */
    public SerializedSubscriber(Subscriber<? super T> downstream, boolean delayError) {
        this.downstream = downstream;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;

            // Passing this instead of s routes downstream's request and cancel through the
            // wrapper.
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        if (t == null) {
            // A null item cancels upstream first, then reports a NullPointerException through the
            // same serialized onError path.
            upstream.cancel();
            onError(ExceptionHelper.createNullPointerException("onNext called with a null value."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = this.queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    this.queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            // Claims emission under the lock so concurrent callers queue instead of calling
            // downstream at the same time.
            emitting = true;
        }
        downstream.onNext(t);

        // Draining after the direct call delivers items queued meanwhile, in arrival order. For
        // example, if A emits while B's item x is queued, A delivers x here, finds the queue null
        // and releases emitting.
        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // An error arriving after termination goes to RxJavaPlugins.onError, never to downstream.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }

        boolean reportError;
        synchronized (this) {
            if (done) {
                // Another thread terminated while this one waited for the lock, so downstream must
                // not see a second terminal signal.
                reportError = true;
            } else {
                // While another thread emits, the error is queued: with delayError it is added by
                // q.add like items, otherwise by q.setFirst.
                if (emitting) {
                    // Set before queuing so later signals are dropped even though the error is not
                    // yet delivered.
                    done = true;

                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    if (delayError) {
                        q.add(err);
                    } else {
                        // setFirst puts the error at the head of the queue, so drainLoop delivers
                        // it ahead of items still queued. With delayError, the error waits behind
                        // them.
                        q.setFirst(err);
                    }

                    return;
                }
                done = true;
                // emitting stays true after a terminal signal, so no later call can start
                // emitting.
                emitting = true;

                reportError = false;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
        } else {
            downstream.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                // The emitting thread delivers the queued completion from drainLoop after the
                // items before it.
                done = true;
                q.add(NotificationLite.complete());
                return;
            }

            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void request(long n) {
        // n is forwarded unchanged; this method calls upstream.request without checking n.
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
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    // emitting is cleared under the same lock that guards the queue, so a producer
                    // cannot queue an entry after the drainer has decided to stop.
                    emitting = false;
                    return;
                }
                // The whole batch is detached so downstream runs outside the lock while new
                // signals start a fresh queue.
                queue = null;
            }

            // accept returns true once it delivers a terminal notification. The loop then exits
            // with emitting still true, blocking any later emission.
            if (q.accept(downstream)) {
                return;
            }
        }
    }
}

/*
 * Base subscriber that stores the first valid Subscription and then calls onStart, which by
 * default requests Long.MAX_VALUE, meaning unbounded. Subclasses override onStart to request less,
 * and they use requestMore, which does nothing while no subscription is set.
 */
package streams;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;

import org.reactivestreams.Subscription;

public abstract class DeferredSubscriber<T> implements FlowableSubscriber<T> {
	Subscription subscription;

	@Override
	public final void onSubscribe(Subscription s) {
		// A second subscription fails validation, so the first one stays and onStart runs only
		// once.
		if (EndConsumerHelper.validate(this.subscription, s, getClass())) {
			this.subscription = s;
			onStart();
		}
	}

	/**
	 * Called once the upstream sets a Subscription.
	 */
	protected void onStart() {
		requestMore(Long.MAX_VALUE);
	}

	protected final void requestMore(long n) {
		Subscription s = this.subscription;
		if (s != null) {
			s.request(n);
		}
	}
}

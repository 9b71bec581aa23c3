package streams;

import e9.j_2;

import fc.c_2;

import u9.e_2;

public abstract class DeferredSubscriber<T> implements j_2<T> {
	c_2 subscription;

	@Override
	public final void b(c_2 s) {
		// Only a subscription accepted by this check is stored and starts the flow.
		if (e_2.c(this.subscription, s, getClass())) {
			this.subscription = s;
			onStart();
		}
	}

	/**
	 * Called once the upstream sets a Subscription.
	 */
	protected void onStart() {
		// By default an unbounded amount is requested; override onStart to request in batches.
		requestMore(Long.MAX_VALUE);
	}

	protected final void requestMore(long n) {
		// Requests made before a subscription arrives are dropped, not remembered.
		c_2 s = this.subscription;
		if (s != null) {
			s.request(n);
		}
	}
}

/*
 * Static start helpers that each run their body in a try/catch and route any Throwable to
 * resumeWithException on the given fatal completion. That method calls completion.f with the
 * failure wrapped, then rethrows it unchecked, so the failure reaches both the completion and the
 * caller. The three public start methods differ only in what they hand to e_2: the continuation
 * itself, a one-argument block, or a receiver block plus an onCancellation callback.
 */
package coroutines;

import ca.n_2;
import ca.o_2;
import ca.t_2;

import fa.d_2;

import kotlinx.coroutines.internal.e_2;

import na.l_2;
import na.p_2;

public final class CoroutineBuilderKt {
	/**
	 * Resumes the completion with the given failure, then rethrows it.
	 */
	private static final void resumeWithException(d_2<?> completion, Throwable e) {
		try {
			n_2.a_2 companion = n_2.b;
			completion.f(n_2.a(o_2.a(e)));
			// Rethrowing inside the try lets the catch route the checked Throwable through
			// sneakyThrow, since the method declares no throws clause.
			throw e;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Resumes the intercepted continuation with Unit; a failure while starting goes to the fatal completion.
	 */
	public static final void startCoroutineCancellable(d_2<? super t_2> continuation, d_2<?> fatalCompletion) {
		try {
			d_2 intercepted = ga.b_2.c(continuation);
			n_2.a_2 companion = n_2.b;
			e_2.c(intercepted, n_2.a(t_2.a), null, 2, null);
		} catch (Throwable e) {
			resumeWithException(fatalCompletion, e);
		}
	}

	public static final <T> void startCoroutineCancellableFunction(l_2<? super d_2<? super T>, ? extends Object> block, d_2<? super T> fatalCompletion) {
		try {
			d_2 intercepted = ga.b_2.c(ga.b_2.a(block, fatalCompletion));
			n_2.a_2 companion = n_2.b;
			e_2.c(intercepted, n_2.a(t_2.a), null, 2, null);
		} catch (Throwable e) {
			resumeWithException(fatalCompletion, e);
		}
	}

	public static final <R, T> void startCoroutineCancellableWithReceiver(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> fatalCompletion, l_2<? super Throwable, t_2> onCancellation) {
		try {
			d_2 intercepted = ga.b_2.c(ga.b_2.b(block, receiver, fatalCompletion));
			n_2.a_2 companion = n_2.b;
			e_2.b(intercepted, n_2.a(t_2.a), onCancellation);
		} catch (Throwable e) {
			resumeWithException(fatalCompletion, e);
		}
	}

	/**
	 * Default-argument bridge: bit 4 of the mask drops the cancellation handler.
	 */
	public static void startCoroutineCancellableWithReceiver$default(p_2 block, Object receiver, d_2 fatalCompletion, l_2 onCancellation, int mask, Object handler) {
		// Only bit value 4 matters here. Mask 4 or 5 passes null for onCancellation, mask 0 keeps
		// it, and handler is ignored.
		startCoroutineCancellableWithReceiver(block, receiver, fatalCompletion, (mask & 4) != 0 ? null : onCancellation);
	}

	/**
	 * The erased cast lets any Throwable escape unchecked. The RuntimeException return type lets
	 * callers write throw sneakyThrow(t) so the compiler sees a terminating statement.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

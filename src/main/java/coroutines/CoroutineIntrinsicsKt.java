package coroutines;

import ca.n_2;
import ca.o_2;

import fa.d_2;

import ha.g_2;

import kotlinx.coroutines.internal.a0_2;
import kotlinx.coroutines.internal.v_2;

import na.l_2;
import na.p_2;

import oa.t_2;

import wa.k1_2;
import wa.r_2;

public final class CoroutineIntrinsicsKt {
	/**
	 * Runs the block in the caller's thread and either returns its completed result
	 * or the suspended marker; a failed completion is rethrown.
	 */
	public static final <T, R> Object startCoroutineUninterceptedOrReturn(v_2<? super T> scope, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
		try {
			Object rv;
			try {
				// A failing block becomes an r_2 result instead of escaping, so the scope still
				// receives it.
				rv = ((p_2) t_2.b(block, 2)).l(receiver, scope);
			} catch (Throwable e) {
				rv = new r_2(e, false, 2, null);
			}

			// A block that suspended returns the suspended marker unchanged.
			if (rv != ga.b_2.d()) {
				Object value = scope.U(rv);
				// A value equal to k1_2.b is also answered with the suspended marker.
				if (value != k1_2.b) {
					// An r_2 result is rethrown as the throwable it holds.
					if (value instanceof r_2) {
						throw ((r_2) value).a;
					}

					return k1_2.h(value);
				}
			}

			return ga.b_2.d();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Runs the block with a receiver in the caller's thread under the completion's context
	 * and reports the result or failure to the completion.
	 */
	public static final <R, T> void startCoroutineWithReceiver(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion) {
		d_2 cont = g_2.a(completion);
		Object result;

		try {
			fa.g_2 context = completion.getContext();
			// The previous context value is restored in finally, even when the block throws.
			Object oldValue = a0_2.c(context, null);

			try {
				result = ((p_2) t_2.b(block, 2)).l(receiver, cont);
			} finally {
				a0_2.a(context, oldValue);
			}
		} catch (Throwable e) {
			n_2.a_2 companion = n_2.b;
			result = o_2.a(e);
			cont.f(n_2.a(result));
			return;
		}

		// A suspended-marker result is not delivered here; only an immediate result resumes cont.
		if (result != ga.b_2.d()) {
			cont.f(n_2.a(result));
		}
	}

	/**
	 * Runs the block in the caller's thread under the completion's context
	 * and reports the result or failure to the completion.
	 */
	public static final <T> void startCoroutine(l_2<? super d_2<? super T>, ? extends Object> block, d_2<? super T> completion) {
		d_2 cont = g_2.a(completion);
		Object result;

		try {
			fa.g_2 context = completion.getContext();
			// Same save-and-restore of the context value as the receiver variant.
			Object oldValue = a0_2.c(context, null);

			try {
				result = ((l_2) t_2.b(block, 1)).g(cont);
			} finally {
				a0_2.a(context, oldValue);
			}
		} catch (Throwable e) {
			n_2.a_2 companion = n_2.b;
			result = o_2.a(e);
			cont.f(n_2.a(result));
			return;
		}

		if (result != ga.b_2.d()) {
			cont.f(n_2.a(result));
		}
	}

	/**
	 * The unchecked cast lets any Throwable leave without wrapping or a throws clause.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

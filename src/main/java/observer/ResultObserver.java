package observer;

import android.util.Log;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of a single result: subclasses take the value, and errors are logged unless a subclass
 * handles them too.
 */
public abstract class ResultObserver<T> implements SingleObserver<T>
{

	@Override
	public void onSubscribe(Disposable disposable)
	{
	}

	@Override
	public abstract void onSuccess(T result);

	@Override
	public void onError(Throwable throwable)
	{
		Log.w("ResultObserver", "request failed", throwable);
	}
}

// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A task that is finished when it is made: with a result or with an exception. A listener added
 * to it is called at once, a success listener only on a result, a failure listener only on an
 * exception.
 */
public final class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public static <TResult> Task<TResult> forResult(TResult result)
	{
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception)
	{
		return new Task<TResult>(null, exception);
	}

	/**
	 * Activity ignored; Play services posts the call to the main thread and unhooks it at onStop.
	 */
	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
	{
		if (exception == null)
			listener.onSuccess(result);
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener)
	{
		if (exception != null)
			listener.onFailure(exception);
		return this;
	}
}

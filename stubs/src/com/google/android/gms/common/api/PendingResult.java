/*
 * Stand-in for Google Play services (the Play Games game server and sign-in service cannot be had
 * here): the answer of a call. The stand-in service does its work when called; the answer is
 * handed to the callback later, posted to the main Looper, as the real service answers.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the answer of a call until a callback is set, then posts it to the main thread.
 */
public final class PendingResult<R extends Result>
{
	private final R m_result;

	/**
	 * Made by the stand-in service with the answer it has already computed.
	 */
	public PendingResult(R result)
	{
		m_result = result;
	}

	/**
	 * Delivers the answer to callback on the main Looper.
	 */
	public void setResultCallback(final ResultCallback<R> callback)
	{
		// Each call posts; the library rejects a second callback.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(m_result);
			}
		});
	}
}

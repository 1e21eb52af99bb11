/*
 * Stand-in for Google Play services (the Play Games game server and sign-in service cannot be had
 * here): receives the answer of a call, on the main thread.
 */
package com.google.android.gms.common.api;

/**
 * Called once with the answer set on a PendingResult.
 */
public interface ResultCallback<R extends Result>
{
	void onResult(R result);
}

/*
 * Stand-in for Google Play services (the Play Games game server and sign-in service cannot be had
 * here): the outcome of a call, a status code that is 0 on success.
 */
package com.google.android.gms.common.api;

/**
 * Outcome of a service call. Code 0 is success; any other code names the error.
 */
public final class Status
{
	private final int m_code;

	public Status(int code)
	{
		m_code = code;
	}

	/**
	 * 0 on success.
	 */
	public int getStatusCode()
	{
		return m_code;
	}

	@Override
	public String toString()
	{
		return "Status " + m_code;
	}
}

/*
 * Stand-in for the in-app billing helper's IabResult (the store's billing service can't be had
 * here): the outcome of a billing call, a billing response code (0 ok, 1 user canceled, ...) and
 * a message.
 */
package com.bririmex.core.util;

/**
 * result of a billing call
 */
public class IabResult
{
	/** billing response code */
	private final int m_response;
	/** message */
	private final String m_message;

	IabResult(int response, String message)
	{
		m_response = response;
		// Unlike the helper's IabResult, no response description is appended.
		m_message = message;
	}

	/**
	 * billing response code
	 * @return response code, 0 on success
	 */
	public int getResponse()
	{
		return m_response;
	}

	/**
	 * tells if the call succeeded
	 * @return response is ok
	 */
	public boolean isSuccess()
	{
		return m_response == IabHelper.RESPONSE_OK;
	}

	/**
	 * tells if the call failed
	 * @return response is not ok
	 */
	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_message + " (response: " + m_response + ")";
	}
}

/*
 * Stand-in for Google Play services (the Play Games game server and sign-in service cannot be had
 * here): the connection to the service. Connected means the one local player is signed in; all
 * Games calls check it.
 */
package com.google.android.gms.common.api;

/**
 * Connection of one app to the service, made and connected by GameHelper.
 */
public final class GoogleApiClient
{
	private volatile boolean m_connected = false;

	/**
	 * Signs the local player in. There is no account choice and no network here, so it always
	 * connects.
	 */
	public void connect()
	{
		// Immediate, unlike the library's asynchronous connect.
		m_connected = true;
	}

	public void disconnect()
	{
		m_connected = false;
	}

	public boolean isConnected()
	{
		return m_connected;
	}
}

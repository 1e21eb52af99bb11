/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the player signed in, always the one local player.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Who is signed in.
 */
public final class Players
{
	/**
	 * Player id of the one local player.
	 */
	public final static String LOCAL_PLAYER_ID = "local_player";

	/**
	 * The local player's id, or null while the client is not signed in.
	 */
	public String getCurrentPlayerId(GoogleApiClient client)
	{
		// One fixed id, unlike the library.
		return client != null && client.isConnected() ? LOCAL_PLAYER_ID : null;
	}
}

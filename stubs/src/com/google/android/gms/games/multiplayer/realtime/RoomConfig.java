/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): builds the auto-match criteria a turn-based match is created with.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Auto-match criteria.
 */
public final class RoomConfig
{
	private RoomConfig()
	{
	}

	/**
	 * Asks for min to max auto-matched opponents; exclusiveBitMask is not kept.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask)
	{
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		return criteria;
	}
}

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
	/** Bits that auto-matched players' roles must not share (long). */
	public final static String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

	private RoomConfig()
	{
	}

	/**
	 * Asks for min to max auto-matched opponents; 1 <= min <= max, else IllegalArgumentException.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask)
	{
		if (minAutoMatchPlayers < 1 || maxAutoMatchPlayers < minAutoMatchPlayers)
		{
			throw new IllegalArgumentException("Auto-match players must be 1 <= min <= max");
		}
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}
}

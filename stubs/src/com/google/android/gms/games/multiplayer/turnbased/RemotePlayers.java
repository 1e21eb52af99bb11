/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the other players of the local player's matches, who exist only here. Tests use it to
 * send the local player an invitation and to play an opponent's turn; nothing in the engine
 * calls it.
 */
package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Actions of players other than the local one.
 */
public final class RemotePlayers
{
	private RemotePlayers()
	{
	}

	/**
	 * inviterPlayerId invites the local player to a new match of variant (data: the inviter's
	 * first turn, or null); the invitation listener hears of it on the main thread. Accepting it
	 * gives the local player the turn. Returns the invitation id.
	 */
	public static String invite(String inviterPlayerId, int variant, byte[] data)
	{
		return TurnBasedMultiplayer.remoteInvite(inviterPlayerId, variant, data);
	}

	/**
	 * The opponent whose turn it is in matchId (an auto-matched player joins first when the turn
	 * was left open) stores data and gives the turn back to the local player; the match update
	 * listener hears of it on the main thread. False when it is not an opponent's turn in a
	 * running match.
	 */
	public static boolean takeTurn(String matchId, byte[] data)
	{
		return TurnBasedMultiplayer.remoteTakeTurn(matchId, data);
	}
}

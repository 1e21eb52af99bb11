/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): told on the main thread when another player changes one of the local player's matches.
 */
package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Registered through Games.TurnBasedMultiplayer.
 */
public interface OnTurnBasedMatchUpdateReceivedListener
{
	void onTurnBasedMatchReceived(TurnBasedMatch match);

	void onTurnBasedMatchRemoved(String matchId);
}

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the extras of the opponent picker's and the match inbox's result intents.
 */
package com.google.android.gms.games.multiplayer;

/**
 * Intent extras of the multiplayer screens.
 */
public final class Multiplayer
{
	/** The TurnBasedMatch (Parcelable) picked in the inbox, or the match a notification opens. */
	public final static String EXTRA_TURN_BASED_MATCH = "turn_based_match";
	/** Fewest auto-matched opponents asked for in the opponent picker (int). */
	public final static String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	/** Most auto-matched opponents asked for in the opponent picker (int). */
	public final static String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

	private Multiplayer()
	{
	}
}

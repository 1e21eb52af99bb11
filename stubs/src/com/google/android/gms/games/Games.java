/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the entry points the engine calls. Each keeps its state in memory for the one local
 * player, for the life of the process.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

/**
 * The games service's parts.
 */
public final class Games
{
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Players Players = new Players();
	public static final Invitations Invitations = new Invitations();
	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();

	private Games()
	{
	}
}

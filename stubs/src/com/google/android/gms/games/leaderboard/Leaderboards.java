/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): leaderboards kept in memory, the local player's best score per board; the board screens
 * are intents that carry what they would show.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The local player's best score on each board, higher is better.
 */
public final class Leaderboards
{
	public final static String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public final static String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
	public final static String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public final static String EXTRA_LEADERBOARD_IDS = "leaderboard_ids";
	public final static String EXTRA_SCORE = "score";
	public final static String EXTRA_SCORES = "scores";

	private final static Map<String, Long> s_best = new TreeMap<String, Long>();

	/**
	 * Keeps score when it beats the player's best on the board. Ignored while signed out or
	 * without a board id.
	 */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		// The library throws IllegalStateException for a disconnected client instead of ignoring.
		if (!client.isConnected() || leaderboardId == null || leaderboardId.length() == 0)
		{
			return;
		}
		synchronized (s_best)
		{
			Long best = s_best.get(leaderboardId);
			// Higher always wins here; the library follows each board's configured score order.
			if (best == null || score > best)
			{
				s_best.put(leaderboardId, score);
			}
		}
	}

	/**
	 * Screen of one board: its id, and the player's best when there is one.
	 */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
		intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		synchronized (s_best)
		{
			Long best = s_best.get(leaderboardId);
			if (best != null)
			{
				intent.putExtra(EXTRA_SCORE, best.longValue());
			}
		}
		return intent;
	}

	/**
	 * Screen of every board with a score: the ids (sorted) and the bests in the same order.
	 */
	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		Intent intent = new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
		synchronized (s_best)
		{
			ArrayList<String> ids = new ArrayList<String>(s_best.keySet());
			long[] scores = new long[ids.size()];
			for (int i = 0; i < ids.size(); i++)
			{
				scores[i] = s_best.get(ids.get(i));
			}
			intent.putStringArrayListExtra(EXTRA_LEADERBOARD_IDS, ids);
			intent.putExtra(EXTRA_SCORES, scores);
		}
		return intent;
	}
}

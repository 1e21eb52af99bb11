/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): achievements kept in memory for the local player (unlocked ids, steps per id); the
 * achievements screen is an intent that carries them.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Unlocks and step counts of the local player's achievements. There is no list of defined
 * achievements here, so any id is taken.
 */
public final class Achievements
{
	public final static String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	/** ArrayList of the unlocked ids, sorted. */
	public final static String EXTRA_UNLOCKED = "unlocked";
	/** Bundle of id to steps reached (int), for incremented achievements. */
	public final static String EXTRA_STEPS = "steps";

	/** Not signed in. */
	private final static int STATUS_NOT_SIGNED_IN = 2;
	/** Empty id or steps below 1. */
	private final static int STATUS_BAD_ARGUMENT = 3;

	/**
	 * Answer of an unlock or increment.
	 */
	public interface UpdateAchievementResult extends Result
	{
	}

	private final static TreeSet<String> s_unlocked = new TreeSet<String>();
	private final static Map<String, Integer> s_steps = new TreeMap<String, Integer>();

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		int code = check(client, id, 1);
		if (code == 0)
		{
			synchronized (s_unlocked)
			{
				s_unlocked.add(id);
			}
		}
		return answer(code);
	}

	/**
	 * Adds numSteps to the achievement's steps.
	 */
	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
	{
		int code = check(client, id, numSteps);
		if (code == 0)
		{
			synchronized (s_unlocked)
			{
				Integer steps = s_steps.get(id);
				// Steps grow without cap and never unlock; the library caps at the total and
				// unlocks there.
				s_steps.put(id, (steps == null ? 0 : steps) + numSteps);
			}
		}
		return answer(code);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
		synchronized (s_unlocked)
		{
			intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(s_unlocked));
			Bundle steps = new Bundle();
			for (Map.Entry<String, Integer> e : s_steps.entrySet())
			{
				steps.putInt(e.getKey(), e.getValue());
			}
			intent.putExtra(EXTRA_STEPS, steps);
		}
		return intent;
	}

	private static int check(GoogleApiClient client, String id, int numSteps)
	{
		// The library throws IllegalStateException here instead of answering a status.
		if (!client.isConnected())
		{
			return STATUS_NOT_SIGNED_IN;
		}
		if (id == null || id.length() == 0 || numSteps < 1)
		{
			return STATUS_BAD_ARGUMENT;
		}
		return 0;
	}

	private static PendingResult<UpdateAchievementResult> answer(int code)
	{
		final Status status = new Status(code);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}
		});
	}
}

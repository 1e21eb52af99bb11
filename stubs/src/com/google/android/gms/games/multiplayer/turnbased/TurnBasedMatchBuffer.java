/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the matches of one group of a match list load.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches by index.
 */
public final class TurnBasedMatchBuffer
{
	private final List<TurnBasedMatch> m_items;

	TurnBasedMatchBuffer(List<TurnBasedMatch> items)
	{
		m_items = new ArrayList<TurnBasedMatch>(items);
	}

	public int getCount()
	{
		return m_items.size();
	}

	public TurnBasedMatch get(int i)
	{
		return m_items.get(i);
	}

	/**
	 * Nothing to free here.
	 */
	public void release()
	{
	}
}

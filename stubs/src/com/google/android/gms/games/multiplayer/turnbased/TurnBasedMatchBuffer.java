/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the matches of one group of a match list load, readable until released.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches by index. After release() reading throws IllegalStateException.
 */
public final class TurnBasedMatchBuffer
{
	private List<TurnBasedMatch> m_items;

	TurnBasedMatchBuffer(List<TurnBasedMatch> items)
	{
		m_items = new ArrayList<TurnBasedMatch>(items);
	}

	public int getCount()
	{
		return items().size();
	}

	public TurnBasedMatch get(int i)
	{
		return items().get(i);
	}

	public void release()
	{
		m_items = null;
	}

	private List<TurnBasedMatch> items()
	{
		if (m_items == null)
		{
			throw new IllegalStateException("TurnBasedMatchBuffer: already released");
		}
		return m_items;
	}
}

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the invitations of a match list load, readable until released.
 */
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitations by index. After release() reading throws IllegalStateException.
 */
public final class InvitationBuffer
{
	private List<Invitation> m_items;

	public InvitationBuffer(List<Invitation> items)
	{
		m_items = new ArrayList<Invitation>(items);
	}

	public int getCount()
	{
		return items().size();
	}

	public Invitation get(int i)
	{
		return items().get(i);
	}

	public void release()
	{
		m_items = null;
	}

	private List<Invitation> items()
	{
		if (m_items == null)
		{
			throw new IllegalStateException("InvitationBuffer: already released");
		}
		return m_items;
	}
}

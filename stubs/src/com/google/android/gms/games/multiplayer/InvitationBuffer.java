/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the invitations of a match list load.
 */
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitations by index.
 */
public final class InvitationBuffer
{
	private final List<Invitation> m_items;

	public InvitationBuffer(List<Invitation> items)
	{
		m_items = new ArrayList<Invitation>(items);
	}

	public int getCount()
	{
		return m_items.size();
	}

	public Invitation get(int i)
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

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): an invitation of the local player to another player's turn-based match.
 */
package com.google.android.gms.games.multiplayer;

/**
 * Who invited, to which game variant, under which id.
 */
public final class Invitation
{
	private final String m_invitationId;
	private final Participant m_inviter;
	private final int m_variant;

	public Invitation(String invitationId, Participant inviter, int variant)
	{
		m_invitationId = invitationId;
		m_inviter = inviter;
		m_variant = variant;
	}

	public String getInvitationId()
	{
		return m_invitationId;
	}

	public Participant getInviter()
	{
		return m_inviter;
	}

	public int getVariant()
	{
		return m_variant;
	}
}

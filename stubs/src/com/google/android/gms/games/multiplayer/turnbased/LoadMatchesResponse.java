/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): a match list load, grouped as invitations, my turn, their turn and completed.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

/**
 * The four groups of a match list; each in the order the matches were made.
 */
public final class LoadMatchesResponse
{
	private final InvitationBuffer m_invitations;
	private final TurnBasedMatchBuffer m_myTurn;
	private final TurnBasedMatchBuffer m_theirTurn;
	private final TurnBasedMatchBuffer m_completed;

	LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurn, TurnBasedMatchBuffer theirTurn,
			TurnBasedMatchBuffer completed)
	{
		m_invitations = invitations;
		m_myTurn = myTurn;
		m_theirTurn = theirTurn;
		m_completed = completed;
	}

	public InvitationBuffer getInvitations()
	{
		return m_invitations;
	}

	public TurnBasedMatchBuffer getMyTurnMatches()
	{
		return m_myTurn;
	}

	public TurnBasedMatchBuffer getTheirTurnMatches()
	{
		return m_theirTurn;
	}

	public TurnBasedMatchBuffer getCompletedMatches()
	{
		return m_completed;
	}

	void release()
	{
		m_invitations.release();
		m_myTurn.release();
		m_theirTurn.release();
		m_completed.release();
	}
}

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the outcome of a finished match for one participant.
 */
package com.google.android.gms.games.multiplayer;

/**
 * Result and placing of one participant, given when a match is finished. The service checks
 * that the participant is in the match; nothing here reads the result or placing back.
 */
public final class ParticipantResult
{
	public final static int MATCH_RESULT_NONE = 0;
	public final static int PLACING_UNINITIALIZED = -1;

	private final String m_participantId;

	public ParticipantResult(String participantId, int result, int placing)
	{
		m_participantId = participantId;
	}

	public String getParticipantId()
	{
		return m_participantId;
	}
}

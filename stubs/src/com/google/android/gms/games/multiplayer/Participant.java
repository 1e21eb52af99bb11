/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): a player taking part in a match. There are no profiles here, so the display name is the
 * player id and there is no icon.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

/**
 * A player in a match, under the match's own participant id.
 */
public final class Participant
{
	private final String m_participantId;
	private final String m_playerId;

	public Participant(String participantId, String playerId)
	{
		m_participantId = participantId;
		m_playerId = playerId;
	}

	public String getParticipantId()
	{
		return m_participantId;
	}

	public String getPlayerId()
	{
		return m_playerId;
	}

	public String getDisplayName()
	{
		return m_playerId;
	}

	/**
	 * Always null: no player photos here.
	 */
	public Uri getIconImageUri()
	{
		return null;
	}
}

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): a turn-based match as the local player sees it at one moment. The service hands out a
 * fresh one after each call; it is Parcelable so it can travel in intents and bundles.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of a match for the local player.
 */
public final class TurnBasedMatch implements Parcelable
{
	/** Waiting for auto-matched players to fill the open slots. */
	public final static int MATCH_STATUS_AUTO_MATCHING = 0;
	public final static int MATCH_STATUS_ACTIVE = 1;
	public final static int MATCH_STATUS_COMPLETE = 2;
	public final static int MATCH_STATUS_CANCELED = 4;

	/** The local player is invited and has not answered. */
	public final static int MATCH_TURN_STATUS_INVITED = 0;
	public final static int MATCH_TURN_STATUS_MY_TURN = 1;
	public final static int MATCH_TURN_STATUS_THEIR_TURN = 2;
	/** Finished, canceled, or left by the local player. */
	public final static int MATCH_TURN_STATUS_COMPLETE = 3;
	public final static int[] MATCH_TURN_STATUS_ALL = { MATCH_TURN_STATUS_INVITED, MATCH_TURN_STATUS_MY_TURN,
			MATCH_TURN_STATUS_THEIR_TURN, MATCH_TURN_STATUS_COMPLETE };

	private final String m_matchId;
	private final int m_variant;
	private final String m_description;
	private final byte[] m_data;
	private final int m_status;
	private final int m_turnStatus;
	private final String m_pendingParticipantId;
	private final List<Participant> m_participants;
	private final int m_availableAutoMatchSlots;
	private final Bundle m_autoMatchCriteria;
	private final boolean m_canRematch;

	TurnBasedMatch(String matchId, int variant, String description, byte[] data, int status, int turnStatus,
			String pendingParticipantId, List<Participant> participants, int availableAutoMatchSlots,
			Bundle autoMatchCriteria, boolean canRematch)
	{
		m_matchId = matchId;
		m_variant = variant;
		m_description = description;
		m_data = data == null ? null : data.clone();
		m_status = status;
		m_turnStatus = turnStatus;
		m_pendingParticipantId = pendingParticipantId;
		m_participants = new ArrayList<Participant>(participants);
		m_availableAutoMatchSlots = availableAutoMatchSlots;
		m_autoMatchCriteria = autoMatchCriteria == null ? null : new Bundle(autoMatchCriteria);
		m_canRematch = canRematch;
	}

	public String getMatchId()
	{
		return m_matchId;
	}

	public int getVariant()
	{
		return m_variant;
	}

	/**
	 * "Match with " and the other participants' names, "auto-match" for each open slot.
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * The data of the last turn, null before the first turn.
	 */
	public byte[] getData()
	{
		return m_data;
	}

	public int getStatus()
	{
		return m_status;
	}

	/**
	 * The local player's view: invited, my turn, their turn or complete.
	 */
	public int getTurnStatus()
	{
		return m_turnStatus;
	}

	/**
	 * Participant whose turn it is; null when finished or waiting for an auto-matched player.
	 */
	public String getPendingParticipantId()
	{
		return m_pendingParticipantId;
	}

	/**
	 * The participant id of a player, null if the player is not in the match.
	 */
	public String getParticipantId(String playerId)
	{
		for (Participant p : m_participants)
		{
			if (p.getPlayerId().equals(playerId))
			{
				return p.getParticipantId();
			}
		}
		return null;
	}

	/**
	 * Participant ids in turn order, the creator first.
	 */
	public ArrayList<String> getParticipantIds()
	{
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant p : m_participants)
		{
			ids.add(p.getParticipantId());
		}
		return ids;
	}

	/**
	 * Null for an id that is not in the match.
	 */
	public Participant getParticipant(String participantId)
	{
		for (Participant p : m_participants)
		{
			if (p.getParticipantId().equals(participantId))
			{
				return p;
			}
		}
		return null;
	}

	public int getAvailableAutoMatchSlots()
	{
		return m_availableAutoMatchSlots;
	}

	/**
	 * The criteria the match was created with, null without auto-match.
	 */
	public Bundle getAutoMatchCriteria()
	{
		return m_autoMatchCriteria;
	}

	/**
	 * True for a finished match the local player took part in and that has no rematch yet.
	 */
	public boolean canRematch()
	{
		return m_canRematch;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_matchId);
		out.writeInt(m_variant);
		out.writeString(m_description);
		out.writeByteArray(m_data);
		out.writeInt(m_status);
		out.writeInt(m_turnStatus);
		out.writeString(m_pendingParticipantId);
		out.writeInt(m_participants.size());
		for (Participant p : m_participants)
		{
			out.writeString(p.getParticipantId());
			out.writeString(p.getPlayerId());
		}
		out.writeInt(m_availableAutoMatchSlots);
		out.writeBundle(m_autoMatchCriteria);
		out.writeInt(m_canRematch ? 1 : 0);
	}

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>()
	{
		@Override
		public TurnBasedMatch createFromParcel(Parcel in)
		{
			String matchId = in.readString();
			int variant = in.readInt();
			String description = in.readString();
			byte[] data = in.createByteArray();
			int status = in.readInt();
			int turnStatus = in.readInt();
			String pending = in.readString();
			int count = in.readInt();
			List<Participant> participants = new ArrayList<Participant>();
			for (int i = 0; i < count; i++)
			{
				String participantId = in.readString();
				participants.add(new Participant(participantId, in.readString()));
			}
			int slots = in.readInt();
			Bundle criteria = in.readBundle(TurnBasedMatch.class.getClassLoader());
			boolean canRematch = in.readInt() != 0;
			return new TurnBasedMatch(matchId, variant, description, data, status, turnStatus, pending,
					participants, slots, criteria, canRematch);
		}

		@Override
		public TurnBasedMatch[] newArray(int size)
		{
			return new TurnBasedMatch[size];
		}
	};
}

/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): what a new turn-based match is created with: invited players, variant, auto-match.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a match to create, made with builder().
 */
public final class TurnBasedMatchConfig
{
	final List<String> m_invitedPlayerIds;
	final int m_variant;
	final Bundle m_autoMatchCriteria;

	private TurnBasedMatchConfig(Builder b)
	{
		m_invitedPlayerIds = new ArrayList<String>(b.m_invitedPlayerIds);
		m_variant = b.m_variant;
		m_autoMatchCriteria = b.m_autoMatchCriteria;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final List<String> m_invitedPlayerIds = new ArrayList<String>();
		private int m_variant = 0;
		private Bundle m_autoMatchCriteria = null;

		private Builder()
		{
		}

		/**
		 * Player ids to invite; null adds none.
		 */
		public Builder addInvitedPlayers(ArrayList<String> playerIds)
		{
			if (playerIds != null)
			{
				m_invitedPlayerIds.addAll(playerIds);
			}
			return this;
		}

		public Builder setVariant(int variant)
		{
			m_variant = variant;
			return this;
		}

		/**
		 * Criteria from RoomConfig.createAutoMatchCriteria, or null for none.
		 */
		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria)
		{
			m_autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public TurnBasedMatchConfig build()
		{
			return new TurnBasedMatchConfig(this);
		}
	}
}

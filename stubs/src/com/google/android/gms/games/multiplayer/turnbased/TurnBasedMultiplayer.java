/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): the turn-based match service. Matches live in memory for the process; every call does
 * its work at once and answers through a PendingResult (status 0 on success). The match and
 * invitation screens are intents with an action.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates and runs the local player's turn-based matches. Status codes of the answers:
 * 0 success; 6501 match not active (finished, canceled, left by the local player, or not yet
 * accepted; for rematch, not finished or left by the local player); 6503 wrong turn (acting out
 * of turn); 6505 already rematched; 6506 no such match or invitation (dismissed ones included).
 * Answers carry the match as it now is whenever it is known, failures included.
 */
public final class TurnBasedMultiplayer
{
	public final static String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
	public final static String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_INBOX";
	/** Opponent picker: fewest and most opponents to pick (int), auto-match allowed (boolean). */
	public final static String EXTRA_MIN_PLAYERS = "min_players";
	public final static String EXTRA_MAX_PLAYERS = "max_players";
	public final static String EXTRA_ALLOW_AUTOMATCH = "allow_automatch";
	/** Inbox: ArrayList of the listed TurnBasedMatch, my turn, their turn, then completed. */
	public final static String EXTRA_MATCHES = "matches";

	final static int STATUS_OK = 0;
	final static int STATUS_MATCH_NOT_ACTIVE = 6501;
	final static int STATUS_WRONG_TURN = 6503;
	final static int STATUS_ALREADY_REMATCHED = 6505;
	final static int STATUS_NOT_FOUND = 6506;

	public interface InitiateMatchResult extends Result
	{
		TurnBasedMatch getMatch();
	}

	public interface UpdateMatchResult extends Result
	{
		TurnBasedMatch getMatch();
	}

	public interface LeaveMatchResult extends Result
	{
		TurnBasedMatch getMatch();
	}

	public interface LoadMatchResult extends Result
	{
		TurnBasedMatch getMatch();
	}

	public interface CancelMatchResult extends Result
	{
	}

	public interface LoadMatchesResult extends Result
	{
		LoadMatchesResponse getMatches();

		/**
		 * Releases the buffers of getMatches().
		 */
		void release();
	}

	/**
	 * A match as the service keeps it.
	 */
	static final class Record
	{
		final String id;
		final int variant;
		final List<Participant> participants = new ArrayList<Participant>();
		/** Participant ids that left or declined. */
		final Set<String> gone = new HashSet<String>();
		/** The local player's participant id. */
		String local;
		byte[] data = null;
		int status;
		String pending;
		int slots;
		Bundle criteria;
		String rematchId = null;
		/** Set while the local player is invited and has not answered. */
		String invitationId = null;
		boolean dismissed = false;
		int autoMatched = 0;

		Record(String id, int variant)
		{
			this.id = id;
			this.variant = variant;
		}

		Participant add(String playerId)
		{
			Participant p = new Participant("p_" + (participants.size() + 1), playerId);
			participants.add(p);
			return p;
		}

		/**
		 * Running, accepted and not left by the local player.
		 */
		boolean isOpen()
		{
			return (status == TurnBasedMatch.MATCH_STATUS_ACTIVE || status == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING)
					&& invitationId == null && !gone.contains(local);
		}

		/**
		 * Complete and not left by the local player.
		 */
		boolean isFinished()
		{
			return status == TurnBasedMatch.MATCH_STATUS_COMPLETE && !gone.contains(local);
		}

		TurnBasedMatch snapshot()
		{
			int turnStatus;
			if (invitationId != null)
			{
				turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_INVITED;
			}
			else if (gone.contains(local) || status == TurnBasedMatch.MATCH_STATUS_COMPLETE
					|| status == TurnBasedMatch.MATCH_STATUS_CANCELED)
			{
				turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
			}
			else
			{
				turnStatus = local.equals(pending) ? TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
						: TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
			}
			StringBuilder others = new StringBuilder();
			for (Participant p : participants)
			{
				if (!p.getParticipantId().equals(local))
				{
					others.append(others.length() == 0 ? "" : ", ").append(p.getDisplayName());
				}
			}
			for (int i = 0; i < slots; i++)
			{
				others.append(others.length() == 0 ? "" : ", ").append("auto-match");
			}
			boolean canRematch = isFinished() && rematchId == null;
			return new TurnBasedMatch(id, variant, "Match with " + others, data, status, turnStatus, pending,
					participants, slots, criteria, canRematch);
		}
	}

	private final static Object LOCK = new Object();
	private final static Map<String, Record> s_matches = new LinkedHashMap<String, Record>();
	private static int s_nextMatch = 1;
	private static int s_nextInvitation = 1;
	private static OnTurnBasedMatchUpdateReceivedListener s_matchListener = null;
	private static OnInvitationReceivedListener s_invitationListener = null;

	/**
	 * Answer of the calls that return a match (or only a status).
	 */
	private static final class MatchResult implements InitiateMatchResult, UpdateMatchResult, LeaveMatchResult,
			LoadMatchResult, CancelMatchResult
	{
		private final Status m_status;
		private final TurnBasedMatch m_match;

		MatchResult(int code, TurnBasedMatch match)
		{
			m_status = new Status(code);
			m_match = match;
		}

		@Override
		public Status getStatus()
		{
			return m_status;
		}

		@Override
		public TurnBasedMatch getMatch()
		{
			return m_match;
		}
	}

	private static <R extends Result> PendingResult<R> answer(R result)
	{
		return new PendingResult<R>(result);
	}

	/**
	 * Answer with the match as it now is whenever the match is known, also on failure, so a
	 * caller that takes the match from the result keeps a current one.
	 */
	private static MatchResult result(int code, Record r)
	{
		return new MatchResult(code, r != null ? r.snapshot() : null);
	}

	/**
	 * A match that has not been dismissed, or null.
	 */
	private static Record find(String matchId)
	{
		Record r = matchId == null ? null : s_matches.get(matchId);
		return r == null || r.dismissed ? null : r;
	}

	private static Record findInvitation(String invitationId)
	{
		for (Record r : s_matches.values())
		{
			if (!r.dismissed && r.invitationId != null && r.invitationId.equals(invitationId))
			{
				return r;
			}
		}
		return null;
	}

	/**
	 * Status of an action on a match: not found without one, else not active unless it is
	 * running (finished, when finished is set) for the local player.
	 */
	private static int checkMatch(Record r, boolean finished)
	{
		if (r == null)
		{
			return STATUS_NOT_FOUND;
		}
		return (finished ? r.isFinished() : r.isOpen()) ? STATUS_OK : STATUS_MATCH_NOT_ACTIVE;
	}

	/**
	 * Status of an action on a running match in the local player's turn.
	 */
	private static int checkMyTurn(Record r)
	{
		int code = checkMatch(r, false);
		if (code == STATUS_OK && !r.local.equals(r.pending))
		{
			return STATUS_WRONG_TURN;
		}
		return code;
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * A new match: the local player first (p_1), then the invited players; open slots for the
	 * most auto-matched players asked for. The creator has the first turn and no data yet.
	 */
	public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config)
	{
		synchronized (LOCK)
		{
			Record r = new Record("match_" + s_nextMatch++, config.m_variant);
			String me = Players.LOCAL_PLAYER_ID;
			r.local = r.add(me).getParticipantId();
			Set<String> players = new HashSet<String>();
			players.add(me);
			for (String playerId : config.m_invitedPlayerIds)
			{
				if (playerId != null && players.add(playerId))
				{
					r.add(playerId);
				}
			}
			r.criteria = config.m_autoMatchCriteria;
			r.slots = r.criteria == null ? 0 : r.criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			r.status = r.slots > 0 ? TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING : TurnBasedMatch.MATCH_STATUS_ACTIVE;
			r.pending = r.local;
			s_matches.put(r.id, r);
			return answer(result(STATUS_OK, r));
		}
	}

	/**
	 * Stores data and gives the turn to pendingParticipantId; the local player's own id keeps the
	 * turn, null leaves it to an auto-matched player still to join.
	 */
	public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data,
			String pendingParticipantId)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			int code = checkMyTurn(r);
			if (code == STATUS_OK)
			{
				// Data of any size is kept here, while the library caps match data at the size
				// TurnBasedMultiplayer.getMaxMatchDataSize() reports.
				r.data = data == null ? null : data.clone();
				r.pending = pendingParticipantId;
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Finishes the match in the local player's turn, keeping its data.
	 */
	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId)
	{
		return finishMatch(client, matchId, null, null);
	}

	/**
	 * Finishes the match in the local player's turn with the last data (null keeps the data); the
	 * results are not kept.
	 */
	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] data,
			List<ParticipantResult> results)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			int code = checkMyTurn(r);
			if (code == STATUS_OK)
			{
				if (data != null)
				{
					r.data = data.clone();
				}
				r.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
				r.pending = null;
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Cancels a running match, in any turn.
	 */
	public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			int code = checkMatch(r, false);
			if (code == STATUS_OK)
			{
				r.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
				r.pending = null;
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Leaves a running match, in any turn; the turn stays where it is.
	 */
	public PendingResult<LeaveMatchResult> leaveMatch(GoogleApiClient client, String matchId)
	{
		synchronized (LOCK)
		{
			// In the library this call is for leaving when it is not the local player's turn, with
			// leaveMatchDuringTurn for the local player's own turn. This stub also takes it during
			// the local player's turn, and pending then stays on the local participant who left.
			Record r = find(matchId);
			int code = checkMatch(r, false);
			if (code == STATUS_OK)
			{
				r.gone.add(r.local);
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Leaves a running match in the local player's turn, giving the turn to pendingParticipantId
	 * (null: an auto-matched player still to join).
	 */
	public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId,
			String pendingParticipantId)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			int code = checkMyTurn(r);
			if (code == STATUS_OK)
			{
				r.pending = pendingParticipantId;
				r.gone.add(r.local);
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Removes the match from the local player's lists; it can no longer be loaded.
	 */
	public void dismissMatch(GoogleApiClient client, String matchId)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			if (r != null)
			{
				r.dismissed = true;
			}
		}
	}

	/**
	 * A new match of a finished one: same variant and players (those who did not leave), the local
	 * player first and to move, no data.
	 */
	public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId)
	{
		synchronized (LOCK)
		{
			Record old = find(matchId);
			int code = checkMatch(old, true);
			if (code == STATUS_OK && old.rematchId != null)
			{
				code = STATUS_ALREADY_REMATCHED;
			}
			if (code != STATUS_OK)
			{
				return answer(result(code, null));
			}
			Record r = new Record("match_" + s_nextMatch++, old.variant);
			r.local = r.add(Players.LOCAL_PLAYER_ID).getParticipantId();
			for (Participant p : old.participants)
			{
				if (!p.getParticipantId().equals(old.local) && !old.gone.contains(p.getParticipantId()))
				{
					r.add(p.getPlayerId());
				}
			}
			r.criteria = old.criteria;
			r.slots = old.slots;
			r.status = r.slots > 0 ? TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING : TurnBasedMatch.MATCH_STATUS_ACTIVE;
			r.pending = r.local;
			old.rematchId = r.id;
			s_matches.put(r.id, r);
			return answer(result(STATUS_OK, r));
		}
	}

	public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			return answer(result(r == null ? STATUS_NOT_FOUND : STATUS_OK, r));
		}
	}

	/**
	 * All the local player's matches, whatever matchTurnStatuses asks (the engine asks for all),
	 * grouped; invitations are the INVITED ones. Dismissed matches are left out.
	 */
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses)
	{
		synchronized (LOCK)
		{
			final Status status = new Status(STATUS_OK);
			List<Invitation> invitations = new ArrayList<Invitation>();
			List<List<TurnBasedMatch>> groups = new ArrayList<List<TurnBasedMatch>>();
			for (int i = 0; i < 3; i++)
			{
				groups.add(new ArrayList<TurnBasedMatch>());
			}
			for (Record r : s_matches.values())
			{
				if (r.dismissed)
				{
					continue;
				}
				TurnBasedMatch m = r.snapshot();
				switch (m.getTurnStatus())
				{
					case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
						invitations.add(new Invitation(r.invitationId, r.participants.get(0), r.variant));
						break;
					case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
						groups.get(0).add(m);
						break;
					case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
						groups.get(1).add(m);
						break;
					default:
						groups.get(2).add(m);
				}
			}
			final LoadMatchesResponse response = new LoadMatchesResponse(new InvitationBuffer(invitations),
					new TurnBasedMatchBuffer(groups.get(0)), new TurnBasedMatchBuffer(groups.get(1)),
					new TurnBasedMatchBuffer(groups.get(2)));
			return answer(new LoadMatchesResult()
			{
				@Override
				public Status getStatus()
				{
					return status;
				}

				@Override
				public LoadMatchesResponse getMatches()
				{
					return response;
				}

				@Override
				public void release()
				{
					response.release();
				}
			});
		}
	}

	/**
	 * Joins the match the invitation is for; it is then the local player's turn.
	 */
	public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId)
	{
		synchronized (LOCK)
		{
			Record r = findInvitation(invitationId);
			int code = r == null ? STATUS_NOT_FOUND : STATUS_OK;
			if (code == STATUS_OK)
			{
				r.invitationId = null;
			}
			return answer(result(code, r));
		}
	}

	/**
	 * Declines the invitation; it and its match leave the local player's lists.
	 */
	public void dismissInvitation(GoogleApiClient client, String invitationId)
	{
		synchronized (LOCK)
		{
			Record r = findInvitation(invitationId);
			if (r != null)
			{
				r.gone.add(r.local);
				r.dismissed = true;
			}
		}
	}

	/**
	 * One listener for the process, told when another player (RemotePlayers) takes a turn.
	 */
	public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener)
	{
		synchronized (LOCK)
		{
			s_matchListener = listener;
		}
	}

	public void unregisterMatchUpdateListener(GoogleApiClient client)
	{
		synchronized (LOCK)
		{
			s_matchListener = null;
		}
	}

	static void setInvitationListener(OnInvitationReceivedListener listener)
	{
		synchronized (LOCK)
		{
			s_invitationListener = listener;
		}
	}

	/**
	 * Opponent picker for minPlayers..maxPlayers opponents. Its result names the picked player ids
	 * in the "players" string list and auto-match counts in Multiplayer's extras.
	 */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers,
			boolean allowAutomatch)
	{
		Intent intent = new Intent(ACTION_SELECT_OPPONENTS);
		intent.putExtra(EXTRA_MIN_PLAYERS, minPlayers);
		intent.putExtra(EXTRA_MAX_PLAYERS, maxPlayers);
		intent.putExtra(EXTRA_ALLOW_AUTOMATCH, allowAutomatch);
		return intent;
	}

	/**
	 * Match inbox listing the local player's matches (EXTRA_MATCHES); its result carries the
	 * picked one in Multiplayer.EXTRA_TURN_BASED_MATCH.
	 */
	public Intent getInboxIntent(GoogleApiClient client)
	{
		ArrayList<TurnBasedMatch> matches = new ArrayList<TurnBasedMatch>();
		synchronized (LOCK)
		{
			int[] order = { TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
					TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE };
			for (int turnStatus : order)
			{
				for (Record r : s_matches.values())
				{
					TurnBasedMatch m = r.snapshot();
					if (!r.dismissed && m.getTurnStatus() == turnStatus)
					{
						matches.add(m);
					}
				}
			}
		}
		Intent intent = new Intent(ACTION_SHOW_INBOX);
		intent.putParcelableArrayListExtra(EXTRA_MATCHES, matches);
		return intent;
	}

	/**
	 * RemotePlayers: another player invites the local player to a new match.
	 */
	static String remoteInvite(String inviterPlayerId, int variant, byte[] data)
	{
		synchronized (LOCK)
		{
			Record r = new Record("match_" + s_nextMatch++, variant);
			r.add(inviterPlayerId);
			r.local = r.add(Players.LOCAL_PLAYER_ID).getParticipantId();
			r.data = data == null ? null : data.clone();
			r.status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
			r.slots = 0;
			r.pending = r.local;
			r.invitationId = "invitation_" + s_nextInvitation++;
			s_matches.put(r.id, r);
			final Invitation invitation = new Invitation(r.invitationId, r.participants.get(0), variant);
			final OnInvitationReceivedListener listener = s_invitationListener;
			if (listener != null)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onInvitationReceived(invitation);
					}
				});
			}
			return r.invitationId;
		}
	}

	/**
	 * RemotePlayers: the participant whose turn it is (an auto-matched player joining first when
	 * the turn is open) stores data and gives the turn to the local player.
	 */
	static boolean remoteTakeTurn(String matchId, byte[] data)
	{
		synchronized (LOCK)
		{
			Record r = find(matchId);
			if (r == null || !r.isOpen() || r.local.equals(r.pending))
			{
				return false;
			}
			if (r.pending == null)
			{
				if (r.slots == 0)
				{
					return false;
				}
				r.autoMatched++;
				r.pending = r.add("auto_player_" + r.autoMatched).getParticipantId();
				r.slots--;
				if (r.slots == 0)
				{
					r.status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
				}
			}
			r.data = data == null ? null : data.clone();
			r.pending = r.local;
			final TurnBasedMatch match = r.snapshot();
			final OnTurnBasedMatchUpdateReceivedListener listener = s_matchListener;
			if (listener != null)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onTurnBasedMatchReceived(match);
					}
				});
			}
			return true;
		}
	}
}

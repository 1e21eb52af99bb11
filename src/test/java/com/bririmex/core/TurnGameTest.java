package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.multiplayer.turnbased.RemotePlayers;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turn-based matches of a game that calls ASCore.initTurnGame. The stand-in service keeps
 * its matches for the whole run, so each test names its own opponents and reads only their rows.
 */
public class TurnGameTest extends EngineTestBase
{
	/**
	 * The data the game hands over for a new match; the first test checks that a freshly picked
	 * match starts with exactly these bytes.
	 */
	final byte[] FIRST = { 7, 7, 7 };

	void startTurnGame()
	{
		start(core -> core.initTurnGame());
		// This is set after start(), and it is what a match created later begins with.
		app.gameData = FIRST;
	}

	/** the game asks for a match of variant 3; the picker answers with this opponent, or cancels */
	void pick(String opponent)
	{
		// This runs on the GL thread, as the game itself would call it, and the frames give the
		// picker activity time to be started.
		host.onGLThread(() -> core.turnGame().startGame(1, 1, 3));
		host.frames(100);
		ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", picker.intent.getAction());
		assertEquals(ASTurnGame.RC_SELECT_PLAYERS, picker.requestCode);
		Intent result = opponent == null ? null
				: new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(opponent)));
		// A cancel comes back with no result intent at all, just as a real picker returns it.
		shadowOf(app).receiveResult(picker.intent, opponent == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		host.frames(200);
	}

	/** the game's match list as "state variant name", only the rows naming prefix */
	List<String> list(String prefix)
	{
		ASTurnGame game = core.turnGame();
		List<String> rows = new ArrayList<>();
		int rank = 0;
		// Matches from earlier tests are still listed, so the order check covers every row, while
		// only the rows with prefix are collected.
		for (int i = 0; i < game.listCount(); i++)
		{
			// invitations, my turn, their turn, completed
			int r = Arrays.asList(ASTurnGame.INVITATION, ASTurnGame.MY_TURN, ASTurnGame.THERE_TURN, ASTurnGame.END).indexOf(game.matchState(i));
			// An unknown state gives indexOf -1, which fails here even on the first row.
			assertTrue("list order", r >= rank);
			rank = r;
			if (game.matchName(i).contains(prefix))
				rows.add(game.matchState(i) + " " + game.matchGame(i) + " " + game.matchName(i));
		}
		return rows;
	}

	/** the list row that shows this name */
	int row(String name)
	{
		for (int i = 0; i < core.turnGame().listCount(); i++)
			if (core.turnGame().matchName(i).equals(name))
				return i;
		// -1 when no row shows the name.
		return -1;
	}

	@Test
	public void pickedOpponentGetsAMatchAndTurnsAlternate()
	{
		startTurnGame();
		pick("t1_friend");
		// Calls made during start are skipped. A new match brings exactly "init 3" for its variant
		// and then "turn false"; an update from the opponent later gives "turn true".
		assertEquals(Arrays.asList("init 3", "turn false"), app.calls.subList(app.calls.indexOf("init 3"), app.calls.size()));
		assertTrue(core.turnGame().isMyTurn());
		assertArrayEquals(FIRST, core.turnGame().data());

		host.onGLThread(() -> core.turnGame().turnDone(new byte[] { 1 }));
		host.frames(200);
		assertFalse(core.turnGame().isMyTurn());
		// The row reads state 3 (their turn) and variant 3.
		assertEquals(Arrays.asList("3 3 Match with t1_friend"), list("t1_"));

		// the opponent plays back: the game is told to update
		assertTrue(RemotePlayers.takeTurn(core.turnGame().m_match.getMatchId(), new byte[] { 1, 2 }));
		host.frames(200);
		assertTrue(app.calls.contains("turn true"));
		assertTrue(core.turnGame().isMyTurn());
		assertArrayEquals(new byte[] { 1, 2 }, core.turnGame().data());
	}

	@Test
	public void finishCancelAndLeaveChangeTheOrderedList()
	{
		startTurnGame();
		pick("t2_ann");
		host.onGLThread(() -> core.turnGame().turnDone(new byte[] { 1 }));
		pick("t2_bob");
		// The extra true ends the match: bob's row lists as completed (state 0).
		host.onGLThread(() -> core.turnGame().turnDone(new byte[] { 1 }, true));
		pick("t2_cid");
		host.onGLThread(() -> core.turnGame().gameCancel());
		host.frames(100);
		assertEquals("Match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pick("t2_dan");
		host.onGLThread(() -> core.turnGame().turnDone(new byte[] { 1 }));
		// After leaving, dan's match is no longer listed at all.
		host.onGLThread(() -> core.turnGame().gameLeave());
		pick("t2_eve");
		host.onGLThread(() -> core.turnGame().gameFinish());
		host.frames(100);
		// A rematch of eve's finished match makes a second eve row and starts with "turn false".
		host.onGLThread(() -> core.turnGame().rematch());
		host.frames(200);
		assertEquals("turn false", app.calls.get(app.calls.size() - 1));

		// a canceled picker makes no match
		pick(null);
		assertEquals("creationCanceled", app.calls.get(app.calls.size() - 1));

		RemotePlayers.invite("t2_gus", 4, null);
		host.frames(200);
		assertEquals("An invitation has arrived from t2_gus", ShadowToast.getTextOfLatestToast());
		// Rows with state 1 (invitation) come first, then 2 (my turn), 3 (their turn) and 0
		// (completed). Variant 4 comes from the invite; eve appears twice because of the finished
		// match and its rematch.
		assertEquals(Arrays.asList("1 4 t2_gus", "2 3 Match with t2_eve", "3 3 Match with t2_ann",
				"0 3 Match with t2_bob", "0 3 Match with t2_cid", "0 3 Match with t2_eve"), list("t2_"));
	}

	@Test
	public void invitationsAreAcceptedOrDismissed()
	{
		startTurnGame();
		host.onGLThread(() -> core.turnGame().connect());
		host.frames(100);
		RemotePlayers.invite("t3_ivy", 6, new byte[] { 4, 4 });
		RemotePlayers.invite("t3_jon", 6, null);
		host.frames(200);
		assertEquals(Arrays.asList("1 6 t3_ivy", "1 6 t3_jon"), list("t3_"));

		// Take jon's row index before dismissing, since the rows shift afterwards.
		int jon = row("t3_jon");
		host.onGLThread(() -> core.turnGame().dismissInvitation(jon));
		host.frames(200);
		assertEquals(Arrays.asList("1 6 t3_ivy"), list("t3_"));

		// the inviter's first turn is played on, no new game data
		int ivy = row("t3_ivy");
		// Playing an invitation's row accepts it: no "init 6" is sent, and the data is the
		// inviter's.
		host.onGLThread(() -> core.turnGame().playMatch(ivy));
		host.frames(200);
		assertEquals("turn false", app.calls.get(app.calls.size() - 1));
		assertFalse(app.calls.contains("init 6"));
		assertArrayEquals(new byte[] { 4, 4 }, core.turnGame().data());
		assertTrue(core.turnGame().isMyTurn());

		// signing out twice: the second finds nothing to sign out
		host.onGLThread(() -> { core.turnGame().signOut(); core.turnGame().signOut(); });
		assertFalse(core.turnGame().isConnected());
	}
}

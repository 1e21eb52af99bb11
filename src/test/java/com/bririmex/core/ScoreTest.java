package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;

import java.util.List;

/**
 * Local best scores, boards and achievements of Play Games, through ASCore's calls. The
 * stand-in service keeps its boards for the whole run, so each test uses its own ids.
 */
public class ScoreTest extends EngineTestBase
{
	/** the games screen the engine opened last */
	Intent screen(String action)
	{
		// The frames let sign-in and the opening of the screen run before the started activity is
		// read.
		host.frames(100);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** the best of each board on the all-boards screen, "id=score" */
	String boards(Intent intent)
	{
		List<String> ids = intent.getStringArrayListExtra("leaderboard_ids");
		long[] scores = intent.getLongArrayExtra("scores");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ids.size(); i++)
			text.append(ids.get(i)).append('=').append(scores[i]).append(' ');
		return text.toString();
	}

	@Test
	public void bestScoreIsKeptAndSentWhenTheBoardOpens()
	{
		start(core -> {});
		boolean[] best = new boolean[3];
		host.onGLThread(() -> {
			best[0] = core.setScore("s1_level", 120);
			// 80 is below the stored 120, so it is not a new best; each id keeps its own best.
			best[1] = core.setScore("s1_level", 80);
			best[2] = core.setScore("s1_other", 70);
		});
		assertArrayEquals(new boolean[] { true, false, true }, best);
		assertEquals(120, core.score("s1_level"));

		// signed out: the board signs in, sends the local best and opens
		host.onGLThread(() -> core.showScore("s1_level"));
		Intent board = screen("com.google.android.gms.games.SHOW_LEADERBOARD");
		assertEquals("s1_level", board.getStringExtra("leaderboard_id"));
		assertEquals(120, board.getLongExtra("score", -1));
		// Opening a board turns service use on and keeps that as a setting.
		assertEquals(1, core.loadSetting("AS_SCORE_USE_SERVICE", 0));

		// signed in: a new best goes out at once; the score set before the service was in use never did
		host.onGLThread(() -> {
			core.setScore("s1_level", 150);
			core.showScore("s1_level", true);
		});
		String all = boards(screen("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS"));
		assertTrue(all, all.contains("s1_level=150 "));
		// s1_other was set before the service was in use and was never sent.
		assertFalse(all, all.contains("s1_other"));
	}

	@Test
	public void achievementsUnlockAndIncrementOnceSignedIn()
	{
		start(core -> {});
		host.onGLThread(() -> {
			core.unlockAchievement("a1_early");
			core.showAchievements();
		});
		Intent list = screen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		// An achievement unlocked before sign-in is not on the service's list.
		assertFalse(list.getStringArrayListExtra("unlocked").contains("a1_early"));

		host.onGLThread(() -> {
			core.unlockAchievement("a1_win");
			core.incAchievements("a1_steps", 2);
			// Without a count the step is 1, so 2 + 1 = 3.
			core.incAchievements("a1_steps");
		});
		// The frames let the requests reach the service before the screen is shown.
		host.frames(50);
		host.onGLThread(() -> core.showAchievements());
		list = screen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		assertTrue(list.getStringArrayListExtra("unlocked").contains("a1_win"));
		assertEquals(3, ((Bundle) list.getParcelableExtra("steps")).getInt("a1_steps"));
	}

	@Test
	public void requestsWaitForSignInAfterRestartAndStopAfterSignOut()
	{
		start(core -> {});
		host.onGLThread(() -> core.showAchievements());
		screen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");

		// the service stays in use after a restart; requests made while signing in again are queued
		restart();
		host.onGLThread(() -> {
			core.setScore("s3_a", 40);
			core.setScore("s3_b", 60);
			core.unlockAchievement("a3_win");
			core.incAchievements("a3_steps", 2);
		});
		// Signing in again and sending the queued requests take some frames.
		host.frames(100);
		host.onGLThread(() -> core.showAchievements());
		Intent list = screen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		assertTrue(list.getStringArrayListExtra("unlocked").contains("a3_win"));
		assertEquals(2, ((Bundle) list.getParcelableExtra("steps")).getInt("a3_steps"));
		host.onGLThread(() -> core.showScore("s3_a", true));
		Intent boards = screen("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS");
		// The s3 ids are kept apart from other tests because boards last for the whole run.
		assertTrue(boards(boards), boards(boards).contains("s3_a=40 s3_b=60 "));

		// signing out on a games screen turns the service off: scores stay local
		shadowOf(app).receiveResult(boards, 10001, null);
		assertEquals(0, core.loadSetting("AS_SCORE_USE_SERVICE", 0));
		host.onGLThread(() -> core.setScore("s3_b", 90));
		// An id with no board still opens the all-boards screen.
		host.onGLThread(() -> core.showScore("s3_none", true));
		String all = boards(screen("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS"));
		// 90 stays local: the service still has 60 while the local best is 90.
		assertTrue(all, all.contains("s3_b=60 "));
		assertEquals(90, core.score("s3_b"));
	}
}

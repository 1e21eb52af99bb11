package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;

/** The in-game menu, save and resume, sound and vibration. */
public class GameMenuTest extends PlayCase
{
	/** opens the in-game menu and presses its button i (0 hint, 1 undo, 2 menu) */
	void menu(int i)
	{
		// The 600 ms waits let the menu open and close before the next tap.
		run("tap " + menuButton(0, false) + "; wait 600; tap " + menuButton(i, true) + "; wait 600");
	}

	/** plays any legal lines (as the game's own check allows them) until the game is over */
	void playToEnd()
	{
		Game game = app().m_game;
		// The cap of 200 moves keeps a game that never ends from looping forever.
		for (int moves = 0; game.m_state != 2 && moves < 200; moves++)
		{
			String move = null;
			// Takes the first legal pair in index order.
			for (int i = 0; i < game.m_points.size() && move == null; i++)
				for (int j = i + 1; j < game.m_points.size() && move == null; j++)
					if (game.checkConnection(i, j))
						move = "tap " + dot(i) + "; tap " + dot(j);
			assertTrue("no legal line left, but the game goes on:\n" + seen, move != null);
			run(move);
		}
		sees("page: game: finished");
	}

	/** Hint, undo, menu → leave/continue, the back key, game over → replay or menu */
	@Test
	public void inGameMenu()
	{
		start();
		run("tap " + level(1) + "; tap " + big(0));
		sees("page: game: playing, turn white, triangles white 0 black 0, lines 0");

		menu(0);
		sees("hints white 1 black 0");
		String from = find("hint: dot (\\d+) to dot \\d+");
		String to = find("hint: dot \\d+ to dot (\\d+)");
		assertTrue(seen, from != null);
		run("drag " + dot(Integer.parseInt(from)) + " " + dot(Integer.parseInt(to)) + "; wait 1000");
		sees("playing, turn white, triangles white 0 black 0, lines 2");

		menu(1);
		// Undo goes back to 0 lines and counts one undo for white; the hint count stays.
		sees("playing, turn white, triangles white 0 black 0, lines 0, hints white 1 black 0, undos white 1 black 0");

		menu(2);
		sees("page: game: paused (leave?)");
		run("tap " + gameRight());
		sees("page: game: playing");
		run("back");
		sees("page: game: paused (leave?)");
		run("tap " + gameLeft());
		sees("page: level picker");

		run("tap " + level(3) + "; tap " + big(2));
		playToEnd();
		// On a finished game, the left button replays it and the right one returns to the menu.
		run("tap " + gameLeft());
		sees("page: game: playing, turn white, triangles white 0 black 0, lines 0");
		playToEnd();
		run("tap " + gameRight());
		sees("page: level picker");
	}

	/** A game stopped by the system is back on the next start, as it was */
	@Test
	public void stoppedGameIsRestored()
	{
		start();
		run("tap " + level(1) + "; tap " + big(2));
		menu(0);
		// on the grid, dots 0, 1 and 6 are corners of a small triangle; 12-13 is another short line
		run("drag " + dot(0) + " " + dot(1) + "; drag " + dot(1) + " " + dot(6) + "; drag " + dot(6) + " " + dot(0)
				+ "; drag " + dot(12) + " " + dot(13));
		// Closing the triangle keeps white's turn; the 12-13 line passes it to black.
		sees("page: game: playing, turn black, triangles white 1 black 0, lines 4");
		sees("hints white 1 black 0");
		String game = find("page: (game: .*)");
		// The dot positions are taken before the restart, to compare after it.
		String board = dots;

		run("restart");
		sees("page: " + game + "\n  players: white person, black person");
		assertEquals(board, dots);
	}

	/** The connection sound plays unless muted; vibration when it is on */
	@Test
	public void connectionSoundAndVibration() throws Exception
	{
		start();
		Object sounds = field(play.m_host.core(), "m_soundManager");
		ShadowSoundPool pool = Shadows.shadowOf((SoundPool) field(sounds, "m_soundPool"));
		ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));

		run("tap " + level(1) + "; tap " + big(2));
		run("tap " + dot(0));
		assertTrue(pool.wasResourcePlayed(R.raw.connection));
		// Vibration is off at first, so nothing has vibrated.
		assertEquals(0, vibrator.getMilliseconds());

		// In settings, big(0) and big(2) switch sound off and vibration on, as the settings page
		// then shows.
		run("back; tap " + gameLeft() + "; tap " + left() + "; tap " + big(0) + "; tap " + big(2));
		sees("page: settings 1: sound off, AI normal, vibration on");
		pool.clearPlayed();
		run("tap " + left() + "; tap " + level(1) + "; tap " + big(2));
		run("tap " + dot(0));
		assertFalse(pool.wasResourcePlayed(R.raw.connection));
		// One connection vibrates for 30 ms.
		assertEquals(30, vibrator.getMilliseconds());
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		// getDeclaredField only searches the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}

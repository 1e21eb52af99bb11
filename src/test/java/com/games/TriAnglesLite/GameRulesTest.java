/*
 * Plays level 1 of a running game through two routes. drag and tap send touches to the dots'
 * screen positions, while line writes the selection fields on the GL thread and calls finish, the
 * step a release ends in. Dot indices count down each column of the 5 x 6 grid. Results are read
 * from the Play page trimmed by seen, or from board, a snapshot that an undo must bring back
 * exactly. Each test calls start first, since every other helper reads m_game.
 */
package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririmex.core.GpuRecorder;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rules of a game on level 1 (the 5 x 6 grid), as App starts it. */
public class GameRulesTest extends PlayCase
{
	Game m_game;

	/** starts the app past the cookie notice and opens level 1 in the given mode */
	void start(boolean againstHardDroid)
	{
		start();
		App app = app();
		if (againstHardDroid)
		{
			tap(app.m_leftButton);
			// The AI button steps the level, so it is pressed until it reads 2, the value later
			// checked as the game's m_kiLevel.
			while (app.m_aiLevel != 2)
				tap(app.m_aiLevelButton);
			tap(app.m_leftButton);
		}
		tap(app.m_levelButtons[1]);
		tap(againstHardDroid ? app.m_meVsDroid : app.m_otherVsMe);
		m_game = app.m_game;
		assertEquals(1, m_game.m_map);
		play.m_gameShown = true;
	}

	/** index of the grid dot in column x (1..5), row y (1..6) */
	static int dot(int x, int y)
	{
		// Column-major: dot(1, 1) is 0, dot(2, 1) is 6, and dot(5, 6) is 29, the last of 30.
		return (x - 1) * 6 + y - 1;
	}

	void drag(int a, int b)
	{
		Item p = m_game.m_points.get(a), q = m_game.m_points.get(b);
		// Goes through the host's touch input at the dots' screen positions, unlike line, which
		// skips touch handling.
		play.m_host.drag(p.X, p.Y, q.X, q.Y);
	}

	/** draws a line as checkInput does on release */
	void line(int a, int b)
	{
		play.m_host.onGLThread(() -> {
			m_game.m_activeStartIndex = a;
			m_game.m_activeEndIndex = b;
			// A refused pair still reaches finish, with the flag false.
			m_game.m_isNewLineAccepted = m_game.checkConnection(a, b);
			m_game.finish();
		});
	}

	/** the page as Play shows it, up to the count of lines */
	String seen()
	{
		// Without DOTALL, .* stops at the line end, so only the hint and undo counts after the
		// lines count are dropped from that line.
		return play.page().replaceAll("(lines \\d+).*", "$1");
	}

	/** the lines the game can still take */
	List<int[]> legalLines()
	{
		List<int[]> legal = new ArrayList<>();
		for (int i = 0; i < m_game.m_points.size(); i++)
			for (int j = i + 1; j < m_game.m_points.size(); j++)
				if (m_game.checkConnection(i, j))
					legal.add(new int[] { i, j });
		return legal;
	}

	/** runs frames until the droid has moved and the turn is back with white */
	void droidTurn()
	{
		// Waits at most 50 frames of 100 ms, five seconds of frame time.
		for (int i = 0; i < 50 && m_game.m_activePlayer != 0; i++)
			play.m_host.frames(100);
		assertEquals(0, m_game.m_activePlayer);
	}

	String board()
	{
		// Lines carry their owner and triangles their player, so a restore that brings back the
		// geometry with the wrong owners still differs.
		StringBuilder out = new StringBuilder(seen());
		for (Item p : m_game.m_points)
			out.append(' ').append(p.X).append(',').append(p.Y);
		for (Line l : m_game.m_lines)
			out.append(" L").append(l.P1().x).append(',').append(l.P1().y).append('-').append(l.P2().x).append(',').append(l.P2().y).append('/').append(l.User());
		for (Triangle t : m_game.m_triangles)
			out.append(" T").append(t.P1().X).append(',').append(t.P1().Y).append(' ').append(t.P2().X).append(',').append(t.P2().Y)
					.append(' ').append(t.P3().X).append(',').append(t.P3().Y).append('/').append(t.Player());
		return out.toString();
	}

	@Test
	public void closingAnEmptyTriangleScoresAndKeepsTheTurn()
	{
		start(false);
		drag(dot(1, 1), dot(2, 1));
		assertEquals("game: playing, turn black, triangles white 0 black 0, lines 1", seen());
		drag(dot(1, 1), dot(1, 2));
		assertEquals("game: playing, turn white, triangles white 0 black 0, lines 2", seen());
		// Closing 1,1 / 2,1 / 1,2 scores for white, and white moves again; each earlier line
		// passed the turn.
		drag(dot(1, 2), dot(2, 1));
		assertEquals("game: playing, turn white, triangles white 1 black 0, lines 3", seen());
		assertEquals(0, m_game.m_triangles.get(0).Player());

		// the dot 4,2 lies inside 3,1 / 5,2 / 4,3: closing it scores nothing
		drag(dot(3, 1), dot(5, 2));
		drag(dot(3, 1), dot(4, 3));
		drag(dot(5, 2), dot(4, 3));
		assertEquals("game: playing, turn black, triangles white 1 black 0, lines 6", seen());
		assertEquals(1, m_game.m_triangles.size());
	}

	@Test
	public void crossingBlockedRepeatedAndSameDotLinesAreRefused()
	{
		start(false);
		line(dot(1, 1), dot(2, 2));
		line(dot(1, 4), dot(1, 5));
		String before = "game: playing, turn white, triangles white 0 black 0, lines 2";
		assertEquals(before, seen());

		// The first pair crosses 1,1-2,2. The second runs down column 2 over dot 2,5. The third
		// repeats 1,1-2,2 reversed.
		int[][] refused = { { dot(1, 2), dot(2, 1) }, { dot(2, 4), dot(2, 6) }, { dot(2, 2), dot(1, 1) } };
		for (int[] pair : refused)
		{
			drag(pair[0], pair[1]);
			assertEquals(before, seen());
			assertFalse(m_game.m_isNewLineAccepted);
			assertEquals(pair[0], m_game.m_activeStartIndex);
			assertEquals(pair[1], m_game.m_activeEndIndex);
			// The refused selection stays set until 550 ms of frames clear both indices to -1.
			play.m_host.frames(550);
			assertEquals(-1, m_game.m_activeStartIndex);
			assertEquals(-1, m_game.m_activeEndIndex);
		}

		// a second tap on the selected dot only drops the selection
		Item p = m_game.m_points.get(dot(3, 3));
		play.m_host.tap(p.X, p.Y);
		play.m_host.down(p.X, p.Y);
		assertFalse(m_game.m_isNewLineAccepted);
		play.m_host.up(p.X, p.Y);
		assertEquals(-1, m_game.m_activeStartIndex);
		assertEquals(before, seen());
	}

	@Test
	@Config(shadows = GpuRecorder.class)
	public void gameEndsWhenNoLegalLineRemains()
	{
		start(false);
		int[][] last = new int[1][];
		play.m_host.onGLThread(() -> {
			List<int[]> legal;
			// Plays the first legal line until one remains, all in one GL task so no frame runs
			// between moves. save then records the game as still running.
			while ((legal = legalLines()).size() > 1)
			{
				assertEquals(0, m_game.m_state);
				m_game.m_activeStartIndex = legal.get(0)[0];
				m_game.m_activeEndIndex = legal.get(0)[1];
				m_game.m_isNewLineAccepted = true;
				m_game.finish();
			}
			last[0] = legal.get(0);
			m_game.save();
		});
		assertEquals(0, m_game.m_state);
		assertEquals(1, m_game.m_context.loadSetting("gameRunning", -1));

		drag(last[0][0], last[0][1]);
		String shown = play.report("last line");
		assertTrue(shown, shown.contains("page: game: finished"));
		assertTrue(shown, shown.contains("tracked screen: Finish"));
		assertEquals(0, m_game.m_context.loadSetting("gameRunning", -1));
		assertEquals(m_game.m_player[0], m_game.m_statistic.m_triangles[0]);
		assertEquals(m_game.m_player[1], m_game.m_statistic.m_triangles[1]);
		assertEquals(m_game.m_lines.size(), m_game.m_statistic.m_lines[0] + m_game.m_statistic.m_lines[1]);
		assertEquals(m_game.m_triangles.size(), m_game.m_player[0] + m_game.m_player[1]);

		// between two people the side with fewer triangles shows the losing figure; a count of
		// 105 is drawn as the digits 1, 0 and 5
		Statistic statistic = m_game.m_statistic;
		List<List<String>> digits = new ArrayList<>();
		play.m_host.onGLThread(() -> {
			// Gives white 105 triangles against black's 1, so white gets the winning figure and
			// black the losing one.
			statistic.setupStatistic(new int[] { 105, 1 }, new int[2], new int[2], new int[2], new boolean[2], 0);
			for (int n : new int[] { 105, 1, 0, 5 })
			{
				GpuRecorder.s_quads.clear();
				statistic.drawNumber(n, 0, 0);
				List<String> textures = new ArrayList<>();
				for (String quad : GpuRecorder.s_quads)
					textures.add(quad.split(" ")[0]);
				digits.add(textures);
			}
		});
		assertEquals("white_w black_l", statistic.m_player1Img.name + " " + statistic.m_player2Img.name);
		// The textures drawn for 1, 0 and 5, joined in order, must equal those drawn for 105.
		List<String> oneZeroFive = new ArrayList<>(digits.get(1));
		oneZeroFive.addAll(digits.get(2));
		oneZeroFive.addAll(digits.get(3));
		assertEquals(oneZeroFive, digits.get(0));
	}

	@Test
	public void hardDroidClosesOrOpensNothingAndUndoTakesBackItsReplies()
	{
		start(true);
		assertEquals(2, m_game.m_kiLevel);
		line(dot(1, 1), dot(2, 1));
		line(dot(5, 5), dot(5, 6));
		String kept = board();

		// the new line opens 1,2 - 2,1: the droid closes it, plays on and opens nothing
		drag(dot(1, 1), dot(1, 2));
		droidTurn();
		// Five lines: the two set up, white's, the droid's closing line and one more.
		assertEquals("game: playing, turn white, triangles white 0 black 1, lines 5", seen());
		assertEquals(-1, m_game.findTriangle().x);

		// Undo must take back both the droid's replies and white's line, which makes white's line
		// legal again.
		play.m_host.onGLThread(m_game::undo);
		assertEquals(kept, board());
		assertEquals(1, m_game.m_undos[0]);
		assertTrue(m_game.checkConnection(dot(1, 1), dot(1, 2)));
	}
}

package com.games.TriAnglesLite;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririmex.core.ASRectangle;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the program's tests: starts App through Play on its 720x1280 phone, runs Play's commands
 * and keeps what Play reports. The places to tap are the rectangles that App and Game lay out,
 * computed from the screen size as their sizeChanged does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PlayCase
{
	Play play;
	/** what Play reported after the last command */
	String seen = "";
	/** the dots that Play reported when the game last showed */
	String dots = "";

	/** starts App with the cookie notice agreed (as its OK stores it); returns what is seen */
	String start()
	{
		prefs().edit().putBoolean("isCookieMSGDone", false).commit();
		return startAsIs();
	}

	/** starts App with the stored settings as they are; returns what is seen */
	String startAsIs()
	{
		// A new Play starts m_logs at 0, so its first report lists every Tracker line logged so
		// far in the test.
		play = new Play();
		play.start(null);
		seen = play.report("start");
		dots = "";
		return seen;
	}

	/** runs Play's commands, separated by ';', and returns what was reported after the last */
	String run(String commands)
	{
		// Only ';' separates commands here, unlike Play.play. An empty entry reaches Play as an
		// unknown command.
		for (String command : commands.split(";"))
		{
			seen = play.command(command.trim());
			// dots keeps the last report that had them, since Play prints dots only once per game.
			Matcher m = Pattern.compile("\n  dots:.*").matcher(seen);
			if (m.find())
				dots = m.group();
		}
		return seen;
	}

	/** taps the middle of a rectangle that App or Game lays out; returns what is seen */
	String tap(ASRectangle r)
	{
		// Integer halves: a rectangle at X 0, Width 145 is tapped at x 72.
		return run("tap " + (r.X + r.Width / 2) + " " + (r.Y + r.Height / 2));
	}

	/** fails unless the last report holds the text */
	void sees(String text)
	{
		assertTrue("expected \"" + text + "\" in:\n" + seen, seen.contains(text));
	}

	/** the first group of the pattern in the last report, or null */
	String find(String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(seen);
		return m.find() ? m.group(1) : null;
	}

	SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	}

	App app()
	{
		return (App) play.m_host.app();
	}

	int width()
	{
		return play.m_host.core().screenWidth();
	}

	int height()
	{
		return play.m_host.core().screenHeight();
	}

	static String at(int x, int y)
	{
		return x + " " + y;
	}

	// App.sizeChanged: s = width/6 (at most 256); three big buttons 1.5 s high and 0.9 width wide
	// with four equal gaps above a bottom row of s x s buttons.

	int s()
	{
		// On 720 wide: s = 120.
		return Math.min(width() / 6, 256);
	}

	/** big button 0, 1 or 2: the modes (me vs droid, droid vs me, me vs other), settings 1 (sound,
	 * AI level, vibration), settings 2 (colour, background, unlock) */
	String big(int row)
	{
		int h = s() * 3 / 2;
		// With h = 180 and height 1280: gap = (1280 - 540 - 120) / 4 = 155. The rows centre at y
		// 245, 580 and 915, all at x 360.
		int gap = (height() - h * 3 - s()) / 4;
		return at(width() / 2, gap + row * (gap + h) + h / 2);
	}

	/** bottom left: settings on page 0, back elsewhere */
	String left()
	{
		// On 720x1280 this is (60, 1220).
		return at(s() / 2, height() - s() / 2);
	}

	/** bottom right: next on settings 1 */
	String right()
	{
		return at(width() - s() / 2, height() - s() / 2);
	}

	/** page 0's bottom row: 1 more games, 2 share, 3 home, 4 exit */
	String bottom(int i)
	{
		// Five buttons s wide with four gaps fill the width: gap = (720 - 600) / 4 = 30, so button
		// 1 is at x 210. Button 0 is where left() taps.
		int gap = (width() - s() * 5) / 4;
		return at(i * (s() + gap) + s() / 2, height() - s() / 2);
	}

	/** level button i: 0 in the middle, 1 to 5 around it from the top, clockwise */
	String level(int i)
	{
		// On 720x1280: size 120, radius 240, level 0 centred at (360, 380). Levels 1 to 5 are 72
		// degrees apart, with the vertical radius scaled by 0.9. Level 1 is centred at (360, 164).
		int size = width() / 6;
		int radius = width() / 3;
		int x = width() / 2 - size / 2;
		int y = height() / 4;
		if (i > 0)
		{
			double angle = Math.toRadians(72 * (i - 1));
			x += (int) (Math.sin(angle) * radius);
			y -= (int) (Math.cos(angle) * radius * 0.9);
		}
		return at(x + size / 2, y + size / 2);
	}

	// Game.sizeChanged: a bottom bar of buttons width/5 (at most 256) wide.

	int bar()
	{
		// On 720 wide: bar = 144.
		return Math.min(width() / 5, 256);
	}

	/** the game's bottom left: leave (pause question), replay (game over) */
	String gameLeft()
	{
		return at(bar() / 2, height() - bar() / 2);
	}

	/** the game's bottom right: continue (pause question), menu (game over) */
	String gameRight()
	{
		return at(width() - bar() / 2, height() - bar() / 2);
	}

	/** the in-game menu's button i (0 open or hint, 1 undo, 2 menu, 3 close); closed only 0 shows,
	 * at the right */
	String menuButton(int i, boolean open)
	{
		// Open, the buttons sit every (720 - 144) / 3 = 192 px, so button 3 is at x 576, where the
		// closed button 0 shows.
		int x = open ? i * ((width() - bar()) / 3) : width() - bar();
		return at(x + bar() / 2, height() - bar() / 2);
	}

	/** where Play reported dot i when the game showed */
	String dot(int i)
	{
		// The leading space keeps dot 1 from matching inside " 11=".
		Matcher m = Pattern.compile(" " + i + "=(\\d+),(\\d+)").matcher(dots);
		if (!m.find())
			throw new AssertionError("no dot " + i + " in:" + dots);
		return at(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
	}

	@After
	public void stopApp()
	{
		// A test may have destroyed the activity already, or left a new controller after restart.
		if (play != null && play.m_controller != null && !play.m_activity.isDestroyed())
			play.m_controller.pause().stop().destroy();
	}
}

package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The start, the level picker, the modes, the bottom row. */
public class AppTest extends PlayCase
{
	/**
	 * Saved here so that restoreZone puts back whatever zone the test changed.
	 */
	final TimeZone m_zone = TimeZone.getDefault();

	@After
	public void restoreZone()
	{
		TimeZone.setDefault(m_zone);
	}

	/** the phone's country: SIM and network country, and time zone */
	void country(String iso, String zone)
	{
		ShadowTelephonyManager phone = Shadows.shadowOf((TelephonyManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimCountryIso(iso);
		phone.setNetworkCountryIso(iso);
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		// Cleared so that the next start counts as a first start.
		prefs().edit().clear().commit();
	}

	/** The cookie notice on the first start in the EU or where the country can't be told */
	@Test
	public void firstStartShowsCookieNotice()
	{
		String notice = "dialog: Cookies and privacy | ";

		country("us", "America/New_York");
		startAsIs();
		assertFalse(seen, seen.contains(notice));
		sees("page: level picker");
		stopApp();

		// No SIM or network country and a UTC zone: the country can't be told, so the notice
		// shows.
		country("", "UTC");
		startAsIs();
		sees(notice);
		stopApp();

		// The SIM country decides here, even with a US time zone.
		country("de", "America/New_York");
		startAsIs();
		sees(notice);
		sees("buttons: [OK] [Details]");
		assertFalse(seen, seen.contains("page:"));

		// Neutral is Details and opens the privacy page; returning shows the notice again.
		run("press neutral");
		sees("started: android.intent.action.VIEW https://studio.example/PrivacyPolicy.html");
		run("return");
		sees(notice);

		// Positive is OK, which starts the activity anew.
		run("press positive");
		sees("started: android.intent.action.MAIN .App");
		sees("(the launcher starts the new activity)\n> relaunch\n  page: level picker");
		// The default of true passes only if nothing is stored, so this proves false was written.
		assertFalse(prefs().getBoolean("isCookieMSGDone", true));
	}

	/** The idle highlight moves on about every second; a tapped level opens the modes */
	@Test
	public void levelPickerCyclesAndOpensModes()
	{
		// per highlight: when it was first seen, and when the poll before that ended
		List<Long> seenAt = new ArrayList<>(), notYet = new ArrayList<>();
		// Milliseconds from nanoTime, which wall-clock changes cannot move.
		long polled = System.nanoTime() / 1000000;
		long end = polled + 20000;
		start();
		List<String> shown = new ArrayList<>();
		String last = null;
		// Stops after three highlights, or after 20 s of polling.
		while (shown.size() < 3 && polled < end)
		{
			run("wait 50");
			long now = System.nanoTime() / 1000000;
			String level = find("level picker, level (\\d) highlighted");
			if (level != null && !level.equals(last))
			{
				shown.add(level);
				seenAt.add(now);
				// seenAt[i] - notYet[i-1] bounds the step from above: seen at 3050 with the poll
				// before the last change ending at 2000 gives at most 1050 ms.
				notYet.add(polled);
			}
			last = level;
			polled = now;
		}
		// the cycle: the middle, then the outer levels from the top left, clockwise
		assertEquals(List.of("0", "5", "1"), shown);
		// each step takes more than the engine's 1000 ms of frame time
		for (int i = 1; i < shown.size(); i++)
		{
			long most = seenAt.get(i) - notYet.get(i - 1);
			assertTrue("highlight moved within " + most + " ms", most > 1000);
		}

		run("tap " + level(3));
		sees("page: modes for level 3");
	}

	/** The three modes start a game on the level; back returns to the level picker */
	@Test
	public void modesStartGames()
	{
		start();
		run("tap " + level(1));
		sees("page: modes for level 1");
		run("back");
		sees("page: level picker");

		String[] players = { "white person, black droid", "white droid, black person", "white person, black person" };
		String[] screens = { "Game_player_vs_ki_grid", "Game_ki_vs_player_grid", "Game_player_vs_player_grid" };
		for (int mode = 0; mode < 3; mode++)
		{
			// Modes 0 to 2 match the entries of players and screens by index.
			run("tap " + level(1) + "; tap " + big(mode));
			sees("page: game: playing, turn white");
			sees("players: " + players[mode]);
			sees("tracked screen: " + screens[mode]);
			assertEquals(1, app().m_game.m_map);
			run("back; tap " + gameLeft());
			sees("page: level picker");
		}
	}

	/** More games, share, home (a long press adds &ee=1), exit; back on page 0 exits too */
	@Test
	public void bottomRowOpensStoreShareHomeAndExits()
	{
		start();
		run("tap " + bottom(1));
		sees("started: android.intent.action.VIEW market://search?q=pub:ExampleStudio&referrer=");
		run("tap " + bottom(2));
		sees("started: android.intent.action.CHOOSER of android.intent.action.SEND text \"https://gamestudio.example/index.php?id=com.games.TriAnglesLite\"");
		run("tap " + bottom(3));
		sees("started: android.intent.action.VIEW https://gamestudio.example/index.php?page=profile\n");
		// Holding for 5300 ms counts as the long press that adds ee=1.
		run("hold " + bottom(3) + " 5300");
		sees("started: android.intent.action.VIEW https://gamestudio.example/index.php?page=profile&ee=1\n");
		assertFalse(seen, seen.contains("activity finished"));
		run("tap " + bottom(4));
		sees("activity finished");

		// After a restart the app is on page 0, where back exits.
		run("restart");
		sees("page: level picker");
		run("back");
		sees("activity finished");
	}
}

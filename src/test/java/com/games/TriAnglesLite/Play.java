/*
 * Drives App under Robolectric from a text script and prints what a player would see after each
 * step. play() reads the script, start() builds the activity and, when it has an engine, wraps it
 * in a GLHost with a surface of the display's pixel size. command() runs one step through run()
 * and then report(). report() also records an intent that starts App again, which command()
 * follows by calling start() once more. The controller, activity and host are replaced on each
 * start, while m_logs and m_gameShown carry across reports.
 */
package com.games.TriAnglesLite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Button;

import com.bririmex.core.GLHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the game on a 720x1280 phone, runs the commands given in -Dplay (separated by ';') or in
 * the file named by -Dplay.file, and prints after each what a person would see.
 * Commands: tap X Y, drag X1 Y1 X2 Y2, hold X Y MS (a press held that long), back, wait MS,
 * press positive|neutral|negative, return (back from another app), restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play
{
	/**
	 * Controller of the current activity; restart and relaunch replace it together with m_activity
	 * and m_host.
	 */
	ActivityController<App> m_controller;
	App m_activity;
	GLHost m_host;
	/**
	 * Set by report() when a started intent names App; command() reads it right after that report.
	 */
	Intent m_relaunch;
	/**
	 * Index of the first Tracker log entry not yet printed; start() leaves it alone, so each entry
	 * is printed once over the whole run.
	 */
	int m_logs;
	/**
	 * True once game() has printed the players and dots; start() and the level picker branch of
	 * page() clear it.
	 */
	boolean m_gameShown;

	@Test
	public void play() throws Exception
	{
		// A non-empty -Dplay.file replaces whatever -Dplay gave.
		String commands = System.getProperty("play", "");
		String file = System.getProperty("play.file", "");
		if (!file.isEmpty())
			commands = new String(Files.readAllBytes(Paths.get(file)));

		start(null);
		System.out.print(report("start"));
		// Splitting on ';' or a newline lets a file hold one command per line; trim() also drops a
		// trailing '\r', and blank pieces are skipped.
		for (String command : commands.split("[;\n]"))
		{
			command = command.trim();
			if (!command.isEmpty())
				System.out.print(command(command));
		}
	}

	/** runs one command and tells what is seen after it; a relaunch of the app is followed */
	String command(String command)
	{
		// c[0] is the command name and the rest are its arguments, split on runs of whitespace.
		run(command.split("\\s+"));
		String out = report(command);
		// report() clears m_relaunch before scanning, so this only sees intents started by this
		// command.
		if (m_relaunch != null)
		{
			start(m_relaunch);
			out += "  (the launcher starts the new activity)\n" + report("relaunch");
		}
		return out;
	}

	/** starts App as the launcher does; the GL surface is made when the engine is up */
	void start(Intent intent)
	{
		m_controller = Robolectric.buildActivity(App.class, intent).setup();
		m_activity = m_controller.get();
		m_host = new GLHost(m_activity);
		m_gameShown = false;
		// With no engine m_host stays null; back, wait and idle then fall back to the activity or
		// the main looper.
		if (m_host.core() == null)
			m_host = null;
		else
		{
			DisplayMetrics metrics = m_activity.getResources().getDisplayMetrics();
			// The qualifiers give 360x640 dp at xhdpi, so the surface is 720x1280 pixels.
			m_host.surface(metrics.widthPixels, metrics.heightPixels);
		}
	}

	void run(String[] c)
	{
		switch (c[0])
		{
		case "tap":
			m_host.tap(num(c[1]), num(c[2]));
			break;
		// GLHost moves the finger in four equal steps; from 0 0 to 100 200 it passes 25,50,
		// 50,100, 75,150 and 200 at the end.
		case "drag":
			m_host.drag(num(c[1]), num(c[2]), num(c[3]), num(c[4]));
			break;
		case "hold":
			// down and up each run 48 ms of frames too, so a hold lasts MS plus about 96 ms.
			m_host.down(num(c[1]), num(c[2]));
			m_host.frames(num(c[3]));
			m_host.up(num(c[1]), num(c[2]));
			break;
		case "back":
			if (m_host != null)
				m_host.key(KeyEvent.KEYCODE_BACK);
			else
				m_activity.onBackPressed();
			break;
		case "wait":
			if (m_host != null)
				m_host.frames(num(c[1]));
			break;
		case "press":
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing())
			{
				System.out.println("  no dialog is shown");
				break;
			}
			// Any word other than positive or neutral picks the negative button.
			int which = c[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: c[1].equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE;
			((AlertDialog) dialog).getButton(which).performClick();
			idle();
			break;
		case "return":
			// The same activity instance goes back through the lifecycle to resumed, as when the
			// user comes back from another app.
			m_controller.pause().stop().restart().start().resume();
			idle();
			break;
		case "restart":
			// The old activity is destroyed first, and the new one starts with no intent, as from
			// the launcher.
			m_controller.pause().stop().destroy();
			start(null);
			break;
		default:
			System.out.println("unknown command: " + c[0]);
		}
	}

	void idle()
	{
		// Three frames, that is 48 ms, which also idles the main looper frame by frame.
		if (m_host != null)
			m_host.frames(GLHost.FRAME_MS * 3);
		else
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** what the screen, dialogs and the system show now */
	String report(String command)
	{
		StringBuilder out = new StringBuilder("> ").append(command).append('\n');
		Intent started;
		m_relaunch = null;
		// getNextStartedActivity removes each intent it returns, so a start is reported once; if
		// several name App, the last one is kept.
		while ((started = Shadows.shadowOf(m_activity).getNextStartedActivity()) != null)
		{
			out.append("  started: ").append(describe(started)).append('\n');
			if (started.getComponent() != null && started.getComponent().getClassName().equals(App.class.getName()))
				m_relaunch = started;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog)
		{
			AlertDialog alert = (AlertDialog) dialog;
			out.append("  dialog: ").append(Shadows.shadowOf(alert).getTitle()).append(" | ")
					.append(Shadows.shadowOf(alert).getMessage()).append(" | buttons:");
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE })
			{
				Button button = alert.getButton(which);
				// Buttons that are hidden or have no text are left out of the list.
				if (button != null && button.getVisibility() == android.view.View.VISIBLE && button.getText().length() > 0)
					out.append(" [").append(button.getText()).append(']');
			}
			out.append('\n');
		}
		// The page is skipped once the activity is finishing, so only "activity finished" shows
		// then.
		if (m_host != null && !m_activity.isFinishing())
			out.append("  page: ").append(page()).append('\n');
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tracker");
		for (; m_logs < logs.size(); m_logs++)
			out.append("  tracked ").append(logs.get(m_logs).msg).append('\n');
		if (m_activity.isFinishing())
			out.append("  activity finished\n");
		return out.toString();
	}

	String page()
	{
		App app = (App) m_host.app();
		switch (app.m_page)
		{
		// Page codes: 1 and 5 are the two settings pages, 4 is the mode choice, 2 is a game, and
		// anything else is the level picker.
		case 1:
			return "settings 1: sound " + (app.m_mute ? "off" : "on") + ", AI "
					+ new String[] { "easy", "normal", "hard" }[app.m_aiLevel]
					+ (app.m_hasVibrate ? ", vibration " + (app.m_vibrate ? "on" : "off") : "");
		case 5:
			return "settings 2: colour set " + app.m_colorId + ", background bg" + app.m_currentBackground
					+ (app.m_context.isPayable() ? ", unlock offered" : "");
		case 4:
			return "modes for level " + app.m_currentLevel + ": me vs droid, droid vs me, me vs other";
		case 2:
			return game(app.m_game);
		default:
			m_gameShown = false;
			String shown = "";
			// shown is overwritten on each pass, so only the last highlighted level is named.
			for (int i = 0; i < 6; i++)
				if (app.m_isLevelButton[i])
					shown = ", level " + i + " highlighted";
			return "level picker" + shown;
		}
	}

	String game(Game game)
	{
		StringBuilder out = new StringBuilder("game: ");
		// m_state 2 is finished and 1 is the pause question; any other value reads as playing.
		out.append(game.m_state == 2 ? "finished" : game.m_state == 1 ? "paused (leave?)" : "playing");
		out.append(", turn ").append(game.m_activePlayer == 0 ? "white" : "black");
		out.append(game.m_isKiPlayer[game.m_activePlayer] ? " (droid)" : "");
		out.append(", triangles white ").append(game.m_player[0]).append(" black ").append(game.m_player[1]);
		out.append(", lines ").append(game.m_lines.size());
		if (game.m_lines.size() > 0)
		{
			Line last = game.m_lines.get(game.m_lines.size() - 1);
			out.append(" (last ").append(last.Start()).append('-').append(last.End()).append(')');
		}
		// A line counts as refused when both ends are chosen and m_isNewLineAccepted is false.
		if (game.m_activeStartIndex != -1 && game.m_activeEndIndex != -1 && !game.m_isNewLineAccepted)
			out.append(", line ").append(game.m_activeStartIndex).append('-').append(game.m_activeEndIndex).append(" refused (red)");
		// x of -1 means no hint; otherwise x and y are the two dot indices.
		if (game.m_hint.x != -1)
			out.append(", hint: dot ").append(game.m_hint.x).append(" to dot ").append(game.m_hint.y);
		if (game.m_hints[0] + game.m_hints[1] > 0)
			out.append(", hints white ").append(game.m_hints[0]).append(" black ").append(game.m_hints[1]);
		if (game.m_undos[0] + game.m_undos[1] > 0)
			out.append(", undos white ").append(game.m_undos[0]).append(" black ").append(game.m_undos[1]);
		// Players and dot coordinates are printed only the first time a game shows, and PlayCase
		// takes its tap positions from this dots line.
		if (!m_gameShown)
		{
			m_gameShown = true;
			out.append("\n  players: white ").append(game.m_isKiPlayer[0] ? "droid" : "person")
					.append(", black ").append(game.m_isKiPlayer[1] ? "droid" : "person");
			out.append("\n  dots:");
			for (int i = 0; i < game.m_points.size(); i++)
				out.append(' ').append(i).append('=').append(game.m_points.get(i).X).append(',').append(game.m_points.get(i).Y);
		}
		return out.toString();
	}

	static String describe(Intent intent)
	{
		// String.valueOf prints "null" for an intent with no action.
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null)
			out.append(' ').append(intent.getData());
		if (intent.getComponent() != null)
			out.append(' ').append(intent.getComponent().getShortClassName());
		if (intent.getStringExtra(Intent.EXTRA_TEXT) != null)
			out.append(" text \"").append(intent.getStringExtra(Intent.EXTRA_TEXT)).append('"');
		// An intent wrapped in EXTRA_INTENT is described recursively after " of ".
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (inner != null)
			out.append(" of ").append(describe(inner));
		return out.toString();
	}

	static int num(String s)
	{
		return Integer.parseInt(s);
	}
}

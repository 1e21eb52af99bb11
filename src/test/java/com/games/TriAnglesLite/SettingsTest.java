package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Scanner;

/** The two settings pages, saved and read back on the next start. */
public class SettingsTest extends PlayCase
{
	/** Sound, AI level and vibration (only with a vibrator); next and back */
	@Test
	public void soundAiLevelAndVibrationAreSaved()
	{
		start();
		run("tap " + left());
		// This expects a vibrator, so the vibration setting is shown.
		sees("page: settings 1: sound on, AI normal, vibration off\n");
		run("tap " + big(0));
		sees("sound off, AI normal");
		// The AI level cycles normal, hard, easy and wraps.
		run("tap " + big(1));
		sees("AI hard");
		run("tap " + big(1));
		sees("AI easy");
		run("tap " + big(2));
		sees("AI easy, vibration on");
		run("tap " + right());
		sees("page: settings 2");
		run("tap " + left());
		sees("page: settings 1");
		run("tap " + left());
		sees("page: level picker");

		// restart keeps the stored preferences, so the saved settings show again.
		run("restart; tap " + left());
		sees("page: settings 1: sound off, AI easy, vibration on\n");

		// without a vibrator the button is not shown and its place does nothing
		Shadows.shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
				.setHasVibrator(false);
		run("restart; tap " + left());
		sees("page: settings 1: sound off, AI easy\n");
		// Where the vibration button was, a tap changes nothing, and the stored value stays true.
		run("tap " + big(2));
		sees("page: settings 1: sound off, AI easy\n");
		assertTrue(app().m_vibrate);
	}

	/** Colour set and background cycle, are saved and read back; back returns to page 1 */
	@Test
	public void colourAndBackgroundCycleAndAreSaved()
	{
		start();
		run("tap " + left() + "; tap " + right());
		sees("page: settings 2: colour set 0, background bg0");
		// There are eight colour sets and eight backgrounds. The eighth tap wraps back to 0.
		for (int i = 1; i <= 8; i++)
		{
			run("tap " + big(0));
			sees("colour set " + i % 8 + ", background bg0");
		}
		for (int i = 1; i <= 8; i++)
		{
			run("tap " + big(1));
			sees("colour set 0, background bg" + i % 8);
		}
		// Both loops ended at 0, so three colour taps give 3 and two background taps give 2.
		run("tap " + big(0) + "; tap " + big(0) + "; tap " + big(0) + "; tap " + big(1) + "; tap " + big(1));
		sees("colour set 3, background bg2");

		run("restart; tap " + left() + "; tap " + right());
		sees("page: settings 2: colour set 3, background bg2");
		// the background drawn is the atlas picture, at the size its positions file gives
		Scanner positions = new Scanner(play.m_activity.getResources().openRawResource(
				play.m_activity.getResources().getIdentifier("images1c", "raw", play.m_activity.getPackageName())));
		// If no line names bg2, next() throws NoSuchElementException.
		while (!positions.next().equals("bg2"))
			positions.nextLine();
		// The third and fourth numbers after the name are compared below with the picture's width
		// and height.
		positions.nextInt();
		positions.nextInt();
		assertEquals(positions.nextInt(), app().m_backgroundImg.getWidth());
		assertEquals(positions.nextInt(), app().m_backgroundImg.getHeight());
		// The back key returns settings 2 to settings 1.
		run("back");
		sees("page: settings 1");
	}
}

package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.bririmex.core.ASGenImage;
import com.bririmex.core.GLHost;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ads, tracking and URL images, through the game as the launcher starts it.
 */
public class AdsTrackingTest extends PlayCase
{
	App m_app;

	/** starts the game past the cookie notice; gives what is seen */
	String start()
	{
		String out = super.start();
		m_app = app();
		return out;
	}

	/** opens a me vs other game on the diamond (level 3) */
	String newGame()
	{
		return tap(m_app.m_levelButtons[3]) + tap(m_app.m_otherVsMe);
	}

	/** shown interstitials so far */
	static int interstitials()
	{
		// Each shown interstitial logs one line under this tag, so the count is the number shown.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	@Test
	public void bannerAndInterstitial()
	{
		start();
		int full = play.m_activity.getResources().getDisplayMetrics().heightPixels;
		AdView ad = ProUpgradeTest.adView(play.m_activity);
		View layout = (View) ad.getParent();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getHeight() > 0);
		// The banner sits at the bottom edge of its layout.
		assertEquals(layout.getHeight(), ad.getBottom());
		// The game area is the display minus the banner: for example, a 800 px display with a 50
		// px banner leaves 750.
		assertEquals(full - ad.getHeight(), m_app.m_context.screenHeight());
		assertEquals(full - ad.getHeight(), m_app.m_height);

		// a game left before 120 s have passed since the start: no interstitial
		leaveNewGame();
		assertEquals(0, interstitials());

		// 120 s later a game played to its end shows it once
		ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
		playToEnd();
		assertEquals(1, interstitials());

		// and not again soon after
		tap(m_app.m_game.m_rightButton);
		leaveNewGame();
		assertEquals(1, interstitials());

		// another 120 s later the next one is ready
		ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
		playToEnd();
		assertEquals(2, interstitials());
	}

	/** opens a new game and leaves it at once through back and the pause question */
	void leaveNewGame()
	{
		newGame();
		play.command("back");
		assertTrue(tap(m_app.m_game.m_leftButton).contains("page: level picker"));
	}

	/** opens a new game and draws legal lines, as the players would, until none is left */
	void playToEnd()
	{
		newGame();
		Game game = m_app.m_game;
		// State 2 is the finished game. The cap of 100 lines turns a game that never ends into a
		// failure instead of an endless loop.
		for (int n = 0; game.m_state != 2; n++)
		{
			assertTrue("game does not end", n < 100);
			// An array, because the lambda can only hand the found pair back through an
			// effectively final reference.
			int[] line = new int[2];
			// The search runs on the GL thread, where the game itself runs.
			play.m_host.onGLThread(() -> {
				for (int i = 0; i < game.m_points.size(); i++)
					for (int j = i + 1; j < game.m_points.size(); j++)
						if (game.checkConnection(i, j))
						{
							line[0] = i;
							line[1] = j;
							return;
						}
			});
			Item a = game.m_points.get(line[0]), b = game.m_points.get(line[1]);
			// Dragging between the two dots' screen positions plays the line just as a touch
			// would.
			play.m_host.drag(a.X, a.Y, b.X, b.Y);
		}
		// Gives the end of the game time to show its interstitial.
		play.command("wait 50");
	}

	@Test
	public void trackingScreensEventsReferrer()
	{
		// Tapping the left button twice opens settings and returns from them, so both screens get
		// tracked.
		String out = start() + tap(m_app.m_leftButton) + tap(m_app.m_leftButton) + tap(m_app.m_share)
				+ tap(m_app.m_moreGames) + newGame();
		for (String seen : new String[] { "installer id: Android", "screen: Main", "screen: Settings",
				"event: category=Social Media, action=Share", "event: category=Social Media, action=More Games",
				"screen: Levels", "screen: Game_player_vs_player_diamond" })
			assertTrue(seen, out.contains("tracked " + seen + "\n"));

		// an install referrer broadcast reaches the campaign receiver through SysReceiver
		play.m_activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(play.m_activity.getPackageName()).putExtra("referrer", "utm_source=test"));
		play.command("wait 20");
		assertEquals("referrer: utm_source=test", ShadowLog.getLogsForTag("CampaignTracking").get(0).msg);
	}

	@Test
	public void urlImageBecomesTexture() throws Exception
	{
		start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 takes any free port, bound to loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/board.png", ex -> {
			// The declared length must match the body written after it.
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Synchronized, since onImageLoaded may be called from a thread other than the test's.
		List<String> arrived = Collections.synchronizedList(new ArrayList<>());
		ASGenImage image = new ASGenImage(16, 16)
		{
			@Override
			public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
			{
				Bitmap b = drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
				arrived.add(uri.getPath() + (b == null ? " none" : " " + b.getWidth() + "x" + b.getHeight()));
				super.onImageLoaded(uri, drawable, isRequestedDrawable);
			}
		};
		// A plain ASGenImage does not record into arrived, so only board.png can show up there.
		ASGenImage missing = new ASGenImage(16, 16);
		try
		{
			play.m_host.onGLThread(() -> {
				image.setUrl(base + "/board.png");
				missing.setUrl(base + "/none.png");
			});
			// the image arrives after a frame; the frame after it uploads the texture
			for (int i = 0; i < 300 && !image.loaded(); i++)
				play.m_host.frames(GLHost.FRAME_MS);
		}
		finally
		{
			// Stopped in finally, so the port is freed even when the loop times out.
			server.stop(0);
		}
		assertEquals(List.of("/board.png 8x4"), arrived);
		assertTrue(image.loaded());
		assertFalse(missing.loaded());
	}
}

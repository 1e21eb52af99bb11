package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The engine's internal banner, rate prompt, crash report, menus from a raw file, HTTP requests
 * and images, each through a small ASApp.
 */
public class EngineJobsTest extends EngineTestBase
{
	AlertDialog m_seen = null;

	/** the rate prompt shown since the last look, or null */
	AlertDialog newPrompt()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog already returned, or one no longer showing, is not a new prompt.
		if (d == null || d == m_seen || !d.isShowing())
			return null;
		m_seen = d;
		// The title check keeps any other dialog from passing as the rate prompt.
		assertEquals(app.getString(R.string.rta_dialog_title), shadowOf(d).getTitle().toString());
		return d;
	}

	void press(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted before the test looks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the engine's settings, where the rate prompt keeps its counters */
	SharedPreferences counts()
	{
		return app.getSharedPreferences("Core", Context.MODE_PRIVATE);
	}

	/** stores a first start long ago, so that the 7 days are over */
	void daysLater()
	{
		// Only the stored first-start day is moved; the start count stays as it is.
		counts().edit().putInt("social_media_start_day", 1).commit();
	}

	@Test
	public void ratePromptAtFifteenthStart()
	{
		start(null);
		assertNull(newPrompt());
		// The first start is counted but never asks.
		assertEquals(1, counts().getInt("social_media_start_counts", 0));
		// after 14 starts the 15th asks
		counts().edit().putInt("social_media_start_counts", 14).commit();
		restart();
		// Neutral means later, so days later it asks again.
		press(newPrompt(), DialogInterface.BUTTON_NEUTRAL);
		// later: asked again once the days are over
		daysLater();
		restart();
		press(newPrompt(), DialogInterface.BUTTON_NEGATIVE);
		daysLater();
		restart();
		// After the negative answer, passing days alone do not bring the prompt back; setting the
		// count back to 14 below does.
		assertNull(newPrompt());
		// rate: opens the store, then never again
		counts().edit().putInt("social_media_start_counts", 14).commit();
		restart();
		press(newPrompt(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		daysLater();
		restart();
		// After the positive answer it stays away even with the days over and a higher count.
		assertNull(newPrompt());
	}

	@Test
	public void internalBannerWithoutAdViewOpensMoreGames()
	{
		// no banner ad id: no ad view, so the engine draws its own myad banner
		start(core -> core.setAdId("none"));
		host.onGLThread(() -> core.loadImageLayer("images"));
		host.frames(50);
		ASRectangle banner = core.m_bannerRect;
		host.tap(banner.X + banner.Width / 2, banner.Y + banner.Height / 2);
		// %3D is the URL-encoded '=', as the medium sits inside an encoded parameter.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("utm_medium%3DBanner"));
	}

	/** the crash report server: reports.example (this machine, in the tests' hosts file) on 443 */
	static HttpsServer reportServer(List<Map<String, String>> forms, int[] answer) throws Exception
	{
		// The server key comes from the JVM's trust store, so the client side of the same process
		// accepts the server's certificate.
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// The engine posts to a fixed host on the default HTTPS port, so the server has to listen
		// on 443.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/CrashReport.php", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8));
			forms.add(form);
			// A length of -1 sends the status with no body.
			ex.sendResponseHeaders(answer[0], -1);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void crashIsReportedElseReachesPreviousHandler() throws Exception
	{
		List<Map<String, String>> forms = new ArrayList<>();
		// Held in an array so the handler lambda sees each new status.
		int[] answer = { 200 };
		HttpsServer server = reportServer(forms, answer);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try
		{
			List<Throwable> previous = new ArrayList<>();
			IllegalStateException crash = new IllegalStateException("boom");
			for (boolean pro : new boolean[] { false, true })
			{
				// Set again before every start, so the handler the engine puts in place finds this
				// one as the previous handler.
				Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
				start(c -> c.runAsProVersion(pro));
				// The pro run crashes only once, as it posts nothing whatever the status.
				for (int status : pro ? new int[] { 200 } : new int[] { 200, 500 })
				{
					answer[0] = status;
					// Every crash gets its own thread, whose name the report carries as THREAD.
					Thread game = new Thread(() -> { throw crash; }, "game " + status);
					game.start();
					game.join();
				}
				stopGame();
			}
			// free: posted both times, and the previous handler got each after the post;
			// pro: nothing posted, straight to the previous handler
			assertEquals(Arrays.asList(crash, crash, crash), previous);
			// Two posts, both from the free run; a 500 answer still hands the crash on.
			assertEquals(2, forms.size());
			Map<String, String> form = forms.get(0);
			assertEquals("game 200", form.get("THREAD"));
			assertTrue(form.get("STACK"), form.get("STACK").startsWith("java.lang.IllegalStateException: boom"));
			assertEquals("A-35 331 com.games.TriAnglesLite", form.get("SYSTEM") + " " + form.get("VERSION") + " " + form.get("APP"));
			assertEquals("game 500", forms.get(1).get("THREAD"));
		}
		finally
		{
			// The default handler is global to the JVM and has to be put back for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop(0);
		}
	}

	/** taps the middle of menu cell x, y (10 x 10 cells of 72 px, top aligned), where it is drawn:
	 * below the top banner */
	void tapCell(int x, int y)
	{
		// Example: cell 1, 0 is tapped at x 108, y 36 plus the banner height.
		host.tap(x * 72 + 36, y * 72 + 36 + core.adBannerHeight());
	}

	Intent started()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	@Config(shadows = GpuRecorder.class)
	public void menuFromRawFile()
	{
		start(c -> c.loadMenu("t_menu"));
		assertTrue(core.adBannerHeight() > 0);
		// the third button of the list row, which starts one cell in
		host.tap(690, 2 * 72 + 36 + core.adBannerHeight());
		tapCell(0, 0);
		tapCell(1, 0); // a button on the second page
		tapCell(0, 0);
		List<String> menuCalls = new ArrayList<>(app.calls);
		// Only menu callbacks remain; start-up calls such as resume and setup are dropped.
		menuCalls.removeIf(s -> !s.startsWith("button") && !s.equals("pageChanged"));
		assertEquals(Arrays.asList("button 3 c", "pageChanged", "button 9 p2", "pageChanged"), menuCalls);
		tapCell(1, 0);
		tapCell(2, 0);
		assertEquals(1, core.m_menu.m_sound);
		assertTrue(core.m_menu.m_vibration);
		// the sound fx toggle goes on to 2, which the two-image sound toggle draws as on; the
		// image stretched to the screen width is drawn
		tapCell(7, 0);
		assertEquals(2, core.m_menu.m_sound);
		GpuRecorder.s_quads.clear();
		host.frames(50);
		// Matches GpuRecorder's quad text: column 1 of the top row, below the banner, 72 px
		// square.
		String soundCell = " 72.0," + core.adBannerHeight() + ".0 72.0x72.0";
		assertTrue(GpuRecorder.s_quads.stream().anyMatch(q -> q.endsWith(soundCell)));
		// 720 is the full surface width, 360 dp at xhdpi.
		assertTrue(GpuRecorder.s_quads.stream().anyMatch(q -> q.endsWith(" 720.0x72.0")));

		// a touch is read as it was when it came, though the framework reuses the event after
		int y = 72 * 7 + 36 + core.adBannerHeight();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			MotionEvent event = MotionEvent.obtain(0, 0, action, 108, y, 0);
			core.m_view.dispatchTouchEvent(event);
			// Moving the event after dispatch means that an engine keeping the event object
			// instead of its values would read 0, 0 and miss the cell.
			event.setLocation(0, 0);
		}
		host.frames(50);
		// The down and up in column 1, row 7 took the sound from 2 to 0.
		assertEquals(0, core.m_menu.m_sound);
		tapCell(3, 0);
		assertTrue(started().getDataString().startsWith("market://search?q=pub:"));
		tapCell(4, 0);
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		tapCell(5, 0);
		assertTrue(started().getDataString().endsWith("page=profile"));
		assertFalse(app.isFinishing());
		tapCell(6, 0);
		assertTrue(app.isFinishing());
	}

	@Test
	public void httpReplyReachesProcessReply() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// Only /form answers 200; any other path gets the same body with 404.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/form") ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		int closed;
		// A port taken and released at once, so nothing listens there and the connect fails.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closed = s.getLocalPort();
		}
		String error = "An error was encountered. Please check your internet connection or try again later.";
		try
		{
			start(null);
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			host.onGLThread(() -> {
				send(1, base + "/form", "name", "a b");
				send(2, base + "/missing", null, null);
				send(3, "http://127.0.0.1:" + closed + "/form", null, null);
			});
			List<String> replies = new ArrayList<>();
			// Replies come from other threads; up to 300 frames are run until all three have come.
			for (int i = 0; i < 300 && replies.size() < 3; i++)
			{
				host.frames(GLHost.FRAME_MS);
				replies = new ArrayList<>(app.calls);
				replies.removeIf(s -> !s.startsWith("reply"));
			}
			// Replies may come in any order; sorting puts them in id order.
			replies.sort(null);
			// The value "a b" arrives form-encoded as "a+b"; an HTTP error gets its code after the
			// message, a failed connection only the message.
			assertEquals(Arrays.asList("reply 1 got name=a+b", "reply 2 " + error + "\n(HTTP Code 404)",
					"reply 3 " + error), replies);
		}
		finally
		{
			server.stop(0);
		}
	}

	static void send(int id, String url, String name, String value)
	{
		ASHttpRequest request = new ASHttpRequest();
		request.setId(id);
		if (name != null)
			request.addValue(name, value);
		request.send(url);
	}

	@Test
	@Config(shadows = GpuRecorder.class)
	public void imagesTexturesAndAnimation()
	{
		start(null);
		ASGenImage[] images = new ASGenImage[3];
		host.onGLThread(() -> {
			images[0] = new ASGenImage("t_atlas");
			images[1] = new ASGenImage(128, 32);
			images[1].setText("Score 10", 20);
			images[2] = new ASGenImage("t_none");
		});
		host.frames(GLHost.FRAME_MS * 2);
		assertTrue(images[0].loaded());
		assertTrue(images[1].loaded());
		assertFalse(images[2].loaded());

		ASRawTexture[] tex = new ASRawTexture[2];
		List<String> frames = new ArrayList<>();
		host.onGLThread(() -> {
			tex[0] = core.loadTexture("t_atlas", 1, true);
			tex[1] = core.loadTexture("t_none", 1, true);
			for (ASAnimationFrame f : core.loadAnimationFrames("t_atlas"))
			{
				frames.add(f.img + ":" + f.frame);
				core.drawAnimationFrame(f.img, 10, 10, 64, f.frame == 10);
			}
		});
		assertNotNull(tex[0]);
		// Data holds one int per pixel, row by row, so index 95 is the last pixel of the first
		// row.
		assertEquals(96 + "x" + 32, tex[0].Width + "x" + tex[0].Height);
		assertEquals(0xffff0000, tex[0].Data[0]);
		assertEquals(0xff0000ff, tex[0].Data[95]);
		assertNull(tex[1]);
		assertEquals(Arrays.asList("2000:1", "2001:2", "2002:10", "2003:0"), frames);

		host.frames(GLHost.FRAME_MS); // the texture queued by loadTexture is uploaded
		ASAnimation anim = new ASAnimation();
		anim.add(0, 0f, 1);
		anim.add(1000, 30f, 2);
		anim.start();
		host.frames(100);
		float mid = anim.value();
		// About 100 ms into a 1000 ms step, the value lies strictly between the two ends.
		assertTrue("value " + mid, mid > 0f && mid < 30f);
		assertEquals(1, anim.currentId());
		host.frames(1000);
		assertEquals(30f, anim.value(), 0f);
		assertEquals(2, anim.currentId());
		anim.stop();
		// Stopping sets the value back to 0.
		assertEquals(0f, anim.value(), 0f);
		assertFalse(anim.isActive());

		// an image placed by hand in a 256 px texture; digits 48 px wide with two decimal places
		// take five digit widths for 12.34; a glyph fits the size asked for
		ASImage part = new ASImage();
		part.setImageCoords(256, 64, 0, 32, 32);
		// Coordinates are fractions of the texture size: 64/256 = 0.25 and 32/256 = 0.125.
		assertEquals("0.25 0.125", part.X + " " + part.W);
		int[] widths = new int[2];
		host.onGLThread(() -> {
			core.loadImageLayer("images");
			widths[0] = core.drawNumber(1234, 0, 0, 0, core.m_numberHeight, ASCore.ALIGN_NEAR, 2);
			widths[1] = core.m_numbers[10].getWidth();
			// glyphs for space and A, as loadFontPositions maps them from images named 32 and 65
			core.m_chars[32] = core.m_chars[65] = core.loadImage("n1");
			core.m_fontSize = core.m_chars[32].src.Height;
			GpuRecorder.s_quads.clear();
			core.drawChar('A', 0, 100, 16);
		});
		// 1234 with two decimals draws four 48 px digits plus the glyph at index 10.
		assertEquals(4 * 48 + widths[1], widths[0]);
		assertTrue(GpuRecorder.s_quads.get(0), GpuRecorder.s_quads.get(0).endsWith(" 12.0x16.0"));
	}
}

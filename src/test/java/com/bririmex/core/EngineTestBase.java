package com.bririmex.core;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Starts a small ASApp as a game does: ASActivity builds ASCore, and the host stand-in makes the
 * GL surface and runs the frames. The cookie notice counts as agreed, as after its OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class EngineTestBase
{
	/** a game that records what the engine calls back */
	public static class TestApp extends ASApp
	{
		/** what the game does in configure, set by a test before the start */
		static Consumer<ASCore> s_configure;

		/** the engine's callbacks, in order, as "name arguments" */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		@Override public ASApp register() { return this; }
		/**
		 * ASCore.core is the engine instance, already built by the time configure runs.
		 */
		@Override public void configure() { if (s_configure != null) s_configure.accept(ASCore.core); }
		@Override public void input() {}
		@Override public void resume() { calls.add("resume"); }
		@Override public void setup() { calls.add("setup"); }
		@Override public void sizeChanged(int width, int height) {}
		@Override public void stop() { calls.add("stop"); }
		@Override public void processReply(String result, int id) { calls.add("reply " + id + " " + result); }
		@Override public void pageChanged() { calls.add("pageChanged"); }
		@Override public void buttonAction(int type, String button) { calls.add("button " + type + " " + button); }
		@Override public void threadLoop(int threadId) { calls.add("loop " + threadId); }
		@Override public void threadFinish(int threadId, boolean canceled) { calls.add("finish " + threadId + " " + canceled); }
		@Override public void makeGameTurn(boolean updateGame) { calls.add("turn " + updateGame); }
		@Override public void updateGameList() { calls.add("list"); }
		@Override public void signInFailed() { calls.add("signInFailed"); }
		@Override public void gameCreationCanceld() { calls.add("creationCanceled"); }
		/**
		 * Callbacks come from the GL, worker and HTTP threads while the test thread reads, hence
		 * the synchronized list.
		 */
		@Override public void sensorChanged(float x, float y, float z) { calls.add("sensor " + x + " " + y + " " + z); }

		/** what initGameData answers when a test sets it; null keeps ASApp's */
		public byte[] gameData = null;

		/**
		 * The call is recorded first, then ASApp's answer is used unless a test has set one.
		 */
		@Override public byte[] initGameData(int game) { calls.add("init " + game); return gameData != null ? gameData : super.initGameData(game); }
	}

	protected ActivityController<TestApp> controller;
	protected TestApp app;
	protected GLHost host;
	protected ASCore core;

	/** starts the game with this configure step; the surface is the whole phone screen */
	protected void start(Consumer<ASCore> configure)
	{
		start(TestApp.class, configure);
	}

	/** starts a game of this kind */
	@SuppressWarnings("unchecked")
	protected void start(Class<? extends TestApp> type, Consumer<ASCore> configure)
	{
		TestApp.s_configure = configure;
		// Written before every start, so nothing left from an earlier start carries over.
		RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
				.edit().putBoolean("isCookieMSGDone", false).commit();
		// The double cast is needed because buildActivity is typed by the subclass passed in.
		controller = (ActivityController<TestApp>) (ActivityController<?>) Robolectric.buildActivity(type).setup();
		app = controller.get();
		host = new GLHost(app);
		core = host.core();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// The surface is in pixels: 360 x 640 dp at xhdpi gives 720 x 1280.
		host.surface(metrics.widthPixels, metrics.heightPixels);
	}

	/** stops the game as the system does and starts it again with the same configure step */
	protected void restart()
	{
		// pause, stop, destroy is the order the system uses.
		controller.pause().stop().destroy();
		// app.getClass keeps the subclass, for example ModelApp, across the restart.
		start(app.getClass(), TestApp.s_configure);
	}

	@After
	public void stopGame()
	{
		// A test that stops the game itself leaves it destroyed, and a destroyed activity is not
		// taken down twice.
		if (controller != null && !app.isDestroyed())
			controller.pause().stop().destroy();
		// The step is static, so it is cleared before the next test.
		TestApp.s_configure = null;
	}
}

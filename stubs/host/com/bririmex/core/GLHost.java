/*
 * Stand-in for the GPU, the display, the touchscreen and the audio device under Robolectric
 * (tests only): it plays the GL thread's part, as the class comment says.
 */
package com.bririmex.core;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the GPU, the display, the touchscreen and the audio device under Robolectric,
 * where no EGL surface is ever made. It plays the GL thread's part through the view's real
 * GLSurfaceView.queueEvent: surface created, surface size and frames, in the order a phone gives
 * them, so the touches and keys that ASView queues keep their place between frames. Frames run
 * over a span of real time (the engine's timers read the clock) and Robolectric's clock and main
 * looper follow along. Sound loads are reported complete, as the audio device would.
 */
public class GLHost
{
	/** time between two frames in ms, about 60 frames a second */
	public static final int FRAME_MS = 16;

	final ASActivity m_activity;
	final ASCore m_core;
	long m_downTime = 0;

	public GLHost(ASActivity activity)
	{
		m_activity = activity;
		m_core = activity.m_core;
	}

	/** the activity's engine, null while the cookie notice holds it back */
	public ASCore core()
	{
		return m_core;
	}

	/** the app that the engine runs */
	public ASApp app()
	{
		return m_core.m_app;
	}

	/** creates the surface with the given size and runs the first frame */
	public void surface(int width, int height)
	{
		onGLThread(() -> m_core.onSurfaceCreated(null, null));
		onGLThread(() -> m_core.onSurfaceChanged(null, width, height));
		frames(FRAME_MS);
	}

	/** runs frames for ms milliseconds of real time, and at least one frame for each FRAME_MS */
	public void frames(int ms)
	{
		long end = System.nanoTime() + ms * 1000000L;
		int count = 0;
		do
		{
			count++;
			long start = System.nanoTime();
			soundsLoaded();
			onGLThread(() -> m_core.onDrawFrame(null));
			sleep(FRAME_MS - (System.nanoTime() - start) / 1000000L);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		}
		while (System.nanoTime() < end || count < ms / FRAME_MS);
	}

	/** puts a finger down at x, y and runs a few frames */
	public void down(int x, int y)
	{
		m_downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	/** moves the finger to x, y and runs a few frames */
	public void move(int x, int y)
	{
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	/** lifts the finger at x, y and runs a few frames */
	public void up(int x, int y)
	{
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** a short tap at x, y */
	public void tap(int x, int y)
	{
		down(x, y);
		up(x, y);
	}

	/** drags from one point to another through a few moves */
	public void drag(int x1, int y1, int x2, int y2)
	{
		down(x1, y1);
		for (int i = 1; i <= 4; i++)
			move(x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		up(x2, y2);
	}

	/** presses and releases a key on the view, then runs a few frames */
	public void key(int keyCode)
	{
		m_core.m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		m_core.m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(FRAME_MS * 3);
	}

	void touch(int action, int x, int y)
	{
		MotionEvent event = MotionEvent.obtain(m_downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		m_core.m_view.dispatchTouchEvent(event);
		frames(FRAME_MS * 3);
	}

	/** runs the task on the GL thread and waits for it; its failure is thrown here */
	public void onGLThread(Runnable task)
	{
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		m_core.m_view.queueEvent(() -> {
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				failure[0] = t;
			}
			done.countDown();
		});
		try
		{
			if (!done.await(30, TimeUnit.SECONDS))
				throw new IllegalStateException("GL thread does not answer");
		}
		catch (InterruptedException ex)
		{
			throw new IllegalStateException(ex);
		}
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] != null)
			throw new IllegalStateException(failure[0]);
	}

	/** the audio device: each sound that the engine is loading is reported loaded */
	void soundsLoaded()
	{
		try
		{
			Field poolField = ASSoundManager.class.getDeclaredField("m_soundPool");
			Field loadingField = ASSoundManager.class.getDeclaredField("m_soundLoading");
			poolField.setAccessible(true);
			loadingField.setAccessible(true);
			SoundPool pool = (SoundPool) poolField.get(m_core.m_soundManager);
			for (Object id : new ArrayList<>((List<?>) loadingField.get(m_core.m_soundManager)))
			{
				if ((Integer) id >= 0)
					m_core.m_soundManager.onLoadComplete(pool, (Integer) id, 0);
			}
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	static void sleep(long ms)
	{
		if (ms <= 0)
			return;
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
}

package com.bririmex.core;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES10;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import static org.junit.Assert.*;

/** 3D model, screenshot share, threads, accelerometer, timers, settings and files. */
public class EngineRuntimeTest extends EngineTestBase
{
	/** a game that draws its model in draw3D */
	public static class ModelApp extends TestApp
	{
		/**
		 * Set on the GL thread and read in draw3D, so a new model is seen across threads.
		 */
		volatile ASModel model;

		@Override public void draw3D() { if (model != null) model.draw(); }
	}

	static byte[] deflate(byte[] data)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		// deflate returns the number of bytes it wrote; the loop runs until all output has been
		// taken, however small the buffer.
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		return out.toByteArray();
	}

	File external(String name, byte[] data) throws IOException
	{
		// readFile and readBinFile look in this folder once external storage is on.
		File file = new File(app.getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
		return file;
	}

	// A compressed model (version 1, one mesh: name, texture, x z y / normal / uv per
	// vertex, indices) is imported and drawn in draw3D with y and z swapped back; alpha testing
	// switches on and off; a quadratic curve passes its middle point at t = 0.5
	@Test
	@Config(shadows = GpuRecorder.class)
	public void modelIsImportedAndDrawnIn3D() throws IOException
	{
		ByteBuffer raw = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		// Names are preceded by a one-byte length: 3 for "tri", 10 for "images.png".
		raw.putInt(1).putInt(1).put((byte) 3).put("tri".getBytes()).put((byte) 10).put("images.png".getBytes());
		// Three vertices of 8 floats. The file order is x z y, so the third vertex, stored as 0,
		// 0, 2, is drawn as (0,2,0).
		float[] verts = { 0, 0, 0, 0, -1, 0, 0, 0, 1, 0, 0, 0, -1, 0, 1, 0, 0, 0, 2, 0, -1, 0, 0, 1 };
		// The count is in floats, 24, not in vertices.
		raw.putInt(verts.length);
		for (float f : verts)
			raw.putFloat(f);
		// Three 16-bit indices make the one triangle.
		raw.putInt(3).putShort((short) 0).putShort((short) 1).putShort((short) 2);
		GpuRecorder.s_drawn.clear();
		start(ModelApp.class, c -> { c.enableExternalStorage(); c.enable3D(true); });
		// the packaged r_model is no model; the one in the external files folder is
		external("r_model.bin", deflate(Arrays.copyOf(raw.array(), raw.position())));
		host.onGLThread(() -> ((ModelApp) app).model = new ASModel("r_model"));
		host.frames(50);
		// The last draw is the one checked, as earlier frames may have drawn before the model was
		// set.
		assertEquals("(0.0,0.0,0.0)(1.0,0.0,0.0)(0.0,2.0,0.0)", GpuRecorder.s_drawn.get(GpuRecorder.s_drawn.size() - 1));

		GpuRecorder.s_caps.clear();
		host.onGLThread(() -> { AS3D.enableAlpha(); AS3D.disableAlpha(); });
		assertEquals(Arrays.asList("+" + GLES10.GL_ALPHA_TEST, "-" + GLES10.GL_ALPHA_TEST), GpuRecorder.s_caps);
		ASPoint3F mid = ASPoint3F.calcBezierPoint(new ASPoint3F(0, 0, 0), new ASPoint3F(4, 0, 0), new ASPoint3F(2, 4, 2), 0.5f);
		// The third point is the control point: 0.25*(0,0,0) + 0.5*(2,4,2) + 0.25*(4,0,0) =
		// (2,2,1).
		assertEquals("2.0 2.0 1.0", mid.x + " " + mid.y + " " + mid.z);
	}

	// The frame after shareScreenshot is written as a JPEG and offered in a chooser
	@Test
	public void screenshotIsSharedOnTheNextFrame() throws IOException
	{
		start(null);
		host.onGLThread(() -> core.shareScreenshot());
		// Nothing is shared before the next frame is drawn.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		host.frames(GLHost.FRAME_MS);
		Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File shot = new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
		byte[] jpeg = Files.readAllBytes(shot.toPath());
		// Every JPEG file begins with the bytes FF D8.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		host.frames(GLHost.FRAME_MS);
		// The screenshot is shared once, not again on later frames.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	// A thread runs threadLoop and reports its end; one stopped before its end is
	// reported canceled; an id runs once at a time; the screen update thread stops within a
	// second of sleep even with a long update interval
	@Test
	public void threadsRunAndFinishOrAreCanceled()
	{
		start(null);
		boolean[] seen = new boolean[4];
		host.onGLThread(() -> {
			seen[0] = core.startThread(1);
			seen[1] = core.isThreadRunning(1);
			// A second start of an id that is still running is refused.
			seen[2] = core.startThread(1);
			core.stopThread(1);
			seen[3] = core.isThreadRunning(1);
		});
		host.onGLThread(() -> core.startThread(2));
		host.frames(100);
		assertArrayEquals(new boolean[] { true, true, false, false }, seen);
		assertEquals(Arrays.asList("loop 1", "finish 1 true", "loop 2", "finish 2 false"),
				app.calls.subList(app.calls.indexOf("loop 1"), app.calls.size()));
		// Once thread 2 has ended it is not running and the same id may start again.
		host.onGLThread(() -> seen[0] = core.isThreadRunning(2) || !core.startThread(2));
		assertFalse(seen[0]);

		core.setInterval(10000);
		GLHost.sleep(1500);
		long before = System.nanoTime();
		core.m_view.stopUpdateThread();
		long ms = (System.nanoTime() - before) / 1000000;
		// The bound is well under the 10 s interval, so stopping must not wait for a full sleep.
		assertTrue("stopped in " + ms + " ms", ms < 3000);
	}

	// Accelerometer values reach sensorChanged through a low-pass filter that each
	// start seeds afresh
	@Test
	public void accelerometerReachesSensorChangedFiltered()
	{
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager[] manager = new ShadowSensorManager[1];
		start(c -> {
			manager[0] = Shadows.shadowOf((SensorManager) c.context().getSystemService(android.content.Context.SENSOR_SERVICE));
			manager[0].addSensor(sensor);
		});
		core.sensor().start();
		// null stands for stopping and starting the sensor between two events.
		float[][] events = { { 0, 0, 10 }, { 5, 0, 0 }, null, { 1, 2, 3 } };
		for (float[] values : events)
		{
			if (values == null)
			{
				core.sensor().stop();
				core.sensor().start();
				continue;
			}
			manager[0].sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(values).setTimestamp(1).build());
			host.frames(GLHost.FRAME_MS);
		}
		List<String> seen = app.calls.subList(app.calls.size() - 3, app.calls.size());
		// The second row is 0.2*new + 0.8*old: x 0.2*5 = 1, z 0.8*10 = 8. After the restart the
		// raw 1, 2, 3 comes through unfiltered.
		float[][] filtered = { { 0, 0, 10 }, { 1, 0, 8 }, { 1, 2, 3 } };
		for (int i = 0; i < 3; i++)
		{
			String[] xyz = seen.get(i).split(" ");
			assertEquals("sensor", xyz[0]);
			for (int j = 0; j < 3; j++)
				assertEquals(filtered[i][j], Float.parseFloat(xyz[j + 1]), 1e-5);
		}
	}

	// ASGameTimer counts minutes, seconds and ms while polled, holds when stopped and
	// starts again from zero; ASTimer adds up the time between start and update, none while
	// stopped, and counts on from zero after a reset while running
	@Test
	public void timersCountStopAndReset()
	{
		start(null);
		ASGameTimer timer = new ASGameTimer();
		ASTimer plain = new ASTimer();
		host.onGLThread(() -> { timer.start(); timer.poll(); plain.start(); });
		GLHost.sleep(2100);
		host.onGLThread(() -> { timer.poll(); timer.poll(); plain.update(); plain.stop(); });
		// min is included so the total stays right even past a minute.
		int shown = timer.min() * 60000 + timer.sec() * 1000 + timer.milliSec();
		assertTrue("counted " + shown, shown >= 2100 && timer.milliSec() < 1000);
		int stopped = plain.time();
		// The two timers measured the same span and may differ by up to 100 ms.
		assertEquals(shown, stopped, 100);
		host.onGLThread(timer::stop);
		GLHost.sleep(300);
		host.onGLThread(() -> { timer.poll(); plain.update(); });
		assertEquals(shown, timer.sec() * 1000 + timer.milliSec());
		assertEquals(stopped, plain.time());
		host.onGLThread(plain::start);
		GLHost.sleep(100);
		host.onGLThread(plain::update);
		// Started again, ASTimer goes on from the stopped time, not from zero.
		assertTrue(plain.time() >= stopped + 100);
		host.onGLThread(() -> { timer.reset(); timer.poll(); plain.reset(); });
		assertEquals(0, timer.sec() + timer.min() + plain.time());
		host.onGLThread(plain::update);
		// Reset while running, it counts on from zero.
		assertTrue("counted " + plain.time(), plain.time() < 1000);
	}

	// Settings of each type survive a new start; readFile and readBinFile take a file
	// in the external files folder over the packaged one; decompress and ASByteBuffer round-trip
	@Test
	public void settingsFilesAndBuffers() throws Exception
	{
		start(null);
		host.onGLThread(() -> { core.saveSetting("count", 7); core.saveSetting("speed", 0.25); core.saveSetting("name", "Ann"); });
		restart();
		assertEquals(7, core.loadSetting("count", 0));
		assertEquals(0.25, core.loadSetting("speed", 0.0), 0);
		assertEquals("Ann", core.loadSetting("name", ""));

		// A missing file reads as an empty string, not null.
		assertEquals("", core.readFile("r_missing"));
		core.enableExternalStorage();
		assertEquals("line one\nline two\n", core.readFile("test_file"));
		external("test_file.txt", "outside\n".getBytes());
		// The external file is named with .txt but is found under the same name as the packaged
		// one.
		assertEquals("outside\n", core.readFile("test_file"));
		assertEquals("outside\n", new String(core.readBinFile("test_file")));

		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 % 251);
		assertArrayEquals(data, ASCore.decompress(deflate(data)));

		byte[] bytes = new byte[20];
		// The writer and the reader share the same 20-byte array.
		ASByteBuffer out = new ASByteBuffer(bytes);
		out.writeInt(-300);
		out.writeString("café");
		out.writeBytes(new byte[] { 9, -9 }, 2);
		ASByteBuffer in = new ASByteBuffer(bytes);
		assertEquals(-300, in.readInt());
		assertEquals("café", in.readString());
		assertArrayEquals(new byte[] { 9, -9 }, in.readBytes(2));
	}
}

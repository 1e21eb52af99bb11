/*
 * Shadows GLES10 so tests can read back what the engine drew. glVertexPointer keeps the buffer
 * that glDrawElements reads. glMatrixMode picks the array that glLoadMatrixf fills, and glScalef
 * keeps the last scale; glDrawArrays logs a quad from these. All state is static and outlives one
 * test, so tests clear a list before drawing what they check.
 */
package com.bririmex.core;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The GPU's view of the draws: each drawn triangle list as its vertices, each quad that the 2D
 * drawing draws as "texture-x,texture-y x,y wxh", and the capabilities switched on (+) and off (-).
 */
@Implements(GLES10.class)
public class GpuRecorder extends ShadowGLES10
{
	static FloatBuffer s_vertices;
	public static final List<String> s_drawn = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> s_quads = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> s_caps = Collections.synchronizedList(new ArrayList<String>());
	static int s_mode = GLES10.GL_MODELVIEW;
	static final float[] s_texture = new float[16];
	static final float[] s_matrix = new float[16];
	/**
	 * Set by glScalef; a quad's x and y scale are logged as its width and height.
	 */
	static float s_width, s_height;

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) { ShadowGLES10.glGetIntegerv(pname, params, offset); }

	@Implementation
	protected static void glVertexPointer(int size, int type, int stride, Buffer pointer) { s_vertices = (FloatBuffer) pointer; }

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, Buffer indices)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			// Three floats per vertex: index 2 reads floats 6, 7 and 8.
			int v = ((ShortBuffer) indices).get(i) * 3;
			s.append("(" + s_vertices.get(v) + "," + s_vertices.get(v + 1) + "," + s_vertices.get(v + 2) + ")");
		}
		s_drawn.add(s.toString());
	}

	@Implementation
	protected static void glMatrixMode(int mode) { s_mode = mode; }

	@Implementation
	protected static void glLoadMatrixf(float[] m, int offset)
	{
		// OpenGL matrices are column-major, so elements 12 and 13, logged by glDrawArrays, are the
		// x and y translation.
		System.arraycopy(m, offset, s_mode == GLES10.GL_TEXTURE ? s_texture : s_matrix, 0, 16);
	}

	@Implementation
	protected static void glScalef(float x, float y, float z)
	{
		s_width = x;
		s_height = y;
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count)
	{
		// Only 4-vertex strips are logged; other array draws leave s_quads unchanged.
		if (mode == GLES10.GL_TRIANGLE_STRIP && count == 4)
			s_quads.add(s_texture[12] + "," + s_texture[13] + " " + s_matrix[12] + "," + s_matrix[13] + " " + s_width + "x" + s_height);
	}

	@Implementation
	protected static void glEnable(int cap) { s_caps.add("+" + cap); }

	@Implementation
	protected static void glDisable(int cap) { s_caps.add("-" + cap); }
}

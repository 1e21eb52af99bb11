/*
 * Stand-in for the GPU's answer to glGetIntegerv under Robolectric (tests only).
 */
package com.bririmex.core;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's answer to glGetIntegerv under Robolectric, where GL calls do nothing:
 * it reports a 2048 px maximum texture size, as a phone does.
 */
@Implements(GLES10.class)
public class ShadowGLES10
{
	static final int MAX_TEXTURE_SIZE = 2048;

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset)
	{
		// Other pnames leave params untouched, unlike a real GL driver.
		if (pname == GLES10.GL_MAX_TEXTURE_SIZE)
			params[offset] = MAX_TEXTURE_SIZE;
	}
}

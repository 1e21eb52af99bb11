package com.bririmex.core;

import android.opengl.GLES10;
import android.opengl.GLES11;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 3D extensions for {@link ASCore} framework
 * 
 */

public class AS3D
{
	/** value for setCullFace(). cull front and back of a face */
	public static int FRONT_AND_BACK = GLES10.GL_FRONT_AND_BACK;
	/** value for setCullFace(). cull front of a face */
	public static int FRONT = GLES10.GL_FRONT;
	/** value for setCullFace(). cull back */
	public static int BACK = GLES10.GL_BACK;
	
	/** top value for setFrontFace() */
	static public int CLOCK_WISE = GLES10.GL_CW;
	/** top value for setFrontFace() */
	static public int COUNTER_CLOCK_WISE = GLES10.GL_CCW;
	
	/**  mapping to OpenGL matrix identity */
	static public void loadIdentity()
	{
		// Acts on whatever matrix mode is current, which is MODELVIEW after setTextureOffset.
		GLES11.glLoadIdentity();
	}

	/**  mapping to OpenGL matrix translate */
	static public void translate(float dx, float dy, float dz) 
	{
		GLES11.glTranslatef(dx, dy, dz);
	}
	
	/**  mapping to OpenGL matrix scale */
	static public void scale(float sx, float sy, float sz) 
	{
		GLES11.glScalef(sx, sy, sz);
	}
	
	/** mapping to OpenGL matrix rotate */
	static public void rotate(float v, float x, float y, float z)
	{
		GLES11.glRotatef(v, x, y, z);
	}

	
	/** mapping to OpenGL draw triangles */
	static public void drawTriangles(int number)
	{
		// number counts triangles, not vertices: 4 triangles draw 12 vertices from index 0 of the
		// array set by setVertexData.
		GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, number * 3);
	}
	
	/** mapping to OpenGL draw triangles */
	static public void drawTriangles(int number, ShortBuffer buffer)
	{
		// Unlike the other overload, number here is the count of indices, so 4 triangles need 12.
		GLES11.glDrawElements(GLES11.GL_TRIANGLES, number, GLES11.GL_UNSIGNED_SHORT, buffer);
	}
	
	/**  mapping to OpenGL fog color, alpha = 1 */
	static public void setFogColor(float r, float g, float b)
	{
		setFogColor(r, g, b, 1.0f);
	}
	/**  mapping to OpenGL fog color */
	static public void setFogColor(float r, float g, float b, float a)
	{
		float[] fogColor = {r, g, b, a};
		// The array is read at the call, so a fresh local per call is enough; offset 0 starts at
		// r.
		GLES11.glFogfv(GLES11.GL_FOG_COLOR, fogColor, 0);
	}
	
	
	/**  mapping to OpenGL fog density */
	static public void setFogDensity(float density)
	{
		GLES11.glFogf(GLES11.GL_FOG_DENSITY, density);
	}
	
	/** mapping to OpenGL color */
	static public void setColor(float r, float g, float b, float a)
	{
		GLES10.glColor4f(r, g, b, a);
	}
	
	/** mapping to OpenGL color with alpha = 1*/
	static public void setColor(float r, float g, float b)
	{
		GLES10.glColor4f(r, g, b, 1.0f);
	}
	
	/**  mapping to OpenGL disable fog */
	static public void disableFog() 
	{
		GLES11.glDisable(GLES11.GL_FOG);
	}
	
	/**  mapping to OpenGL enable fog */
	static public void enableFog() 
	{
		GLES11.glEnable(GLES11.GL_FOG);
	}
	
	/**  mapping to OpenGL bind texture */
	static public void bindTexture(int id) 
	{
	    // id is a framework image id, not a GL name; ASCore.core turns it into the texture name,
	    // so the core must exist first.
	    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, ASCore.core.getTextureID(id));
	}
	
	/**  bind gen image to stage */
	static public void bindTexture(ASGenImage img) 
	{
		ASCore.core.bindGenImage(img);
	}
	
	/**  mapping to OpenGL texture offset */
	static public void setTextureOffset(float ox, float oy, float oz)
	{
		// The texture matrix is reset, then offset, then mode goes back to MODELVIEW; later
		// translate, rotate and scale calls assume MODELVIEW.
		GLES11.glMatrixMode(GLES11.GL_TEXTURE);
		// Without the reset, offsets would add up across calls instead of replacing each other.
		GLES11.glLoadIdentity(); 
		GLES11.glTranslatef(ox, oy, oz);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
	}
	
	/**  mapping to OpenGL enable texture */
	static public void enableTexture() 
	{
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
	}
	
	/**  mapping to OpenGL disable texture */
	static public void disableTexture() 
	{
		GLES11.glDisable(GLES11.GL_TEXTURE_2D);
	}
	
	/**  mapping to OpenGL front face */
	static public void setFrontFace(int face) 
	{
		GLES11.glFrontFace(face);
	}
	
	/**  mapping to OpenGL enable cull face */
	static public void enableCullFace()
	{
		GLES11.glEnable(GLES11.GL_CULL_FACE);
	}
	
	/**  mapping to OpenGL disable cull face */
	static public void disableCullFace()
	{
		GLES11.glDisable(GLES11.GL_CULL_FACE);
	}
	
	/**  mapping to OpenGL cull face (which faces are culled) */
	static public void setCullFace(int face)
	{
		GLES11.glCullFace(face);
	}

	/**  mapping to OpenGL enable depth test */
	static public void enableDepthTest()
	{
		GLES11.glEnable(GLES10.GL_DEPTH_TEST);
	}
	
	/**  mapping to OpenGL disable depth test */
	static public void disableDepthTest()
	{
		GLES11.glDisable(GLES10.GL_DEPTH_TEST);
	}
	
	/**  mapping to OpenGL enable color blending */
	static public void enableBlend()
	{
		GLES11.glEnable(GLES10.GL_BLEND);
	}
	
	/**  mapping to OpenGL disable color blending */
	static public void disableBlend()
	{
		GLES11.glDisable(GLES10.GL_BLEND);
	}
	
	/**  mapping to OpenGL enable alpha */
	static public void enableAlpha()
	{
		GLES11.glEnable(GLES10.GL_ALPHA_TEST);
	}
	
	/**  mapping to OpenGL disable alpha */
	static public void disableAlpha()
	{
		GLES11.glDisable(GLES10.GL_ALPHA_TEST);
	}
	
	
	/**  mapping to OpenGL set vertex data */
	static public void setVertexData(FloatBuffer buffer)
	{
		// The client state must be on before the pointer is used by drawTriangles; it stays on for
		// later draws.
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		// Three floats per vertex, tightly packed (stride 0), so a triangle takes 9 floats.
		GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, buffer);
	}
	
	/**  mapping to OpenGL set texture data */
	static public void setTextureData(FloatBuffer buffer)
	{
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		// Two floats per vertex, tightly packed, matching the order of the vertex buffer.
		GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, buffer);
	}
	
}

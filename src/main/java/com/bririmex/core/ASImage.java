/*
 * Holds a pixel sub-rectangle of a square atlas together with its texture coordinates, which are
 * the source values divided by the atlas size.
 */
package com.bririmex.core;

public class ASImage
{
	public String name="";

	float X=0, Y=0, W=0, H=0;
	int Layer=0;
	
	int srcSize;
	ASRectangle src=new ASRectangle();
	
	public void shrink( int border)
	{
		src.X+=border;
		src.Y+=border;
		src.Width-=2*border;
		src.Height-=2*border;
		updateCoords();
	}

	public void setImageCoords( int imgSize, int x, int y, int w, int h )
	{
		srcSize=imgSize;
		src.X=x;
		src.Y=y;
		src.Width=w;
		src.Height=h;
		updateCoords();
	}
	
	/**
	 * srcSize must be nonzero; for an atlas of 256, x=64 and w=128 give an X of 0.25 and a W of
	 * 0.5.
	 */
	void updateCoords()
	{
		X= (float)src.X/(float)srcSize;
		Y= (float)src.Y/(float)srcSize;
		W= (float)src.Width/(float)srcSize;
		H= (float)src.Height/(float)srcSize;		
	}

	public int getWidth()
	{
		return src.Width;
	}
	
	public int getHeight()
	{
		return src.Height;
	}

}

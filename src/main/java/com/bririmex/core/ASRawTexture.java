package com.bririmex.core;

/**
 * Plain data holder; nothing here ties the length of Data to Width times Height.
 */
public class ASRawTexture 
{	
	// the 2 d data of the texture
	public int[] Data;
	// the width of the texture
	public int Width;
	// the heigh of the texture
	public int Height;
}

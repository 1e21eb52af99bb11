package com.bririmex.core;

/**
 * animation frame for sprites
 * 
 */
public class ASAnimationFrame
{
	/** image / sprite id */
	public int img;
	/** frame id */
	public int frame;
	
	/** constructor for ASAnimationFrame */
	public ASAnimationFrame()
	{
		// -1 marks the frame as not set.
		img = -1;
		frame = -1;
	}

	/** constructor for ASAnimationFrame 
	 * @param img sprite / image id
	 * @param f frame id
	 */
	public ASAnimationFrame(int img, int f)
	{
		this.img = img;
		this.frame = f;
	}
}

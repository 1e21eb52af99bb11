/*
 * Stand-in for Google Mobile Ads' AdSize: the banner sizes the engine picks from. Sizes are in dp
 * and converted with the screen density: BANNER 320x50, FULL_BANNER 468x60, SMART_BANNER the full
 * screen width and 32, 50 or 90 dp high for a screen up to 400 dp, up to 720 dp or taller.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * banner size
 */
public final class AdSize
{
	/** screen wide banner, its height depending on the screen height */
	public static final AdSize SMART_BANNER = new AdSize(-1, -1);
	/** 468x60 dp banner */
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	/** 320x50 dp banner */
	public static final AdSize BANNER = new AdSize(320, 50);

	/** width and height in dp; -1 for the smart banner's */
	private final int m_width, m_height;

	private AdSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	/**
	 * width of the banner on this screen
	 * @param context - context giving the display metrics
	 * @return width in pixels
	 */
	public int getWidthInPixels(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (m_width < 0)
			return dm.widthPixels;
		return Math.round(m_width * dm.density);
	}

	/**
	 * height of the banner on this screen
	 * @param context - context giving the display metrics
	 * @return height in pixels
	 */
	public int getHeightInPixels(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = m_height;
		if (height < 0)
		{
			float screenHeight = dm.heightPixels / dm.density;
			if (screenHeight <= 400)
				height = 32;
			else if (screenHeight <= 720)
				height = 50;
			else
				height = 90;
		}
		return Math.round(height * dm.density);
	}
}

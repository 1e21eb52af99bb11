/*
 * Stand-in for Google Analytics' GoogleAnalytics: the entry point that makes trackers. Nothing is
 * sent anywhere; the trackers it makes log their hits (see Tracker).
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * analytics entry point
 */
public final class GoogleAnalytics
{
	/** the one instance */
	private static GoogleAnalytics s_instance = null;

	private GoogleAnalytics()
	{
	}

	/**
	 * gives the analytics instance
	 * @param context - context
	 * @return analytics instance
	 */
	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new GoogleAnalytics();
		return s_instance;
	}

	/**
	 * makes a tracker
	 * @param trackingId - tracking id
	 * @return new tracker
	 */
	public Tracker newTracker(String trackingId)
	{
		// Id ignored; the library's tracker reports under it.
		return new Tracker();
	}
}

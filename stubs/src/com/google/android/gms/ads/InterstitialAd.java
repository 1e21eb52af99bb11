/*
 * Stand-in for Google Mobile Ads' InterstitialAd: a full screen ad. No ad network is reached;
 * loadAd makes a blank ad ready on the main thread (isLoaded turns true, the AdListener is told
 * onAdLoaded), and show() shows it once: it logs "show interstitial ad <unit id>" (tag
 * "InterstitialAd") and isLoaded is false again until the next loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * full screen ad
 */
public class InterstitialAd
{
	/** log tag */
	static final String TAG = "InterstitialAd";

	/** main thread handler for loading and the listener calls */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/** ad unit id */
	private String m_adUnitId = "";
	/** ad listener */
	private AdListener m_listener = null;
	/** an ad is ready to show */
	private boolean m_loaded = false;

	public InterstitialAd(Context context)
	{
	}

	/**
	 * sets the ad unit id
	 * @param adUnitId - ad unit id
	 */
	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	/**
	 * sets the listener told about loaded ads
	 * @param listener - ad listener
	 */
	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	/**
	 * makes a blank ad ready on the main thread and tells the listener
	 * @param request - ad request
	 */
	public void loadAd(AdRequest request)
	{
		// No unit id check; the library throws IllegalStateException when loadAd comes before
		// setAdUnitId.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				m_loaded = true;
				AdListener listener = m_listener;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/**
	 * tells if an ad is ready to show
	 * @return ad loaded and not shown yet
	 */
	public boolean isLoaded()
	{
		return m_loaded;
	}

	/**
	 * shows the loaded ad once
	 */
	public void show()
	{
		if (!m_loaded)
			return;
		m_loaded = false;
		Log.i(TAG, "show interstitial ad " + m_adUnitId);
	}
}

/*
 * Stand-in for Google Mobile Ads' AdView: a banner view. No ad network is reached; loadAd serves
 * a blank ad (the view draws nothing) and tells the AdListener onAdLoaded on the main thread.
 * The view measures itself to its AdSize when its layout leaves the size open.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * banner ad view
 */
public class AdView extends View
{
	/** main thread handler for the listener calls */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/** banner size */
	private AdSize m_adSize = null;
	/** ad listener */
	private AdListener m_listener = null;
	/** destroyed views report nothing */
	private boolean m_destroyed = false;

	public AdView(Context context)
	{
		super(context);
	}

	/**
	 * sets the ad unit id (a blank ad needs none, so it is not kept)
	 * @param adUnitId - ad unit id
	 */
	public void setAdUnitId(String adUnitId)
	{
	}

	/**
	 * sets the banner size
	 * @param adSize - banner size
	 */
	public void setAdSize(AdSize adSize)
	{
		m_adSize = adSize;
		requestLayout();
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
	 * serves a blank ad; the listener is told on the main thread
	 * @param request - ad request
	 */
	public void loadAd(AdRequest request)
	{
		// No ad size or unit id check; the library throws IllegalStateException when either is
		// unset before loadAd.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				AdListener listener = m_listener;
				if (!m_destroyed && listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/**
	 * resumes the view (nothing to do for a blank ad)
	 */
	public void resume()
	{
	}

	/**
	 * pauses the view (nothing to do for a blank ad)
	 */
	public void pause()
	{
	}

	/**
	 * destroys the view; pending load reports are dropped
	 */
	public void destroy()
	{
		m_destroyed = true;
		m_handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (m_adSize == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(m_adSize.getWidthInPixels(getContext()), widthMeasureSpec),
				resolveSize(m_adSize.getHeightInPixels(getContext()), heightMeasureSpec));
	}
}

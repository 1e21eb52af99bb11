package com.bririmex.core;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;

/**
 * ad manager (banner and interstitial ads)
 * 
 */
public class ASAdManager
{
	/** debug tag */
	static final String TAG = "AdManager";

	/** ad view */
	private AdView m_view = null;
	/** reference to {@link Activity} class */
	private Activity m_activity = null;
	/** ad visible */
	private boolean m_adVisible = false;
	/** ad id to register*/
	String m_adId = "";
	/** ad size */
	int m_adSize = 0;
	/** fullscreen ad class */
	ASFullScreenAd m_fullscreen = null;

	/**
	 * initialized ad manager
	 * @param core - core framework reference {@link ASCore#core}
	 * @param adID - ID of banner ad
	 * @param fullscreenAdID - ID of full screen ad
	 * @param sec - time in seconds between 2 show in background
	 */
	public ASAdManager(ASCore core, String adID, String fullscreenAdID, int sec)
	{
		// Taken before the API check so bannerSize and later calls have an activity on every API
		// level.
		m_activity = core.context();

		// ADS works only on API > 8
		if (Build.VERSION.SDK_INT > 8)
		{
			ASCore.logV(TAG, "Facebook SDK Version: 4.7.0");

			m_adId = adID;

			// fullscreen ad
			if (fullscreenAdID.length() > 5)
			{
				InterstitialAd interstitialAd = new InterstitialAd(m_activity);
				interstitialAd.setAdUnitId(fullscreenAdID);
				m_fullscreen = new ASFullScreenAd(interstitialAd, sec);
			}
		}
	}

	/**
	 * check, if time is over until show again and show fullscreen ad
	 */
	public void showFullscreenAd()
	{
		if (m_fullscreen != null)
		{
			m_fullscreen.showFullscreenAd(false);
		}
	}

	/**
	 * show fullscreen ad now!
	 */
	public void forceFullscreenAd()
	{
		if (m_fullscreen != null)
		{
			m_fullscreen.showFullscreenAd(true);
		}
	}


	/**
	 * resume manager and inner ads
	 */
	public void resume()
	{
		ASCore.log(TAG, "resume ad view");
		if (m_fullscreen != null)
			m_fullscreen.resume();

		try
		{
			if (m_view != null)
				m_view.resume();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * destroy manger
	 */
	public void destroy()
	{
		ASCore.log(TAG, "destroy ad view");
		if (m_fullscreen != null)
			m_fullscreen.destroy();

		try
		{
			if (m_view != null)
				m_view.destroy();
		}
		catch(Exception e)
		{
		}
		
	}
	
	/**
	 * pause class and ad network
	 */
	public void pause()
	{
		ASCore.log(TAG, "pause ad view");
		if (m_fullscreen != null)
			m_fullscreen.pause();

		try
		{
			if (m_view != null)
				m_view.pause();
		}
		catch(Exception e) {}

	}

	/**
	 * returns if ad is visible
	 * @return ad visible
	 */
	public boolean adVisible()
	{
		return m_adVisible;
	}
	
	/**
	 * size of banner
	 * @return banner size
	 */
	public int bannerSize()
	{
		// Default height is 50 dp in pixels, e.g. 150 px at density 3; a size set by addToLayout
		// wins.
		int ret = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, m_activity.getResources().getDisplayMetrics()));
		if (m_adSize > 0)
			ret = m_adSize;
		
		ASCore.log(TAG, "ret banner size = " + String.valueOf(ret));
		return ret;
	}

	/**
	 * add ad view to layout
	 * @param layout - layout view to avoid overlapping if called by ASCore
	 * @param pos - position of ad
	 */
	public void addToLayout(RelativeLayout layout, int pos)
	{
		// Banner ids of 10 characters or fewer leave the ad off; the view is made once and reused.
		if (m_adId != null && m_adId.length() > 10) 
		{
			boolean initView = false;

			if (m_view == null) 
			{
				ASCore.log(TAG, "Init ad view");
				m_view = new AdView(m_activity);

				if (m_view == null)
					return;

				m_view.setAdUnitId(m_adId);
				initView = true;
			}

			// TOP is full-width, TOP_LEFT fixed-size, any other value bottom full-width.
			if (pos == ASCore.TOP)
			{					
				m_adSize = AdSize.SMART_BANNER.getHeightInPixels(m_activity);
				m_view.setAdSize(AdSize.SMART_BANNER);
				
				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adViewLayoutParams.height = bannerSize();
				adViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

				if (layout != null)
					layout.addView(m_view, adViewLayoutParams);
				else
					m_view.setLayoutParams(adViewLayoutParams);
			} 
			else if (pos == ASCore.TOP_LEFT)
			{
				// test for tablet
				DisplayMetrics dm = new DisplayMetrics();
				m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

				// FULL_BANNER only when it is narrower than 65% of the screen, e.g. under 702 px
				// on a 1080 px screen.
				int maxSize = (int)(dm.widthPixels * 0.65);
				if (AdSize.FULL_BANNER.getWidthInPixels(m_activity) < maxSize)
				{
					m_adSize = AdSize.FULL_BANNER.getHeightInPixels(m_activity);
					m_view.setAdSize(AdSize.FULL_BANNER);

					ASCore.log(TAG, "use FULL_BANNER");
				}
				else
				{
					m_adSize = AdSize.BANNER.getHeightInPixels(m_activity);
					m_view.setAdSize(AdSize.BANNER);

					ASCore.log(TAG, "use BANNER");
				}

				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adViewLayoutParams.height = bannerSize();
				adViewLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

				if (layout != null)
					layout.addView(m_view, adViewLayoutParams);
				else
					m_view.setLayoutParams(adViewLayoutParams);
			} 
			else 
			{
				m_adSize = AdSize.SMART_BANNER.getHeightInPixels(m_activity);
				m_view.setAdSize(AdSize.SMART_BANNER);

				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adViewLayoutParams.height = bannerSize();
				adViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				
				
				if (layout != null)
					layout.addView(m_view, adViewLayoutParams);
				else
					m_view.setLayoutParams(adViewLayoutParams);
			}
			ASCore.log(TAG, "set new banner size = " + String.valueOf(m_adSize));

			// The listener is added only once, on the first view made.
			if (initView)
			{
				m_view.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded()
					{
						super.onAdLoaded();
						// visible
						if (!m_adVisible)
						{
							// Brought to front only on the first load so it is not hidden under
							// the render view.
							m_view.bringToFront();
						}
						m_adVisible = true;
					}
				});
			}

			m_view.loadAd(getRequest());
		}	
	}

	/**
	 * ad request helper, to enable debug mode for test devices
	 * @return ad request
	 */
    AdRequest getRequest()
	{
		AdRequest.Builder req = new AdRequest.Builder();
		if (ASCore.isDebug())
		{
			String android_id = Settings.Secure.getString(ASCore.core.context().getContentResolver(), Settings.Secure.ANDROID_ID); 
			// The test-device id is the upper-case MD5 hex of ANDROID_ID.
			String deviceId = md5(android_id).toUpperCase();

			req.addTestDevice(deviceId);
			
			ASCore.log(TAG, "use debug mode");
		}

		return req.build();
	}

	/**
	 * helping method for debugging
	 * @param s input string for md5 hash
	 * @return md5 hash code as string
	 */
	public final static String md5(final String s){
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single hex digits so each byte gives exactly two characters, 32 in total.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
		}
		// Any hash failure gives an empty string.
		return "";
	}

	/**
	 * resets banner size. called in this class and {@link ASCore}
	 */
	public void resetBanner(RelativeLayout layout, int pos)
    {
    	// With no view yet nothing is rebuilt; layout must not be null once a view exists.
    	if (m_view != null)
    	{
   			layout.removeView(m_view);
   			m_view.destroy();
   			m_view = null;

   			addToLayout(layout, pos);
    	}
    }

	/**
	 * hide or show ad view
	 * @param hide - hide
	 */
	public void hideAdView(boolean hide)
	{
		try
		{
			if (m_view != null)
			{
				// The view is posted to its own handler so visibility changes run on the UI
				// thread.
				synchronized (m_view)
				{
					if (hide)
					{
						m_view.getHandler().post(new Runnable()
						{
							public void run()
							{
								try
								{ // exit can occure
									m_view.setVisibility(View.INVISIBLE);
								}
								catch (Exception e)
								{
								}
							}
						});
					}
					else
					{
						m_view.getHandler().post(new Runnable()
						{
							public void run()
							{
								try
								{ // exit can occure
									m_view.setVisibility(View.VISIBLE);
								}
								catch (Exception e)
								{
								}
							}
						});
					}
				}
			}
		}
		catch( Exception e)
		{
			ASCore.logE(TAG, "Error while hidding/showing ad view");
		}
	}

	/** fullscreen ad manager */
	class ASFullScreenAd
	{
		InterstitialAd m_ad = null;
		int m_lastTime = 0;
		int m_sec;

		/**
		 * ad class constructor
		 * @param ad - interstitial ad reference
		 * @param sec - time in seconds between 2 showing in background
		 */
		ASFullScreenAd(InterstitialAd ad, int sec)
		{
			m_ad = ad;
			m_ad.loadAd(getRequest());
			// The wait starts at creation, so the first non-forced show also waits sec seconds.
			m_lastTime = time();
			m_sec = sec;
			m_ad.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					ASCore.log(TAG, "interstitial ad loaded");
				}
			});
		}

		/**
		 * timer since system boot
		 * @return time in seconds since system boot
		 */
		int time()
		{
			// Uptime does not count deep sleep, so the wait is paused while the device sleeps.
			return (int) (SystemClock.uptimeMillis() / 1000);
		}

		/**
		 * shows fullscreen ad after sec is over
		 * @param force - force ad, even if sec time is not over
		 */
		public void showFullscreenAd(boolean force)
		{
			if (m_ad != null)
			{
				if (!force)
				{
					// test for time
					int dif = time() - m_lastTime;

					if (dif < m_sec)
					{
						ASCore.log(TAG, "wait " + String.valueOf(m_sec - dif)
								+ " sec bevor showing the next fullscreen ad");
						return;
					}
				}

				// The timer is reset even if the ad is not loaded and nothing shows.
				m_lastTime = time();
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Shows only a loaded ad, and loads the next one once it has been
							// shown.
							if (m_ad.isLoaded())
							{
								ASCore.log(TAG, "show interstitial ad");
								m_ad.show();
								m_ad.loadAd(getRequest());
							}
						}
						catch(Exception e)
						{			
						}
					}
				});

			}
		}

		/**
		 * resume manger
		 */
		public void resume()
		{
		}

		/**
		 * pause manger
		 */
		public void pause()
		{
		}

		/**
		 * destroy manger
		 */
		public void destroy()
		{
		}
	}
}

/*
 * Stand-in for Google Mobile Ads' AdListener: the callback an AdView or InterstitialAd tells when
 * its (blank) ad has loaded. Only onAdLoaded, the one event the engine listens to, is offered.
 */
package com.google.android.gms.ads;

/**
 * ad event listener; override what you need
 */
public abstract class AdListener
{
	/**
	 * called on the main thread once an ad has been loaded
	 */
	public void onAdLoaded()
	{
	}
}

/*
 * Stand-in for Google Mobile Ads' AdRequest: the request handed to AdView.loadAd and
 * InterstitialAd.loadAd. Nothing is asked of an ad network here, so a request carries nothing;
 * test devices are accepted and have no effect, as every ad served here is a blank one.
 */
package com.google.android.gms.ads;

/**
 * ad request, made with {@link AdRequest.Builder}
 */
public final class AdRequest
{
	private AdRequest()
	{
	}

	/**
	 * builder of an ad request
	 */
	public static final class Builder
	{
		/**
		 * marks a device as test device (no effect: all ads here are blank)
		 * @param deviceId - device id
		 * @return this builder
		 */
		public Builder addTestDevice(String deviceId)
		{
			// Id ignored, unlike the library's test-device marking.
			return this;
		}

		/**
		 * builds the request
		 * @return ad request
		 */
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}

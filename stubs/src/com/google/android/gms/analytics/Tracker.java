/*
 * Stand-in for Google Analytics' Tracker: nothing is sent anywhere; each hit and setting is
 * written with android.util.Log, tag "Tracker", level info:
 *   "screen: <screen name>"
 *   "event: category=<c>, action=<a>[, label=<l>][, value=<v>]" (label and value only when set)
 *   "app name: <name>", "installer id: <id>"
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * tracker logging the hits it is sent
 */
public class Tracker
{
	/** log tag */
	static final String TAG = "Tracker";

	/** current screen name */
	private String m_screenName = "";

	Tracker()
	{
	}

	/**
	 * sets the screen the next screen view hits are for
	 * @param screenName - screen name
	 */
	public void setScreenName(String screenName)
	{
		m_screenName = screenName;
	}

	/**
	 * logs a hit made by {@link HitBuilders}
	 * @param hit - hit fields
	 */
	public void send(Map<String, String> hit)
	{
		if (HitBuilders.SCREEN_VIEW.equals(hit.get(HitBuilders.TYPE)))
		{
			Log.i(TAG, "screen: " + m_screenName);
			return;
		}

		StringBuilder msg = new StringBuilder("event: category=").append(hit.get(HitBuilders.CATEGORY))
				.append(", action=").append(hit.get(HitBuilders.ACTION));
		if (hit.containsKey(HitBuilders.LABEL))
			msg.append(", label=").append(hit.get(HitBuilders.LABEL));
		if (hit.containsKey(HitBuilders.VALUE))
			msg.append(", value=").append(hit.get(HitBuilders.VALUE));
		Log.i(TAG, msg.toString());
	}

	/**
	 * sets the app name
	 * @param appName - app name
	 */
	public void setAppName(String appName)
	{
		// Logged only, unlike the library, which sends it with every later hit.
		Log.i(TAG, "app name: " + appName);
	}

	/**
	 * advertising id collection (no id is collected here)
	 * @param enabled - collect or not
	 */
	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	/**
	 * sets the installer id
	 * @param installerId - installer id
	 */
	public void setAppInstallerId(String installerId)
	{
		Log.i(TAG, "installer id: " + installerId);
	}
}

/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver: takes an install referrer broadcast
 * and logs the "referrer" extra it carries with android.util.Log, tag "CampaignTracking", level
 * info: "referrer: <referrer>" (or "no referrer").
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * install referrer receiver
 */
public class CampaignTrackingReceiver extends BroadcastReceiver
{
	/** log tag */
	static final String TAG = "CampaignTracking";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent != null ? intent.getStringExtra("referrer") : null;
		if (referrer == null)
			Log.i(TAG, "no referrer");
		else
			Log.i(TAG, "referrer: " + referrer);
	}
}

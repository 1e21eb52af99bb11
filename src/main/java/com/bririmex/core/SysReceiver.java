/*
 * Hands each broadcast it receives to a new Google Analytics CampaignTrackingReceiver, passing the
 * context and intent through unchanged.
 */
package com.bririmex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class SysReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
        ctr.onReceive(context, intent);
    }
}

package com.games.TriAnglesLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bririmex.core.util.IabHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

/**
 * The unlock button on settings page 5 buys the pro upgrade from the store (stand-in).
 */
public class ProUpgradeTest extends PlayCase
{
	/** the banner ad view in the activity's layout, or null */
	static AdView adView(Activity activity)
	{
		// This assumes the content view's first child is the layout that holds the banner.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof AdView)
				return (AdView) layout.getChildAt(i);
		return null;
	}

	@Test
	public void unlockBuysTheUpgrade()
	{
		start();
		App app = app();
		int full = play.m_activity.getResources().getDisplayMetrics().heightPixels;
		AdView ad = adView(play.m_activity);
		// While the banner shows, the game gets less than the full height.
		assertTrue(app.m_height < full);

		tap(app.m_leftButton);
		assertTrue(tap(app.m_rightButton).contains("unlock offered"));

		// the store answers canceled: still unpaid, banner kept
		tap(app.m_unlockButton);
		// The store's answer is posted to the main looper, which the frames of wait run.
		play.command("wait 100");
		assertFalse(app.m_context.isPayed());
		assertEquals(View.VISIBLE, ad.getVisibility());

		// the next purchase succeeds
		IabHelper.setNextPurchaseResult(0);
		String out = tap(app.m_unlockButton) + play.command("wait 100");
		assertTrue(out, out.contains("Thank you"));
		assertTrue(app.m_context.isPayed());
		assertEquals(1, play.m_activity.getPreferences(Context.MODE_PRIVATE).getInt("isPremium", 0));
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertEquals(full, app.m_height);

		// a new start reads premium back: no ad view, the whole height for the game, and the
		// store's inventory lists the purchase, so no unlock is offered
		play.command("restart");
		app = app();
		assertTrue(app.m_context.isPayed());
		assertNull(adView(play.m_activity));
		assertEquals(full, app.m_height);
		tap(app.m_leftButton);
		assertFalse(tap(app.m_rightButton).contains("unlock offered"));

		// with the stored premium gone (as after a reinstall) the store's purchase makes it
		// premium again: the banner goes
		play.m_activity.getPreferences(Context.MODE_PRIVATE).edit().remove("isPremium").commit();
		// The store keeps its purchases in its own preferences file, so they survive removing
		// isPremium.
		play.command("restart");
		app = app();
		// This lets the inventory answer that is posted after start arrive.
		play.command("wait 100");
		assertTrue(app.m_context.isPayed());
		assertEquals(View.INVISIBLE, adView(play.m_activity).getVisibility());
		assertEquals(full, app.m_height);
	}
}

/*
 * Stand-in for the in-app billing helper IabHelper (the store's billing service can't be had
 * here). No store is reached and no key or signature is used. All answers are posted to the main
 * thread:
 * - startSetup succeeds;
 * - queryInventoryAsync answers an Inventory offering each requested SKU and holding the purchases
 *   that flows have completed;
 * - launchPurchaseFlow starts a flow for its request code and answers "user canceled" (response
 *   1), unless a test has called setNextPurchaseResult: that answer is used for the next flow only,
 *   and a success (0) gives a Purchase of the SKU carrying the payload the flow was given, which
 *   the store keeps (in its own preferences file, apart from the app's);
 * - handleActivityResult takes only the request code of a flow in progress (it answers it now).
 */
package com.bririmex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

/**
 * in-app billing helper
 */
public class IabHelper
{
	/** billing response codes */
	static final int RESPONSE_OK = 0, RESPONSE_USER_CANCELED = 1;

	/** answer of the next purchase flow, set by tests only */
	private static int s_nextPurchaseResult = RESPONSE_USER_CANCELED;

	/** main thread handler for the answers */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/** the store's record of the completed purchases: payload by sku */
	private final SharedPreferences m_purchases;
	/** disposed helpers answer nothing */
	private boolean m_disposed = false;
	/** purchase flow in progress, or null */
	private Flow m_flow = null;

	/** listener of the setup */
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	/** listener of an inventory query */
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/** listener of a purchase flow */
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * makes the helper
	 * @param context - context
	 * @param base64PublicKey - the store's public key (unused: no store data is verified here)
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
		m_purchases = context.getSharedPreferences("IabHelper.purchases", Context.MODE_PRIVATE);
	}

	/**
	 * sets the answer of the next purchase flow; for tests only. 0 succeeds, 1 is user canceled,
	 * any other billing response code fails with that code. Used once, then canceled again.
	 * @param response - billing response code
	 */
	public static synchronized void setNextPurchaseResult(int response)
	{
		s_nextPurchaseResult = response;
	}

	/**
	 * takes the next purchase answer and resets it to canceled
	 * @return billing response code
	 */
	private static synchronized int takeNextPurchaseResult()
	{
		int response = s_nextPurchaseResult;
		s_nextPurchaseResult = RESPONSE_USER_CANCELED;
		return response;
	}

	/**
	 * enables debug logging (the stand-in logs nothing)
	 * @param enable - enable
	 */
	public void enableDebugLogging(boolean enable)
	{
	}

	/**
	 * sets up billing; the listener gets a success
	 * @param listener - listener
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
			}
		});
	}

	/**
	 * queries the inventory: each requested sku is offered, with the completed purchases
	 * @param querySkuDetails - list the offered items
	 * @param moreSkus - skus to ask about
	 * @param listener - listener
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory = new Inventory();
		if (querySkuDetails && moreSkus != null)
		{
			for (String sku : moreSkus)
				inventory.addSkuDetails(sku);
		}
		for (Map.Entry<String, ?> purchase : m_purchases.getAll().entrySet())
			inventory.addPurchase(new Purchase(purchase.getKey(), (String) purchase.getValue()));
		post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * starts a purchase flow; its answer is posted, or given by handleActivityResult
	 * @param act - activity
	 * @param sku - product id
	 * @param requestCode - request code of the flow
	 * @param listener - listener
	 * @param extraData - developer payload
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData)
	{
		final Flow flow;
		synchronized (this)
		{
			int response = takeNextPurchaseResult();
			if (response == RESPONSE_OK)
				flow = new Flow(requestCode, listener, new IabResult(response, "Success"), new Purchase(sku, extraData));
			else if (response == RESPONSE_USER_CANCELED)
				flow = new Flow(requestCode, listener, new IabResult(response, "User canceled."), null);
			else
				flow = new Flow(requestCode, listener, new IabResult(response, "Purchase failed."), null);
			m_flow = flow;
		}
		// Here the answer arrives by post without any activity result. The real helper answers
		// only through handleActivityResult after the store's activity returns.
		post(new Runnable()
		{
			public void run()
			{
				finish(flow);
			}
		});
	}

	/**
	 * takes an activity result meant for the purchase flow in progress
	 * @param requestCode - request code
	 * @param resultCode - result code
	 * @param data - result data
	 * @return true if a flow with this request code was in progress (it is answered now)
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode and data are ignored here. The real helper reads the purchase from data and
		// reports a canceled resultCode as canceled.
		Flow flow;
		synchronized (this)
		{
			flow = m_flow;
		}
		if (flow == null || flow.requestCode != requestCode)
			return false;
		return finish(flow);
	}

	/**
	 * disposes the helper; nothing more is answered
	 */
	public synchronized void dispose()
	{
		m_disposed = true;
		m_flow = null;
		m_handler.removeCallbacksAndMessages(null);
	}

	/**
	 * ends a flow if it is still in progress, keeps its purchase and tells its listener
	 * @param flow - flow
	 * @return true if the flow was in progress
	 */
	private boolean finish(Flow flow)
	{
		synchronized (this)
		{
			if (m_flow != flow)
				return false;
			m_flow = null;
		}
		if (flow.purchase != null)
			m_purchases.edit().putString(flow.purchase.getSku(), flow.purchase.getDeveloperPayload()).commit();
		flow.listener.onIabPurchaseFinished(flow.result, flow.purchase);
		return true;
	}

	/**
	 * posts an answer to the main thread unless disposed
	 * @param answer - answer
	 */
	private synchronized void post(final Runnable answer)
	{
		if (m_disposed)
			return;
		m_handler.post(new Runnable()
		{
			public void run()
			{
				synchronized (IabHelper.this)
				{
					if (m_disposed)
						return;
				}
				answer.run();
			}
		});
	}

	/** purchase flow in progress with its answer */
	private static final class Flow
	{
		final int requestCode;
		final OnIabPurchaseFinishedListener listener;
		final IabResult result;
		final Purchase purchase;

		Flow(int requestCode, OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase)
		{
			this.requestCode = requestCode;
			this.listener = listener;
			this.result = result;
			this.purchase = purchase;
		}
	}
}

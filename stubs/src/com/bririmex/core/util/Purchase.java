/*
 * Stand-in for the in-app billing helper's Purchase (the store's billing service can't be had
 * here): a bought SKU with the developer payload given to the purchase flow. The stand-in makes
 * one only when a test has set the next purchase answer to success (IabHelper.setNextPurchaseResult).
 */
package com.bririmex.core.util;

/**
 * a purchase
 */
public class Purchase
{
	/** product id */
	private final String m_sku;
	/** developer payload given to the purchase flow */
	private final String m_developerPayload;

	/**
	 * Unlike the helper's Purchase, carries no token or signature.
	 */
	Purchase(String sku, String developerPayload)
	{
		m_sku = sku;
		m_developerPayload = developerPayload;
	}

	/**
	 * product id
	 * @return sku
	 */
	public String getSku()
	{
		return m_sku;
	}

	/**
	 * developer payload given to the purchase flow
	 * @return payload
	 */
	public String getDeveloperPayload()
	{
		return m_developerPayload;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + m_sku + " (payload: " + m_developerPayload + ")";
	}
}

/*
 * Stand-in for the in-app billing helper's Inventory (the store's billing service can't be had
 * here): the SKUs the store offers and the user's purchases. The stand-in's inventory offers each
 * SKU it was asked about and holds no purchase: the user has bought nothing.
 */
package com.bririmex.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * offered items and purchases
 */
public class Inventory
{
	/** offered items by sku */
	private final Map<String, SkuDetails> m_skuDetails = new HashMap<String, SkuDetails>();

	Inventory()
	{
	}

	/**
	 * adds an offered item
	 * @param sku - product id
	 */
	void addSkuDetails(String sku)
	{
		m_skuDetails.put(sku, new SkuDetails(sku));
	}

	/**
	 * offered item
	 * @param sku - product id
	 * @return details, or null when the sku is not offered
	 */
	public SkuDetails getSkuDetails(String sku)
	{
		return m_skuDetails.get(sku);
	}

	/**
	 * purchase of an item
	 * @param sku - product id
	 * @return always null: nothing has been bought
	 */
	public Purchase getPurchase(String sku)
	{
		return null;
	}
}

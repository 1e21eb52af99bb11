/*
 * Stand-in for the in-app billing helper's Inventory (the store's billing service can't be had
 * here): the SKUs the store offers and the user's purchases. The stand-in's inventory offers each
 * SKU it was asked about and holds the purchases that the store has recorded.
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
	/** purchases by sku */
	private final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	Inventory()
	{
	}

	/**
	 * adds an offered item
	 * @param sku - product id
	 */
	void addSkuDetails(String sku)
	{
		// Details hold no price or title, unlike the helper's SkuDetails.
		m_skuDetails.put(sku, new SkuDetails());
	}

	/**
	 * adds a purchase
	 * @param purchase - purchase
	 */
	void addPurchase(Purchase purchase)
	{
		m_purchases.put(purchase.getSku(), purchase);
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
	 * @return purchase, or null when the sku has not been bought
	 */
	public Purchase getPurchase(String sku)
	{
		return m_purchases.get(sku);
	}
}

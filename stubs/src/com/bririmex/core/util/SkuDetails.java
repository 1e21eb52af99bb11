/*
 * Stand-in for the in-app billing helper's SkuDetails (the store's billing service can't be had
 * here): tells that the store offers a SKU. The stand-in's inventory makes one for each SKU it
 * is asked about.
 */
package com.bririmex.core.util;

/**
 * an item the store offers
 */
public class SkuDetails
{
}

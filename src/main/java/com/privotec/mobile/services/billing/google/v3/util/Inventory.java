/*
 * Two SKU-keyed maps, one of product details and one of purchases, filled through IabHelper's
 * package-private adders. Adding a second entry with the same SKU replaces the first; an SKU never
 * added gives null from the getters and false from hasPurchase.
 */
package com.privotec.mobile.services.billing.google.v3.util;

import java.util.HashMap;
import java.util.Map;

/** The products the store knows and the verified purchases the user owns. */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}

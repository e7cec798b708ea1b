/*
 * Parses the signed purchase JSON once, in the constructor, and keeps the raw text and signature
 * beside the SKU and token taken from it; invalid JSON throws JSONException. optString turns a
 * missing productId or purchaseToken into an empty string, not null.
 */
package com.privotec.mobile.services.billing.google.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store signed it: its JSON data (productId, purchaseToken) and signature. */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}

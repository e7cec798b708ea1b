package com.privotec.mobile.services.billing.google.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it (a JSON object with productId and price). */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		// The price is kept as the store's text; a missing field becomes an empty string.
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}

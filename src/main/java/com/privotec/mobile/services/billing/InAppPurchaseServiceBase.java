/*
 * A shared base for a store's purchase service. setMainActivity reads the test flag and lets the
 * subclass register its observers, and restoreDatabase fills the SKU maps from settings. The
 * purchase and refund handlers record ownership in UserDataService and tell the native game.
 * updateParams pushes each non-consumable product's owned state to the game as 1 or 0.
 */
package com.privotec.mobile.services.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.UserDataService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store's in-app purchases. The products come from the settings inAppProducts and
 * inAppConsumables (JSON objects, store SKU to user-data key); an owned product is "1" under its
 * user-data key, a refunded one "0".
 */
public abstract class InAppPurchaseServiceBase {
	/** The user-data key of the remove-ads product, which the banner code reads. */
	public static final String IN_APP_PRODUCT_REMOVE_ADS = "removeAds";

	protected Activity mMainActivity;
	protected String mSku;
	protected String mTestInAppFlag;
	protected boolean mRestoreRequestSent = false;
	protected boolean mIsBillingSupported = false;
	/**
	 * Maps store SKU to user-data key for non-consumables and also gives the reverse lookup;
	 * because a BidiMap keeps each value once, two SKUs naming the same key leave only the later
	 * one.
	 */
	protected BidiMap mStoreToUserDataBidiMap = new DualHashBidiMap();
	protected BidiMap mConsumablesStoreToUserDataBidiMap = new DualHashBidiMap();
	/**
	 * Each SKU read from settings starts here with an empty price string; LinkedHashMap keeps the
	 * order in which the SKUs were read.
	 */
	protected Map<String, String> mStorePricesMap = new LinkedHashMap<String, String>();
	protected Map<String, String> mConsumablesStorePricesMap = new LinkedHashMap<String, String>();

	@Inject
	protected ConfigurationService mConfigurationService;
	@Inject
	protected UserDataService mUserDataService;
	@Inject
	protected AnalyticsService mAnalyticsService;

	protected abstract void registerObservers();

	public abstract boolean activityResult(int requestCode, int resultCode, Intent data);

	public abstract void stop();

	public abstract void destroy();

	public abstract void purchaseImpl();

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
		// The flag is read before registerObservers runs, so it is already set when that runs.
		mTestInAppFlag = mConfigurationService.get("testInAppPurchase");
		registerObservers();
	}

	public void purchase(String sku) {
		// purchaseImpl takes no parameter and reads the SKU from mSku, so mSku must be set first.
		mSku = sku;
		purchaseImpl();
	}

	protected void restoreDatabase() {
		readProducts("inAppProducts", mStoreToUserDataBidiMap, mStorePricesMap);
		readProducts("inAppConsumables", mConsumablesStoreToUserDataBidiMap, mConsumablesStorePricesMap);
		mRestoreRequestSent = true;
	}

	/**
	 * Parses a JSON object setting such as {"sku.a":"removeAds"} into SKU-to-key and SKU-to-price
	 * entries. A missing setting adds nothing, and malformed JSON is logged while the entries put
	 * before the error are kept.
	 */
	private void readProducts(String settingKey, BidiMap storeToUserData, Map<String, String> prices) {
		String json = mConfigurationService.get(settingKey);
		if (json == null) {
			return;
		}
		try {
			JSONObject products = new JSONObject(json);
			Iterator<String> skus = products.keys();
			while (skus.hasNext()) {
				String sku = skus.next();
				storeToUserData.put(sku, products.getString(sku));
				prices.put(sku, "");
			}
		} catch (JSONException e) {
			logMessage("Malformed setting " + settingKey + ": " + e.getMessage());
		}
	}

	protected void onItemPurchased(String sku) {
		setOwned(sku, "1");
		new ActionUtilsWrapperJni().inAppPurchaseComplete();
	}

	protected void onItemPurchaseRefund(String sku) {
		setOwned(sku, "0");
		new ActionUtilsWrapperJni().inAppPurchaseRefund();
	}

	private void setOwned(String sku, String owned) {
		// Saving right after the change puts the owned state on disk at once instead of waiting
		// for some later save.
		mUserDataService.put((String) mStoreToUserDataBidiMap.get(sku), owned);
		mUserDataService.save();
	}

	/** Hands each product's owned state to the game. */
	protected void updateParams() {
		ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
		MapIterator iter = mStoreToUserDataBidiMap.mapIterator();
		while (iter.hasNext()) {
			iter.next();
			String userDataKey = (String) iter.getValue();
			// Only the exact string "1" counts as owned; "0", null or anything else gives 0.0f.
			actionUtilsWrapperJni.setVar(userDataKey, "1".equals(mUserDataService.get(userDataKey)) ? 1.0f : 0.0f);
		}
	}

	protected void logAnalyticsForPurchase(String sku, String value) {
		mAnalyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_INAPP_PURCHASE_PREFIX + " " + sku,
				AnalyticsService.FLURRY_PARAM_INAPP_ACTION, value, false);
	}

	protected void logMessage(String message) {
		Log.d("InAppBilling", message);
	}
}

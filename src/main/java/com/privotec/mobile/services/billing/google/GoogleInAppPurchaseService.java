/*
 * Connects the app's store catalogue to Google Play billing through IabHelper. registerObservers
 * builds the helper with a license key and starts setup asynchronously. When setup succeeds, and
 * no restore request was sent, it restores the database, gathers every SKU from both bidi maps and
 * queries the inventory. mGotInventoryListener then caches prices and replays ownership for
 * non-consumables. purchaseImpl launches the purchase flow, and activityResult routes the result
 * back through the helper to mPurchaseFinishedListener, which records non-consumables or consumes
 * consumables and notifies native code.
 */
package com.privotec.mobile.services.billing.google;

import android.content.Intent;
import android.util.Log;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.google.v3.util.IabHelper;
import com.privotec.mobile.services.billing.google.v3.util.IabResult;
import com.privotec.mobile.services.billing.google.v3.util.Inventory;
import com.privotec.mobile.services.billing.google.v3.util.Purchase;
import com.privotec.mobile.services.billing.google.v3.util.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.commons.collections.MapIterator;
import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleInAppPurchaseService extends InAppPurchaseServiceBase {

	IabHelper mHelper;
	/**
	 * Request code given to launchPurchaseFlow; activityResult passes every result to the helper,
	 * whose return value says whether the helper took it.
	 */
	static final int RC_REQUEST = 10001;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the queryInventoryAsync started from the setup callback; on success it fills
		// the price maps from the inventory's SKU details.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			logMessage("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				logMessage("Failed to query inventory: " + result);
				return;
			}

			logMessage("Query inventory was successful");

			// update the stored prices and restore owned items
			Iterator<Map.Entry<String, String>> iter = mStorePricesMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				String skuID = entry.getKey();
				SkuDetails item = inventory.getSkuDetails(skuID);

				if (item == null) {
					System.out.println("Item " + skuID + " does not exist");
					break;
				}

				String price = item.getPrice();
				// Writing through the entry updates mStorePricesMap in place, so the cached price
				// is the store's formatted price string.
				entry.setValue(price);
				// Owned SKUs are marked purchased again and unowned ones reported as refunded, so
				// local ownership follows the store on each successful query.
				if (inventory.hasPurchase(skuID)) {
					logMessage("skuID " + skuID + " purchased resored. Price: "
							+ price);
					onItemPurchased(skuID);
				} else {
					logMessage("skuID " + skuID + " refund resored. Price: "
							+ price);
					onItemPurchaseRefund(skuID);
				}
			}

			// Called once, after the non-consumable loop, so it sees every replayed purchase
			// state.
			updateParams();

			// Consumables get prices only; their ownership is not replayed, since a successful
			// consumable purchase is consumed at once in mPurchaseFinishedListener.
			iter = mConsumablesStorePricesMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				String skuID = entry.getKey();
				SkuDetails item = inventory.getSkuDetails(skuID);

				if (item == null) {
					System.out.println("Item " + skuID + " does not exist");
					continue;
				}

				String price = item.getPrice();
				entry.setValue(price);
			}

			// Set only on a successful query; a failed query returns early and leaves the flag
			// unchanged.
			mIsBillingSupported = true;
		}

	};

	@Override
	protected void registerObservers() {

		String pk1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiy6zzwqvR";

		String pk2 = "pHQ0IPwKB2qVceJJ2NwPuB50YMT0UYOCJ+DnlLnkxqCMys9D6SIxX6FgPY8dmGUH0kfAswmH9P4VxRcam";

		String pk3 = "f6SQGv4bzRcp2Y1RZADV+seEakjqr79rLmWsrGbxxUGCaU29WrHY/8clXtCnuHAdx9uHsOKVbXlmOdkH7Qx6";

		String pk4 = "S7hiWXCTL2aH+jmDrZN1QGchuX0zyDUVgtSJmxPa4a1LM3Wia1MwcfgK6ypVx33sleWukUhXmDlw3l6TnrW+6DY";

		String pk5 = "qZFMYDjfm2KPHOj3bk1zUmCE2Uu26O3oGhXsCUTE5mqhSDQql/T9MThlcRhLF8adBOHE1zOBpRfFraOwIDAQA";

		String pk6 = "B";

		// Default key for IabHelper, replaced below when the app has set
		// Cocos2dxActivity.mInAppKey.
		String base64EncodedPublicKey = pk1 + "9" + pk2 + pk3 + pk4 + pk5 + pk6;

		if (Cocos2dxActivity.mInAppKey != null) {
			base64EncodedPublicKey = Cocos2dxActivity.mInAppKey;
		}

		mHelper = new IabHelper(mMainActivity.getApplicationContext(),
				base64EncodedPublicKey);
		mHelper.enableDebugLogging(Cocos2dxActivity.LOG_ENABLE);
		logMessage("Starting setup.");
		// Setup completes asynchronously; the inventory query is started only from its success
		// callback, so it never runs on an unready helper.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				logMessage("Setup finished.");

				if (!result.isSuccess()) {
					logMessage("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				logMessage("Setup successful. Querying inventory.");
				// When mRestoreRequestSent is already true, the restore and inventory query are
				// skipped entirely.
				if (!mRestoreRequestSent) {
					restoreDatabase();

					// Keys of both bidi maps are store SKU IDs; non-consumables are listed first,
					// then consumables, and a SKU found in both maps is added twice.
					List<String> mSkuList = new ArrayList<String>();
					MapIterator iter = mStoreToUserDataBidiMap.mapIterator();

					while (iter.hasNext()) {
						iter.next();

						String skuID = (String) iter.getKey();
						mSkuList.add(skuID);
					}
					iter = mConsumablesStoreToUserDataBidiMap.mapIterator();

					while (iter.hasNext()) {
						iter.next();

						String skuID = (String) iter.getKey();
						mSkuList.add(skuID);
					}

					// The true flag requests SKU details, which the listener needs to read prices.
					mHelper.queryInventoryAsync(true, mSkuList,
							mGotInventoryListener);
				}
			}
		});
	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		Log.d("InAppBilling", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		boolean isHandled = false;
		// Returns true only when the helper handled the result; false lets the caller offer it to
		// other handlers.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
		} else {
			Log.d("InAppBilling", "onActivityResult handled by IABUtil.");
			isHandled = true;
		}

		return isHandled;
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
		// The null check lets destroy run more than once; clearing the field after dispose marks
		// the helper as released.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void purchaseImpl() {
		try {
			String sku = mSku;
			// In test mode the test SKU replaces mSku for the flow, and consumeTestItem is called
			// on it before launching.
			if (mTestInAppFlag != null) {

				sku = mTestInAppFlag;

				// consume the test purchase
				mHelper.consumeTestItem(sku);
			}

			logMessage("Launching purchase for " + mSku);
			mHelper.launchPurchaseFlow(mMainActivity, sku, RC_REQUEST,
					mPurchaseFinishedListener);
		} catch (Exception ex) {
			System.out.println("in app purchase: purchaseImpl() Exception");
			if (ex != null && ex.getMessage() != null) {
				System.out.println("purchaseImpl() Exception: "
						+ ex.getMessage());
			}
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("InAppBilling", "Purchase finished: " + result
					+ ", purchase: " + purchase);

			// On failure the purchase is logged to analytics and native code is told via
			// inAppPurchaseRefund; the method returns before purchase is read.
			if (result.isFailure()) {
				logMessage("Error purchasing: " + result);
				logAnalyticsForPurchase(mSku,
						AnalyticsService.FLURRY_VALUE_PURCHASE_FAILED);

				new ActionUtilsWrapperJni().inAppPurchaseRefund();

				return;
			}

			final String ITEM_SKU = purchase.getSku();

			logMessage("Purchase successful: " + ITEM_SKU);

			logAnalyticsForPurchase(ITEM_SKU,
					AnalyticsService.FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE);

			String key = ITEM_SKU;
			// In test mode the returned SKU is the test item, so the lookup uses mSku, the product
			// the user asked for.
			if (mTestInAppFlag != null) {

				key = mSku;
			}

			if (mStoreToUserDataBidiMap.get(key) != null) {
				onItemPurchased(key);

			} else if (mConsumablesStoreToUserDataBidiMap.get(key) != null) {

				// No listener is passed, so the result of consuming is not observed here.
				mHelper.consumeAsync(purchase, null);
				// Native code receives the text after the last underscore, e.g. "coins_pack_100"
				// gives "100"; a key without an underscore is passed whole.
				String[] split = key.split("_");
				new ActionUtilsWrapperJni().newPurchase(split[split.length - 1]);
			} else {
				Assert.assertTrue(false);
			}
		}
	};
}

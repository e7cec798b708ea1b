/*
 * Store stand-in: the Play Store's in-app billing service, a Binder that answers IabHelper's calls.
 * It is bound only when a test (or the start) calls install. It answers unpaid: it owns nothing,
 * knows no product and ends a buy flow cancelled until a test's own call sets otherwise, and no
 * signature it returns verifies.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_NOT_OWNED = 8;
	private static final String UNVERIFIABLE_SIGNATURE = "bm90IGEgc2lnbmF0dXJl";

	private final Application mApplication;
	private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private boolean mCompleteNextPurchase = false;
	private String mLastBuySku;

	private PlayStore(Application application) {
		mApplication = application;
	}

	/** Installs the store on the device, so the app's billing binds it. */
	public static PlayStore install(Application application) {
		PlayStore store = new PlayStore(application);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = component.getPackageName();
		info.serviceInfo.name = component.getClassName();
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
		return store;
	}

	/** The store sells sku at price. */
	public void addProduct(String sku, String price) {
		mPrices.put(sku, price);
	}

	/** The user owns sku (with a signature that does not verify). */
	public void addOwned(String sku) {
		mOwned.put(sku, "token-" + sku);
	}

	public boolean owns(String sku) {
		return mOwned.containsKey(sku);
	}

	/** The SKU of the last buy flow the app started. */
	public String lastBuySku() {
		return mLastBuySku;
	}

	/** The next buy flow ends paid (its purchase carries a signature that does not verify). */
	public void completeNextPurchase() {
		mCompleteNextPurchase = true;
	}

	/** The user ends the buy flow that activity started: cancelled, unless completeNextPurchase was called. */
	public void finishBuyFlow(Activity activity) throws JSONException {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		if (mCompleteNextPurchase) {
			mCompleteNextPurchase = false;
			addOwned(mLastBuySku);
			Intent data = new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchaseJson(mLastBuySku))
					.putExtra("INAPP_DATA_SIGNATURE", UNVERIFIABLE_SIGNATURE);
			shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
		} else {
			shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		}
	}

	private String purchaseJson(String sku) throws JSONException {
		return new JSONObject().put("packageName", mApplication.getPackageName()).put("productId", sku)
				.put("purchaseToken", mOwned.get(sku)).put("purchaseState", 0).toString();
	}

	/**
	 * Answers OK for any API version and type, where the Play Store answers billing unavailable
	 * for a version it doesn't support.
	 */
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (mPrices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrices.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mLastBuySku = sku;
		Bundle answer = new Bundle();
		// An SKU already owned still gets OK here, where the Play Store answers 7 (item already
		// owned).
		answer.putInt("RESPONSE_CODE", mPrices.containsKey(sku) ? OK : ITEM_UNAVAILABLE);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApplication, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * Ignores type, so subscriptions and in-app items share one list, unlike the Play Store.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			for (String sku : mOwned.keySet()) {
				skus.add(sku);
				data.add(purchaseJson(sku));
				signatures.add(UNVERIFIABLE_SIGNATURE);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.values().remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
	}
}

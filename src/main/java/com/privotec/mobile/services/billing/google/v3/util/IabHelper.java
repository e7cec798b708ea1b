/*
 * Wraps the Play Store billing service, which it binds over AIDL. startSetup binds it and marks
 * setup done once isBillingSupported answers OK; launchPurchaseFlow, queryInventoryAsync,
 * consumeAsync and consumeTestItem throw IllegalStateException until then. A purchase first runs
 * launchPurchaseFlow, which saves the request code and listener, then handleActivityResult, which
 * checks the response and the signature before it builds a Purchase. The query and consume calls
 * work on the caller's thread and post only their listener call to the main thread. dispose
 * unbinds and clears this state.
 */
package com.privotec.mobile.services.billing.google.v3.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API 3). Each purchase is verified against the
 * app's public key (SHA1withRSA); one whose signature fails is not accepted.
 */
public class IabHelper {
	/**
	 * Codes 0 to 3 come from the billing service, while the negative ones are this helper's own,
	 * so the two never clash.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final String ITEM_TYPE_INAPP = "inapp";
	static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * A handler on the main looper that delivers inventory and consume results on the main thread,
	 * whatever thread did the work.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the one purchase flow in progress; a new launchPurchaseFlow
	 * overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds the Play Store's billing service; without one, setup fails as billing unavailable. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setting the package limits the bind to the Play Store app's own billing service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The system calls this on the main thread when the bind completes, so setup
				// finishes after startSetup has returned.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = (mService == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only an OK from isBillingSupported marks setup done; a response of 3, for
				// example, leaves it false and reports that billing is not available.
				mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing is not available."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// If no service answers the intent or bindService fails, the listener hears at once, on
		// the calling thread, that billing is unavailable. mServiceConn is cleared so that dispose
		// does not unbind it.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// Clearing the flag makes the guarded operations throw until startSetup succeeds again.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** Starts the store's buy flow; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			// RESPONSE_CODE must be OK before BUY_INTENT is read; otherwise the listener gets that
			// code with no purchase.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are saved before the intent is sent, because the later activity result is
			// matched to this flow only through them.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Ends the buy flow of requestCode; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no flow pending, is left for the caller's other handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before any callback, so a buy flow is reported once even if the
		// same result arrives again.
		mPurchaseListener = null;
		// Any result other than RESULT_OK, or missing data, counts as a user cancel (-1005).
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra is taken as OK, so the check goes on to the signature.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A purchase whose data or signature is missing, or whose signature fails, is reported as
		// -1003 and never becomes a Purchase.
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/** Queries owned purchases and, when asked, the details of the given products; the answer comes on the main thread. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		final Inventory inventory = new Inventory();
		IabResult result;
		try {
			// Passing true keeps only verified purchases; SKU details are fetched only after the
			// purchase query answers OK.
			int response = queryPurchases(inventory, true);
			if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
				response = querySkuDetails(inventory, moreSkus);
			}
			result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
		} catch (RemoteException e) {
			// Remote and JSON failures are turned into result codes here instead of reaching the
			// caller.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult finalResult = result;
		// The service calls above ran on the caller's thread; only the listener call moves to the
		// main thread.
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inventory);
			}
		});
	}

	/** The owned purchases; with verified set, only those whose signature verifies. */
	private int queryPurchases(Inventory inventory, boolean verified) throws RemoteException, JSONException {
		// A null token asks for the first page; each later request passes the token returned with
		// the previous page.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A missing data list adds nothing. A signature list shorter than the data list gives
			// null signatures, and those fail verification.
			for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
				String signature = (signatureList == null || i >= signatureList.size()) ? null : signatureList.get(i);
				// With verified false, every purchase is added whether or not it is signed;
				// consumeTestItem depends on this.
				if (!verified || verifyPurchase(purchaseDataList.get(i), signature)) {
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signature));
				} else {
					Log.w(TAG, "Purchase signature verification failed. Not adding item.");
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
		if (skus == null || skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		for (int i = 0; detailsList != null && i < detailsList.size(); ++i) {
			// A detail string that is not JSON throws and ends the whole query as a bad response.
			inventory.addSkuDetails(new SkuDetails(detailsList.get(i)));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes the purchase so it can be bought again; the listener, when given, hears of it on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		// consume calls the service synchronously on this thread. Only the notice to the listener
		// is posted to the main thread, and with a null listener the result is dropped.
		final IabResult result = consume(purchase);
		if (listener != null) {
			mMainHandler.post(new Runnable() {
				public void run() {
					listener.onConsumeFinished(purchase, result);
				}
			});
		}
	}

	private IabResult consume(Purchase purchase) {
		try {
			// The purchase token tells the service what to consume; the SKU appears only in the
			// message.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/** Consumes an owned copy of the test product, so that it can be bought again; nothing is granted by it. */
	public void consumeTestItem(String sku) {
		checkSetupDone("consumeTestItem");
		Inventory inventory = new Inventory();
		try {
			// Unverified purchases are included here. A failed query leaves the inventory empty or
			// partly filled, and the catches only log it.
			queryPurchases(inventory, false);
		} catch (RemoteException e) {
			logDebug("consumeTestItem: " + e);
		} catch (JSONException e) {
			logDebug("consumeTestItem: " + e);
		}
		Purchase purchase = inventory.getPurchase(sku);
		if (purchase != null) {
			// The consume result is only logged, and only when debug logging is on.
			logDebug(consume(purchase).toString());
		}
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// Null data, a null signature or an empty signature is rejected before any key is built.
		if (signedData == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			// The key is decoded from base64 X.509 form again on each call; a malformed key throws
			// and lands in the catch below.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The exact UTF-8 bytes of the JSON string are verified as received, so reformatting
			// the text first would make the check fail.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase signature does not verify: " + e);
			return false;
		}
	}
}

/*
 * Robolectric tests of InAppPurchaseServiceBase against a PlayStore installed into the application
 * before launch. The settings map store SKUs to user-data keys for products and consumables, and
 * the tests check the stored prices, the user-data values, the game's calls and the billing and
 * Flurry log lines. They cover billing with no store, the restore at startup, a cancelled purchase
 * and an unverified one, the test SKU, and where a purchase is saved.
 */
package com.privotec.mobile.services.billing;

import static com.privotec.AppTest.idle;
import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.logs;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

import java.util.Arrays;

import host.PlayStore;
import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	/**
	 * JSON objects from store SKU to user-data key, read in this order. "unknown" and "nowhere"
	 * are never added to the store.
	 */
	private static final String PRODUCTS = "inAppProducts={\"removeads\":\"removeAds\",\"unknown\":\"unknownKey\",\"after\":\"afterKey\"}";
	private static final String CONSUMABLES = "inAppConsumables={\"nowhere\":\"nowhereKey\",\"coins_100\":\"coins\"}";

	private MainActivity main;
	private InAppPurchaseServiceBase billing;
	private UserDataService userData;

	private void startApp(String... extra) throws Exception {
		// copyOf pads the five base lines with nulls up to the full length, and arraycopy fills
		// them with the extra lines.
		String[] lines = Arrays.copyOf(new String[] {"orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id", PRODUCTS, CONSUMABLES},
				5 + extra.length);
		System.arraycopy(extra, 0, lines, 5, extra.length);
		settings(lines);
		main = launch().get();
		billing = DI.getRootInjector().getInstance(InAppPurchaseServiceBase.class);
		userData = DI.getRootInjector().getInstance(UserDataService.class);
	}

	/**
	 * Must run before startApp so billing setup at launch finds the store. Only three SKUs get
	 * prices.
	 */
	private PlayStore installStore() {
		PlayStore store = PlayStore.install(RuntimeEnvironment.getApplication());
		store.addProduct("removeads", "$1.99");
		store.addProduct("after", "$0.49");
		store.addProduct("coins_100", "$0.99");
		return store;
	}

	@Test
	public void withoutAPlayStoreBillingIsUnavailableAndNothingIsBought() throws Exception {
		startApp();
		// With no store installed, setup fails with response 3; purchases then change nothing.
		assertTrue(logs("InAppBilling").contains("Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)"));
		billing.purchase("removeads");
		idle();
		assertFalse(billing.mIsBillingSupported);
		assertNull(userData.get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS));
		assertTrue(NativeGame.calls().isEmpty());
	}

	@Test
	public void restoreStoresPricesRefundsUnverifiedPurchasesAndStopsAtAnUnknownProduct() throws Exception {
		PlayStore store = installStore();
		store.addOwned("removeads");
		startApp();

		assertTrue(billing.mIsBillingSupported);
		assertEquals("$1.99", billing.mStorePricesMap.get("removeads"));
		// "after" has a $0.49 store price but stays empty: it follows "unknown" in the JSON, where
		// the restore stops.
		assertEquals("", billing.mStorePricesMap.get("after"));
		assertEquals("$0.99", billing.mConsumablesStorePricesMap.get("coins_100"));
		// The owned copy's signature does not verify: it is refunded, and "after" is never reached.
		assertEquals("0", userData.get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS));
		assertNull(userData.get("afterKey"));
		assertEquals("inAppPurchaseRefund()", NativeGame.calls().get(0));
		// Each product key, the unreached ones included, is set to 0 in the game; with the refund
		// that makes four calls.
		assertTrue(NativeGame.calls().containsAll(Arrays.asList("setVar(removeAds, 0.0)", "setVar(afterKey, 0.0)", "setVar(unknownKey, 0.0)")));
		assertEquals(4, NativeGame.calls().size());
	}

	@Test
	public void aCancelledOrUnverifiedPurchaseFailsAndRemoveAdsStaysUnbought() throws Exception {
		PlayStore store = installStore();
		startApp();
		// Calls made by the startup restore are counted so only the purchase calls are compared.
		int restored = NativeGame.calls().size();
		billing.purchase("removeads");
		assertEquals("removeads", store.lastBuySku());
		// Ending the flow without completing it is logged as a cancel, -1005.
		store.finishBuyFlow(main);

		// The completed purchase fails signature verification, -1003; both failures log the Flurry
		// event and send a refund.
		store.completeNextPurchase();
		billing.purchase("removeads");
		store.finishBuyFlow(main);

		assertTrue(logs("InAppBilling").containsAll(Arrays.asList("Error purchasing: IabResult: User canceled. (response: -1005)",
				"Error purchasing: IabResult: Signature verification failed. (response: -1003)")));
		String failed = "logEvent In-App Purchase removeads {Action=Purchase failed} timed=false";
		assertEquals(2, logs("FlurryAgent").stream().filter(failed::equals).count());
		assertEquals(Arrays.asList("inAppPurchaseRefund()", "inAppPurchaseRefund()"), NativeGame.calls().subList(restored, NativeGame.calls().size()));
		assertEquals("0", userData.get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS));
	}

	@Test
	public void theTestProductIsConsumedAndBoughtInstead() throws Exception {
		PlayStore store = installStore();
		store.addProduct("android.test.purchased", "$0.00");
		store.addOwned("android.test.purchased");
		// With testInAppPurchase set, an owned copy of that SKU is consumed first, then the buy
		// flow is opened for it instead of removeads.
		startApp("testInAppPurchase=android.test.purchased");
		billing.purchase("removeads");
		assertFalse(store.owns("android.test.purchased"));
		assertEquals("android.test.purchased", store.lastBuySku());
	}

	@Test
	public void aPurchaseIsStoredUnderTheKeyTheBannerCodeReads() throws Exception {
		startApp();
		billing.restoreDatabase();
		billing.onItemPurchased("removeads");
		// A fresh UserDataService reads "1", so the purchase was saved and not only kept in the
		// service.
		assertEquals("1", new UserDataService(RuntimeEnvironment.getApplication()).get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS));
		assertEquals(Arrays.asList("inAppPurchaseComplete()"), NativeGame.calls());
	}
}

/*
 * Robolectric tests of InterstitialAdGeneratorService, which delegates to a provider service:
 * AdMob by default, MoPub when adsProvider=moPub. The tests read that delegate from the mDelegate
 * field and call its listener callbacks directly, then compare the game's calls. They cover one
 * load at a time, each close being reported once whether it comes from a dismissal or from the
 * activity's next resume, and the case with no ad key at all.
 */
package com.privotec.mobile.services;

import static com.privotec.AppTest.idle;
import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.ads.AdRequest;
import com.mopub.mobileads.MoPubErrorCode;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
	private ActivityController<MainActivity> controller;
	private InterstitialAdGeneratorService service;

	private void startApp(String... lines) throws Exception {
		settings(lines);
		controller = launch();
		service = DI.getRootInjector().getInstance(InterstitialAdGeneratorService.class);
	}

	/**
	 * The field type is inferred at the call site; if the provider differs from the declared type,
	 * the assignment throws ClassCastException.
	 */
	private <T> T delegate() {
		return ReflectionHelpers.getField(service, "mDelegate");
	}

	@Test
	public void adMobLoadsOnceAtATimeAndReportsEachCloseOnce() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no", "interstitialAdKey=inter-key");
		AdMobInterstitialAdGeneratorService adMob = delegate();
		assertTrue(service.requestInterstitialAd());
		// While a load is pending, a second request returns false.
		assertFalse(service.requestInterstitialAd());
		// The received(true) reported for the request comes before the failure's received(false).
		idle();
		adMob.onFailedToReceiveAd(null, AdRequest.ErrorCode.NETWORK_ERROR);
		assertEquals(Arrays.asList("onInterstitialAdReceived(true)", "onInterstitialAdReceived(false)"), NativeGame.calls());

		assertTrue(service.requestInterstitialAd());
		idle();
		service.showInterstitialAd();
		idle();
		// The dismissal reports the close, and the following pause and resume add no second one.
		adMob.onDismissScreen(null);
		controller.pause().resume();
		// The user left through the ad: the close comes from onResume, once.
		service.showInterstitialAd();
		idle();
		// The resume reports the close here, so the later dismissal adds nothing; in total two
		// closes.
		controller.pause().resume();
		adMob.onDismissScreen(null);
		assertEquals(Arrays.asList("onInterstitialAdReceived(true)", "onInterstitialAdReceived(false)", "onInterstitialAdReceived(true)",
				"onInterstitialAdClose()", "onInterstitialAdClose()"), NativeGame.calls());
	}

	@Test
	public void moPubReportsADismissalOnTheNextResumeOnly() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no", "interstitialAdKey=inter-key", "adsProvider=moPub");
		MoPubInterstitialAdGeneratorService moPub = delegate();
		// A dismissal not yet reported is dropped by a new request.
		moPub.onInterstitialDismissed(null);
		assertTrue(service.requestInterstitialAd());
		// As with AdMob, a second request during a load is refused.
		assertFalse(service.requestInterstitialAd());
		idle();
		// A resume with no ad shown reports no close.
		controller.pause().resume();
		moPub.onInterstitialFailed(null, MoPubErrorCode.NO_FILL);

		service.showInterstitialAd();
		idle();
		moPub.onInterstitialDismissed(null);
		// With MoPub the dismissal alone reports nothing yet.
		assertEquals(Arrays.asList("onInterstitialAdReceived(true)", "onInterstitialAdReceived(false)"), NativeGame.calls());
		controller.pause().resume();
		// The first resume reports the close and the second adds none.
		controller.pause().resume();
		assertEquals(Arrays.asList("onInterstitialAdReceived(true)", "onInterstitialAdReceived(false)", "onInterstitialAdClose()"),
				NativeGame.calls());
	}

	@Test
	public void withoutAKeyThereIsNoInterstitial() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		// Without interstitialAdKey, requests return false and showing produces no game call.
		assertFalse(service.requestInterstitialAd());
		service.showInterstitialAd();
		idle();
		assertEquals(Collections.emptyList(), NativeGame.calls());
	}
}

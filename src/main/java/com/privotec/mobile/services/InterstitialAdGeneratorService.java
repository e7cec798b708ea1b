package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

/**
 * The game's interstitial service: passes each call on to the network service set as its delegate;
 * without one, requests answer false.
 */
@Singleton
public class InterstitialAdGeneratorService {
	protected Activity mActivity;
	protected boolean mWaitingForInterstitialAd = false;
	protected ActionUtilsWrapperJni mActionUtilsWrapperJni = new ActionUtilsWrapperJni();
	/**
	 * The delegate is itself an InterstitialAdGeneratorService, so making an instance its own
	 * delegate would recurse without end.
	 */
	private InterstitialAdGeneratorService mDelegate;

	public void setDelegate(InterstitialAdGeneratorService delegate) {
		mDelegate = delegate;
	}

	public void onResume() {
		if (mDelegate != null) {
			mDelegate.onResume();
		}
	}

	public boolean requestInterstitialAd() {
		// Without a delegate this answers false and no request is made.
		return mDelegate != null && mDelegate.requestInterstitialAd();
	}

	public void showInterstitialAd() {
		if (mDelegate != null) {
			mDelegate.showInterstitialAd();
		}
	}
}

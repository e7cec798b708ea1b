/*
 * Stand-in for the legacy AdMob SDK's interstitial. A load answers on the main looper with a
 * received ad; show presents it (onPresentScreen). Failures and dismissals are reached by calling
 * the listener.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String mAdUnitId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;

	public InterstitialAd(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + mAdUnitId + " " + request);
		mHandler.post(new Runnable() {
			public void run() {
				mAdListener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void show() {
		// Presents even unloaded, whereas the SDK shows only a ready ad.
		Log.i("InterstitialAd", "show " + mAdUnitId);
		mHandler.post(new Runnable() {
			public void run() {
				mAdListener.onPresentScreen(InterstitialAd.this);
			}
		});
	}
}

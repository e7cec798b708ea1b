/*
 * Stand-in for the MoPub ad SDK's interstitial. A load answers on the main looper as loaded; show
 * reports it shown. Failures and dismissals are reached by calling the listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String mAdUnitId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mListener;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		Log.i("MoPubInterstitial", "load " + mAdUnitId);
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onInterstitialLoaded(MoPubInterstitial.this);
			}
		});
	}

	public void show() {
		// Reports shown even before a load; the SDK shows only a ready interstitial.
		Log.i("MoPubInterstitial", "show " + mAdUnitId);
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onInterstitialShown(MoPubInterstitial.this);
			}
		});
	}
}

/*
 * Wraps an AdMob InterstitialAd and reports results to native code through the inherited
 * mActionUtilsWrapperJni. requestInterstitialAd starts a load on the UI thread and sets
 * mWaitingForInterstitialAd, which blocks further requests until the load fails or a shown ad is
 * closed. onPresentScreen marks the ad as shown. The close is reported once, by whichever of
 * onDismissScreen or onResume comes first.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdMobInterstitialAdGeneratorService extends InterstitialAdGeneratorService implements AdListener {
	
	private static final String TAG = AdMobInterstitialAdGeneratorService.class.getName();
	
	private InterstitialAd mInterstitial;
    private boolean mInterstitialIsShown = false;
    
    public AdMobInterstitialAdGeneratorService(Activity activity, String interstitialAdKey) {
    	Log.d(TAG, "AdMobInterstitialAdGeneratorService interstitialAdKey: " + interstitialAdKey);
    	mActivity = activity;
        mInterstitial = new InterstitialAd(activity, interstitialAdKey);
        mInterstitial.setAdListener(this);
    }
    
    //start region:: AdListener
	public void onDismissScreen(Ad ad) {
		Log.d(TAG, "onDismissScreen");
		// The shown flag makes sure only one of onDismissScreen and onResume reports the close.
		if (mInterstitialIsShown) {
			mInterstitialIsShown = false;
			mWaitingForInterstitialAd = false;
	    	mActionUtilsWrapperJni.onInterstitialAdClose();
		}
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errCode) {
		Log.d(TAG, "onInterstitialFailed with error: " + errCode);
		// Clearing the flag here lets the next requestInterstitialAd call try again.
		mWaitingForInterstitialAd = false;
		mActionUtilsWrapperJni.onInterstitialAdReceived(false);
	}

	public void onLeaveApplication(Ad ad) {
		Log.d(TAG, "onLeaveApplication");
	}

	public void onPresentScreen(Ad ad) {
		Log.d(TAG, "onPresentScreen");
		mInterstitialIsShown = true;	
	}

	public void onReceiveAd(Ad ad) {
		Log.d(TAG, "onReceiveAd");
		// The waiting flag stays set, so no new request is accepted until the ad is shown and
		// closed.
		mActionUtilsWrapperJni.onInterstitialAdReceived(true);
	}
	//end region:: AdListener
	
	//start region:: Methods
	private void loadAd(){
		// The load is posted to the UI thread, so it runs after requestInterstitialAd has
		// returned.
		mActivity.runOnUiThread(new Runnable(){
			public void run() {
				AdRequest adRequest = new AdMobRequestWrapper();
				mInterstitial.loadAd(adRequest);
			}			
		});
    }
    
  //start region:: Activity
	public void onResume() {
		Log.d(TAG, "onResume mInterstitialIsShown: " + mInterstitialIsShown);
		// Covers the case where returning to the activity is the first sign the interstitial has
		// closed.
		if (mInterstitialIsShown) {
			mInterstitialIsShown = false;
			mWaitingForInterstitialAd = false;
	    	mActionUtilsWrapperJni.onInterstitialAdClose();
		}
	}
	//end region:: Activity
	
	public boolean requestInterstitialAd(){
		boolean retCode = false;
    	Log.d(TAG, "requestNewInterstitialAd mWaitingForInterstitialAd: " + mWaitingForInterstitialAd);
    	if (!mWaitingForInterstitialAd) {
    		try {
    			loadAd();
    			// Set as soon as the load is posted, not when it completes. Errors inside the
    			// posted runnable never reach this catch.
    			mWaitingForInterstitialAd = true;
    			retCode = true;
    		}
    		catch (Exception e) {
    			Log.d(TAG, "requestNewInterstitialAd exception: " + e.getMessage());	
    		}
    	}
    	return retCode;
	}
	
	public void showInterstitialAd() {
		Log.d(TAG, "showInterstitialAd");
    	// Called without checking whether an ad has loaded. onPresentScreen then records that one
    	// is showing.
    	mInterstitial.show();
	}
	//end region:: Methods
}

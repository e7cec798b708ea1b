/*
 * Drives one MoPub interstitial for native code through mActionUtilsWrapperJni.
 * requestInterstitialAd starts a load only while mWaitingForInterstitialAd is false. A load
 * success or failure is forwarded as onInterstitialAdReceived(true) or
 * onInterstitialAdReceived(false). A dismissal only sets a flag, and the close callback is sent
 * later from onResume. showInterstitialAd calls show without checking whether an ad has loaded.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdGeneratorService extends InterstitialAdGeneratorService implements MoPubInterstitial.InterstitialAdListener {

    private static final String TAG      = MoPubInterstitialAdGeneratorService.class.getName();

    MoPubInterstitial           mMoPubInterstitial;
    /**
     * Set on dismissal. It is cleared in onResume and on each new request, so a dismissal left
     * over from an earlier ad cannot trigger onInterstitialAdClose after a new load.
     */
    private boolean             mInterstitialDismissed = false;

    public MoPubInterstitialAdGeneratorService(Activity activity, final String interstitialAdKey) {
        mMoPubInterstitial = new MoPubInterstitial(activity, interstitialAdKey);
        mMoPubInterstitial.setInterstitialAdListener(this);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial mp) {
        Log.d(TAG, "onInterstitialDismissed");

        mInterstitialDismissed = true;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial mp, MoPubErrorCode err) {
        Log.d(TAG, "onInterstitialFailed with error: " + err);

        mActionUtilsWrapperJni.onInterstitialAdReceived(false);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial mp) {
        Log.d(TAG, "onInterstitialLoaded");

        mActionUtilsWrapperJni.onInterstitialAdReceived(true);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial mp) {
        Log.d(TAG, "onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial mp) {}

    public void onResume() {
        Log.d(TAG, "onResume mInterstitialDismissed: " + mInterstitialDismissed);

        // The flag is reset before the callback, so each dismissal is reported once even if
        // onResume runs again.
        if (mInterstitialDismissed) {
            mInterstitialDismissed = false;

            mActionUtilsWrapperJni.onInterstitialAdClose();
        }
    }

    @Override
    public boolean requestInterstitialAd() {

        boolean ret = false;

        Log.d(TAG, "requestNewInterstitialAd mWaitingForInterstitialAd: " + mWaitingForInterstitialAd);

        // This method only ever sets mWaitingForInterstitialAd; nothing in this class clears it.
        // Once a request succeeds, later calls return false until something outside this class
        // resets it.
        if (mWaitingForInterstitialAd == false) {

            mMoPubInterstitial.load();
            mWaitingForInterstitialAd = true;
            mInterstitialDismissed = false;

            ret = true;
        }

        return ret;
    }

    public void showInterstitialAd() {
        Log.d(TAG, "showInterstitialAd");

        mMoPubInterstitial.show();
    }

}

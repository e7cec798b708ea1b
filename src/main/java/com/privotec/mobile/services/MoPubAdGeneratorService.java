/*
 * Wraps one MoPub banner view and shows it inside a container the caller supplies. The constructor
 * creates the view disabled, with the given ad unit id, and registers this object as its listener.
 * The view's enabled flag serves as the "requested" state: requestBannerAds acts only while the
 * view is disabled, and removeBannerAds acts only while it is enabled. Load results set
 * mGotResponce and Cocos2dxActivity.mFailedToGetAd, then post numbered messages to
 * Cocos2dxActivity.mHandler.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MoPubAdGeneratorService extends AdGeneratorService implements MoPubView.BannerAdListener {

//====================================================================================================
// Ads implementation
//====================================================================================================
	private MoPubView mAdView;

	public MoPubAdGeneratorService(ConfigurationService configurationService, Activity ac, String adKey) {
		mActivity = ac;
		mConfigurationService = configurationService;
		// initAds must run first, because addAdsListeners attaches the listener to the mAdView
		// that initAds creates.
		initAds(ac, adKey);
		addAdsListeners();
	}

	private void initAds(Activity ac, String adKey) {
		mAdView = new MoPubView(ac);
		mAdView.setAdUnitId(adKey);
		// Starting disabled marks the banner as not yet requested, which lets the first
		// requestBannerAds call add the view and load it.
		mAdView.setEnabled(false);
	}

	public void removeBannerAds() {

		if (mAdView != null) {
			// Only an enabled banner is hidden. Disabling it lets the next requestBannerAds call
			// add and load it again.
			if (mAdView.isEnabled()) {
				mAdView.setEnabled(false);

				mAdView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Adds the banner to the given container, visible, and starts loading only while the view is
	 * disabled; later calls just return the same view, so it is never added twice.
	 */
	public ViewGroup requestBannerAds( RelativeLayout mAdContainerLayout) {
		if (mAdView.isEnabled() == false) {
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			RelativeLayout.LayoutParams rlParams = getAdLayoutParams(metrics, false);

			// A portrait setup with scaleScene "yes" gets a black banner background. A missing
			// orientation key skips the check entirely.
			String orientation = mConfigurationService.get("orientation");
			if (orientation != null && !orientation.equals("landscape")) {
				String scaleScene = mConfigurationService.get("scaleScene");
				if (scaleScene != null && scaleScene.equals("yes")) {
					mAdView.setBackgroundColor(Color.BLACK);
				}
			}

			// The view is detached from any earlier parent first, because Android's addView throws
			// if the child already has a parent.
			if (mAdView.getParent() != null) {
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}
			mAdView.setVisibility(View.VISIBLE);
			mAdContainerLayout.addView(mAdView, rlParams);

			// Enabling before loadAd marks the banner as requested, so repeat calls only return
			// the view without starting another load.
			mAdView.setEnabled(true);
			mAdView.loadAd();
		}

		return mAdView;
	}
	
	public void createButton(DisplayMetrics metrics) {}
	
	public void removeButton() {}

//====================================================================================================
//Ads listeners
//====================================================================================================
	private void addAdsListeners() {
		mAdView.setBannerAdListener(this);
	}

	// MoPub banner listeners

	@Override
	public void onBannerLoaded(MoPubView mpv) {
		mGotResponce = true;
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("ADS(MainActivity::onAdLoaded)");

		// Message 18 is posted and the failure flag is cleared before message 13. onBannerFailed
		// posts the same 13 after setting the flag to true, so 13 is sent on both outcomes, always
		// after the flag is set.
		Message msg2 = new Message();
		msg2.what = 18;
		Cocos2dxActivity.mHandler.sendMessage(msg2);

		Cocos2dxActivity.mFailedToGetAd = false;

		Message msg = new Message();
		msg.what = 13;
		Cocos2dxActivity.mHandler.sendMessage(msg);
	}

	@Override
	public void onBannerFailed(MoPubView mpv, MoPubErrorCode err) {
		mGotResponce = true;
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("ADS(MainActivity::onAdFailed: moPub)");

		// Disabling and hiding the view here lets a later requestBannerAds call re-add it and
		// retry the load.
		removeBannerAds();

		Cocos2dxActivity.mFailedToGetAd = true;

		Message msg = new Message();
		msg.what = 13;
		Cocos2dxActivity.mHandler.sendMessage(msg);
	}

	@Override
	public void onBannerClicked(MoPubView mpv) {

		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("ADS(MainActivity::onAdWillLoad)");

	}

	@Override
	public void onBannerExpanded(MoPubView mpv) {

		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("ADS(MainActivity::onAdPresentedOverlay)");

	}

	@Override
	public void onBannerCollapsed(MoPubView mpv) {

		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("ADS(MainActivity::onAdClosed)");

	}

}

/*
 * Replaces the house-ad button with an AdMob AdView. The constructor picks the AdMob size by the
 * same 70%-of-longer-side rule as getAdWidth. requestBannerAds enables, loads and attaches the
 * view, and removeBannerAds stops loading and disables it, so the enabled flag marks an active
 * request. Listener callbacks set the static mGotResponce and Cocos2dxActivity.mFailedToGetAd and
 * post messages to Cocos2dxActivity.mHandler. The no-argument base constructor is used, so no
 * refresh thread is started.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdMobAdGeneratorService extends AdGeneratorService implements AdListener{
	private AdView mAdView;
		
	public AdMobAdGeneratorService(ConfigurationService cfgService, Activity ac, String adKey){
		// Set directly because the base no-argument constructor leaves it null. requestBannerAds
		// reads it.
		mConfigurationService = cfgService;
		initAds(ac, adKey);
	}
	
	private void initAds(Activity ac, String adKey){
		DisplayMetrics metrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, 800x480 at density 1.5 gives 533 dp, and 533 × 0.7 = 373 is below 468, so
		// it uses BANNER.
		int size = (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
		if (728.0f < size / metrics.density * 0.7f) {
			mAdView = new AdView(ac, AdSize.IAB_LEADERBOARD, adKey);
		} else if (468.0f < size / metrics.density * 0.7f) {
			mAdView = new AdView(ac, AdSize.IAB_BANNER, adKey);
		} else {
			mAdView = new AdView(ac, AdSize.BANNER, adKey);
		}
		// Starting disabled makes the first requestBannerAds call load an ad.
		mAdView.setEnabled(false);
		mAdView.setAdListener(this);
	}

	@Override
	public void removeBannerAds() {
		// After this the view stays in its container. A later request takes it out and adds it
		// again with fresh layout params.
		if(mAdView != null && mAdView.isEnabled()){
			mAdView.stopLoading();	
			mAdView.setEnabled(false);
		}
	}

	@Override
	public ViewGroup requestBannerAds(RelativeLayout mAdContainerLayout) {
		// While already enabled, repeated calls only return the existing view without loading
		// again.
		if (!mAdView.isEnabled()) {
			mAdView.setEnabled(true);
			AdRequest adRequest = new AdMobRequestWrapper();
	        mAdView.loadAd(adRequest);

	        // Only vertical alignment is set here. Unlike the base getAdLayoutParams, there is no
	        // fixed width or margin.
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        String strVal = mConfigurationService.get("showAdsAtTop");
			if (strVal != null && strVal.equals("yes")) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
	        
			String scaleScene = mConfigurationService.get("scaleScene");
			if (scaleScene != null && scaleScene.equals("yes")) {
				mAdView.setBackgroundColor(Color.BLACK);
			}
	       
			// A view can have only one parent, and adding it while still attached would throw, so
			// it is detached first.
			if (mAdView.getParent() != null) {
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}
	        mAdContainerLayout.addView(mAdView, lp);			
		}
		return mAdView;
	}

	@Override
	public void onDismissScreen(Ad ad) {
		if (Cocos2dxActivity.LOG_ENABLE) {
		System.out.println("ADS(MainActivity::onDismissScreen)");		
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		mGotResponce = true;
		if (Cocos2dxActivity.LOG_ENABLE) {
			System.out.println("ADS(MainActivity::onFailedToReceiveAd: "+error.toString()+")");
		}
		Cocos2dxActivity.mFailedToGetAd = true;
		
		Message mm = new Message();
		// Message 13 goes out for both failure and success. The handler tells them apart through
		// mFailedToGetAd, which is set first.
		mm.what = 13;
		Cocos2dxActivity.mHandler.sendMessage(mm);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		if (Cocos2dxActivity.LOG_ENABLE) {
			System.out.println("ADS(MainActivity::onLeaveApplication)");
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
		if (Cocos2dxActivity.LOG_ENABLE) {
			System.out.println("ADS(MainActivity::onPresentScreen)");
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		mGotResponce = true;
		if (Cocos2dxActivity.LOG_ENABLE) {
			System.out.println("ADS(MainActivity::onReceiveAd)");
		}
		
		// Message 18 is queued before the failure flag is cleared and before message 13.
		Message blockingViewMessage = new Message();
		blockingViewMessage.what = 18;
		Cocos2dxActivity.mHandler.sendMessage(blockingViewMessage); //handle on UI thread

		Cocos2dxActivity.mFailedToGetAd = false;
		
		Message mm = new Message();
		mm.what = 13; //ad received
		Cocos2dxActivity.mHandler.sendMessage(mm); //handle on UI thread		
	}
	
	/**
	 * No-ops, so the base refresh path never creates a house-ad button here.
	 */
	public void createButton(DisplayMetrics metrics){}
	public void removeButton() {}
}

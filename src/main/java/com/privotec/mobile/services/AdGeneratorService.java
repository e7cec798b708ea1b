/*
 * Manages the banner area of a RelativeLayout. It sizes ad slots from display metrics and
 * configuration, shows a house-ad button whose image comes from the native getHouseAd call, and
 * keeps a blocking button over the ad area in landscape while ads have not been removed. The full
 * constructor starts a background thread that posts message 3 to the main-thread handler every
 * mAdDisplayTime seconds while banner ads are on, and posts message 11 once the loop ends. The
 * handler, layout, activity and on/off flag are static, so the most recent constructor call sets
 * them for every instance, subclasses included.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.inject.Singleton;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.di.DI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

@Singleton
public class AdGeneratorService implements Runnable
{
	private static Handler mMainThreadHandler = null;
	private static RelativeLayout mRelativeView = null;
	public static Activity mActivity = null;
	private static Boolean mShowBannerAds = false;
	public static boolean mGotResponce = false;
	/**
	 * Path, link and bundle id are read right after the native getHouseAd call. The path feeds the
	 * button image, and the link and bundle id feed the click handler.
	 */
	private String mCurrentHouseAdPath = null;
	private String mCurrentHouseAdLink = null;
	private String mCurrentHouseAdBundleId = null;
	private RepositoryService mRepositoryService = null;
	protected ConfigurationService mConfigurationService = null;
	private AppLauncherService mAppLauncherService = null;
	private Button mButton = null;
	private Button mBlockingView = null;
	/**
	 * Seconds between refresh messages from run. The adDisplayTime config value overrides it.
	 */
	private int mAdDisplayTime = 20;
	private int mCount = 0;
	private AnalyticsService analyticsService;
	
	//start region:: JNI
	public native void getHouseAd();
	//end region:: JNI
	
	//start region:: Methods
	private List<String> jsonArrayStringToListArray(String jsonArrayString) {
		// Returns null, not an empty list, for null or empty input and for malformed JSON. For
		// example, ["a","b"] gives [a, b].
		if (jsonArrayString == null || jsonArrayString.length() == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
		return list;
	}
	
	/**
	 * Parses like the list version but drops duplicates, so ["a","a"] gives {a}. It returns null
	 * on null, empty or malformed input, and AdMobRequestWrapper passes that result to
	 * setTestDevices.
	 */
	public static Set<String> jsonArrayStringToSetArray(String jsonArrayString) {
        if (jsonArrayString == null || jsonArrayString.length() == 0) {
            return null;
        }
        Set<String> list = new HashSet<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }
	
	/**
	 * Leaves every service null and starts no thread. showBannerAds fetches configuration lazily
	 * for this case.
	 */
	public AdGeneratorService() {
		
	}
	
	/**
	 * Sets only the shared static activity, so getAdHeight, getAdWidth and getDensity can run.
	 */
	public AdGeneratorService(Activity ac){
		mActivity = ac;
	}
	
	public AdGeneratorService(Activity ac, RelativeLayout layout, RepositoryService rs, ConfigurationService cfgService, AppLauncherService alSvc, Handler mainThreadHandler  ){
				
		mMainThreadHandler = mainThreadHandler;
		mRelativeView = layout;
		mActivity = ac;
		mRepositoryService = rs;
		mConfigurationService = cfgService;
		mAppLauncherService = alSvc;
		analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		mShowBannerAds = true;
		// A non-numeric value makes parseInt throw here, before the thread starts.
		String adDisplayTime = mConfigurationService.get("adDisplayTime");
		if (adDisplayTime != null) {
			mAdDisplayTime = Integer.parseInt(adDisplayTime);
		} 
		// Starts the thread last, because run reads mConfigurationService and mMainThreadHandler,
		// which must already be set.
		Thread t = new Thread(this);
		t.start();	
	}
	
	/**
	 * Picks a standard slot of 728x90, 468x60 or 320x50 dp, whichever fits the usable width, and
	 * centers it with leftMargin. Pixel values are dp times density.
	 */
	protected RelativeLayout.LayoutParams getAdLayoutParams(DisplayMetrics metrics, boolean blockingView) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		String strVal = mConfigurationService.get("showAdsAtTop");
		if (strVal != null && strVal.equals("yes")) {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		float adsWidthRatio = 1.0f;
		// The orientation key must be present here. In landscape only 70% of the width counts
		// toward the size choice.
		if (mConfigurationService.get("orientation").equals("landscape")) {
			adsWidthRatio = 0.7f;
		}

		// For example, widthPixels 1920 at density 2 is 960 dp. In portrait 960 > 728 gives width
		// 1456, height 180 and leftMargin (1920-1456)/2 = 232. In landscape 672 dp falls to the
		// 468 slot: width 936, height 120, leftMargin 492.
		if (728.0f < metrics.widthPixels / metrics.density * adsWidthRatio) {
			rlParams.width = (int)(728.0f * metrics.density);
			rlParams.height = (int) (90 * metrics.density);

			rlParams.leftMargin = (metrics.widthPixels - (int) (728.0f * metrics.density)) / 2;
		} else if (468.0f < metrics.widthPixels / metrics.density * adsWidthRatio) {
			rlParams.width = (int) (468.0f * metrics.density);
			rlParams.height = (int) (60 * metrics.density);
			rlParams.leftMargin = (metrics.widthPixels - (int) (468.0f * metrics.density)) / 2;
		} else {
			rlParams.width = (int) (320.0f * metrics.density);
			rlParams.height = (int) (50 * metrics.density);
			rlParams.leftMargin = (metrics.widthPixels - (int) (320.0f * metrics.density)) / 2;
		}
		
		// Stretches to full width but keeps the height of the chosen slot.
		String scaleScene = mConfigurationService.get("scaleScene");
		if (scaleScene != null && scaleScene.equals("yes")) {
			rlParams.width = metrics.widthPixels;
			rlParams.leftMargin = 0;
		}
		
		// The blocking view spans the full width and grows taller by margin dp. The margin
		// defaults to 2, is capped at 25, and keeps 2 for a non-numeric value. At density 2 a
		// margin of 30 becomes 25, adding 50 px.
		if (blockingView) {
			rlParams.width = metrics.widthPixels;
			rlParams.leftMargin = 0;
			int margin = 2;
			String blockingAdsViewMargin = mConfigurationService.get("blockingAdsViewMargin");
        	if (blockingAdsViewMargin != null) {
        		try {
	        		margin = Integer.parseInt(blockingAdsViewMargin);
	        		if (margin > 25) {
	        			margin = 25;
	        		}
        		} catch (NumberFormatException nfe) {
        		}
        	}
			rlParams.height = (int) (rlParams.height + margin * metrics.density);
		}
			
		return rlParams;
	}
	
	/**
	 * Returns a height in dp, not pixels, and returns 0 when banner ads are configured off. It
	 * uses the longer screen side times 0.7, so the result is the same in either rotation:
	 * 1280x800 at density 1 gives 896 > 728, which returns 90.
	 */
	public float getAdHeight() {
		if (!showBannerAds()) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
		if (728.0f < height / metrics.density * 0.7f) {
			return 90;
		} else if (468.0f < height / metrics.density * 0.7f) {
			return 60;
		}
		return 50;
	}

	/**
	 * Uses the same thresholds as getAdHeight, so the two return matching pairs: 728/90, 468/60 or
	 * 320/50.
	 */
	public float getAdWidth() {
		if (!showBannerAds()) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
		if (728.0f < height / metrics.density * 0.7f) {
			return 728;
		} else if (468.0f < height / metrics.density * 0.7f) {
			return 468;
		}
		return 320;
	}
	
	public float getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	/**
	 * True only in landscape, when showBlockingAdsView is not "no" (a missing key counts as
	 * shown), showBannerAds is exactly "yes", and the remove-ads value is missing or "0". Every
	 * call also pushes the result to native code.
	 */
	private boolean isBlockingViewNeeded(ConfigurationService configurationService) {
		boolean retCode = false;
		String strVal = configurationService.get("orientation");
		if (strVal != null && strVal.equals("landscape")) {
			strVal = configurationService.get("showBlockingAdsView");
			if (strVal == null || !strVal.equals("no")) {
				strVal = configurationService.get("showBannerAds");
				if (strVal != null && strVal.equals("yes")) {
					UserDataService userDataService = DI.getRootInjector().getInstance(UserDataService.class);
					strVal = userDataService.get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS);
					if (strVal == null || strVal.equals("0")) {
						retCode = true;
					}
				}
			}
		}
		ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni(); 
		actionUtilsWrapperJni.setVar("adsBlockingViewShown", retCode ? 1.0f : 0.0f);
		if (retCode) {
			actionUtilsWrapperJni.adsBlockingViewAdded();
		}
		else {
			actionUtilsWrapperJni.adsBlockingViewRemoved();
		}
		return retCode;
	}
	
	/**
	 * Has three outcomes. When no blocking view is needed, the button is removed and null
	 * returned. When none exists yet, one is created. When one exists, it is rebuilt if it has
	 * layout params or only recolored if it does not.
	 */
	public Button updateBlockingView(RelativeLayout relativeView, Activity activity, Button blockingView, ConfigurationService configurationService) {
		if (!isBlockingViewNeeded(configurationService)) {
			removeBlockingView(relativeView, blockingView);
			blockingView = null;
		}
		else {
			if (blockingView == null) {
				blockingView = createBlockingView(relativeView, activity, configurationService);
			}
			else {
				// A fresh Button has null layout params until it is added to a parent. That lets
				// createBlockingView's nested call reach the coloring branch, while an attached
				// button is rebuilt instead.
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)blockingView.getLayoutParams();
				if (rlParams != null) {
					// removeBlockingView clears mBlockingView first. Without that,
					// createBlockingView would just return the old button.
					removeBlockingView(relativeView, blockingView);
					blockingView = createBlockingView(relativeView, activity, configurationService);
				}
				else {
					// Drops the first two characters of a 10-character value and uses the
					// remaining eight hex digits as AARRGGBB. Any other length, or non-hex digits,
					// falls back to a partly transparent black.
					String color = mConfigurationService.get("blockingAdsViewColor");
					if (color != null && color.length() == 10) {
						color = color.substring(2);
						if (!color.matches("[0-9a-fA-F]+")) {
							color = "b2000000";
						}
					}
					else {
						color = "b2000000";
					}
					blockingView.setBackgroundColor(Color.parseColor("#"+color));
				}
			}
		}
		return blockingView;
	}
	
	/**
	 * Builds a button only when none is cached and configuration is given. Otherwise it returns
	 * the cached mBlockingView, which may be null.
	 */
	public Button createBlockingView(RelativeLayout relativeView, Activity activity, ConfigurationService configurationService) {
		if (mBlockingView == null) {
			if (configurationService != null) {
	        	mBlockingView = new Button(activity);
	        	// Runs while the button is still unattached, so updateBlockingView only sets its
	        	// color.
	        	updateBlockingView(relativeView, activity, mBlockingView, configurationService);
	        	DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				RelativeLayout.LayoutParams rlParams = getAdLayoutParams(metrics, true);
				relativeView.addView(mBlockingView, rlParams);
				// Moving child 0 to the front once per earlier child pushes the blocking view down
				// to index 0, behind everything else. For [A,B,C,X], three moves give [X,A,B,C].
				int index = relativeView.indexOfChild(mBlockingView);
				for (int i = 0; i < index; ++i) {
					relativeView.bringChildToFront(relativeView.getChildAt(0));
				}
			}
		}
		
		return mBlockingView;
	}
	
	/**
	 * Clears mBlockingView whenever both arguments are non-null, even if the button passed in is a
	 * different one.
	 */
	public void removeBlockingView(RelativeLayout relativeView, Button blockingView) {
		if (blockingView != null && relativeView != null) {
			relativeView.removeView(blockingView);
			mBlockingView = null;
		}
	}
	
	/**
	 * Replaces any previous house-ad button. A new one is built only when getHouseAd left a
	 * non-empty path.
	 */
	public void createButton(DisplayMetrics metrics) {
		if (mButton != null) {
			mRelativeView.removeView(mButton);
		}
		getHouseAd(); //mCurrentHouseAdPath CHANGES HERE
		if ((mCurrentHouseAdPath != null) && (mCurrentHouseAdPath.length() != 0)) {
			String file = mCurrentHouseAdPath;
	        mButton = new Button(mActivity);

	        final String mode = mConfigurationService.get("houseAdsMode");
	        if ((mode != null) && (mode.compareTo("enableNonClickable") == 0)) {
	        	mButton.setEnabled(false);
	        }
	        // The black background stays visible when createFromPath cannot load the image and
	        // returns null.
	        mButton.setBackgroundColor(Color.BLACK);
	        Drawable ownAd = Drawable.createFromPath(file);
	        if (ownAd != null) {
	        	mButton.setBackgroundDrawable(ownAd);	        	
	        }
	        final RelativeLayout.LayoutParams rlParams = getAdLayoutParams(metrics, false);
	        // The listener reads the house-ad fields at click time, so a later getHouseAd call
	        // changes which app or link a click opens.
	        mButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {	
	        		if (null != mAppLauncherService) {
	        			ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
	        			// The current native scene index is logged as the page number with the
	        			// click.
	        			final int index = actionUtilsWrapperJni.getSceneIndex();
	        			final String indexStr = Integer.toString(index);
	        			mAppLauncherService.OpenAppImpl(mCurrentHouseAdBundleId, mCurrentHouseAdLink);
	        			analyticsService.logEventWithParam2(AnalyticsService.FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED, AnalyticsService.FLURRY_PARAM_AD_IMAGE_NAME, mCurrentHouseAdLink, AnalyticsService.FLURRY_PARAM_PAGE_NUMBER, indexStr, false);	
	        		}	        			        			
	        	}	        			
	        });
	        mRelativeView.addView(mButton, rlParams);	        
		} else {
			// With no ad, mButton becomes null, so later removeButton calls do nothing.
			mButton = null;
		}
	}
	
	/**
	 * Detaches the button but keeps the reference. createButton then removes it again harmlessly
	 * before replacing it.
	 */
	public void removeButton() {
    	if ((mButton != null) && (mRelativeView != null)) {
    		mRelativeView.removeView(mButton);
    	}
	}
	
	/**
	 * The base version returns no container. AdMobAdGeneratorService supplies a real view.
	 */
	public ViewGroup requestBannerAds(RelativeLayout mAdContainerLayout){
		return null;
	}
		
	/**
	 * Ends the run loop after its current sleep, which then posts message 11. The flag is static,
	 * so this stops refresh for every instance.
	 */
	public void removeBannerAds(){
		mShowBannerAds = false;
		removeButton();
	}

	/**
	 * Any value other than "no" (case-insensitive), including a missing key, counts as showing
	 * banners.
	 */
	private boolean showBannerAds(){
		if (mConfigurationService == null) {
			mConfigurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
		}
		String checkbanner = mConfigurationService.get("showBannerAds");
		if (checkbanner == null || (checkbanner.compareToIgnoreCase("no") != 0)) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		while (mShowBannerAds) {
			try {				

				
		        // In "disable" mode no update message is posted, but the loop still sleeps and
		        // checks again.
		        final String mode = mConfigurationService.get("houseAdsMode");
		        if ((mode == null) || (mode.compareToIgnoreCase("disable") != 0)) {
				
					Message mm = new Message();
					mm.what = 3; //update ad
					mMainThreadHandler.sendMessage(mm);	
		        }
				// The default of 20 seconds sleeps 20000 ms. An interrupt only logs, and the loop
				// carries on while the flag stays true.
				Thread.sleep(mAdDisplayTime*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		// Posted once the flag turns false.
		Message mm = new Message();
		mm.what = 11; //clean button
		mMainThreadHandler.sendMessage(mm);
	}
	//end region:: Methods
}

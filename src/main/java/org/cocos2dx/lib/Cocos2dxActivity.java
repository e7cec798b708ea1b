package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.inject.Injector;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.AdMobAdGeneratorService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.MoPubAdGeneratorService;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.di.DI;

/**
 * The game's base activity: holds the GL view in its frame layout, runs the banner and house ads
 * through the main-thread handler, and starts in-app billing.
 */
public class Cocos2dxActivity extends Activity {
	public static boolean LOG_ENABLE = false;

	public static Handler mHandler;
	/**
	 * handleAds reads this to choose between full-screen and banner-sized scene scaling.
	 */
	public static boolean mFailedToGetAd = false;
	/** A public key that replaces the built-in one for billing; nothing sets it. */
	public static String mInAppKey = null;

	protected Cocos2dxGLSurfaceView mGLSurfaceView;
	protected FrameLayout mFramelayout;
	protected RelativeLayout mRelativeLayout;

	private ConfigurationService mConfigurationService;
	private InAppPurchaseServiceBase mInAppPurchaseService;
	private AdGeneratorService mAdGeneratorService;
	private Button mBlockingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper, so messages posted from other threads change views on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleAdsMessage(msg.what);
			}
		};

		mFramelayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFramelayout.addView(mGLSurfaceView);
		setContentView(mFramelayout);

		Injector injector = DI.createInjector(this);
		mConfigurationService = injector.getInstance(ConfigurationService.class);
		mInAppPurchaseService = injector.getInstance(InAppPurchaseServiceBase.class);
		// Set before onActivityResult, onStop or onDestroy can reach the billing service.
		mInAppPurchaseService.setMainActivity(this);
	}

	private void handleAdsMessage(int what) {
		// Messages that arrive before initAdGeneratorService or initAds create a service are
		// dropped.
		if (mAdGeneratorService == null) {
			return;
		}
		switch (what) {
			case 3: // update the house ad
				// The house ad is not rebuilt in the background. This base class always answers
				// false; subclasses can override it.
				if (!isAppInBackGround()) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					mAdGeneratorService.createButton(metrics);
				}
				break;
			case 11: // house ads ended
				mAdGeneratorService.removeButton();
				break;
			case 13: // a banner answered
				handleAds();
				break;
			case 18: // a banner was received
				// The returned view replaces the field, so the next call passes in the current
				// one.
				mBlockingView = mAdGeneratorService.updateBlockingView(mRelativeLayout, this, mBlockingView, mConfigurationService);
				break;
		}
	}

	protected boolean isAppInBackGround() {
		return false;
	}

	/** The network banner service when a banner key is set: MoPub or AdMob. */
	protected void initAdGeneratorService() {
		// Without a banner key no network service is made, and initAds then falls back to house
		// ads.
		String bannerAdKey = mConfigurationService.get("bannerAdKey");
		if (bannerAdKey != null) {
			// Any adsProvider other than "moPub", including none, selects AdMob.
			if ("moPub".equals(mConfigurationService.get("adsProvider"))) {
				mAdGeneratorService = new MoPubAdGeneratorService(mConfigurationService, this, bannerAdKey);
			} else {
				mAdGeneratorService = new AdMobAdGeneratorService(mConfigurationService, this, bannerAdKey);
			}
		}
	}

	/** Requests banners, or starts house ads without a network, unless banners are off or remove-ads is bought. */
	protected void initAds() {
		Injector injector = DI.getRootInjector();
		String removeAds = injector.getInstance(UserDataService.class).get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS);
		String showBannerAds = mConfigurationService.get("showBannerAds");
		// Banners run unless showBannerAds is "no" in any case, or remove-ads holds a value other
		// than "0". A missing value counts as not bought.
		if ((showBannerAds == null || !showBannerAds.equalsIgnoreCase("no")) && (removeAds == null || removeAds.equals("0"))) {
			if (mAdGeneratorService != null) {
				mAdGeneratorService.requestBannerAds(mRelativeLayout);
			} else {
				// Given mHandler, so its messages come back through handleAdsMessage on the main
				// thread.
				mAdGeneratorService = new AdGeneratorService(this, mRelativeLayout, injector.getInstance(RepositoryService.class),
						mConfigurationService, injector.getInstance(AppLauncherService.class), mHandler);
			}
		}
	}

	/** With scaleScene on, the game's scene fills the screen after a failed banner and leaves room for one otherwise. */
	protected void handleAds() {
		String scaleScene = mConfigurationService.get("scaleScene");
		// Only the exact value "yes" turns scaling on.
		if (scaleScene != null && scaleScene.equals("yes")) {
			if (mFailedToGetAd) {
				new ActionUtilsWrapperJni().scaleSceneToFullScreen();
			} else {
				new ActionUtilsWrapperJni().scaleScene();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing consumes its own results; any other result goes to the default handling.
		if (!mInAppPurchaseService.activityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mInAppPurchaseService.stop();
	}

	@Override
	protected void onDestroy() {
		// Billing is torn down before the activity's own destruction.
		mInAppPurchaseService.destroy();
		super.onDestroy();
	}
}

/*
 * Declares instance methods that are implemented in native code through JNI. They let the Java ad
 * and purchase code report events to the native side and read or write named float values. The
 * class has no fields, so the ad services create a new instance for each call.
 */
package com.privotec.mobile.services;

public class ActionUtilsWrapperJni {

	public native void adsBlockingViewAdded();
	public native void adsBlockingViewRemoved();
	public native void scaleSceneToFullScreen();
	public native void scaleScene();
	public native void notifyCameraTookPicture();
	public native void inAppPurchaseComplete();
	public native void inAppPurchaseRefund();
	/**
	 * Pairs with getVar by name. The blocking-view check stores 1.0 or 0.0 here under
	 * "adsBlockingViewShown".
	 */
	public native void setVar(String name, float value);
	public native float getVar(String name);
	public native void newPurchase(String packageName);
	public native boolean displayGateBeforeRateUs(String id);
	public native void onChartboostClose(String location);
	public native void onChartboostCached(String location);
	public native boolean onChartboostLoad(String location, boolean success);
	public native int getSceneIndex();
	public native void showExitDialog();
	public native void hideExitDialog();
	public native void startBookshelf();
	public native void onInterstitialAdClose();
    public native void onInterstitialAdReceived(boolean success);
}

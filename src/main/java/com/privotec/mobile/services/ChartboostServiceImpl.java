package com.privotec.mobile.services;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.inject.Singleton;

/** Starts Chartboost when its app id and signature are set, and passes the activity's start and stop on. */
@Singleton
public class ChartboostServiceImpl {
	private Activity mActivity;

	public void onCreate(Activity activity, String appId, String appSignature) {
		// Without both values Chartboost is not started and mActivity stays null, so onStart and
		// onStop do nothing.
		if (appId != null && appSignature != null) {
			mActivity = activity;
			Chartboost.startWithAppId(activity, appId, appSignature);
		}
	}

	public void onStart() {
		if (mActivity != null) {
			Chartboost.onStart(mActivity);
		}
	}

	public void onStop() {
		if (mActivity != null) {
			Chartboost.onStop(mActivity);
		}
	}
}

/*
 * Closes the web view activity through the main activity and tells the game it closed by setting
 * webViewShown to 0.
 */
package com.privotec.mobile.services.webview;

import android.app.Activity;

import com.google.inject.Singleton;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mpandroid.MainActivity;

@Singleton
public class WebViewService {
	private Activity mMainActivity;

	/**
	 * Needed before closeWebView, which calls finishActivity on this activity.
	 */
	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/** Finishes the web view activity, when one was started. */
	public void closeWebView() {
		mMainActivity.finishActivity(MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE);
	}

	public void onWebViewClosed() {
		new ActionUtilsWrapperJni().setVar("webViewShown", 0);
	}
}

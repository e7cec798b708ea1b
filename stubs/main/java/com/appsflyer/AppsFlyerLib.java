/*
 * Stand-in for the AppsFlyer attribution SDK, an ad-attribution service that can't be had here: it
 * logs the start.
 */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String key) {
		Log.i("AppsFlyerLib", "startTracking " + key);
	}
}

/*
 * Keeps the main activity, a handler and the application and configuration services, all handed
 * over in one setMainActivity call; the class holds no other state.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.os.Handler;

import com.google.inject.Singleton;

@Singleton
public class AppRaterService {
	private Activity mMainActivity;
	private Handler mHandler;
	private ApplicationService mApplicationService;
	private ConfigurationService mConfigurationService;

	public void setMainActivity(Activity activity, Handler handler, ApplicationService applicationService,
			ConfigurationService configurationService) {
		mMainActivity = activity;
		mHandler = handler;
		mApplicationService = applicationService;
		mConfigurationService = configurationService;
	}
}

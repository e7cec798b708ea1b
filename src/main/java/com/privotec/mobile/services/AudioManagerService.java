/*
 * A Guice singleton whose only state is the activity that setMainActivity gives it.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class AudioManagerService {
	private Activity mMainActivity;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}
}

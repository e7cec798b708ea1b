/*
 * Opens another app from the game: it launches the installed app of a package id through the main
 * activity and otherwise views the given link. setMainActivity must be called before OpenAppImpl.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Singleton;

@Singleton
public class AppLauncherService {
	private Activity mMainActivity;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	/** Launches the installed app of bundleId, else opens link (its store page). */
	public void OpenAppImpl(String bundleId, String link) {
		Intent intent = (bundleId == null) ? null : mMainActivity.getPackageManager().getLaunchIntentForPackage(bundleId);
		// A null bundleId or an app that is not installed falls back to the link; with neither,
		// nothing is started.
		if (intent == null && link != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		if (intent != null) {
			mMainActivity.startActivity(intent);
		}
	}
}

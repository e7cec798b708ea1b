/*
 * Keeps the main activity in a static field, so every instance shares it.
 */
package com.privotec.mobile.services;

import android.app.Activity;

public class LocalNotificationReceiver {
	private static Activity sMainActivity;

	public static void setMainActivity(Activity activity) {
		sMainActivity = activity;
	}
}

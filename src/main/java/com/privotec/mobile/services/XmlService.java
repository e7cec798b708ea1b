/*
 * Keeps the main activity in a static field that setMainActivity replaces.
 */
package com.privotec.mobile.services;

import android.app.Activity;

public class XmlService {
	private static Activity sMainActivity;

	public static void setMainActivity(Activity activity) {
		sMainActivity = activity;
	}
}

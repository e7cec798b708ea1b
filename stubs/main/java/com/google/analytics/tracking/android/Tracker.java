/*
 * Stand-in for a Google Analytics tracker: each hit is logged instead of sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", mTrackingId + " sendEvent " + category + " " + action + " " + label + " " + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		Log.i("Tracker", mTrackingId + " sendTiming " + category + " " + intervalInMilliseconds + " " + name + " " + label);
	}
}

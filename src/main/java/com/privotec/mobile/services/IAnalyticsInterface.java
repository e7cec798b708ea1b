/*
 * Declares the calls an analytics backend must answer: start with an app id and an activity,
 * events with zero to three key-value pairs that each carry a timed flag, endTimedEvent taking an
 * event name, and stop with the activity.
 */
package com.privotec.mobile.services;

import android.app.Activity;

/** One analytics backend, as AnalyticsService drives it. */
public abstract class IAnalyticsInterface {
	public abstract void start(String appId, Activity activity);

	public abstract void logEvent(String log, boolean timed);

	public abstract void logEventWithParam(String log, String key, String value, boolean timed);

	public abstract void logEventWithParams(String log, String key, String value, boolean timed);

	public abstract void logEventWithParam2(String log, String key, String value, String key2, String value2, boolean timed);

	public abstract void logEventWithParam3(String log, String key, String value, String key2, String value2, String key3,
			String value3, boolean timed);

	public abstract void endTimedEvent(String log);

	public abstract void stop(Activity activity);
}

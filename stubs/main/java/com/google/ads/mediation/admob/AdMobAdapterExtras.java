/*
 * Stand-in for the legacy AdMob SDK's network extras: a map of the extras the app adds.
 */
package com.google.ads.mediation.admob;

import java.util.Map;
import java.util.TreeMap;

public class AdMobAdapterExtras {
	private final Map<String, Object> mExtras = new TreeMap<String, Object>();

	public AdMobAdapterExtras addExtra(String key, Object value) {
		mExtras.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return mExtras.toString();
	}
}

/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.Map;

/** The Jumptap banner adapter: it hears of the banner's ad events. */
public class ds {
	static final String a = "JumptapAdapter";

	public void onAdShown(Map<String, String> params) {
	}

	public void onAdClosed(Map<String, String> params) {
	}

	public void onRenderFailed(Map<String, String> params) {
	}
}

/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.Map;

/** The Jumptap interstitial adapter: a (shown), c (closed), d (failed). */
public class du {
	static final String b = "JumptapInterstitialAdapter";

	public void a(Map<String, String> params) {
	}

	public void c(Map<String, String> params) {
	}

	public void d(Map<String, String> params) {
	}
}

/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

/** A tracker of timestamps by key. */
public class gz {
	public static void access$3000(gz tracker, fq context, String key) {
		ja.a(3, "gz", "tracking " + key);
	}

	public void a(String key, Long timestamp) {
	}
}

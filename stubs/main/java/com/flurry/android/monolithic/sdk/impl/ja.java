/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

/** The SDK's log. */
public class ja {
	public static void a(int level, String tag, String message) {
		System.out.println(tag + " [" + level + "] " + message);
	}
}

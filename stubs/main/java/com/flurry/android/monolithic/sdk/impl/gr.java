/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

/** Runs the tasks it is given. */
public class gr {
	public static void access$3100(fq context, fr instance, gx parameters, HashMap<String, Object> result) throws Exception {
		instance.a(context);
	}
}

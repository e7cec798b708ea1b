/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

/** A way of running a task. */
public interface fs {
	void a(fq context, fr instance, gx parameters, HashMap<String, Object> result) throws Exception;
}

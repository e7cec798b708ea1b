/*
 * Stand-in for an internal class of the Flurry SDK, which can't be had here: only the members the
 * Jumptap adapter and the tracker tasks of this package call.
 */
package com.flurry.android.monolithic.sdk.impl;

/** A task that runs in a context. */
public interface fr {
	void a(fq context) throws Exception;
}

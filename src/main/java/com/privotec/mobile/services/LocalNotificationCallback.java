package com.privotec.mobile.services;

/** Implemented in native code: tells the game that a local notification was tapped. */
public class LocalNotificationCallback {
	/**
	 * The native library must be loaded before this is called, or it throws UnsatisfiedLinkError.
	 */
	public native void notificationTapped(String id, String message, String userData, int owner);
}

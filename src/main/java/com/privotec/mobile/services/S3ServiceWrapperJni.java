package com.privotec.mobile.services;

/** Implemented in native code: tells the game how a remote file request ended. */
public class S3ServiceWrapperJni {
	/**
	 * The native library must be loaded before this is called, or it throws UnsatisfiedLinkError.
	 */
	public native void notifyWrapper(String event, String resource);
}

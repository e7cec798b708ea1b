/*
 * Stand-in for the MoPub ad SDK's error codes (MoPub is an ad service that can't be had here).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL, NETWORK_TIMEOUT, NETWORK_INVALID_STATE, INTERNAL_ERROR
}

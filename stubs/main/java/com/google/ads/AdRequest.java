/*
 * Stand-in for the legacy AdMob SDK's ad request: it holds the test devices and network extras
 * that the app sets, and shows them in toString for the ad stand-ins' logs.
 */
package com.google.ads;

import com.google.ads.mediation.admob.AdMobAdapterExtras;

import java.util.Set;
import java.util.TreeSet;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private Set<String> mTestDevices;
	private AdMobAdapterExtras mNetworkExtras;

	public AdRequest setTestDevices(Set<String> testDevices) {
		mTestDevices = testDevices;
		return this;
	}

	public AdRequest setNetworkExtras(AdMobAdapterExtras networkExtras) {
		mNetworkExtras = networkExtras;
		return this;
	}

	@Override
	public String toString() {
		return "testDevices=" + (mTestDevices == null ? null : new TreeSet<String>(mTestDevices)) + " extras=" + mNetworkExtras;
	}
}

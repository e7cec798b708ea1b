/*
 * Stand-in for the Jumptap ad SDK's ad view listener.
 */
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onAdError(JtAdView view, int code, int errorCode);

	void onFocusChange(JtAdView view, int id, boolean hasFocus);

	void onInterstitialDismissed(JtAdView view, int id);

	void onNewAd(JtAdView view, int id, String uid);

	void onNoAdFound(JtAdView view, int id);
}

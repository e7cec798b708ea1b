/*
 * Stand-in for the legacy AdMob SDK's banner view. A load logs the request and answers on the main
 * looper with a placeholder ad of the banner's size: a solid orange box with the word "Ad".
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
	private final AdSize mAdSize;
	private final String mAdUnitId;
	private AdListener mAdListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + mAdUnitId + " " + mAdSize + " " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getChildCount() == 0) {
					float density = getResources().getDisplayMetrics().density;
					TextView placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setTextColor(Color.BLACK);
					placeholder.setBackgroundColor(Color.rgb(255, 165, 0));
					LayoutParams lp = new LayoutParams((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density));
					lp.addRule(CENTER_HORIZONTAL);
					addView(placeholder, lp);
				}
				if (mAdListener != null) {
					mAdListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void stopLoading() {
		// Only logs: a load already posted still answers, whereas the SDK stops the pending
		// request.
		Log.i("AdView", "stopLoading");
	}
}

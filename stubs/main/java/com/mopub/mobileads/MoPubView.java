/*
 * Stand-in for the MoPub ad SDK's banner view. A load logs and answers on the main looper with a
 * placeholder ad that fills the view: a solid green box with the word "Ad". Failures are reached by
 * calling the listener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private String mAdUnitId;
	private BannerAdListener mBannerAdListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mBannerAdListener = listener;
	}

	public void loadAd() {
		Log.i("MoPubView", "loadAd " + mAdUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getChildCount() == 0) {
					TextView placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setTextColor(Color.BLACK);
					placeholder.setBackgroundColor(Color.rgb(80, 200, 120));
					addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				if (mBannerAdListener != null) {
					mBannerAdListener.onBannerLoaded(MoPubView.this);
				}
			}
		});
	}
}

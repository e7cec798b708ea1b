/*
 * A Guice singleton that keeps the main activity and a Cocos2dx renderer, each set by its own
 * setter; both stay null until set.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

import org.cocos2dx.lib.Cocos2dxRenderer;

@Singleton
public class EmailComposerService {
	private Activity mMainActivity;
	private Cocos2dxRenderer mScreenShotInterface;

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	public void setScreenShotInterface(Cocos2dxRenderer renderer) {
		mScreenShotInterface = renderer;
	}
}

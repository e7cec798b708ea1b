/*
 * Hands out the Context that Guice injects into its private field.
 */
package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Inject;

public class ApplicationService {
	@Inject
	private Context mContext;

	public Context getContext() {
		return mContext;
	}
}

/*
 * Builds and caches one Guice injector per application context. createInjector reuses it while the
 * application context is the same object and builds a new one otherwise. getRootInjector returns
 * whatever was built last, or null before the first call. Both methods synchronize on the class.
 */
package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService;

/**
 * Holds the application's root injector: one per application context, made by the first
 * createInjector call for it.
 */
public class DI {
	private static Context sApplicationContext;
	private static Injector sRootInjector;

	public static synchronized Injector createInjector(Context context) {
		final Context applicationContext = context.getApplicationContext();
		// The contexts are compared by identity: two activities of one app share an application
		// context, for example, so the second call reuses the injector.
		if (sRootInjector == null || sApplicationContext != applicationContext) {
			sApplicationContext = applicationContext;
			sRootInjector = Guice.createInjector(new AbstractModule() {
				@Override
				protected void configure() {
					bind(Context.class).toInstance(applicationContext);
					// Each request for InAppPurchaseServiceBase gets this injector's single
					// GoogleInAppPurchaseService instance.
					bind(InAppPurchaseServiceBase.class).to(GoogleInAppPurchaseService.class).in(Singleton.class);
				}
			});
		}
		return sRootInjector;
	}

	public static synchronized Injector getRootInjector() {
		return sRootInjector;
	}
}

package com.privotec.mobile.services;

import com.privotec.mobile.services.di.DI;

/** Logs the COPPA setting: child-directed unless adsForChildDirectedTreatment is "no", as the ad requests read it. */
public class CopaHelper {
	public void writeAnalitics() {
		// getRootInjector returns null until DI.createInjector has run.
		ConfigurationService configurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
		AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		String strVal = configurationService.get("adsForChildDirectedTreatment");
		// Only "no", in any case, turns it off; an unset setting or any other value counts as
		// child-directed.
		boolean childDirected = !(strVal != null && strVal.equalsIgnoreCase("no"));
		analyticsService.logEventWithParam("COPPA", "Child Directed Treatment", childDirected ? "yes" : "no", false);
	}
}

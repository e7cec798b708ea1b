/*
 * Builds an AdMob request from ConfigurationService. A testDevice JSON array becomes the
 * test-device set, and the child-directed treatment tag is set to 1 unless configured as "no".
 */
package com.privotec.mobile.services;

import com.google.ads.AdRequest;
import com.google.ads.mediation.admob.AdMobAdapterExtras;
import com.privotec.mobile.services.di.DI;

public class AdMobRequestWrapper extends AdRequest {		
	public AdMobRequestWrapper() {
		ConfigurationService configurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
		String strVal;		
		strVal = configurationService.get("testDevice");
		if (strVal != null) {
			// Malformed JSON turns into a null set here.
			setTestDevices(AdGeneratorService.jsonArrayStringToSetArray(strVal));
		}
		int tagForChildDirectedTreatment = 1;
		strVal = configurationService.get("adsForChildDirectedTreatment");
		// A missing value, or anything other than "no" (case-insensitive), keeps the tag at 1.
		if (strVal != null && !strVal.isEmpty() && strVal.equalsIgnoreCase("no")) {
			tagForChildDirectedTreatment = 0;
		}
		AdMobAdapterExtras extras = new AdMobAdapterExtras()
			.addExtra("tag_for_child_directed_treatment", tagForChildDirectedTreatment);
		setNetworkExtras(extras);
	}
}

/*
 * Drives AnalyticsService inside the launched app, with Flurry or Google Analytics chosen by a
 * setting, and checks the lines logged under the FlurryAgent and Tracker tags. Timed events are
 * measured on Robolectric's system clock, so advancing it fixes the durations reported.
 */
package com.privotec.mobile.services;

import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.logs;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotec.mobile.services.di.DI;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
	/**
	 * Settings are written before launch so the activity reads them at startup; the service is
	 * then fetched from the root injector.
	 */
	private AnalyticsService startApp(String analyticsSetting) throws Exception {
		settings("orientation=landscape", "showBannerAds=no", analyticsSetting);
		launch();
		return DI.getRootInjector().getInstance(AnalyticsService.class);
	}

	@Test
	public void flurryLogsEventsWithTheirParams() throws Exception {
		AnalyticsService analytics = startApp("flurryAppId=flurry-id");
		assertEquals("onStartSession flurry-id", logs("FlurryAgent").get(0));

		// Counting first keeps the session-start line and anything earlier out of the comparison.
		int before = logs("FlurryAgent").size();
		analytics.logEvent("e0", false);
		analytics.logEventWithParam("e1", "k", "v", false);
		analytics.logEventWithParam2("e2", "k", "v", "k2", "v2", false);
		analytics.logEventWithParam3("e3", "k", "v", "k2", "v2", "k3", "v3", true);
		analytics.endTimedEvent("e3");
		// Only e3 is timed, and endTimedEvent logs just the event name.
		assertEquals(Arrays.asList("logEvent e0 timed=false", "logEvent e1 {k=v} timed=false", "logEvent e2 {k=v, k2=v2} timed=false",
				"logEvent e3 {k=v, k2=v2, k3=v3} timed=true", "endTimedEvent e3"),
				logs("FlurryAgent").subList(before, before + 5));
	}

	@Test
	public void flurryPairsCommaListsByPositionUpToTenAndDropsAShortValueList() throws Exception {
		AnalyticsService analytics = startApp("flurryAppId=flurry-id");
		int before = logs("FlurryAgent").size();
		// Keys and values split on commas and pair by position: a with 1, b with 2.
		analytics.logEventWithParams("pairs", "a,b", "1,2", false);
		// Eleven pairs go in and ten come out: k10=10 is dropped.
		analytics.logEventWithParams("many", "k0,k1,k2,k3,k4,k5,k6,k7,k8,k9,k10", "0,1,2,3,4,5,6,7,8,9,10", false);
		// Two keys with one value logs nothing, so this call adds no line.
		analytics.logEventWithParams("short", "a,b", "1", false);
		assertEquals(Arrays.asList("logEvent pairs {a=1, b=2} timed=false",
				"logEvent many {k0=0, k1=1, k2=2, k3=3, k4=4, k5=5, k6=6, k7=7, k8=8, k9=9} timed=false"),
				logs("FlurryAgent").subList(before, logs("FlurryAgent").size()));
	}

	@Test
	public void googleSendsEventHitsAndTimingsForTimedEvents() throws Exception {
		AnalyticsService analytics = startApp("googleAnalyticsId=ga-id");
		int before = logs("Tracker").size();
		// Each parameter becomes its own hit, here valued 1 for the first and 0 for the others,
		// while logEventWithParams below sends 1 for each.
		analytics.logEventWithParam3("e3", "k", "v", "k2", "v2", "k3", "v3", false);
		analytics.logEventWithParams("ps", "a,b", "1,2", false);
		analytics.logEventWithParam2("timed", "k", "v", "k2", "v2", true);
		// 3500 ms pass on the clock, and that is the timing the end reports for each parameter.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
		analytics.endTimedEvent("timed");
		// A second end, and an end for an event never started, send nothing.
		analytics.endTimedEvent("timed");
		analytics.endTimedEvent("never started");
		assertEquals(Arrays.asList("ga-id sendEvent e3 k v 1", "ga-id sendEvent e3 k2 v2 0", "ga-id sendEvent e3 k3 v3 0",
				"ga-id sendEvent ps a 1 1", "ga-id sendEvent ps b 2 1",
				"ga-id sendTiming timed 3500 k v", "ga-id sendTiming timed 3500 k2 v2"),
				logs("Tracker").subList(before, logs("Tracker").size()));
	}

	@Test
	public void googleRestartingATimedEventKeepsOnlyTheLatestStart() throws Exception {
		AnalyticsService analytics = startApp("googleAnalyticsId=ga-id");
		// The second start replaces the first, so the timing is 500 ms rather than 1500; with no
		// parameters the parameter fields print as null.
		analytics.logEvent("t", true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		analytics.logEvent("t", true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		analytics.endTimedEvent("t");
		assertEquals("ga-id sendTiming t 500 null null", logs("Tracker").get(logs("Tracker").size() - 1));
	}

	@Test
	public void nothingIsSentBeforeStartOrAfterStopAndOnlyTheFirstStartCounts() throws Exception {
		settings("orientation=landscape");
		// A plain activity, so only the calls below start or stop the service.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		AnalyticsService analytics = DI.createInjector(activity).getInstance(AnalyticsService.class);
		analytics.setMainActivity(activity);
		analytics.logEvent("before start", false);

		analytics.start("flurry-id", true);
		// Ignored because Flurry already started, so Tracker gets nothing.
		analytics.start("ga-id", false);
		analytics.logEvent("started", false);
		analytics.stop();
		// Not logged after stop; stop itself logs onEndSession.
		analytics.logEvent("after stop", false);

		assertEquals(Arrays.asList("onStartSession flurry-id", "logEvent started timed=false", "onEndSession"), logs("FlurryAgent"));
		assertEquals(Collections.emptyList(), logs("Tracker"));

		// After stop a new start takes effect, this time with Google Analytics.
		analytics.start("ga-id", false);
		analytics.logEvent("restarted", false);
		assertTrue(logs("Tracker").contains("ga-id sendEvent restarted null null 1"));
	}
}

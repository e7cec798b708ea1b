/*
 * Checks, through the strings recorded in events, that two listeners forward ad callbacks to the
 * handler they wrap with an empty map. The last test expects new gs().a to hand its callback the
 * very context object it was given, and a ha built from a tracker, key and timestamp to report
 * them to that tracker.
 */
package com.flurry.android.monolithic.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jumptap.adtag.JtAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JumptapAndTrackerTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void bannerEventsReachTheAdapterWithAnEmptyMap() {
		dt listener = new dt(new ds() {
			@Override public void onAdShown(Map<String, String> params) { events.add("shown" + params); }
			@Override public void onAdClosed(Map<String, String> params) { events.add("closed" + params); }
			@Override public void onRenderFailed(Map<String, String> params) { events.add("failed" + params); }
		});
		JtAdView view = new JtAdView();
		listener.onNewAd(view, 1, "uid");
		listener.onInterstitialDismissed(view, 1);
		listener.onAdError(view, 1, 2);
		listener.onNoAdFound(view, 1);
		listener.onFocusChange(view, 1, true);
		// Five calls give four entries: onNewAd is shown, onInterstitialDismissed closed,
		// onAdError and onNoAdFound failed, and onFocusChange adds nothing; the empty map prints
		// as {}.
		assertEquals(Arrays.asList("shown{}", "closed{}", "failed{}", "failed{}"), events);
	}

	@Test
	public void interstitialEventsReachTheAdapterWithAnEmptyMap() {
		dv listener = new dv(new du() {
			@Override public void a(Map<String, String> params) { events.add("shown" + params); }
			@Override public void c(Map<String, String> params) { events.add("closed" + params); }
			@Override public void d(Map<String, String> params) { events.add("failed" + params); }
		});
		JtAdView view = new JtAdView();
		listener.onNewAd(view, 1, "uid");
		listener.onInterstitialDismissed(view, 1);
		listener.onAdError(view, 1, 2);
		listener.onNoAdFound(view, 1);
		// False here and true above: neither focus value records anything.
		listener.onFocusChange(view, 1, false);
		assertEquals(Arrays.asList("shown{}", "closed{}", "failed{}", "failed{}"), events);
	}

	@Test
	public void aTaskRunsUnchangedAndRecordsItsKeysTimestampOnItsTracker() throws Exception {
		final fq context = new fq();
		gz tracker = new gz() {
			@Override public void a(String key, Long timestamp) { events.add(key + "=" + timestamp); }
		};
		final List<fq> contexts = new ArrayList<fq>();
		new gs().a(context, new fr() {
			public void a(fq taskContext) throws Exception {
				contexts.add(taskContext);
			}
		}, new gx(), new HashMap<String, Object>());
		// The very object passed in, not a copy.
		assertSame(context, contexts.get(0));

		new gs().a(context, new ha(tracker, "session", 1234L), new gx(), new HashMap<String, Object>());
		// The key and the timestamp 1234 reach the tracker as a single entry.
		assertEquals(Arrays.asList("session=1234"), events);
	}
}

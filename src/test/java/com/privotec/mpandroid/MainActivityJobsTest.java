package com.privotec.mpandroid;

import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.logs;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.privotec.AppTest;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.webview.WebViewService;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
	@Test
	public void launchStartsTheServicesFromTheSettings() throws Exception {
		// The ids given here come back inside the expected log lines, for example "cb-id cb-sig"
		// in the Chartboost start line.
		settings("orientation=landscape", "showBannerAds=no", "chartboostId=cb-id", "chartboostSignature=cb-sig", "appsflyerKey=af-key",
				"flurryAppId=flurry-id");
		ActivityController<MainActivity> controller = launch();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
		// startWithAppId is expected before onStart, so Chartboost must be set up before its start
		// call.
		assertEquals(Arrays.asList("startWithAppId cb-id cb-sig", "onStart"), logs("Chartboost"));
		assertEquals(Arrays.asList("startTracking af-key"), logs("AppsFlyerLib"));
		assertTrue(logs("FlurryAgent").contains("logEvent Device Info {Device Idiom=Phone, Device Model=" + Build.MODEL
				+ ", System Version=" + Build.VERSION.RELEASE + "} timed=false"));
		// No adsForChildDirectedTreatment setting is given here, yet the test expects yes.
		assertTrue(logs("FlurryAgent").contains("logEvent COPPA {Child Directed Treatment=yes} timed=false"));

		controller.pause().stop();
		// Index 2 because the first two Chartboost entries are the start calls checked above.
		assertEquals("onStop", logs("Chartboost").get(2));
		assertTrue(logs("FlurryAgent").contains("onEndSession"));
	}

	/**
	 * The screen is 1280 by 800 dp at mdpi, and Flurry is expected to report it as a Tablet.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void anEightInchScreenIsATablet() throws Exception {
		settings("orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id");
		launch();
		assertTrue(logs("FlurryAgent").toString().contains("logEvent Device Info {Device Idiom=Tablet,"));
	}

	@Test
	public void aDownloadedSettingsFileOverridesTheBundledOne() throws Exception {
		// The bundled settings say landscape.
		settings("orientation=portrait", "showBannerAds=no", "adsForChildDirectedTreatment=no", "googleAnalyticsId=ga-id");
		// There is no chartboostId setting here, so the Chartboost log is expected to stay empty.
		ActivityController<MainActivity> controller = launch();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
		assertTrue(logs("Tracker").contains("ga-id sendEvent COPPA Child Directed Treatment no 1"));
		assertTrue(logs("Chartboost").isEmpty());
	}

	@Test
	public void aNotificationReachesTheGameFromLaunchAndFromANewIntent() throws Exception {
		settings("orientation=landscape");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("notification_id", "n1").putExtra("notification_message", "hello").putExtra("extra_params", "p");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The last argument is 1 for the first notification.
		assertEquals(Arrays.asList("notificationTapped(n1, hello, p, 1)"), NativeGame.calls());

		// This intent has a message but no notification_id, and no call is expected for it.
		controller.newIntent(new Intent().putExtra("notification_message", "no id"));
		controller.newIntent(new Intent().putExtra("notification_id", "n2"));
		// Missing extras reach the game as null, and the count reads 2, not 3, after three
		// intents.
		assertEquals(Arrays.asList("notificationTapped(n1, hello, p, 1)", "notificationTapped(n2, null, null, 2)"), NativeGame.calls());
	}

	@Test
	public void theMuteAlertLogsItsButtonAndRemembersDontShowAgain() throws Exception {
		settings("orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id");
		MainActivity activity = launch().get();

		activity.displayMuteAlert("Muted", "Sound is off", "OK", "Help", "Don't show again");
		// Idling the main looper lets the dialog appear before its button is looked up.
		AppTest.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle();
		assertTrue(logs("FlurryAgent").contains("logEvent Mute Pop-up Button Clicked {Button Name=Ok} timed=false"));

		activity.displayMuteAlert("Muted", "Sound is off", "OK", "Help", "Don't show again");
		AppTest.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button carries the "Don't show again" choice, as the expected Flurry line
		// shows.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTest.idle();
		assertTrue(logs("FlurryAgent").contains("logEvent Mute Pop-up Button Clicked {Button Name=Don't Show Again} timed=false"));
		// A fresh UserDataService reads the stored flag, so the choice persists beyond the
		// activity object.
		assertEquals("0", new UserDataService(RuntimeEnvironment.getApplication()).get("show_mute_alert"));
	}

	@Test
	public void theWebViewIsClosedOnStartAndItsResultGoesToTheService() throws Exception {
		settings("orientation=landscape");
		// Only create runs here, so webViewService can be replaced before start, which should
		// close the web view once.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// A one-element array lets the anonymous class count calls on a final local.
		final int[] closed = {0};
		controller.get().webViewService = new WebViewService() {
			@Override
			public void closeWebView() {
				closed[0]++;
			}
		};
		controller.start();
		assertEquals(1, closed[0]);

		controller.get().onActivityResult(MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE, 0, null);
		// The web view request code goes to the game as webViewShown 0.0 and is not passed to
		// billing.
		assertEquals(Arrays.asList("setVar(webViewShown, 0.0)"), NativeGame.calls());
		assertFalse(logs("InAppBilling").toString().contains("onActivityResult"));

		controller.get().onActivityResult(5, 0, null);
		// Any other request code, such as 5, goes to billing and adds no game call.
		assertEquals(Collections.singletonList("setVar(webViewShown, 0.0)"), NativeGame.calls());
		assertTrue(logs("InAppBilling").toString().contains("onActivityResult(5,0,null"));
	}
}

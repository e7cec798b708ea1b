/*
 * Host stand-in for the game's native side (the cocos2d-x engine and the game's C++ code), which
 * implements every native method of the app. These Robolectric shadows, registered in
 * robolectric.properties, record each call as a line such as "onInterstitialAdReceived(true)",
 * keep setVar/getVar in a real name-to-float map, answer getSceneIndex with the index a caller set,
 * and give getHouseAd the house ad a caller set. reset() clears it all between tests.
 */
package org.cocos2dx.lib;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.S3ServiceWrapperJni;
import com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

public class NativeGame {
	private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Float> sVars = Collections.synchronizedMap(new HashMap<String, Float>());
	private static volatile int sSceneIndex = 0;
	private static volatile String[] sHouseAd = null;
	private static volatile int[] sPickedPixels = null;

	/** The calls that reached the game so far, in order. */
	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}

	/** Waits up to timeoutMillis for a call to be recorded; true when it was. */
	public static boolean awaitCall(String call, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!sCalls.contains(call)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}

	public static void setSceneIndex(int index) {
		sSceneIndex = index;
	}

	/** The house ad the game hands out next: its image path, its link and its app's bundle id. */
	public static void setHouseAd(String path, String link, String bundleId) {
		sHouseAd = new String[] {path, link, bundleId};
	}

	/** The pixels of the last successful pick. */
	public static int[] pickedPixels() {
		return sPickedPixels;
	}

	@Resetter
	public static void reset() {
		sCalls.clear();
		sVars.clear();
		sSceneIndex = 0;
		sHouseAd = null;
		sPickedPixels = null;
	}

	static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : ", ").append(args[i]);
		}
		sCalls.add(line.append(')').toString());
	}

	/** Runs reset() before each test, as Robolectric does for its own shadows. */
	public static class Provider implements ShadowProvider {
		public void reset(org.robolectric.internal.ClassTracker classTracker) {
			NativeGame.reset();
		}

		public String[] getProvidedPackageNames() {
			return new String[0];
		}

		public Collection<Map.Entry<String, String>> getShadows() {
			return Collections.emptyList();
		}
	}

	@Implements(ActionUtilsWrapperJni.class)
	public static class ActionUtils {
		@Implementation protected void adsBlockingViewAdded() { record("adsBlockingViewAdded"); }
		@Implementation protected void adsBlockingViewRemoved() { record("adsBlockingViewRemoved"); }
		@Implementation protected void scaleSceneToFullScreen() { record("scaleSceneToFullScreen"); }
		@Implementation protected void scaleScene() { record("scaleScene"); }
		@Implementation protected void notifyCameraTookPicture() { record("notifyCameraTookPicture"); }
		@Implementation protected void inAppPurchaseComplete() { record("inAppPurchaseComplete"); }
		@Implementation protected void inAppPurchaseRefund() { record("inAppPurchaseRefund"); }
		@Implementation protected void newPurchase(String packageName) { record("newPurchase", packageName); }
		@Implementation protected void onChartboostClose(String location) { record("onChartboostClose", location); }
		@Implementation protected void onChartboostCached(String location) { record("onChartboostCached", location); }
		@Implementation protected void showExitDialog() { record("showExitDialog"); }
		@Implementation protected void hideExitDialog() { record("hideExitDialog"); }
		@Implementation protected void startBookshelf() { record("startBookshelf"); }
		@Implementation protected void onInterstitialAdClose() { record("onInterstitialAdClose"); }
		@Implementation protected void onInterstitialAdReceived(boolean success) { record("onInterstitialAdReceived", success); }

		@Implementation
		protected void setVar(String name, float value) {
			sVars.put(name, value);
			record("setVar", name, value);
		}

		@Implementation
		protected float getVar(String name) {
			Float value = sVars.get(name);
			return value == null ? 0.0f : value;
		}

		@Implementation
		protected boolean displayGateBeforeRateUs(String id) {
			record("displayGateBeforeRateUs", id);
			return false;
		}

		@Implementation
		protected boolean onChartboostLoad(String location, boolean success) {
			record("onChartboostLoad", location, success);
			return success;
		}

		@Implementation
		protected int getSceneIndex() {
			return sSceneIndex;
		}
	}

	@Implements(AdGeneratorService.class)
	public static class HouseAds {
		@RealObject
		private AdGeneratorService mRealObject;

		@Implementation
		protected void getHouseAd() {
			record("getHouseAd");
			String[] houseAd = sHouseAd;
			if (houseAd != null) {
				ReflectionHelpers.setField(AdGeneratorService.class, mRealObject, "mCurrentHouseAdPath", houseAd[0]);
				ReflectionHelpers.setField(AdGeneratorService.class, mRealObject, "mCurrentHouseAdLink", houseAd[1]);
				ReflectionHelpers.setField(AdGeneratorService.class, mRealObject, "mCurrentHouseAdBundleId", houseAd[2]);
			}
		}
	}

	@Implements(S3ServiceWrapperJni.class)
	public static class S3Wrapper {
		@Implementation
		protected void notifyWrapper(String event, String resource) {
			record("notifyWrapper", event, resource);
		}
	}

	@Implements(ImagePickerWrapperJni.class)
	public static class ImagePicker {
		@Implementation
		protected void notifySuccessfulPick(int[] pixels, int width, int height, float scale, float offsetX, float offsetY,
				float rotation, boolean flag) {
			sPickedPixels = pixels;
			record("notifySuccessfulPick", pixels.length + " pixels", width, height, scale, offsetX, offsetY, rotation, flag);
		}

		@Implementation
		protected void notifyPickingCancelled() {
			record("notifyPickingCancelled");
		}
	}

	@Implements(LocalNotificationCallback.class)
	public static class Notifications {
		@Implementation
		protected void notificationTapped(String id, String message, String userData, int owner) {
			record("notificationTapped", id, message, userData, owner);
		}
	}
}

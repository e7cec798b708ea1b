/*
 * Launches MainActivity under different settings and checks banner and house ads: which views land
 * in the activity's ad layout, what AdView and MoPubView log, and which calls NativeGame records.
 * The layout and the ad service are read from private fields by reflection. House ads appear
 * asynchronously, so those tests poll the main looper and end by removing the ads and waiting
 * before the next test.
 */
package com.privotec.mobile.services;

import static com.privotec.AppTest.idle;
import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.logs;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.MainActivity;

import java.util.Arrays;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
	/**
	 * The layout that holds the banner, the blocking view and house ad buttons.
	 */
	private static RelativeLayout adsLayout(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "mRelativeLayout");
	}

	private static AdGeneratorService adService(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "mAdGeneratorService");
	}

	/**
	 * Counts direct children of the given type, so a duplicate banner would show as 2.
	 */
	private static int count(RelativeLayout layout, Class<?> type) {
		int count = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			count += type.isInstance(layout.getChildAt(i)) ? 1 : 0;
		}
		return count;
	}

	private static <T> T child(RelativeLayout layout, Class<T> type) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void anAdMobBannerIsAddedOnceAndItsAnswersReachTheGame() throws Exception {
		// dev1 is listed twice here and once in the loadAd line below, so duplicates are dropped;
		// adsForChildDirectedTreatment=no gives tag 0, while the next test, without it, expects 1.
		settings("orientation=landscape", "showBannerAds=yes", "bannerAdKey=banner-key", "scaleScene=yes",
				"testDevice=[\"dev1\",\"dev1\"]", "adsForChildDirectedTreatment=no");
		ActivityController<MainActivity> controller = launch();
		// Losing and regaining focus must not add a second AdView.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		MainActivity activity = controller.get();

		AdView adView = child(adsLayout(activity), AdView.class);
		assertEquals(1, count(adsLayout(activity), AdView.class));
		// Without showAdsAtTop the banner aligns to the parent's bottom; a rule value of 0 means
		// unset.
		assertTrue(((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		assertEquals(Arrays.asList("loadAd banner-key 320x50 testDevices=[dev1] extras={tag_for_child_directed_treatment=0}"), logs("AdView"));
		// The blocking-view pair appears twice, then scaleScene() since scaleScene=yes and no
		// banner has failed yet.
		assertEquals(Arrays.asList("setVar(adsBlockingViewShown, 1.0)", "adsBlockingViewAdded()", "setVar(adsBlockingViewShown, 1.0)",
				"adsBlockingViewAdded()", "scaleScene()"), NativeGame.calls());

		((AdMobAdGeneratorService) adService(activity)).onFailedToReceiveAd(adView, AdRequest.ErrorCode.NO_FILL);
		// The failure's effect reaches the game only after idle() runs the main looper's pending
		// work.
		idle();
		// Index 5 is the first call after the five listed above.
		assertEquals("scaleSceneToFullScreen()", NativeGame.calls().get(5));

		// Removing and requesting again must still leave exactly one AdView.
		adService(activity).removeBannerAds();
		adService(activity).requestBannerAds(adsLayout(activity));
		assertEquals(1, count(adsLayout(activity), AdView.class));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void theBannerGoesOnTopWhenAskedAndFollowsTheScreenSize() throws Exception {
		settings("orientation=portrait", "showBannerAds=yes", "bannerAdKey=banner-key", "showAdsAtTop=yes");
		AdView adView = child(adsLayout(launch().get()), AdView.class);
		assertTrue(((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);
		// Without testDevice the list is null; without the child-directed setting the tag is 1.
		assertEquals("loadAd banner-key 728x90 testDevices=null extras={tag_for_child_directed_treatment=1}", logs("AdView").get(0));
		// Portrait: no blocking view, and no scaling without scaleScene.
		assertEquals(Arrays.asList("setVar(adsBlockingViewShown, 0.0)", "adsBlockingViewRemoved()"), NativeGame.calls());
	}

	@Test
	public void aMoPubBannerThatFailsIsHiddenSoTheNextRequestLoadsAgain() throws Exception {
		// adsProvider=moPub picks the MoPub service, as initAdGeneratorService does when a banner
		// key is set.
		settings("orientation=landscape", "showBannerAds=yes", "bannerAdKey=mopub-key", "adsProvider=moPub", "scaleScene=yes");
		MainActivity activity = launch().get();
		MoPubView view = child(adsLayout(activity), MoPubView.class);
		assertEquals(Arrays.asList("loadAd mopub-key"), logs("MoPubView"));
		assertTrue(NativeGame.calls().contains("scaleScene()"));
		assertTrue(view.isEnabled());

		((MoPubAdGeneratorService) adService(activity)).onBannerFailed(view, MoPubErrorCode.NO_FILL);
		idle();
		// A failed MoPubView is disabled and hidden rather than removed, and the scene goes back
		// to full screen.
		assertFalse(view.isEnabled());
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertEquals("scaleSceneToFullScreen()", NativeGame.calls().get(NativeGame.calls().size() - 1));

		// The next request shows the same view again instead of adding another.
		adService(activity).requestBannerAds(adsLayout(activity));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(1, count(adsLayout(activity), MoPubView.class));
	}

	@Test
	public void theBlockingViewSpansTheWidthBehindTheAdInItsColour() throws Exception {
		// The colour is written as 0x plus eight hex digits and comes back unchanged as the
		// drawable's colour.
		settings("orientation=landscape", "showBannerAds=yes", "bannerAdKey=banner-key", "blockingAdsViewColor=0xff112233",
				"blockingAdsViewMargin=40");
		RelativeLayout layout = adsLayout(launch().get());
		Button blockingView = (Button) layout.getChildAt(0);
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// Full screen width and a height of 50 + 25 dp in pixels, for example 150 px at density 2.
		assertEquals(layout.getResources().getDisplayMetrics().widthPixels, blockingView.getLayoutParams().width);
		assertEquals((int) ((50 + 25) * density), blockingView.getLayoutParams().height);
		assertEquals(0xff112233, ((ColorDrawable) blockingView.getBackground()).getColor());
		// Child 0 is the blocking view and child 1 the AdView, so the blocking view is drawn
		// behind the ad.
		assertTrue(layout.getChildAt(1) instanceof AdView);
	}

	@Test
	public void aMalformedColourGivesTranslucentBlack() throws Exception {
		settings("orientation=landscape", "showBannerAds=yes", "bannerAdKey=banner-key", "blockingAdsViewColor=0xzz112233");
		Button blockingView = (Button) adsLayout(launch().get()).getChildAt(0);
		// zz is not hex, so the colour falls back to 0xb2000000.
		assertEquals(0xb2000000, ((ColorDrawable) blockingView.getBackground()).getColor());
	}

	@Test
	public void noBannersWhenTheyAreOffOrRemoveAdsIsBought() throws Exception {
		settings("orientation=landscape", "showBannerAds=no", "bannerAdKey=banner-key");
		MainActivity activity = launch().get();
		// With showBannerAds=no the service still exists but requests nothing and reports a zero
		// size.
		assertNull(child(adsLayout(activity), AdView.class));
		assertEquals(0.0f, adService(activity).getAdHeight(), 0);
		assertEquals(0.0f, adService(activity).getAdWidth(), 0);

		// Buying remove-ads stores 1 under the product key, and initAds shows banners only when
		// that value is missing or 0.
		DI.getRootInjector().getInstance(UserDataService.class).put(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS, "1");
		settings("orientation=landscape", "showBannerAds=yes", "bannerAdKey=banner-key");
		// Makes the configuration take in the rewritten file, so the second launch sees
		// showBannerAds=yes.
		DI.getRootInjector().getInstance(ConfigurationService.class).fileLoaded("configuration.properties");
		MainActivity second = launch().get();
		assertNull(child(adsLayout(second), AdView.class));
	}

	/**
	 * Polls up to 200 times, about 2 seconds with the 10 ms sleeps, idling the main looper each
	 * time so posted work can add the button; returns null when none appears.
	 */
	private static Button awaitHouseAd(MainActivity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			Button button = child(adsLayout(activity), Button.class);
			if (button != null) {
				return button;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static void stopHouseAds(MainActivity activity) throws InterruptedException {
		adService(activity).removeBannerAds();
		Thread.sleep(1200); // the refresh thread ends after its sleep
		idle();
	}

	@Test
	public void aHouseAdButtonOpensTheAppOrItsLinkAndLogsTheClick() throws Exception {
		// No bannerAdKey, so initAds builds the plain AdGeneratorService, which shows house ads.
		settings("orientation=landscape", "showBannerAds=yes", "adDisplayTime=1", "flurryAppId=flurry-id");
		// An image the repository can resolve, so the button's background becomes a
		// BitmapDrawable.
		String image = DI.createInjector(RuntimeEnvironment.getApplication()).getInstance(RepositoryService.class).resolveFilename("platform/camera/take.png");
		NativeGame.setHouseAd(image, "https://example.invalid/app", "com.example.app");
		// Scene 7 shows up as the Page Number in the click event below.
		NativeGame.setSceneIndex(7);
		MainActivity activity = launch().get();
		Button button = awaitHouseAd(activity);
		assertTrue(button.getBackground() instanceof BitmapDrawable);
		assertTrue(button.isEnabled());

		// No app answers the package's launcher intent yet, so the click opens the link.
		button.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.invalid/app", opened.getDataString());
		assertTrue(logs("FlurryAgent").contains("logEvent Own Ads Button Clicked {Ad Image Name=https://example.invalid/app, Page Number=7} timed=false"));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app";
		info.activityInfo.name = "com.example.app.Main";
		// Once the package resolves for a launcher intent, the click starts that app instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
		button.performClick();
		assertEquals("com.example.app", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		stopHouseAds(activity);
		assertNull(child(adsLayout(activity), Button.class));
	}

	@Test
	public void aHouseAdWithoutImageIsBlackAndNonClickableWhenAsked() throws Exception {
		settings("orientation=portrait", "showBannerAds=yes", "adDisplayTime=1", "houseAdsMode=enableNonClickable");
		NativeGame.setHouseAd("/no/such/image.png", "https://example.invalid/app", "com.example.app");
		MainActivity activity = launch().get();
		Button button = awaitHouseAd(activity);
		// A missing image gives an opaque black background, and enableNonClickable disables the
		// button.
		assertEquals(0xff000000, ((ColorDrawable) button.getBackground()).getColor());
		assertFalse(button.isEnabled());
		stopHouseAds(activity);
	}

	@Test
	public void noHouseAdIsShownWhenDisabledOrInTheBackground() throws Exception {
		settings("orientation=portrait", "showBannerAds=yes", "adDisplayTime=1", "houseAdsMode=disable");
		NativeGame.setHouseAd("/no/such/image.png", "https://example.invalid/app", "com.example.app");
		MainActivity activity = launch().get();
		assertNull(awaitHouseAd(activity));
		// With houseAdsMode=disable the game is never even asked for a house ad.
		assertFalse(NativeGame.calls().contains("getHouseAd()"));
		stopHouseAds(activity);

		settings("orientation=portrait", "showBannerAds=yes", "adDisplayTime=1");
		DI.getRootInjector().getInstance(ConfigurationService.class).fileLoaded("configuration.properties");
		// The activity is paused before it gains focus, and the test expects no house ad from it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().windowFocusChanged(true);
		assertNull(awaitHouseAd(controller.get()));
		stopHouseAds(controller.get());
	}
}

/*
 * Robolectric tests drive CameraService through the activities it opens (the camera, the gallery
 * and the two image pickers) and check what reaches the game through NativeGame.calls() and
 * NativeGame.pickedPixels(). Each test first calls startApp, which writes the settings lines,
 * launches MainActivity and fetches the service; the helpers then pop each activity the app starts
 * and build it with its own intent. The shared photo is a 64x32 PNG with a red left half and a
 * blue right half, so a pixel's colour shows whether an image was cropped or mirrored. Screen-size
 * qualifiers fix the dp size, and the expected factors and widths are derived from it.
 */
package com.privotec.mobile.services;

import static com.privotec.AppTest.launch;
import static com.privotec.AppTest.logs;
import static com.privotec.AppTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;

import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.imagepicker.ImagePickerActivity;
import com.privotec.mobile.services.imagepicker.ImagePickerActivityWithOverlayManip;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import host.CameraDevice;
import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CameraServiceTest {
	private static final int RED = Color.RED;
	private static final int BLUE = Color.BLUE;

	/**
	 * Both fields are set by startApp, so every test calls it before touching them.
	 */
	private MainActivity main;
	private CameraService cameraService;

	/**
	 * Settings are written before the launch so the app starts with them; the service comes from
	 * the root injector, the same one later used to reach ConfigurationService.
	 */
	private void startApp(String... lines) throws Exception {
		settings(lines);
		main = launch().get();
		cameraService = DI.getRootInjector().getInstance(CameraService.class);
	}

	/** A 64x32 image, its left half red and its right half blue, as PNG bytes. */
	private static byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(RED);
		// Only columns 32 to 63 are repainted, so every pixel with x below 32 keeps the red from
		// eraseColor.
		for (int x = 32; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				bitmap.setPixel(x, y, BLUE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so decoded pixels compare exactly to RED
		// and BLUE.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call expects one new start; if nothing
	 * was started the intent is null and the class check throws. The activity is built from that
	 * intent, so it receives the extras the service put there.
	 */
	private <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Camera id 0 faces back and id 1 faces front; the tests compare getLastOpenedCameraId with
	 * these ids. The red and blue photo is handed to CameraDevice, and the take-picture tests read
	 * its colours back.
	 */
	private static void addCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		CameraDevice.setJpeg(photo());
	}

	@Test
	public void takePictureHandsThePhotoToTheGame() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		cameraService.takePicture();
		ActivityController<CameraActivity> camera = startNext(CameraActivity.class);
		// CameraActivity starts its own capture activity; the test answers it with a 4x4 bitmap in
		// the "data" extra.
		Intent capture = shadowOf(camera.get()).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// assertSame checks that the service keeps the very bitmap from the result and not a copy.
		assertSame(photo, cameraService.getTransferedBitmap());
		assertEquals(Arrays.asList("notifyCameraTookPicture()"), NativeGame.calls());
		assertTrue(camera.get().isFinishing());
	}

	@Test
	public void pickFromGalleryGivesTheCentreCropAndTellsOnlyItsOwnerOfACancel() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		Uri uri = Uri.parse("content://media/images/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo()));
		cameraService.pickFromGallery(4, 4);
		ActivityController<GalleryActivity> gallery = startNext(GalleryActivity.class);
		ShadowActivity shadowGallery = shadowOf(gallery.get());
		shadowGallery.receiveResult(shadowGallery.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));

		// "16 pixels" is the 4x4 target passed to pickFromGallery, 4 times 4.
		assertEquals(Arrays.asList("notifySuccessfulPick(16 pixels, 4, 4, 1.0, 0.0, 0.0, 0.0, false)"), NativeGame.calls());
		// 16x8 decoded, scaled to 8x4 and cropped by 2 on each side: two red columns, then two blue.
		int[] row = Arrays.copyOf(NativeGame.pickedPixels(), 4);
		assertEquals(Arrays.toString(new int[] {RED, RED, BLUE, BLUE}), Arrays.toString(row));
		assertEquals(Activity.RESULT_OK, shadowGallery.getResultCode());
		assertTrue(gallery.get().isFinishing());

		// Second round: a cancel from an activity that owns the pick is reported, and one built
		// with isOwner set to false adds no call.
		cameraService.pickFromGallery(4, 4);
		gallery = startNext(GalleryActivity.class);
		shadowOf(gallery.get()).receiveResult(shadowOf(gallery.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		Intent notOwned = new Intent(main, GalleryActivity.class).putExtra("com.privotec.mpandroid.galleryActivity.isOwner", false);
		gallery = Robolectric.buildActivity(GalleryActivity.class, notOwned).setup();
		shadowOf(gallery.get()).receiveResult(shadowOf(gallery.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// Index 0 still holds the successful pick, so the owner's cancel is call 1 and the list
		// stays at two.
		assertEquals("notifyPickingCancelled()", NativeGame.calls().get(1));
		assertEquals(2, NativeGame.calls().size());
	}

	/**
	 * The overlay is 512x384, half the 1024x768 design size, and the target is 8x4, so a pick
	 * reports 32 pixels. The alpha of 128 is the one the first picker test reads back from the
	 * overlay view.
	 */
	private ActivityController<? extends Activity> pickImage(boolean manipulation, boolean frontCamera) {
		Bitmap overlay = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
		cameraService.pickImage(overlay, manipulation, false, false, 128, frontCamera, true, 8, 4);
		Class<? extends Activity> type = manipulation ? ImagePickerActivityWithOverlayManip.class : ImagePickerActivity.class;
		// Window focus is delivered after setup, as a shown window would get it.
		return startNext(type).windowFocusChanged(true);
	}

	@Test
	@Config(qualifiers = "w800dp-h600dp-land-mdpi")
	public void thePickerTakesThePictureWithTheOverlay() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id");
		addCameras();
		Activity picker = pickImage(false, false).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, picker.getRequestedOrientation());
		assertEquals(128, ((android.widget.ImageView) picker.findViewById(com.privotec.mpandroid.R.id.overlayImageView)).getImageAlpha());
		// The 1024x112 bar art at the design-to-screen factor 800/1024.
		assertEquals(800, picker.findViewById(com.privotec.mpandroid.R.id.imgBar).getLayoutParams().width);
		// 112 times 800/1024 is 87.5, and the layout height keeps 87.
		assertEquals(87, picker.findViewById(com.privotec.mpandroid.R.id.imgBar).getLayoutParams().height);

		picker.findViewById(com.privotec.mpandroid.R.id.btnTake).performClick();
		// 32 pixels is 8 times 4. The string compare tells -0.0 from 0.0, so the sign of that zero
		// is part of the check.
		assertEquals(Arrays.asList("notifySuccessfulPick(32 pixels, 8, 4, 1.0, 0.0, -0.0, 0.0, false)"), NativeGame.calls());
		// Index 0 is the top-left pixel and index 7 ends the first 8-pixel row; red then blue
		// means the back-camera picture is not mirrored.
		assertEquals(RED, NativeGame.pickedPixels()[0]);
		assertEquals(BLUE, NativeGame.pickedPixels()[7]);
		assertTrue(picker.isFinishing());
		assertTrue(logs("FlurryAgent").contains("logEvent ImagePickerTake {Action=Take} timed=false"));

		// A flipped overlay is mirrored by a negative scale and shifted back by its size.
		cameraService.pickImage(Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888), false, true, true, 255, false, true, 8, 4);
		picker = startNext(ImagePickerActivity.class).windowFocusChanged(true).get();
		float[] matrix = new float[9];
		((android.widget.ImageView) picker.findViewById(com.privotec.mpandroid.R.id.overlayImageView)).getImageMatrix().getValues(matrix);
		// Both axes scale by 800/1024 = 600/768 = 0.78125, negated for the flip.
		assertEquals(-800f / 1024, matrix[android.graphics.Matrix.MSCALE_X], 1e-6);
		assertEquals(-600f / 768, matrix[android.graphics.Matrix.MSCALE_Y], 1e-6);
		// 512 times 0.78125 is 400, the flipped overlay's scaled width, which moves it back into
		// view.
		assertEquals(512 * 800f / 1024, matrix[android.graphics.Matrix.MTRANS_X], 1e-3);
	}

	@Test
	public void theFrontCameraPictureIsMirroredAndRotateSwitchesCameras() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id");
		addCameras();
		Activity picker = pickImage(false, true).get();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		picker.findViewById(com.privotec.mpandroid.R.id.btnTake).performClick();
		// The front camera's picture is mirrored, so the blue right half now starts the row.
		assertEquals(BLUE, NativeGame.pickedPixels()[0]);

		picker = pickImage(false, false).get();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The back picker opened camera 0; the rotate button reopens camera 1, the front one.
		picker.findViewById(com.privotec.mpandroid.R.id.btnRotate).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(logs("FlurryAgent").contains("logEvent ImagePickerTake {Action=Rotate} timed=false"));
	}

	@Test
	public void backCancelsAndAGalleryPickClosesThePicker() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no", "flurryAppId=flurry-id");
		addCameras();
		Activity picker = pickImage(false, false).get();
		picker.findViewById(com.privotec.mpandroid.R.id.btnBack).performClick();
		assertEquals(Collections.singletonList("notifyPickingCancelled()"), NativeGame.calls());
		assertTrue(picker.isFinishing());

		picker = pickImage(false, false).get();
		// The gallery button starts GalleryActivity and leaves the picker open until that result
		// comes back.
		picker.findViewById(com.privotec.mpandroid.R.id.btnGallery).performClick();
		Intent galleryIntent = shadowOf(picker).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
		assertFalse(picker.isFinishing());
		// A RESULT_OK with no data intent is enough to close the picker.
		shadowOf(picker).receiveResult(galleryIntent, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertTrue(logs("FlurryAgent").containsAll(Arrays.asList("logEvent ImagePickerTake {Action=Back} timed=false",
				"logEvent ImagePickerTake {Action=PhotoAlbum} timed=false")));
	}

	@Test
	public void takeDoesNothingWhileAnotherAppHoldsTheCamera() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		addCameras();
		// Holding the camera elsewhere makes the take button do nothing: no pick and no cancel
		// reach the game.
		CameraDevice.holdElsewhere();
		pickImage(false, false).get().findViewById(com.privotec.mpandroid.R.id.btnTake).performClick();
		assertTrue(NativeGame.calls().isEmpty());
	}

	@Test
	public void aZeroOrDecodedSizeTargetKeepsTheWholeImage() {
		// A (0, 0) target and a target equal to the 16x8 decoded size both leave the image
		// uncropped.
		for (Point target : new Point[] {new Point(0, 0), new Point(16, 8)}) {
			Bitmap image = new UtilsService().transformBitmapData(photo(), target, false, 0);
			assertEquals(16, image.getWidth());
			// Pixel (15, 7) is the bottom-right corner, blue only if the right half survived.
			assertEquals(BLUE, image.getPixel(15, 7));
		}
	}

	/**
	 * xy holds x,y pairs, one per pointer, with ids 0, 1 and so on; an odd trailing value is
	 * dropped. The down time is always 0 and the event time is the given time.
	 */
	private static MotionEvent touch(long time, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The arguments after coords are meta state, button state, x and y precision of 1, device
		// id, edge flags, source and flags.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Reads the last game call and returns its fourth to sixth arguments. For
	 * "notifySuccessfulPick(32 pixels, 8, 4, 1.0, 0.0, -0.0, 0.0, false)" they are 1.0, 0.0 and
	 * -0.0; the drag test reads them as the overlay's scale and its x and y offsets.
	 */
	private static float[] pickValues() {
		String call = NativeGame.calls().get(NativeGame.calls().size() - 1);
		String[] args = call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
		return new float[] {Float.parseFloat(args[3]), Float.parseFloat(args[4]), Float.parseFloat(args[5])};
	}

	@Test
	public void aDragMovesAndAPinchScalesTheOverlay() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		addCameras();
		Activity picker = pickImage(true, false).get();
		picker.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 100));
		picker.onTouchEvent(touch(10, MotionEvent.ACTION_MOVE, 120, 100));
		picker.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 140, 100));
		picker.onTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 160, 110));
		picker.onTouchEvent(touch(40, MotionEvent.ACTION_UP, 160, 110));
		picker.findViewById(com.privotec.mpandroid.R.id.btnTake).performClick();
		// The drag moved +60 in x and +10 in y; the pick reports 60 and -10, so y comes back with
		// its sign reversed.
		assertEquals(Arrays.toString(new float[] {1.0f, 60.0f, -10.0f}), Arrays.toString(pickValues()));

		picker = pickImage(true, false).get();
		picker.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 400, 384));
		// Pointer index 1 goes into the action bits, so this is the second finger going down at
		// (600, 384).
		picker.onTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 384, 600, 384));
		picker.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 350, 384, 650, 384));
		picker.onTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 300, 384, 700, 384));
		// The fingers end 600 apart after starting 200 apart, and the test only asks for a scale
		// above 1.4.
		picker.onTouchEvent(touch(40, MotionEvent.ACTION_MOVE, 200, 384, 800, 384));
		picker.findViewById(com.privotec.mpandroid.R.id.btnTake).performClick();
		assertTrue("scale " + pickValues()[0], pickValues()[0] > 1.4f);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void cameraSupportAndCoordinatesFollowTheDeviceAndTheOrientationSetting() throws Exception {
		startApp("orientation=landscape", "showBannerAds=no");
		// By default the device has no camera feature; adding the front-camera feature is enough
		// for support.
		assertFalse(cameraService.isCameraSupported());
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		assertTrue(cameraService.isCameraSupported());

		UtilsService utils = new UtilsService();
		PointF factor = utils.getFactorFromAndroidToCocos(main);
		// 1024/1280 = 0.8 and 768/800 = 0.96 for the 1280x800 screen.
		assertEquals(0.8f, factor.x, 1e-6);
		assertEquals(0.96f, factor.y, 1e-6);
		PointF point = UtilsService.androidToCocos(main, new PointF(640, 0));
		// x = 640 times 0.8 = 512; y = 0 is the top edge, which maps to 768, the top of the
		// 768-high design space.
		assertEquals(512f, point.x, 1e-4);
		assertEquals(768f, point.y, 1e-4);

		settings("orientation=portrait");
		// fileLoaded makes ConfigurationService read the new orientation; the screen keeps its
		// landscape qualifier.
		DI.getRootInjector().getInstance(ConfigurationService.class).fileLoaded("configuration.properties");
		factor = utils.getFactorFromCocosToAndroid(main);
		// In portrait the design size becomes 768 wide and 1024 high, set against the screen's 800
		// and 1280, which gives 800/768 and 1280/1024.
		assertEquals(800f / 768, factor.x, 1e-6);
		assertEquals(1280f / 1024, factor.y, 1e-6);
	}
}

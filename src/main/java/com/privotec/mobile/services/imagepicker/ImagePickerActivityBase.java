/*
 * Shows a camera preview, optionally under a semi-transparent overlay bitmap handed over by
 * CameraService, and reports either a taken picture or a cancel to native code through
 * ImagePickerWrapperJni. onCreate injects the services, picks the starting camera from the intent
 * and sizes the buttons from design-asset pixels. onResume opens the camera and binds it to the
 * preview, and onPause releases it. The first focused window lays out the overlay, because view
 * sizes are only known then. The shutter callback turns the JPEG data into pixels and sends them
 * with the overlay's scale, offset and rotation, which live in fields shared across these methods.
 */
package com.privotec.mobile.services.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UtilsService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ImagePickerActivityBase extends Activity {

	protected Camera mCamera;

	protected ImageView mOverlayImageView;

	/**
	 * Per-axis design-canvas to view scale of the overlay, negative on a flipped axis; set once in
	 * onWindowFocusChanged and used to turn view offsets back into canvas units.
	 */
	protected PointF mBaseOverlayScale;

	protected PointF mBaseOverlayTranslation;

	protected float mScaleFactor;

	/**
	 * Overlay offset when it sits centered on the canvas; the reported offset is measured from
	 * this point, so an unmoved overlay reports zero.
	 */
	protected PointF mCenterPoint;

	protected PointF mTranslationOffset;

	protected float mRotationAngle;

	/**
	 * Output size from the intent extras, filled in onWindowFocusChanged; stays (0,0) when the
	 * extras are missing.
	 */
	protected Point mTargetSize;

	protected CameraPreview mPreview;

	/**
	 * Stays null until a focused window finds a transferred bitmap; null means the pick is
	 * reported with identity transform values.
	 */
	Bitmap mOverlay;

	View mRootView;

	@Inject
	protected AnalyticsService mAnalyticsService;

	@Inject
	private CameraService mCameraService;

	@Inject
	private ConfigurationService mConfigurationService;

	@Inject
	private UtilsService mUtilsService;

	@Inject
	private RepositoryService mRepositoryService;

	/**
	 * Index into the platform camera list, advanced cyclically by rotateCamera.
	 */
	private int mCurrentCameraId;

	private boolean mIsCurrentCameraFrontFacing;

	/**
	 * Multiplier per axis from design-asset pixels to screen pixels, used to size every button and
	 * image.
	 */
	private PointF mCocosToAndroidFactor;

	public static final String EXTRA_OVERLAY_OPACITY = "com.privotec.mobile.services.imagepicker.overlayOpacity";
	public static final String EXTRA_FRONT_CAMERA = "com.privotec.mobile.services.imagepicker.frontCamera";
	public static final String EXTRA_TARGET_SIZE_X = "com.privotec.mobile.services.imagepicker.targetSizeX";
	public static final String EXTRA_TARGET_SIZE_Y = "com.privotec.mobile.services.imagepicker.targetSizeY";
	public static final String EXTRA_OVERLAY_FLIP_X = "com.privotec.mobile.services.imagepicker.overlayFlipX";
	public static final String EXTRA_OVERLAY_FLIP_Y = "com.privotec.mobile.services.imagepicker.overlayFlipY";
	public static final String EXTRA_SHOW_GALLERY_BUTTON = "com.privotec.mobile.services.imagepicker.showGalleryButton";

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// closeMe runs right after, but finish only schedules the close, so the rest of this
			// method still runs and sends the result.
			animateTakePicture();

			closeMe();

			ImagePickerWrapperJni callback = new ImagePickerWrapperJni();

			// In portrait the target width and height are swapped and a 90 degree turn is
			// requested, e.g. target 300x400 becomes (400,300) with angle 90; landscape keeps
			// (300,400) and angle 0.
			Point rotatedTargetSize;
			int screenRotationAngle = 0;
			if (mConfigurationService.isLandscapeOrientation()) {
				rotatedTargetSize = new Point(mTargetSize.x, mTargetSize.y);
			} else {
				rotatedTargetSize = new Point(mTargetSize.y, mTargetSize.x);
				screenRotationAngle += 90;
			}
			Bitmap pickedBitmap = mUtilsService.transformBitmapData(data, rotatedTargetSize, mIsCurrentCameraFrontFacing, screenRotationAngle);
			int[] pickedPixels = mUtilsService.getBitmapPixels(pickedBitmap);
			// Only the pixel array is needed after this, so the bitmap memory is freed at once.
			pickedBitmap.recycle();
			
			if (mOverlay == null) {
				callback.notifySuccessfulPick(pickedPixels, mTargetSize.x, mTargetSize.y, 1.0f, 0.0f, 0.0f, 0.0f, false);
			} else {
				// Overlay offset from its centered position, converted back to design canvas units
				callback.notifySuccessfulPick(pickedPixels, mTargetSize.x, mTargetSize.y, 
						mScaleFactor, 
						(mTranslationOffset.x - mCenterPoint.x) / mBaseOverlayScale.x, 
						(-1.0f * (mTranslationOffset.y - mCenterPoint.y)) / mBaseOverlayScale.y,
						mRotationAngle, false);			
			}
		}	  
	};

	/**
	 * Plays the shutter sound and flashes the frame white: 150 ms fade in, and 200 ms after start
	 * a 250 ms fade back to transparent.
	 */
	private void animateTakePicture() {
		Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/camera.mp3"), 1.0f, 0.0f, 1.0f, 1);

		ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE)};
		final TransitionDrawable trans = new TransitionDrawable(color);

		FrameLayout backgroundElement = (FrameLayout) findViewById(R.id.frmFlash);
		backgroundElement.setBackgroundDrawable(trans);

		trans.startTransition(150);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				trans.reverseTransition(250);
			}
		} , 200); 

	}

	/**
	 * Clears the bitmap held by CameraService so a later picker starts with no overlay, then
	 * closes with a fade.
	 */
	private void closeMe()
	{
		mCameraService.setBitmapToTransfer(null);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * The view's layout params take the image size times mCocosToAndroidFactor, e.g. factor 1.5
	 * and an 80 px image give 120; if the bitmap fails to load, the layout size stays.
	 */
	private void setImageViewImageAndSize(ImageView view, String fileName) {
		BitmapDrawable buttonImage = new BitmapDrawable(mRepositoryService.resolveFilename(fileName));
		view.setImageDrawable(buttonImage);
		Bitmap originalBitmap = buttonImage.getBitmap();
		if (originalBitmap != null) {
			int originalWidth = buttonImage.getBitmap().getWidth();
			int originalHeight = buttonImage.getBitmap().getHeight();
			view.getLayoutParams().width = (int) (mCocosToAndroidFactor.x * originalWidth);
			view.getLayoutParams().height = (int) (mCocosToAndroidFactor.y * originalHeight);
		}
	}

	private void setButtonImagesAndSize(Button button, String normalBitmapName,
			String pressedBitmapName) {
		BitmapDrawable buttonImage = new BitmapDrawable(mRepositoryService.resolveFilename(normalBitmapName));
		BitmapDrawable buttonImagePressed = new BitmapDrawable(mRepositoryService.resolveFilename(pressedBitmapName));

		// The pressed state must come first, because the empty state set matches every state and
		// would shadow any entry added after it.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, buttonImagePressed);
		states.addState(new int[] {}, buttonImage);

		button.setBackgroundDrawable(states);
		
		Bitmap originalBitmap = buttonImage.getBitmap();
		if (originalBitmap != null) {
			// Size comes from the normal image only; the pressed image is assumed to match it.
			int originalWidth = buttonImage.getBitmap().getWidth();
			int originalHeight = buttonImage.getBitmap().getHeight();
			button.setWidth((int) (mCocosToAndroidFactor.x * originalWidth));
			button.setHeight((int) (mCocosToAndroidFactor.y * originalHeight));
		}
	}
	
	@Override
	public void onBackPressed() {
		backPressed();
	}
	
	/**
	 * Shared by the system back key and the on-screen back button, so both log, play the tap
	 * sound, close and send the cancel the same way.
	 */
	private void backPressed() {		
		mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Back", false);
		
		Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);

		closeMe();
		ImagePickerWrapperJni callback = new ImagePickerWrapperJni();

		callback.notifyPickingCancelled();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ImagePickerActivity", "onCreate start");
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_picker);

		// Any injection error is caught here; the message is printed only when
		// Cocos2dxActivity.LOG_ENABLE is set.
		try {
			Injector injector = DI.createInjector(getApplicationContext());
			injector.injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("ImagePickerActivity - Injector failed.");
			}
		}

		// The same orientation flag later picks the design canvas size and whether the picture's
		// target size is swapped.
		if (mConfigurationService.isLandscapeOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Camera 0 is the fallback when the loop below finds no camera facing the wanted way.
		mCurrentCameraId = 0;
		boolean isFrontCameraWantedOnce = getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, false);
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	     
	    // pick the first camera facing the requested way; if there is none, camera 0 is used
	    for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
	        Camera.getCameraInfo(i, cameraInfo);	         
	        if ((!isFrontCameraWantedOnce && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) || (isFrontCameraWantedOnce && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)){	        	
	            mCurrentCameraId = i;
	            break;
	        }	        
	    }

		// Identity overlay transform; only mTranslationOffset is replaced later, once the overlay
		// is laid out.
		mScaleFactor = 1;
		mTranslationOffset = new PointF(0, 0);
		mRotationAngle = 0.0f;

		mCocosToAndroidFactor = mUtilsService.getFactorFromCocosToAndroid(this);
		
		final Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backPressed();
			}
		});
		setButtonImagesAndSize(btnBack, "platform/camera/back.png", "platform/camera/back_press.png");

		// The gallery button is shown unless the extra is explicitly false.
		boolean showGalleryButton = getIntent().getBooleanExtra(EXTRA_SHOW_GALLERY_BUTTON, true);
		final Button btnGallery = (Button) findViewById(R.id.btnGallery);		
		if (showGalleryButton) {
			btnGallery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "PhotoAlbum", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);

					int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
					int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);

					Intent intent = new Intent(ImagePickerActivityBase.this, GalleryActivity.class);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner", false);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", targetSizeX);
					intent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", targetSizeY);
					// The result comes back in onActivityResult, which closes this picker when the
					// gallery reports RESULT_OK.
					ImagePickerActivityBase.this.startActivityForResult(intent, 0);
				}
			});		
			setButtonImagesAndSize(btnGallery, "platform/camera/gallery.png", "platform/camera/gallery_press.png");
		} else {
			btnGallery.setVisibility(View.INVISIBLE);
		}

		final Button btnTake = (Button) findViewById(R.id.btnTake);
		btnTake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Take", false);				

				// Without an open camera (another app may hold it) there is nothing to take.
				if (mCamera == null) {
					return;
				}
				mCamera.takePicture(null, null, mPictureCallback);
				// Disabled so a second tap cannot call takePicture again before mPictureCallback
				// runs.
				btnTake.setEnabled(false);
			}
		});			
		setButtonImagesAndSize(btnTake, "platform/camera/take.png", "platform/camera/take_press.png");

		Button btnRotate = (Button) findViewById(R.id.btnRotate);
		// With one camera or none there is nothing to switch to, so the button is hidden and gets
		// no listener.
		if (Camera.getNumberOfCameras() <= 1) {
			btnRotate.setVisibility(View.INVISIBLE);
		} else {
			btnRotate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Rotate", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);			

					rotateCamera();
				}
			});
			setButtonImagesAndSize(btnRotate, "platform/camera/rotate.png", "platform/camera/rotate_press.png");
		}

		// Kept in a field because animateInstructionsText runs later from a click.
		mImgInstructionsText = (ImageView) findViewById(R.id.imgInstructionsText);
		setImageViewImageAndSize(mImgInstructionsText, "platform/camera/instructions_text.png");

		ImageView imgBar = (ImageView) findViewById(R.id.imgBar);
		setImageViewImageAndSize(imgBar, "platform/camera/bar.png");

		Button btnInstructions = (Button) findViewById(R.id.btnInstructions);
		btnInstructions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Instructions", false);				

				animateInstructionsText();					
			}
		});			
		setButtonImagesAndSize(btnInstructions, "platform/camera/instructions.png", "platform/camera/instructions_press.png");
		// The button is set up fully but hidden right away.
		btnInstructions.setVisibility(View.INVISIBLE);		

		// The camera preview view from the layout.
		mPreview = (CameraPreview) findViewById(R.id.cameraPreview);

		Log.d("ImagePickerActivity", "onCreate end");
	}
	
	ImageView mImgInstructionsText;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		// The request code is not checked; any OK result closes this picker too, and no pick is
		// reported from here.
		if (resultCode == Activity.RESULT_OK) {					
			closeMe();
		}		
	}

	/**
	 * Slides and fades the instructions in over the first 400 ms and out from 3400 to 3800 ms;
	 * setFillAfter keeps the final faded-out state once the set ends.
	 */
	private void animateInstructionsText() {
		mImgInstructionsText.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);				
		Animation transAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -100.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		transAnimIn.setStartOffset(0);
		transAnimIn.setDuration(400);
		animationSet.addAnimation(transAnimIn);
		Animation alphaAnimIn = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimIn.setStartOffset(0);
		alphaAnimIn.setDuration(400);    			
		animationSet.addAnimation(alphaAnimIn);	    			
		
		Animation transAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -100.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		transAnimOut.setStartOffset(3400);
		transAnimOut.setDuration(400);
		animationSet.addAnimation(transAnimOut);
		Animation alphaAnimOut = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimOut.setStartOffset(3400);
		alphaAnimOut.setDuration(400);    			
		animationSet.addAnimation(alphaAnimOut);	    					
		 
		animationSet.setFillAfter(true);
		mImgInstructionsText.startAnimation(animationSet);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		
		// Runs its body only on the first focus that finds a bitmap. With no bitmap it runs again
		// on each focus gain and refills mTargetSize from the extras.
		if (hasFocus && mOverlay == null) {
			mOverlay = mCameraService.getTransferedBitmap();
			if (mOverlay != null) {
				mOverlayImageView = (ImageView) findViewById(R.id.overlayImageView);
				mOverlayImageView.setImageBitmap(mOverlay);

				// The extra is a 0-255 alpha; 255, the default, is fully opaque.
				int cocosOpacity = getIntent().getIntExtra(EXTRA_OVERLAY_OPACITY, 255);
				
				mOverlayImageView.setAlpha(cocosOpacity);

				Matrix matrix = new Matrix();

				boolean flipX = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_X, false);
				boolean flipY = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_Y, false);
				
				// Fixed design canvas of 1024x768 in landscape and 768x1024 in portrait; the
				// overlay is authored in these units.
				int cocosCanvasWidth;
				int cocosCanvasHeight;
				if (mConfigurationService.isLandscapeOrientation()) {
					cocosCanvasWidth  = 1024;
					cocosCanvasHeight = 768;
				} else {
					cocosCanvasWidth  = 768;
					cocosCanvasHeight = 1024;
				}

				// Example: a 2048 px wide view over the 1024 px canvas gives baseScaleX 2, or -2
				// when flipped on x.
				float baseScaleX = mOverlayImageView.getWidth() / (float) cocosCanvasWidth * (flipX? -1 : 1);
				float baseScaleY = mOverlayImageView.getHeight() / (float) cocosCanvasHeight * (flipY? -1 : 1);
				
				mBaseOverlayTranslation = new PointF(0, 0);
				// Shifting by minus the size before a negative scale keeps a flipped image in
				// place: x maps to (x - w)(-s) = (w - x)s, which spans 0..w*s.
				if (flipY) mBaseOverlayTranslation.y = -mOverlay.getHeight();
				if (flipX) mBaseOverlayTranslation.x = -mOverlay.getWidth();
				
				matrix.postTranslate(mBaseOverlayTranslation.x, mBaseOverlayTranslation.y);
				// Centers the overlay on the canvas in view pixels, e.g. overlay width 200 and
				// scale 2 give (512 - 100) * 2 = 824. The half width uses integer division, so a
				// 201 px overlay also uses 100.
				mTranslationOffset = new PointF((((float) cocosCanvasWidth / 2) - (mOverlay.getWidth() / 2)) * baseScaleX, (((float) cocosCanvasHeight / 2) - (mOverlay.getHeight() / 2)) * baseScaleY);
				mCenterPoint = new PointF(mTranslationOffset.x, mTranslationOffset.y); 

				mBaseOverlayScale = new PointF(baseScaleX, baseScaleY);
				// Post-order makes the flip shift run before scaling, so the shift is in bitmap
				// pixels.
				matrix.postScale(baseScaleX, baseScaleY);

				mOverlayImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mOverlayImageView.setImageMatrix(matrix);
			}

			int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
			int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
			mTargetSize = new Point(targetSizeX, targetSizeY);
		}
	}	

	/**
	 * If opening fails, the error is only printed and mCamera keeps its prior value, which is null
	 * after stopPreview. That reaches the preview and makes the take button do nothing; the
	 * front-facing flag keeps its old value.
	 */
	private void startPreview() {
		try {
			mCamera = Camera.open(mCurrentCameraId);

			Camera.CameraInfo info = new Camera.CameraInfo(); 
			Camera.getCameraInfo(mCurrentCameraId, info);         
			mIsCurrentCameraFrontFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPreview.SetCamera(mCamera, mConfigurationService.isLandscapeOrientation());		
	}

	/**
	 * Stops the preview and releases the camera, so a later open of the same or another camera can
	 * succeed.
	 */
	private void stopPreview() {
		if(mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Cycles through all cameras, e.g. with two cameras 0 goes to 1 and 1 goes back to 0; the old
	 * camera is released before the next one opens.
	 */
	private void rotateCamera() {
		stopPreview();

		mCurrentCameraId++;
		if (mCurrentCameraId >= Camera.getNumberOfCameras()) {
			mCurrentCameraId = 0; 
		}

		startPreview();
	}

	@Override
	protected void onResume() {
		Log.d("ImagePickerActivity", "onResume start");
		
		super.onResume();

		// The preview is reset before a camera is bound again, since a camera released in onPause
		// may have been reopened by another app in between.
		mPreview.reset();

		startPreview();
		
		Log.d("ImagePickerActivity", "onResume end");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Releases the camera on every pause, so other apps can use it while this picker is in the
		// background.
		stopPreview();
	}
}

/*
 * Opens the system camera once, then hands the bitmap from the result's data extra to
 * CameraService and notifies the game; it finishes on any result, so a cancel just closes it.
 */
package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DI;

/** Takes a photo with the system camera and hands it to the game through CameraService. */
public class CameraActivity extends Activity {
	@Inject
	CameraService cameraService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DI.createInjector(getApplicationContext()).injectMembers(this);
		// Skipped after a recreation, when the capture request was already sent and its result
		// still arrives.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// Without an output file, the camera returns a small bitmap under the "data" extra.
			cameraService.setBitmapToTransfer((Bitmap) data.getExtras().get("data"));
			new ActionUtilsWrapperJni().notifyCameraTookPicture();
		}
		finish();
	}
}

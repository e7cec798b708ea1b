/*
 * Opens the gallery picker once, reads the chosen image through the content resolver, has
 * UtilsService fit it to the target size from the starting intent, and sends its pixels to the
 * game. On cancel it reports that only when the starter set isOwner.
 */
package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

import com.google.inject.Inject;
import com.privotec.mobile.services.UtilsService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery and hands its pixels, cropped to the target size, to the game as
 * the image picker does without an overlay.
 */
public class GalleryActivity extends Activity {
	@Inject
	UtilsService utilsService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DI.createInjector(getApplicationContext()).injectMembers(this);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImagePickerWrapperJni callback = new ImagePickerWrapperJni();
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Both sizes default to 0 when the extras are missing, and they are also passed on as
			// the image's width and height.
			int x = getIntent().getIntExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", 0);
			int y = getIntent().getIntExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", 0);
			// try-with-resources closes the stream even when decoding throws.
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Bitmap bitmap = utilsService.transformBitmapData(in, new Point(x, y), false, 0);
				int[] pixels = utilsService.getBitmapPixels(bitmap);
				bitmap.recycle();
				// Scale 1 with no offset or rotation, since there is no overlay to place.
				callback.notifySuccessfulPick(pixels, x, y, 1.0f, 0.0f, 0.0f, 0.0f, false);
				setResult(RESULT_OK);
			} catch (IOException e) {
				// A read failure prints, sends neither success nor cancel, and still finishes.
				System.out.println("GalleryActivity - reading the image failed: " + e.getMessage());
			}
		} else if (getIntent().getBooleanExtra("com.privotec.mpandroid.galleryActivity.isOwner", false)) {
			callback.notifyPickingCancelled();
		}
		finish();
	}
}

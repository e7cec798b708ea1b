/*
 * Guice singleton that launches camera, gallery and image-picker activities from a main activity
 * set through setMainActivity, which must be called first since every launching method
 * dereferences it. pickImage keeps the overlay bitmap in this singleton instead of the intent, and
 * getTransferedBitmap hands it back to any code holding the same instance; the other picker
 * options travel as intent extras.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.google.inject.Singleton;
import com.privotec.mobile.services.imagepicker.ImagePickerActivity;
import com.privotec.mobile.services.imagepicker.ImagePickerActivityWithOverlayManip;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;

import java.io.IOException;

@Singleton
public class CameraService
{    
    private Activity 	mMainActivity;
    /**
     * Holds the last bitmap set until replaced; a pickImage call with a null overlay overwrites it
     * with null.
     */
    private Bitmap mBitmapToTransfer;
    
    public Bitmap getTransferedBitmap()
    {
        return mBitmapToTransfer;
    }
    
    public void setBitmapToTransfer(Bitmap bitmap)
    {
        mBitmapToTransfer = bitmap;
    }
    
    public void setMainActivity(Activity activity)
    {
    	mMainActivity = activity;
    }
    
    public void takePicture() throws IOException {
    	Intent cameraActivityAction =
        				new Intent(mMainActivity, CameraActivity.class);
    	mMainActivity.startActivity(cameraActivityAction);
    }
    
    public void pickFromGallery(int targetSizeX, int targetSizeY) throws IOException {
        Intent galleryIntent = new Intent(mMainActivity, GalleryActivity.class);
        // The extra keys are plain strings and only take effect if they match exactly what the
        // receiving activity reads; the target sizes pass through unchanged.
        galleryIntent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner", true);
        galleryIntent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", targetSizeX);
        galleryIntent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", targetSizeY);
        mMainActivity.startActivity(galleryIntent);
    }
    
    public boolean isCameraSupported()
    {
        // True when the device reports either a back-facing or a front-facing camera, so a
        // front-only device still counts as supported.
        return mMainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || mMainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
    
    public void pickImage(Bitmap overlayImage, boolean overlayManipulation, boolean overlayFlipX, boolean overlayFlipY, int overlayOpacity, boolean frontCamera, boolean showGalleryButton, int targetSizeX, int targetSizeY)
    {
        // Stored before the activity starts so the overlay is already available when the picker
        // runs.
        setBitmapToTransfer(overlayImage);
        
        // overlayManipulation only chooses which picker activity opens; it is not sent as an
        // extra.
        Class activityClass = (overlayManipulation)?ImagePickerActivityWithOverlayManip.class:ImagePickerActivity.class; 
        
        Intent imagePickerIntent = new Intent(mMainActivity, activityClass);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.overlayFlipX", overlayFlipX);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.overlayFlipY", overlayFlipY);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.overlayOpacity", overlayOpacity);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.frontCamera", frontCamera);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.showGalleryButton", showGalleryButton);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.targetSizeX", targetSizeX);
        imagePickerIntent.putExtra("com.privotec.mobile.services.imagepicker.targetSizeY", targetSizeY);
        
        mMainActivity.startActivity(imagePickerIntent);
        
        // Must follow startActivity directly so the fade animations replace the default transition
        // for this launch.
        mMainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

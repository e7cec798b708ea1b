/*
 * Shows the camera preview on this view's surface, starting it only once a camera is set and the
 * surface exists, whichever comes last. SetCamera turns the display 0 degrees for landscape or 90
 * for portrait, and surfaceDestroyed clears the ready flag so a later surfaceCreated can start the
 * preview again.
 */
package com.privotec.mobile.services.imagepicker;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Shows the camera's live preview; the preview starts once both the camera and the surface are there. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startPreview checks it together with the
	 * camera.
	 */
	private boolean mSurfaceReady = false;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void SetCamera(Camera camera, boolean landscape) {
		mCamera = camera;
		if (mCamera != null) {
			mCamera.setDisplayOrientation(landscape ? 0 : 90);
			startPreview();
		}
	}

	/** Forgets the camera, which the activity has released. */
	public void reset() {
		mCamera = null;
	}

	/**
	 * Reached from both SetCamera and surfaceCreated; an IOException is printed, not thrown.
	 */
	private void startPreview() {
		if (mCamera != null && mSurfaceReady) {
			try {
				mCamera.setPreviewDisplay(getHolder());
				mCamera.startPreview();
			} catch (IOException e) {
				System.out.println("CameraPreview - starting the preview failed: " + e.getMessage());
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}
}

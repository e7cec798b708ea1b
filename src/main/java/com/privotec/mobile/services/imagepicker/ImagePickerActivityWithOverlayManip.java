package com.privotec.mobile.services.imagepicker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.privotec.mobile.services.gesturedetectors.MoveGestureDetector;

/** The image picker whose overlay the user drags and pinches into place. */
public class ImagePickerActivityWithOverlayManip extends ImagePickerActivityBase {
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Factors multiply, so pinches accumulate: a pinch of 2.0 and then one of 0.5 give
				// back the original size.
				mScaleFactor *= detector.getScaleFactor();
				updateOverlayMatrix();
				return true;
			}
		});
		mMoveDetector = new MoveGestureDetector(this, new MoveGestureDetector.SimpleOnMoveGestureListener() {
			@Override
			public boolean onMove(MoveGestureDetector detector) {
				// The detector's delta is in design units; the overlay's base scale turns it into view pixels.
				PointF delta = detector.getFocusDelta();
				// abs keeps a mirrored base scale (a negative value) from reversing the drag
				// direction.
				mTranslationOffset.x += delta.x * Math.abs(mBaseOverlayScale.x);
				mTranslationOffset.y += delta.y * Math.abs(mBaseOverlayScale.y);
				updateOverlayMatrix();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an overlay there is nothing to move, so the default handling applies.
		if (mOverlay == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event, so a pinch and a drag can run together.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		return true;
	}

	/** The base flip and scale, then the user's scale, then the user's move from the centred position. */
	private void updateOverlayMatrix() {
		Matrix matrix = new Matrix();
		// Post-operations apply in call order. The offset is added after scaling, so it stays in
		// view pixels; moving it before the scale would scale the user's drag too.
		matrix.postTranslate(mBaseOverlayTranslation.x, mBaseOverlayTranslation.y);
		matrix.postScale(mBaseOverlayScale.x * mScaleFactor, mBaseOverlayScale.y * mScaleFactor);
		matrix.postTranslate(mTranslationOffset.x - mCenterPoint.x, mTranslationOffset.y - mCenterPoint.y);
		mOverlayImageView.setImageMatrix(matrix);
	}
}

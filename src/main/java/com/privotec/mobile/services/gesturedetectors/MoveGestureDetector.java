/*
 * Tracks drag gestures and reports them in Cocos coordinates. ACTION_DOWN records the start point
 * and seeds a VelocityTracker. Each move then recomputes the averaged focal point of all pointers,
 * scaled by a factor from UtilsService, and adds its change to an accumulated focus. The listener
 * gets onMoveBegin once velocity exceeds 10 on either axis. After that it gets onMove, whose
 * return value decides whether the previous event advances, and finally onMoveEnd on up or cancel,
 * before the tracker is recycled.
 */
package com.privotec.mobile.services.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.UtilsService;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MoveGestureDetector extends BaseGestureDetector {
	
	/**
	 * When onMove returns false, mPrevEvent stays put, so later deltas are measured from the last
	 * event for which true was returned.
	 */
	public interface OnMoveGestureListener {
		
		boolean onMove(MoveGestureDetector detector);
		boolean onMoveBegin(MoveGestureDetector detector);
		void onMoveEnd(MoveGestureDetector detector);
	}
	
	/**
	 * Defaults: onMove returns false, so mPrevEvent never advances unless overridden; the detector
	 * ignores onMoveBegin's return value.
	 */
	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}

		public boolean onMoveBegin(MoveGestureDetector detector) {
			return true;
		}

		public void onMoveEnd(MoveGestureDetector detector) {
			// Do nothing, overridden implementation may be used
		}
	}

	/**
	 * One shared zero delta is returned whenever the pointer count changes, so callers must not
	 * modify the PointF from getFocusDelta.
	 */
	private static final PointF FOCUS_DELTA_ZERO = new PointF();

	private final OnMoveGestureListener mListener;
	private boolean mIsStartMove = false;
	private PointF mCurrFocusInternal;
	private PointF mPrevFocusInternal;
	private PointF mFocusExternal = new PointF();
	private PointF mFocusDeltaExternal = new PointF();
	private VelocityTracker mVelocityTracker = null;
	private PointF mStartPoint = new PointF();
	/**
	 * Minimum pointer count for move callbacks; with fewer pointers the focus still updates but no
	 * listener method runs.
	 */
	public int mMinTouches = 1;
	
	/**
	 * Per-axis scale from Android view pixels to Cocos coordinates, applied to the start point and
	 * every focal point.
	 */
	private PointF mAndroidToCocosFactor;
	@Inject
	private UtilsService mUtilsService;

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		super(context);
		mListener = listener;

		// Injection fills mUtilsService; a failure is only printed, and only when logging is
		// enabled.
		try {

			Injector injector = DI.createInjector(context);
			injector.injectMembers(this);

		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("MoveGestureDetector - Injector failed.");
			}
		}
		
		mAndroidToCocosFactor = mUtilsService.getFactorFromAndroidToCocos(context);
	}
	
	
	public PointF getStartPoint (){
		return mStartPoint;
	}
	
	/**
	 * Returns 0 when no tracker exists, e.g. after a gesture ended; otherwise the last computed
	 * value, in unscaled pixels per second.
	 */
	public float getXVelocity(){
		float velocity = 0.0f;
		if(mVelocityTracker != null){
			velocity = mVelocityTracker.getXVelocity();
		}
		
		return velocity;
	}
	
	public float getYVelocity(){
		float velocity = 0.0f;
		if(mVelocityTracker != null){
			velocity = mVelocityTracker.getYVelocity();
		}
		
		return velocity;
	}
	
	private void validateVelocityTracker(){
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	protected void handleStartProgressEvent(int actionCode, MotionEvent event) {

		switch (actionCode) {

		case MotionEvent.ACTION_DOWN:
			resetState(); // In case we missed an UP/CANCEL event

			m_event = MotionEvent.obtain(event);			
			mIsStartMove = false;

			mPrevEvent = MotionEvent.obtain(event);
			mTimeDelta = 0;

			// The start point is stored in Cocos coordinates, not raw view pixels.
			mStartPoint.x = m_event.getX() * mAndroidToCocosFactor.x;
			mStartPoint.y = m_event.getY() * mAndroidToCocosFactor.y;
			
			validateVelocityTracker();
			// Cleared so movement left from an earlier gesture does not skew the new velocity.
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);

			// mPrevEvent is a copy of this same event, so the first delta is (0,0).
			updateStateByEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			mGestureInProgress = true;
			if (mPrevEvent == null) {
				// we missed down
				resetState();
				mPrevEvent = MotionEvent.obtain(event);
				mTimeDelta = 0;

				updateStateByEvent(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN: // irrelevant for move gesture

		case MotionEvent.ACTION_POINTER_UP: // irrelevant for move gesture
			break;
		}

	}
	
	@Override
	protected void handleInProgressEvent(int actionCode, MotionEvent event) {

		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			// The final event is added and velocity computed before onMoveEnd, so the listener can
			// read it; after recycling, the getters return 0.
			if(mVelocityTracker != null){
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				mListener.onMoveEnd(this);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			resetState();
			break;

		case MotionEvent.ACTION_MOVE:
			updateStateByEvent(event);
			
			validateVelocityTracker();
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);

			if (event.getPointerCount() >= mMinTouches) {

				// The first event with velocity above 10 px/s on either axis triggers onMoveBegin
				// and skips onMove for that event; slower moves before that go straight to onMove.
				if (!mIsStartMove && (getXVelocity() > 10 || getYVelocity() > 10 ||
						getXVelocity() < -10 || getYVelocity() < -10)) {
					mListener.onMoveBegin(this);
					mIsStartMove = true;
					break;
				}

				boolean updatePrevious = mListener.onMove(this);
				if (updatePrevious) {
					// The old copy is recycled before being replaced, so each obtained event is
					// released.
					mPrevEvent.recycle();
					mPrevEvent = MotionEvent.obtain(event);
				}
				break;
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		}

	}

	@Override
	protected void updateStateByEvent(MotionEvent curr) {
		super.updateStateByEvent(curr);
		// mPrevEvent must already be set; both start paths assign it before calling this.
		final MotionEvent prev = mPrevEvent;

		mCurrFocusInternal = determineFocalPoint(curr);
		mPrevFocusInternal = determineFocalPoint(prev);

		// If the pointer count changed, report no focus movement for this event.
		boolean skipMoveEvent = prev
				.getPointerCount() != curr.getPointerCount();

		// Example: previous focus (10,20) and current (13,18) give delta (3,-2), and the
		// accumulated focus moves by the same amount.
		mFocusDeltaExternal = skipMoveEvent ? FOCUS_DELTA_ZERO : new PointF(mCurrFocusInternal.x
				- mPrevFocusInternal.x, mCurrFocusInternal.y
				- mPrevFocusInternal.y);
		
		mFocusExternal.x += mFocusDeltaExternal.x;
		mFocusExternal.y += mFocusDeltaExternal.y;
	}

	/**
	 * Averages all pointers after scaling, e.g. x values 100 and 300 with factor 0.5 give
	 * (400×0.5)/2 = 100.
	 */
	private PointF determineFocalPoint(MotionEvent e) {
		// Determine focal point
		float fX = 0, fY = 0;
		final int pCount = e.getPointerCount();

		for (int i = 0; i < pCount; i++) {
			fX += e.getX(i);
			fY += e.getY(i);
		}
		fX *= mAndroidToCocosFactor.x;
		fY *= mAndroidToCocosFactor.y;

		fX /= pCount;
		fY /= pCount;

		return new PointF (fX, fY);
	}

	/**
	 * Sum of all reported deltas; nothing in this class resets it between gestures.
	 */
	public float getFocusX() {
		return mFocusExternal.x;
	}

	public float getFocusY() {
		return mFocusExternal.y;
	}

	/**
	 * Current averaged focus in Cocos coordinates; null until the first event has been processed.
	 */
	public float getInternalFocusX() {
		return mCurrFocusInternal.x;
	}

	public float getInternalFocusY() {
		return mCurrFocusInternal.y;
	}

	public PointF getFocusDelta() {
		return mFocusDeltaExternal;
	}

}

package com.privotec.mobile.services.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the gesture detectors: sends each touch event to the start handler until a gesture is
 * in progress, then to the in-progress handler, and keeps the previous and current events.
 */
public abstract class BaseGestureDetector {
	protected final Context mContext;
	protected boolean mGestureInProgress;
	protected MotionEvent m_event;
	protected MotionEvent mPrevEvent;
	protected MotionEvent mCurrEvent;
	protected long mTimeDelta;

	public BaseGestureDetector(Context context) {
		mContext = context;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so a pointer-down or pointer-up code is the same
		// whichever finger caused it.
		final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		if (!mGestureInProgress) {
			handleStartProgressEvent(actionCode, event);
		} else {
			handleInProgressEvent(actionCode, event);
		}
		return true;
	}

	protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

	protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

	/**
	 * mPrevEvent must already be set when this runs. mTimeDelta is the milliseconds between the
	 * previous and the current event.
	 */
	protected void updateStateByEvent(MotionEvent curr) {
		if (mCurrEvent != null) {
			// The old copy is recycled before being replaced. obtain() gives a copy that this
			// detector owns and must recycle.
			mCurrEvent.recycle();
		}
		mCurrEvent = MotionEvent.obtain(curr);
		mTimeDelta = curr.getEventTime() - mPrevEvent.getEventTime();
	}

	protected void resetState() {
		if (mPrevEvent != null) {
			mPrevEvent.recycle();
			mPrevEvent = null;
		}
		if (mCurrEvent != null) {
			mCurrEvent.recycle();
			mCurrEvent = null;
		}
		mGestureInProgress = false;
	}
}

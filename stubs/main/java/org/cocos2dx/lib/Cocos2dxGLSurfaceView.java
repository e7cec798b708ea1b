/*
 * Stand-in for the cocos2d-x engine's GL view, which draws the game's scenes in native code. This
 * placeholder fills its place with a dark solid colour and a word, so the layout around it shows.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A plain View here; the engine's class extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
	private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(24, 48, 96));
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Cocos2dxRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText("cocos2d-x scene", getWidth() / 2f, getHeight() / 2f, mPaint);
	}
}

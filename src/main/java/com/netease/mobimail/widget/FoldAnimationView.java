package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The folded Cc and Bcc rows of the compose screen. Its height runs from the minimum (folded) to
 * the maximum (open); the two row pictures share the height, each squeezed to half of it, so they
 * unfold as the view grows. Past threshold times the maximum height the fold counts as open.
 */
public class FoldAnimationView extends View {
	private int minHeight;
	private int maxHeight;
	private float threshold = 1.0f;
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;
	private final Rect srcRect = new Rect();
	private final Rect destRect = new Rect();

	public FoldAnimationView(Context context) {
		super(context);
	}

	public FoldAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFoldSize(int minHeight, int maxHeight) {
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setFoldBitmaps(Bitmap top, Bitmap bottom) {
		topBitmap = top;
		bottomBitmap = bottom;
		invalidate();
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public boolean getIsBeyondThreshold() {
		return getHeight() >= maxHeight * threshold;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int half = getHeight() / 2;
		drawPart(canvas, topBitmap, 0, half);
		drawPart(canvas, bottomBitmap, half, getHeight());
	}

	private void drawPart(Canvas canvas, Bitmap bitmap, int top, int bottom) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		destRect.set(0, top, getWidth(), bottom);
		canvas.drawBitmap(bitmap, srcRect, destRect, null);
	}
}

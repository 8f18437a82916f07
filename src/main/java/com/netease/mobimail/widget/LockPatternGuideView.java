/*
 * Draws a fixed 3x3 grid of dot bitmaps inside guideWidth by guideHeight, not the view's measured
 * size. A dot is linked when the pattern contains Cell.of(row, column), so this relies on Cell
 * equality.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.module.lock.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 picture of the pattern drawn so far: each dot uses the linked bitmap when its cell
 * is in the pattern, the default bitmap otherwise.
 */
public class LockPatternGuideView extends View {
	private Bitmap dotDefault;
	private Bitmap dotLinked;
	private int guideWidth;
	private int guideHeight;
	private int dotSize;
	private List pattern = new ArrayList();

	public LockPatternGuideView(Context context) {
		super(context);
	}

	public LockPatternGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotBitmaps(Bitmap dotDefault, Bitmap dotLinked) {
		this.dotDefault = dotDefault;
		this.dotLinked = dotLinked;
		invalidate();
	}

	public void setGuideSize(int width, int height, int dotSize) {
		guideWidth = width;
		guideHeight = height;
		this.dotSize = dotSize;
		invalidate();
	}

	/**
	 * pattern holds LockPatternView.Cell values.
	 */
	public void setPattern(List pattern) {
		// null becomes an empty list, so onDraw's contains never meets null and all nine dots are
		// drawn as default.
		this.pattern = pattern == null ? new ArrayList() : pattern;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				Bitmap dot = pattern.contains(LockPatternView.Cell.of(row, column)) ? dotLinked : dotDefault;
				// Dots are skipped until setDotBitmaps supplies that bitmap.
				if (dot != null) {
					// Offsets spread three dots edge to edge: with width 90 and dotSize 30, x is
					// 0, 30, 60, so the last dot ends at 90.
					canvas.drawBitmap(dot, column * (guideWidth - dotSize) / 2f,
							row * (guideHeight - dotSize) / 2f, null);
				}
			}
		}
	}
}

/*
 * A ScrollView that limits its own measured height to a maxHeight read from layout attributes and
 * can keep itself scrolled to the bottom after each layout. The context-only constructor reads no
 * attributes, so maxHeight stays 0 and the view measures like a plain ScrollView.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.netease.mobimail.StyleableIds;

public class MaxHeightScrollView extends ScrollView {
	
	private int maxHeight;
	private boolean scrollToBottom;

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.MaxHeightScrollView);
		// Indices 0 and 1 are positions within StyleableIds.MaxHeightScrollView; a missing height
		// gives Integer.MAX_VALUE, which still passes the check in onMeasure.
		maxHeight = (int)a.getDimension(0, Integer.MAX_VALUE);
		scrollToBottom = a.getBoolean(1, false);
		
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (maxHeight > 0)
			heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (scrollToBottom) {
			// Runs after every layout pass, so content added later is followed to the bottom.
			this.fullScroll(View.FOCUS_DOWN);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}

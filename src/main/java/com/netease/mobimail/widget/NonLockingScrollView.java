/*
 * A ScrollView that scrolls on drags without taking the touch stream from its children and also
 * passes events to an optional GestureDetector. When the base class would start intercepting,
 * onInterceptTouchEvent calls onTouchEvent itself, and the intercepting flag makes sure the
 * closing ACTION_UP reaches onTouchEvent so the scroll finishes.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NonLockingScrollView extends ScrollView {
	
	private GestureDetector gestureDetector;
	/**
	 * True while the base class has claimed the current gesture; cleared once the matching
	 * ACTION_UP has been passed to onTouchEvent.
	 */
	private boolean intercepting = false;

	public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonLockingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonLockingScrollView(Context context) {
		super(context);
	}
	
	// Scroll gestures are handled here, but the event is never intercepted so children still receive it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean up = (event.getAction() == MotionEvent.ACTION_UP);
		
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		
		// On the up that ends a claimed gesture the base class is not asked again, so the scroll
		// always receives its final event.
		if (up && intercepting) {
			onTouchEvent(event);
			intercepting = false;
		}
		else {
			intercepting = super.onInterceptTouchEvent(event);
			if (intercepting) {
				onTouchEvent(event);
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		ret = super.onTouchEvent(event);
		return ret;
	}
	
	public void setInterceptGestureDetector(GestureDetector gestureDetector) {
		// Passing null stops gesture detection; both touch paths check for null first.
		this.gestureDetector = gestureDetector;
	}

}

package com.netease.mobimail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Exceptions thrown by ViewPager touch handling are printed and swallowed, and the event then
 * reports false. While dragging is forbidden, the pager takes no touches at all.
 */
public class SafeViewPager extends ViewPager {
	private boolean dragForbidden = false;

	public SafeViewPager(Context context) {
		super(context);
	}

	public SafeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragForbidden(boolean forbidden) {
		dragForbidden = forbidden;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (dragForbidden) {
			return false;
		}
		boolean ret = false;
		try {
			ret = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragForbidden) {
			return false;
		}
		boolean ret = false;
		try {
			ret = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

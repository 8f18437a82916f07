/*
 * Turns taps, flings and downs on the slide layout into layout state changes, reading slideState's
 * tablet flag, shadowSide and widths, and the layout's actionListener. onDown stamps eventTime on
 * every press, and onFling uses that stamp to accept only quick swipes. Scroll events are never
 * consumed here.
 */
package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.mobimail.util.UiUtils;

class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SlideLayoutEx layout;

	SlideGestureListener(SlideLayoutEx slideLayoutEx) {
		this.layout = slideLayoutEx;
	}

    public boolean onSingleTapUp(MotionEvent e) {
    	boolean handled = false;
    	// Phone: with shadowSide 1, a tap right of the main width switches the layout to state 0.
    	if (!layout.slideState.tablet && layout.slideState.shadowSide == 1 &&
    			e.getX() > layout.slideState.getMainWidth()) {
    		layout.switchState(0);
    		handled = true;
    	} else if (layout.slideState.tablet) {
    		// Tablet: with shadowSide 2, a tap beyond the left width expands the left side.
    		if (layout.slideState.shadowSide == 2 && 
    				e.getX() > layout.slideState.getTabletLeftWidth()) {
    			layout.expandLeft();
    			handled = true;
    		} else if (layout.slideState.shadowSide == 1 && 
    				e.getX() > layout.slideState.getTabletRightWidth()) {
    			// The panel hides only when an action listener exists and is not dragging, and not
    			// in landscape; a landscape tap returns unhandled, and otherwise the tap counts as
    			// handled even when nothing hid.
    			if (layout.actionListener != null && !layout.actionListener.isDragging()) {
					if (UiUtils.isLandscape(layout.getContext())) {
						return false;
					}
    				layout.hideSidePanel(true);
				}
    			handled = true;
    		}
    	}
    	return handled;
   }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		// A fling without a start or end event is ignored.
		if (e1 == null || e2 == null) {
			return false;
		}
		// Same clock that onDown uses to stamp eventTime.
		long currentTime = System.currentTimeMillis();

		// true when the movement is more horizontal than vertical
		boolean swipe = false;
		final int magicX1 = 100; //Swipe speed
		final int magicX2 = 150; //Swipe amplitude
		// The fling must come within 200 ms of the last onDown stamp.
		final int swipeTimeout = 200;
		float deltaX = e2.getX() - e1.getX();
		float deltaY = e2.getY() - e1.getY();
		float totalX = Math.abs(deltaX);
		float totalY = Math.abs(deltaY);
		// Example: 120 right and 40 down counts as a swipe, while 40 right and 120 down does not.
		if (totalY < totalX) {
			swipe = true;
		}
		if (layout.slideState.tablet) {
			// Tablet: a quick rightward swipe, with velocity over 100 or distance over 150,
			// expands the left side only with shadowSide 0 and only if actionListener accepts the
			// start event.
			if (((velocityX > magicX1) || (deltaX > magicX2)) && swipe && (currentTime - layout.eventTime < swipeTimeout) &&
					(layout.slideState.shadowSide == 0)) {
				if (layout.actionListener.onTouch(e1)) {
					layout.expandLeft();
					handled = true;
				}
			} else if (layout.slideState.shadowSide == 1 && 
					e1.getX() > layout.slideState.getTabletRightWidth() &&
					!UiUtils.isLandscape(layout.getContext()) &&
					!layout.actionListener.isDragging()) {
				// Otherwise, a fling that starts beyond the right width with shadowSide 1, in
				// portrait and with no drag, hides the side panel.
				layout.hideSidePanel(true);
				handled = true;
			}
		} else {
			// flings while closed are not handled
			if (e1.getX() > layout.slideState.getMainWidth()) {
			} else if (((velocityX < -magicX1) || (deltaX < -magicX2)) && swipe && (currentTime - layout.eventTime < swipeTimeout) &&
					(layout.slideState.shadowSide == 1)) {
			} else if (((velocityX > magicX1) || (deltaX > magicX2)) && swipe &&
					(layout.slideState.shadowSide == 2)) {
			}
		}
		
		// The phone branches are all empty, so phone flings return false.
		return handled;
	}

    public boolean onDown(MotionEvent e) {
    	// Stamps eventTime on every down so onFling can time swipes. Returning true claims the
    	// whole gesture.
    	if (layout.slideState.tablet && layout.isRightExpanded() && e.getX() > layout.slideState.getTabletRightWidth()) {
			// Only in portrait, or while the listener drags, is touching cleared and the gesture
			// claimed; a landscape press with no drag falls through and returns false.
			if (!UiUtils.isLandscape(layout.getContext()) || layout.actionListener.isDragging()) {
				layout.touching = false;
				layout.eventTime = System.currentTimeMillis();
				return true;
			}
		}
    	layout.eventTime = System.currentTimeMillis();
    	return false;
    }
}

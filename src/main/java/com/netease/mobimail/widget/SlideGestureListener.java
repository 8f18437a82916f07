package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.mobimail.util.UiUtils;

/**
 * Tap and fling handling for SlideLayoutEx. Each decision reads slideState's open flag and panel
 * index against its x thresholds.
 */
class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SlideLayoutEx layout;

	SlideGestureListener(SlideLayoutEx slideLayoutEx) {
		this.layout = slideLayoutEx;
	}

    /**
     * Returns true only when the tap changed the layout or fell on an area that counts as
     * consumed.
     */
    public boolean onSingleTapUp(MotionEvent e) {
    	boolean handled = false;
    	if (!layout.slideState.open && layout.slideState.panel == 1 &&
    			e.getX() > layout.slideState.leftThreshold()) {
    		layout.switchState(0);
    		handled = true;
    	} else if (layout.slideState.open) {
    		if (layout.slideState.panel == 2 && 
    				e.getX() > layout.slideState.rightThreshold()) {
    			layout.expandLeft();
    			handled = true;
    		} else if (layout.slideState.panel == 1 && 
    				e.getX() > layout.slideState.midThreshold()) {
    			if (layout.actionListener != null && !layout.actionListener.isExpanded()) {
					if (UiUtils.isLandscape(layout.getContext())) {
						// In landscape the tap stays unhandled and the side panel stays shown.
						return false;
					}
    				layout.hideSidePanel(true);
				}
    			// Reported as handled even when actionListener is unset or already expanded.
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
		// GestureDetector can deliver a null first event, and getX on it would throw.
		if (e1 == null || e2 == null) {
			return false;
		}
		// Same clock that onDown uses to stamp animStartTime.
		long currentTime = System.currentTimeMillis();

		// true when the movement is more horizontal than vertical
		boolean swipe = false;
		final int magicX1 = 100; //Swipe speed
		final int magicX2 = 150; //Swipe amplitude
		final int swipeTimeout = 200;
		float deltaX = e2.getX() - e1.getX();
		float deltaY = e2.getY() - e1.getY();
		float totalX = Math.abs(deltaX);
		float totalY = Math.abs(deltaY);
		if (totalY < totalX) {
			swipe = true;
		}
		if (layout.slideState.open) {
			// A right swipe qualifies if it is fast or long enough, and only within 200 ms of the
			// last down. For example, a 160 px drag at 50 px/s still qualifies.
			if (((velocityX > magicX1) || (deltaX > magicX2)) && swipe && (currentTime - layout.animStartTime < swipeTimeout) &&
					(layout.slideState.panel == 0)) {
				// actionListener is used here without a check, so it must be set while open.
				if (layout.actionListener.shouldExpand(e1)) {
					layout.expandLeft();
					handled = true;
				}
			} else if (layout.slideState.panel == 1 && 
					e1.getX() > layout.slideState.midThreshold() &&
					!UiUtils.isLandscape(layout.getContext()) &&
					!layout.actionListener.isExpanded()) {
				layout.hideSidePanel(true);
				handled = true;
			}
		} else {
			// flings while closed are not handled
			if (e1.getX() > layout.slideState.leftThreshold()) {
			} else if (((velocityX < -magicX1) || (deltaX < -magicX2)) && swipe && (currentTime - layout.animStartTime < swipeTimeout) &&
					(layout.slideState.panel == 1)) {
			} else if (((velocityX > magicX1) || (deltaX > magicX2)) && swipe &&
					(layout.slideState.panel == 2)) {
			}
		}
		
		return handled;
	}

    public boolean onDown(MotionEvent e) {
    	// Stamps animStartTime on every down so onFling can time swipes. Returning true claims the
    	// whole gesture.
    	if (layout.slideState.open && layout.isRightExpanded() && e.getX() > layout.slideState.midThreshold()) {
			if (!UiUtils.isLandscape(layout.getContext()) || layout.actionListener.isExpanded()) {
				layout.touching = false;
				layout.animStartTime = System.currentTimeMillis();
				return true;
			}
		}
    	layout.animStartTime = System.currentTimeMillis();
    	return false;
    }
}

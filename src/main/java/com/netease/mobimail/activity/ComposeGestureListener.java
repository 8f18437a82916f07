package com.netease.mobimail.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a downward scroll from the top of the compose screen into a slide-view drag.
 */
class ComposeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MailComposeActivity activity;

	ComposeGestureListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean handled = false;
		// Positive only for a downward move, so upward scrolls never start a drag.
		int delta = (int) (e2.getY() - e1.getY());
		// A drag starts once movement passes the touch slop. With a slop of 16, a delta of 20
		// starts it.
		if (activity.pendingDrag && (delta) > ViewConfiguration.get(activity)
				.getScaledTouchSlop()) {
			if (!activity.canStartDrag()) {
				// A refused drag is cancelled for this gesture, and false is returned.
				activity.pendingDrag = false;
				return handled;
			}

			activity.dragging = true;
			// Long clicks are disabled so the drag isn't taken as a long press.
			activity.contentView.setLongClickable(false);
			activity.bodyContainer.setLongClickable(false);
		}

		if (activity.dragging) {
			if (activity.slideView.getIsBeyondThreshold()) {
				if (activity.slideView.getVisibility() == View.VISIBLE) {
					activity.collapseSlideView();
				}
			} else {
				if (activity.slideView.getVisibility() == View.GONE) {
					activity.headerView.setVisibility(View.GONE);
					activity.toolbarView.setVisibility(View.GONE);
					activity.footerView.setVisibility(View.GONE);
					activity.slideView.setVisibility(View.VISIBLE);
				}
				// Height follows the finger. A delta of 40 with a minimum of 100 gives 140.
				activity.setSlideViewHeight(
						delta + activity.slideView.getMinHeight());
			}
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Arms a drag only at scroll top, with the header hidden and the slide view below its
		// maximum height.
		if (activity.scrollView.getScrollY() == 0
				&& activity.isDragStartEvent(e) && !activity.headerView.isShown()
				&& activity.slideView.getHeight() != activity.slideView.getMaxHeight()) {
			activity.pendingDrag = true;
		}
		// Returns false, so the down event is not reported as consumed.
		return false;
	}

}

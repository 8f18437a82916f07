/*
 * Turns a downward drag at the top of the compose screen into a fold gesture over the address
 * section. onDown arms the gesture through foldInProgress, and onScroll sets foldTouched once the
 * drag passes the touch slop. From then on it resizes the fold view or collapses the address
 * section. All of this works through flags shared with the activity.
 */
package com.netease.mobimail.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class ComposeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MailComposeActivity activity;

	ComposeGestureListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean handled = false;
		// Positive when the finger has moved down from where the gesture began.
		int delta = (int) (e2.getY() - e1.getY());
		if (activity.foldInProgress && (delta) > ViewConfiguration.get(activity)
				.getScaledTouchSlop()) {
			// If text is selected, the gesture is disarmed and false is returned, so the drag does
			// not fold the section.
			if (!activity.isSelectionCollapsed()) {
				activity.foldInProgress = false;
				return handled;
			}

			activity.foldTouched = true;
			// Long-click is turned off on the web view and subject while folding, so the drag does
			// not start a selection.
			activity.originalWebView.setLongClickable(false);
			activity.subjectEdit.setLongClickable(false);
		}

		if (activity.foldTouched) {
			// When the fold is past its threshold and still visible, the address section collapses
			// instead of resizing.
			if (activity.foldView.getIsBeyondThreshold()) {
				if (activity.foldView.getVisibility() == View.VISIBLE) {
					activity.collapseAddressSection();
				}
			} else {
				if (activity.foldView.getVisibility() == View.GONE) {
					activity.ccBccContainer.setVisibility(View.GONE);
					activity.foldDividerTop.setVisibility(View.GONE);
					activity.foldDividerBottom.setVisibility(View.GONE);
					activity.foldView.setVisibility(View.VISIBLE);
				}
				// The fold grows with the drag. A 120-pixel drag with a 40-pixel minimum height
				// gives a height of 160.
				activity.setFoldHeight(
						delta + activity.foldView.getMinHeight());
			}
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The gesture is armed only at scroll position 0, when the cc/bcc container is hidden, the
		// fold is not already at full height and access$5700 accepts the event.
		if (activity.scrollView.getScrollY() == 0
				&& MailComposeActivity.access$5700(activity, e) && !activity.ccBccContainer.isShown()
				&& activity.foldView.getHeight() != activity.foldView.getMaxHeight()) {
			activity.foldInProgress = true;
		}
		return false;
	}

}

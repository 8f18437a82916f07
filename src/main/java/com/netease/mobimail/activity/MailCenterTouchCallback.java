/*
 * Touch controller that ties gestures on the mail list to the mail center: a drag start saves the
 * mailbox and a drag end refreshes the footer later. Clicks, flings and long presses act on the
 * read fragment, and a scroll start refreshes the folder fragment.
 */
package com.netease.mobimail.activity;

import android.view.MotionEvent;

import com.netease.mobimail.listener.ListTouchController;

class MailCenterTouchCallback implements ListTouchController {
	final MailCenterActivity activity;

	MailCenterTouchCallback(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onDragStart() {
		activity.saveCurrentMailbox();
	}

	@Override
	public void onDragEnd() {
		// The footer refresh runs 500 ms after the drag ends, through MailCenterFooterRunnable.
		activity.getMailListView().postDelayed(
				new MailCenterFooterRunnable(this), 500L);
	}

	@Override
	public void onClickEnd() {
		activity.refreshReadFragment();
	}

	@Override
	public void onFling() {
		if (activity.readFragment != null) {
			activity.readFragment.setScrollLocked(true);
		}
	}

	@Override
	public void onLongPress() {
		if (activity.readFragment != null) {
			activity.readFragment.resetScroll();
		}
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// The read fragment decides whether it takes this touch event.
		return activity.readFragment.shouldHandleTouch(ev);
	}

	@Override
	public void onScrollStart() {
		activity.refreshFolderFragment(false);
	}

	@Override
	public int getScrollState() {
		// The activity's list page size is returned as the scroll state.
		return activity.getListPageSize();
	}

	@Override
	public void onScrollEnd() {
	}

	@Override
	public boolean isDragging() {
		// True when the list is neither blocked nor searching; true also whenever the header is
		// being pulled, which holds even while blocked or searching.
		return (!activity.getMailListView().getBlockState() && !activity
				.getMailListView().getSearchManager().isSearchActive())
				|| activity.getMailListView().getHeaderManager().isPulling();
	}
}

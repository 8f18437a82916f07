/*
 * One-shot pre-draw hook that MailListFooter registers when the list height is still 0. On the
 * next pre-draw it sets the footer height to the list fragment's top offset, repositions the list,
 * and schedules its own removal.
 */
package com.netease.mobimail.module.maillist;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.netease.mobimail.activity.MailCenterActivity;

class FooterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final MailListFooter footer;

	@Override
	public boolean onPreDraw() {
		// The list's context must be a MailCenterActivity, or this cast throws ClassCastException.
		int listHeight = ((MailCenterActivity) footer.listView
				.getContext()).getListFragment().getTopOffset();

		ViewGroup.LayoutParams params = footer.footerView.getLayoutParams();
		// Existing params are edited in place. In the new AbsListView.LayoutParams, -1 is
		// MATCH_PARENT width.
		if (params != null) {
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = listHeight;
		} else {
			footer.footerView
					.setLayoutParams(new AbsListView.LayoutParams(
							-1, listHeight));
		}
		footer.listView.resetPosition();
		// Removal is posted, so it runs after this pre-draw pass rather than during it. Returning
		// true lets the current draw go ahead.
		footer.listView.post(new RemovePreDrawListenerTask(this));
		return true;
	}

	FooterPreDrawListener(MailListFooter footer) {
		this.footer = footer;
	}
}

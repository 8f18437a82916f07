/*
 * Handles the remove action on a compose attachment. It first cancels and forgets any download
 * task for that item, then plays the activity's shared scale-down animation on the row. When that
 * animation ends, AttachmentRemoveAnimationListener and then AttachmentRemoveRunnable take the
 * item out of the adapter.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.adapter.AttachActionListener;
import com.netease.mobimail.adapter.AttachmentItem;
import com.netease.mobimail.command.ThreadPoolTask;

class AttachmentRemoveListener implements AttachActionListener {
	final MailComposeActivity activity;

	AttachmentRemoveListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onAttachmentAction(View view, AttachmentItem item, int position) {
		// The task is dropped from the map even when it is null or already cancelled, so a later
		// tap finds no entry.
		if (activity.downloadTasks.containsKey(item)) {
			ThreadPoolTask process = (ThreadPoolTask) activity.downloadTasks.get(item);
			if (process != null && !process.isCancelled()) {
				process.cancel(true);
			}
			activity.downloadTasks.remove(item);
		}

		if (view != null) {
			// The animated view is the tapped view's grandparent. If either parent is null, no
			// animation runs and the item stays in the adapter; only its download is cancelled.
			View parent = (View) view.getParent();
			if (parent != null) {
				parent = (View) parent.getParent();
				if (parent != null) {
					parent.startAnimation(activity.scaleDownAnim);
					// scaleDownAnim is one object shared by the activity, so each removal replaces
					// its listener with one for the newest position and item.
					activity.scaleDownAnim
							.setAnimationListener(new AttachmentRemoveAnimationListener(
									this, position, item));
				}
			}
		}
	}
}

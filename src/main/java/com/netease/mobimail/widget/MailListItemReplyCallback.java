/*
 * Receives the result of moving an out-box mail. If it is a non-empty list whose first mail is not
 * null, and the activity is still set, it passes that first mail's id to
 * MailComposeActivity.startEditSending.
 */
package com.netease.mobimail.widget;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.ResultCallback;

import java.util.List;

class MailListItemReplyCallback implements ResultCallback {
	final MailListItemGestureListener owner;

	MailListItemReplyCallback(MailListItemGestureListener owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Object result) {
		if (result != null) {
			List<MailMessage> msgs = (List<MailMessage>) result;
			if (msgs.size() > 0 && this.owner.item.activity != null && msgs.get(0) != null) {
				MailComposeActivity.startEditSending(this.owner.item.activity, msgs.get(0).getId().longValue());
			}
		}
	}
}

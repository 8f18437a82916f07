/*
 * Moves focus through the recipient fields when Enter is pressed in one of them. From To, focus
 * goes to Cc if the Cc/Bcc block is visible, else to the subject. From Cc it goes to Bcc, and from
 * Bcc to the subject.
 */
package com.netease.mobimail.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.mobimail.R;

class RecipientEditorActionListener implements TextView.OnEditorActionListener {
    final MailComposeActivity activity;

    RecipientEditorActionListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter key (keycode 66) without an IME action moves on to the next field
        if (actionId == 0 && event != null && event.getKeyCode() == 66) {
            // The text view sits two levels below its address field, so the grandparent's id tells
            // which field sent the key.
            View parentView = (View) v.getParent().getParent();
            int inputId = parentView.getId();
            if (inputId == R.id.mailcompose_to) {
                if (activity.ccBccContainer.getVisibility() == View.VISIBLE) {
                    activity.ccInput.requestFocus();
                } else {
                    // The subject is reached through access$5300 with subjectEdit and 100, not
                    // through a direct requestFocus.
                    MailComposeActivity.access$5300(activity, activity.subjectEdit, 100);
                }
            } else if (inputId == R.id.mailcompose_cc) {
                activity.bccInput.requestFocus();
            } else if (inputId == R.id.mailcompose_bcc) {
                MailComposeActivity.access$5300(activity, activity.subjectEdit, 100);
            }
            // Every such Enter event is consumed, even when the grandparent matches none of the
            // three ids.
            return true;
        }
        return false;
    }
}

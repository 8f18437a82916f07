/*
 * Click handler that builds an explicit intent for MailComposeActivity with ACTION_SEND and a
 * feedbackto: data URI. It starts that intent through UICommand.startActivityWithTransition rather
 * than starting it directly.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;

class FeedbackClickListener implements View.OnClickListener {

    final PrefMainFragment fragment;

    FeedbackClickListener(PrefMainFragment f) { this.fragment = f; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.mActivity, MailComposeActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        // The URI carries only a scheme, with no recipient part.
        intent.setData(Uri.parse("feedbackto:"));
        UICommand.startActivityWithTransition(fragment.mActivity, intent);
    } 

}

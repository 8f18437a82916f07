/*
 * PickerCallback that leaves the login screen once onResult fires: it hides loading, flags a
 * pending refresh and inbox reset, starts MailCenterActivity with a transition and finishes this
 * activity; fragment.context must be an Activity, and resultCode and obj are not read.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Intent;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;

class LoginCallback implements PickerCallback {
    final LoginFragment fragment;

    LoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onResult(int resultCode, Object obj) {
        fragment.showLoading(false);
        Intent intent = new Intent(fragment.context, MailCenterActivity.class);
        UICommand.setPendingRefresh(true);
        UICommand.resetInbox();
        // With CLEAR_TOP, any activities above an existing mail center in the task are removed
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UICommand.startActivityWithTransition((Activity) fragment.context, intent);
        ((Activity) fragment.context).finish();
    }

    @Override
    public void onCancel() {
    }
}

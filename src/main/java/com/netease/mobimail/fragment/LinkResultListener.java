/*
 * Picker callback that reveals the show-pictures button when the returned string needs image
 * loading and the mail is not available for the current account; onCancel and onPreview do
 * nothing.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;

class LinkResultListener implements PickerCallback {
    final MailReadFragment fragment;

    LinkResultListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int type, Object param) {
        // param is cast to String, so any other result type throws here.
        if (fragment.isActivityReady() && UICommand.needsImageLoading((String) param) && !UICommand.isMailAvailable(fragment.mailMessage, UICommand.getCurrentAccount())) {
            fragment.showPicturesButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPreview(Object data) {

    }
}

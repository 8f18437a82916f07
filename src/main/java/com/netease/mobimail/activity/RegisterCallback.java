/*
 * Picker callback passed to loadMailsWithSync after a successful account setup. Only onResult
 * acts, whatever its code and data: it hides the loading dialog, flags a pending refresh, resets
 * the inbox, opens the mail center with FLAG_ACTIVITY_CLEAR_TOP (67108864) and finishes
 * registration. Cancel and preview are ignored.
 */
package com.netease.mobimail.activity;

import android.content.Intent;

import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.command.UICommand;

class RegisterCallback implements PickerCallback {
    final RegisterJsBridge bridge;

    RegisterCallback(RegisterJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPreview(Object data) {
    }

    @Override
    public void onResult(int code, Object data) {
        this.bridge.showLoadingDialog(false, null);
        UICommand.setPendingRefresh(true);
        UICommand.resetInbox();
        Intent intent = new Intent(this.bridge.activity, MailCenterActivity.class);
        intent.setFlags(67108864);
        UICommand.startActivityWithTransition(this.bridge.activity, intent);
        this.bridge.activity.finish();
    }
}

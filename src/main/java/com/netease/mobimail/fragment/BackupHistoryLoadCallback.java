/*
 * Receives the result of loading which accounts have backup history. On code 0 it stores the list
 * on the fragment and calls init() to rebuild the screen. Any other code leaves the page: it
 * switches pages inside MailPreferenceExActivity and finishes any other activity.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;

import java.util.List;

class BackupHistoryLoadCallback implements ResultCallback {

    final PrefContactBackupFragment fragment;

    BackupHistoryLoadCallback(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object data) {
        TaskResult res = (TaskResult) data;
        int code = res.getCode();
        if (code == 0) {
            // A success result with no args keeps the old list and skips init().
            if (res.getArgs() != null && res.getArgs()[0] != null) {
                fragment.mLstNeteaseFreeAccountHasBackupHistory = (List) res.getArgs()[0];
                fragment.init();
            }
        } else {
            if (fragment.mActivity instanceof MailPreferenceExActivity) {
                ((MailPreferenceExActivity) fragment.mActivity).switchPage(13, 0, "设置");
            } else {
                fragment.mActivity.finish();
            }
        }
    }

}

/*
 * Handles the finished backup task. It hides the progress display, picks a title and detail from
 * the result code and shows them in an alert. It keeps the backed-up account so the alert's
 * dismiss handler can record it on success.
 */
package com.netease.mobimail.fragment;

import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.UiUtils;

class BackupResultCallback implements ResultCallback {

    final PrefContactBackupFragment fragment;

    final MailAccount account;

    BackupResultCallback(PrefContactBackupFragment fragment, MailAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onEvent(Object data) {
        // Skips all work once the activity is gone or finishing, so no dialog is opened on a dead
        // window.
        if (fragment.mActivity == null || fragment.mActivity.isFinishing()) return;

        fragment.showProgress(false, false);
        TaskResult res = (TaskResult) data;

        String title = null, detail = null;
        int code = res.getCode();
        if (code == 0) {
            fragment.doStatisticForBackAndRestore("backup");

            title = fragment.mActivity.getString(R.string.contact_backup_alert_backup_success_title);
            // The success detail is formatted with mContactNum, the count held on the fragment.
            detail = fragment.mActivity.getString(R.string.contact_backup_alert_backup_success_detail, fragment.mContactNum);
        } else {
            title = fragment.mActivity.getString(R.string.contact_backup_alert_backup_fail_title);
            // Failure codes choose the detail: 31 the timeout text, 4 the network-unavailable
            // text, 49 and 47 fixed texts; any other code is logged and given a generic text.
            if (code == 31) {
                detail = fragment.mActivity.getString(R.string.contact_backup_alert_fail_detail_timeout);
            } else if (code == 4) {
                detail = fragment.mActivity.getString(R.string.contact_backup_alert_fail_detail_network_unavailable);
            } else if (code == 49) {
                detail = "联系人操作失败";
            } else if (code == 47) {
                detail = "无法备份非网易帐号";
            } else {
                Log.w("PrefContactBackupFragment", "do backup error " + code);
                detail = "未知错误";
            }
        }
        if (title != null && detail != null) {
            UiUtils.showAlertDialog(fragment.mActivity, true, title, detail, new BackupResultDismissListener(this, code));
        }
    }
}

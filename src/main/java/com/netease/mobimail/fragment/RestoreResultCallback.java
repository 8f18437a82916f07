/*
 * Handles the finished restore task. It hides the progress display, builds a title and detail from
 * the result code and shows them in an alert closed by RestoreResultDismissListener. Unlike the
 * backup path, success here changes no backup history.
 */
package com.netease.mobimail.fragment;

import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.UiUtils;

class RestoreResultCallback implements ResultCallback {

    final PrefContactBackupFragment fragment;

    RestoreResultCallback(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object data) {
        // Nothing is shown once the activity is gone or finishing.
        if (fragment.mActivity == null || fragment.mActivity.isFinishing()) return;

        fragment.showProgress(false, false);
        TaskResult res = (TaskResult) data;
        String title = null, detail = null;
        int code = res.getCode();
        if (code == 0) {
            fragment.doStatisticForBackAndRestore("restore");

            // On success, the first result argument (an Integer) replaces mContactNum; without it,
            // the count last set by progress events is shown.
            if (res.getArgs() != null && res.getArgs()[0] != null) {
                fragment.mContactNum = (Integer) res.getArgs()[0];
            }
            title = fragment.mActivity.getString(R.string.contact_restore_alert_restore_success_title);
            detail = fragment.mActivity.getString(R.string.contact_restore_alert_restore_success_detail, fragment.mContactNum);
        } else {
            title = fragment.mActivity.getString(R.string.contact_restore_alert_restore_fail_title);
            // Failure details: 31 and 4 reuse the backup timeout and network texts, 49 has a fixed
            // text, and any other code is logged and given a generic text.
            if (code == 31) {
                detail = fragment.mActivity.getString(R.string.contact_backup_alert_fail_detail_timeout);
            } else if (code == 4) {
                detail = fragment.mActivity.getString(R.string.contact_backup_alert_fail_detail_network_unavailable);
            } else if (code == 49) {
                detail = "联系人操作失败";
            } else {
                Log.w("PrefContactBackupFragment", "do restore error " + code);
                detail = "未知错误";
            }
        }
        if (title != null && detail != null) {
            UiUtils.showAlertDialog(fragment.mActivity, true, title, detail, new RestoreResultDismissListener(this));
        }
    }
}

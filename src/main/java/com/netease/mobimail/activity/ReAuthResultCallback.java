/*
 * Handles the login result of re-authentication. Success closes the activity. The network, timeout
 * and default failures show a toast and re-open the prompt through the activity's dismissListener.
 * Code 9 shows a dialog that re-opens the prompt when it is dismissed.
 */
package com.netease.mobimail.activity;

import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.UiUtils;

class ReAuthResultCallback implements ResultCallback {
    final ReAuthActivity activity;

    ReAuthResultCallback(ReAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object obj) {
        // The wait dialog is hidden before the finishing check, so it closes even when the result
        // is dropped.
        activity.toggleWaitDialog(false);
        TaskResult result = (TaskResult) obj;
        int errorCode = result.getCode();
        Log.i("ReAuthActivity", "Login onDone: " + errorCode);
        if (activity.isFinishing()) {
            return;
        }

        switch (errorCode) {
            case 0:
                Log.i("ReAuthActivity", "Login success");
                activity.finish();
                break;
            case 4:
                UiUtils.showToast(activity, R.string.login_error_network);
                // Calling the dismiss listener directly re-shows the prompt without a dialog
                // having closed.
                activity.dismissListener.onDismiss(null);
                break;
            case 9:
                // The prompt returns only after the user closes this dialog, through its dismiss
                // listener.
                UiUtils.showChoiceDialog(activity, null,
                        activity.getString(R.string.login_error_auth_fail),
                        activity.getString(R.string.dialog_button_ok),
                        null, null, null).
                        setOnDismissListener(activity.dismissListener);
                break;
            case 31:
                UiUtils.showToast(activity, R.string.login_error_timeout);
                activity.dismissListener.onDismiss(null);
                break;
            default:
                UiUtils.showToast(activity, R.string.login_error_auth_fail);
                activity.dismissListener.onDismiss(null);
                // Only the default case brings up the keyboard on the password field.
                UiUtils.showSoftKeyboard(activity, activity.passwordEditor);
                break;
        }
    }
}

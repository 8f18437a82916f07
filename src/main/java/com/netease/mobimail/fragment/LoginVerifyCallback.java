/*
 * Result handler for the password check started by LoginSubmitListener. If the activity is still
 * alive, code 0 sets RESULT_OK, shows a toast and finishes with a transition. Codes 4 and 31 show
 * toasts. Code 9 opens a dialog handled by VerifyErrorDialogListener. Any other code shows a toast
 * and opens the keyboard on the password field.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.UiUtils;

class LoginVerifyCallback implements ResultCallback {
    final LoginSubmitListener parent;
    final String savedValue;

    LoginVerifyCallback(LoginSubmitListener parent, String savedValue) {
        this.parent = parent;
        this.savedValue = savedValue;
    }

    @Override
    public void onEvent(Object result) {
        // Loading is hidden before the liveness check, so the indicator is reset even when the
        // rest of the result is dropped.
        parent.fragment.showLoading(false);
        int code = ((TaskResult) result).getCode();
        // This runs before the liveness check, so after any nonzero code the account holds its
        // saved password again, even if the screen has already closed.
        if (code != 0) {
            parent.account.updatePassword(savedValue);
        }
        if (parent.fragment.getActivity() == null || parent.fragment.getActivity().isFinishing()) {
            return;
        }
        switch (code) {
        // setResult is called before finishing so that the calling activity receives RESULT_OK.
        case 0:
            parent.fragment.getActivity().setResult(Activity.RESULT_OK);
            UiUtils.showToast(parent.fragment.getActivity(), R.string.alp_msg_pattern_has_been_deleted);
            UICommand.finishWithTransition(parent.fragment.getActivity());
            break;
        case 4:
            UiUtils.showToast(parent.fragment.getActivity(), R.string.login_error_network);
            break;
        // Every failure has put the old password back on the account; this code also shows a
        // dialog.
        case 9:
            UiUtils.showChoiceDialog(parent.fragment.getActivity(), null, parent.fragment.getString(R.string.verify_error_auth_fail),
                    parent.fragment.getString(R.string.dialog_button_ok), new VerifyErrorDialogListener(this), null, null);
            break;
        case 31:
            UiUtils.showToast(parent.fragment.getActivity(), R.string.login_error_timeout);
            break;
        // Any code not listed, including an unknown one, shows the generic auth-fail toast and
        // puts the keyboard back on the password field for another try.
        default:
            UiUtils.showToast(parent.fragment.getActivity(), R.string.login_error_auth_fail);
            UiUtils.showSoftKeyboard(parent.fragment.getActivity(), parent.fragment.passwordInput);
            break;
        }
    }
}

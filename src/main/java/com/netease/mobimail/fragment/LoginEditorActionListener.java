/*
 * Editor-action handler shared by the email and password fields. A Done action logs in from either
 * field. A Next action, or an IME_NULL key-down of Enter or KEYCODE_9, completes the email field
 * or logs in from the password field.
 */
package com.netease.mobimail.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.mobimail.R;

/**
 * 邮箱和密码输入框回车按钮监听器
 *
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginFragment fragment;

    LoginEditorActionListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.login();
            handled = true;
        } else if (actionId == EditorInfo.IME_ACTION_NEXT || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event
                .getKeyCode() == KeyEvent.KEYCODE_9))) {
            int id = v.getId();
            if (id == R.id.editor_email) {
                String email = fragment.emailInput.getText().toString();
                if (!TextUtils.isEmpty(email) && !email.contains("@") && fragment.domainText.getVisibility() != View.VISIBLE && fragment.domainType < 0) {
                    fragment.emailInput.append("@163.com");
                }
                // Focus moves to the password field through a 100 ms delayed post on that field,
                // not at once.
                fragment.passwordInput.postDelayed(new EmailFocusRunnable(this), 100);
            } else if (id == R.id.editor_password) {
                fragment.login();
            }
            // Any matched action is reported as consumed, even from a view that is neither field.
            // Unmatched actions return false, so the default handling runs.
            handled = true;
        }
        return handled;
    }
}

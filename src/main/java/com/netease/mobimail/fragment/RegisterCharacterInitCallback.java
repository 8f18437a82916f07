/*
 * Handles the answer to opening a registration session and carries the address parts that were
 * current when the session was requested. Failures are wrapped as an ApiResult and shown as a
 * message. A RegisterData payload is stored on the fragment, and the address check then starts
 * with the saved parts.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;
import com.netease.mobimail.module.register.RegisterData;
import com.netease.mobimail.util.DeviceUtil;

/**
 * The opened registration session: then checks the name.
 */
class RegisterCharacterInitCallback implements AsyncPayloadWork.Callback {
    final RegisterCharacterFragment fragment;
    final String emailPrefix;
    final String emailSuffix;

    RegisterCharacterInitCallback(RegisterCharacterFragment fragment, String emailPrefix, String emailSuffix) {
        this.fragment = fragment;
        this.emailPrefix = emailPrefix;
        this.emailSuffix = emailSuffix;
    }

    @Override
    public void onError(int code, String message) {
        onSuccess(new ApiResult(code, message));
    }

    @Override
    public void onSuccess(Object payload) {
        if (fragment.isRemoved) {
            return;
        }
        // Any payload that is not RegisterData is read as an ApiResult error code.
        if (!(payload instanceof RegisterData)) {
            fragment.showDialogWithOk(DeviceUtil.getErrorMessageId(((ApiResult) payload).getCode()), false);
            return;
        }
        fragment.data = (RegisterData) payload;
        // needInit is cleared only after the session data is in place and before the check starts.
        fragment.needInit = false;
        fragment.checkUsernameAsync(emailPrefix, emailSuffix);
    }
}

/*
 * Handles the answer to the address check. Failures are wrapped as an ApiResult and, like any
 * other nonzero code, shown as a message; code 0 moves on to the next step with the full address.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;
import com.netease.mobimail.util.DeviceUtil;

/**
 * The service's answer whether the address is free: the next step, else the reason.
 */
class RegisterCharacterCheckCallback implements AsyncPayloadWork.Callback {
    final RegisterCharacterFragment fragment;
    final String email;

    RegisterCharacterCheckCallback(RegisterCharacterFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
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
        // Every payload is cast to ApiResult, so a success answer must arrive in that type as
        // well.
        int code = ((ApiResult) payload).getCode();
        if (code != 0) {
            fragment.showDialogWithOk(DeviceUtil.getErrorMessageId(code), true);
        } else if (fragment.mListener != null) {
            // false means a new address, not a reactivation.
            fragment.mListener.onNextStep(RegisterCharacterFragment.URI_NEXT_STEP, email, false);
        }
    }
}

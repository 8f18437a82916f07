/*
 * Handles the reply to the code request. Errors are wrapped as an ApiResult and share the success
 * path, and a non-zero code re-enables the resend control. Every reply that arrives while the
 * fragment is not removed is shown through onNotifyResult.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;

/**
 * The service's answer to sending the text message code.
 */
class VerifyCodeCallback implements AsyncPayloadWork.Callback {
    final RegisterSMSFragment fragment;

    VerifyCodeCallback(RegisterSMSFragment fragment) {
        this.fragment = fragment;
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
        if (((ApiResult) payload).getCode() != 0) {
            fragment.mTVResend.setEnabled(true);
        }
        fragment.onNotifyResult(payload);
    }
}

/*
 * Sends the answer to the registration request to the password fragment. Errors are wrapped as an
 * ApiResult, so both paths reach onNotifyResult through one method, and nothing is delivered once
 * the fragment is marked removed.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;

/**
 * The service's answer to registering the address.
 */
class RegisterAccountCallback implements AsyncPayloadWork.Callback {
    final RegisterPasswordFragment fragment;

    RegisterAccountCallback(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        onSuccess(new ApiResult(code, message));
    }

    @Override
    public void onSuccess(Object payload) {
        if (!fragment.isRemoved) {
            fragment.onNotifyResult(payload);
        }
    }
}

/*
 * Wraps failures as an ApiResult and passes every answer to the mobile fragment's onNotifyResult.
 * That method therefore gets either the success payload or an ApiResult holding the code and
 * message.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;

/**
 * The service's answer whether the mobile number may register.
 */
class RegisterMobileCheckCallback implements AsyncPayloadWork.Callback {
    final RegisterMobileFragment fragment;

    RegisterMobileCheckCallback(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        onSuccess(new ApiResult(code, message));
    }

    @Override
    public void onSuccess(Object payload) {
        fragment.onNotifyResult(payload);
    }
}

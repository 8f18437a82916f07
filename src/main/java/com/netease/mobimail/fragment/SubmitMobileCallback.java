/*
 * Turns the reply to the mobile registration request into the fragment's next step. An error is
 * wrapped as an ApiResult and goes through onSuccess. A non-zero code re-enables the form and
 * shows the result, and code 0 tells the listener, if set, that the step is done.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;

/**
 * The service's answer to registering the mobile mailbox: done, else the reason.
 */
class SubmitMobileCallback implements AsyncPayloadWork.Callback {
    final RegisterSMSFragment fragment;

    SubmitMobileCallback(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        onSuccess(new ApiResult(code, message));
    }

    @Override
    public void onSuccess(Object payload) {
        // A reply that arrives after the fragment is removed is dropped.
        if (fragment.isRemoved) {
            return;
        }
        ApiResult result = (ApiResult) payload;
        if (result.getCode() != 0) {
            fragment.changeUIOperateStatus(true);
            fragment.onNotifyResult(result);
        } else if (fragment.mListener != null) {
            fragment.mListener.onRegisterStep(RegisterSMSFragment.URI_DONE, fragment.email, fragment.pwd);
        }
    }
}

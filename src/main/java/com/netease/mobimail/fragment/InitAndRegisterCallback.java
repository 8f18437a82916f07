/*
 * Callback for starting a new registration session. An error is wrapped in an ApiResult and takes
 * the same path as a success. A RegisterData payload is stored on the fragment, needInit is
 * cleared and registerAlphaMail runs again. Any other payload shows an error dialog.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;
import com.netease.mobimail.module.register.RegisterData;
import com.netease.mobimail.util.DeviceUtil;

/**
 * A new registration session after a failed try: then registers again.
 */
class InitAndRegisterCallback implements AsyncPayloadWork.Callback {
    final RegisterPasswordFragment fragment;

    InitAndRegisterCallback(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        // Wrapping the code and message lets one instanceof check in onSuccess handle both
        // outcomes.
        onSuccess(new ApiResult(code, message));
    }

    @Override
    public void onSuccess(Object payload) {
        // Once isRemoved is set, the result is dropped: no dialog and no retry.
        if (fragment.isRemoved) {
            return;
        }
        // Any non-RegisterData payload is treated as an ApiResult, and its code selects the
        // message id.
        if (!(payload instanceof RegisterData)) {
            fragment.showDialogWithOk(DeviceUtil.getErrorMessageId(((ApiResult) payload).getCode()), false);
            return;
        }
        fragment.data = (RegisterData) payload;
        fragment.needInit = false;
        fragment.registerAlphaMail();
    }
}

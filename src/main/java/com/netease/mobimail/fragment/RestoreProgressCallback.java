/*
 * Receives restore progress as a two-element array and shows it as "done / total" in the progress
 * dialog while it is showing. It also keeps the second element as mContactNum.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class RestoreProgressCallback implements ResultCallback {

    final PrefContactBackupFragment fragment;

    RestoreProgressCallback(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object args) {
        if (fragment.mActivity == null || fragment.mActivity.isFinishing()) return;

        Object[] params = (Object[]) args;
        if (params.length == 2) {
            if (fragment.mProgressDialog != null && fragment.mProgressDialog.isShowing()) {
                fragment.mProgressDialog.setSubMessage(params[0].toString() + " / " + params[1].toString());
            }
            // The second element must be a Long; it is unboxed and narrowed to int, so for example
            // 120L becomes 120.
            fragment.mContactNum = (int) (long) ((Long) params[1]);
        }
    }
}

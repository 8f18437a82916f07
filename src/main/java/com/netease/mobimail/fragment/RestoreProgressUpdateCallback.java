/*
 * Shows progress as "a / b" in the fragment's progress dialog while it is showing; unlike
 * RestoreProgressCallback it leaves mContactNum alone. Arrays of any other length are ignored, and
 * so are events after the activity is finishing.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class RestoreProgressUpdateCallback implements ResultCallback {

    final PrefContactBackupFragment fragment;

    RestoreProgressUpdateCallback(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object data) {
        if (fragment.mActivity == null || fragment.mActivity.isFinishing()) return;

        Object[] args = (Object[]) data;
        if (args.length == 2) {
            if (fragment.mProgressDialog != null && fragment.mProgressDialog.isShowing()) {
                fragment.mProgressDialog.setSubMessage(args[0].toString() + " / " + args[1].toString());
            }
        }
    }
}

/*
 * Reload callback that, for any result type or data, reloads the list fragment and then asks the
 * mail fragment to check for a load failure; preview and cancel do nothing.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.PickerCallback;

/**
 * 重新加载邮件后的回调类
 */
class ReloadResultListener implements PickerCallback {

    final MailReadFragment fragment;

    ReloadResultListener(MailReadFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPreview(Object data) {

    }

    @Override
    public void onResult(int type, Object data) {
        // 刷新列表
        fragment.activity.getListFragment().reloadList();
        fragment.checkLoadFailure();
    }

    @Override
    public void onCancel() {

    }
}

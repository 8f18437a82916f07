/*
 * Callback for the empty-folder task. On a result it reloads the fragment's list and shows a long
 * toast with a fixed message; preview and cancel do nothing.
 */
package com.netease.mobimail.fragment;

import android.widget.Toast;

import com.netease.mobimail.listener.PickerCallback;

class EmptyResultCallback implements PickerCallback{

    final ConfirmDialogListener parent;

    EmptyResultCallback(ConfirmDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int action, Object result) {
        // The fragment is reached through the chain ConfirmDialogListener to
        // EmptyTrashClickListener.
        parent.parent.fragment.reloadList();
        // The same toast is shown for any action or result value.
        Toast.makeText(parent.parent.fragment.activity, "清空邮件成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPreview(Object result) {
        
    }

    @Override
    public void onCancel() {
        
    }
    
};

/*
 * Text watcher on the sender name field that drives the save button. After each change,
 * showSaveButton gets false as its second flag for empty text or text equal to a fixed placeholder
 * string, and true otherwise.
 */
package com.netease.mobimail.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SenderNameTextWatcher implements TextWatcher {

    final PrefSenderFragment fragment;

    SenderNameTextWatcher(PrefSenderFragment f) { this.fragment = f; } 
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s) || "发件人名称".equals(s.toString())) {
            fragment.mActivity.showSaveButton(true, false, false);
        } else {
            fragment.mActivity.showSaveButton(true, true, false);
        }
    }

    /**
     * Only onTextChanged does work; the two other callbacks are required by TextWatcher and are
     * left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }

}

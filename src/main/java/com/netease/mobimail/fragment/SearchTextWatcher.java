/*
 * Re-runs the fragment's search after every text change; only afterTextChanged does any work.
 */
package com.netease.mobimail.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher{
    final MailCenterListFragment fragment;

    SearchTextWatcher(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called once for each edit, including programmatic setText.
        fragment.refreshSearch();
    }
};

/*
 * Clears the search box and then shows the soft keyboard on it, so the user can type a new query
 * at once.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.util.UiUtils;

class ClearSearchClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    ClearSearchClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The box is emptied before the keyboard is shown.
        fragment.searchEdit.setText("");
        UiUtils.showSoftKeyboard(fragment.activity, fragment.searchEdit);
    }
    
};

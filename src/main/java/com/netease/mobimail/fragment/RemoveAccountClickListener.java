/*
 * While the folder view is shown, asks the user to confirm leaving the current account. The OK
 * button runs RemoveAccountConfirmListener, and the cancel button has no handler.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class RemoveAccountClickListener implements View.OnClickListener {

    final MailFolderFragment fragment;
    
    RemoveAccountClickListener(MailFolderFragment f) {
        this.fragment = f;
    }


    @Override
    public void onClick(View arg0) {
        if (fragment.activity.isFolderViewShown()) {
            UiUtils.showChoiceDialog(fragment.activity, null, "确定退出当前帐号吗？", 
                    fragment.getString(R.string.dialog_button_ok), new RemoveAccountConfirmListener(this), 
                    fragment.getString(R.string.dialog_button_cancel), null);
        }
    }

}

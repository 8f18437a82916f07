/*
 * Opens the domain-choosing screen from the account pop-up so a new account can be added, but only
 * while the folder view is shown.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.activity.ChooseDomainActivity;
import com.netease.mobimail.command.UICommand;

class AddAccountClickListener implements View.OnClickListener {

    final MailFolderFragment fragment;
    
    AddAccountClickListener(MailFolderFragment f) {
        this.fragment = f;
    }


    @Override
    public void onClick(View arg0) {
        if (fragment.activity.isFolderViewShown()) {
            // The add text's background and padding are cleared before the pop-up slides away and
            // the new activity starts with a transition.
            fragment.addAccountText.setBackgroundResource(0);
            fragment.addAccountText.setPadding(0, 0, 0, 0);
            fragment.hideAccountPopup();
            UICommand.startActivityWithTransition(fragment.activity, new Intent(fragment.activity,
                    ChooseDomainActivity.class));
        }
    }

}

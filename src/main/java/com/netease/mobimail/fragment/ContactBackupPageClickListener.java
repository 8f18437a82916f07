/*
 * Click handler that guards the contact backup page. It calls switchPage(0, 13, ...) only when the
 * fragment reports a free mailbox account; otherwise it shows a blocking dialog.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class ContactBackupPageClickListener implements View.OnClickListener {

    final PrefMainFragment fragment;

    ContactBackupPageClickListener(PrefMainFragment f) { this.fragment = f; } 

    @Override
    public void onClick(View arg0) {
        if (!fragment.hasNeteaseFreeAccount()) {
            UiUtils.showBlockingDialog(fragment.mActivity, "备份手机通讯录需要添加示例邮箱帐号");
            // The early return keeps the page switch from running when no such account exists.
            return;
        }
        
        fragment.mActivity.switchPage(0, 13, fragment.mActivity.getString(R.string.pref_contact_backup));
    }

}

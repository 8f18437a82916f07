/*
 * Click handler that makes the account settings activity switch to page 1, 3 with the new-mail
 * notification title.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class NewMailNotifyClickListener implements View.OnClickListener {
    final PrefAccountFragment fragment;

    NewMailNotifyClickListener(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 3, "新邮件提醒");
    }
}

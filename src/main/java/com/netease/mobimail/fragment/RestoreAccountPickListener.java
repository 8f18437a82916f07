/*
 * Handles a pick in the restore account list: it closes the list dialog and asks for restore
 * confirmation for the tapped account. The position indexes the history list, which is the order
 * RestoreClickListener used to build the email list.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

class RestoreAccountPickListener implements ItemClickListener {

    final RestoreClickListener parent;

    RestoreAccountPickListener(RestoreClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(View v, int position) {
        UiUtils.dismissDialog();
        MailAccount acc = (MailAccount) parent.fragment.mLstNeteaseFreeAccountHasBackupHistory.get(position);
        parent.fragment.assureRestore(acc);
    }

}

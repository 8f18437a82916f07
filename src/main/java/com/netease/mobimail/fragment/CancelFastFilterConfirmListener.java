/*
 * Confirm action of the dialog that cancels the fast filter on the open mail's sender. It closes
 * the dialog, records a statistic, hides the filter mark icon, removes the filter for the sender
 * under the current account and shows a success toast.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogButtonListener;

class CancelFastFilterConfirmListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    CancelFastFilterConfirmListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        StatisticsManager.getInstance().recordCount("op-cancel-fast-filter", 1);
        fragment.filterMarkIcon.setVisibility(View.GONE);
        // The filter is keyed by the current account's id and the sender, the same arguments
        // MarkFastFilterConfirmListener passes when adding it.
        UICommand.removeMailFilter(UICommand.getCurrentAccount().getAccountId(), fragment.mailMessage
                .getSender());
        UiUtils.showToast(fragment.activity, R.string.mailview_removemarkfilter_success);
    }

}

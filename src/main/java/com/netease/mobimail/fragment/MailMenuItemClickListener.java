/*
 * Dispatches the read screen's pop-up menu by item id. Id 5 records a statistic and opens the move
 * dialog, 6 asks to refuse the sender, and 7 and 8 open the mark or remove fast-filter dialogs and
 * update the mail list. Any other id triggers no action, and in every case the menu is then
 * dismissed and dropped.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.module.stat.StatisticsManager;

class MailMenuItemClickListener implements AdapterView.OnItemClickListener {

    final MailReadFragment fragment;
    
    MailMenuItemClickListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id, not the position, selects the action; it is narrowed from long to int.
        switch ((int)id) {
            case 5:
                StatisticsManager.getInstance().recordCount("op-move-btn", 1);
                fragment.showMoveDialog();
                break;
            
            case 6:
                fragment.showRefuseConfirm(fragment.mailMessage.getSender());
                break;
                
            case 7:
                // Guide flag 1 is set, the badge is hidden, and the fast-filter confirm dialog
                // opens.
                GuideFlags.getInstance().setFlag(1);
                fragment.moreNewIcon.setVisibility(View.GONE);
                fragment.showMarkFilterDialog();
                fragment.updateMailList();
                break;
                
            case 8:
                fragment.showRemoveFilterDialog();
                fragment.updateMailList();
                break;
        }

        if (fragment.popupMenu != null) {
            fragment.popupMenu.dismiss();
        }
        // Cleared even when the menu was already null, so the fragment never keeps a dismissed
        // menu.
        fragment.popupMenu = null;

    }

}

/*
 * Follows a mail send from the compose screen through to the rest of the app. onPreview forwards
 * progress to the notification. onResult unlocks the account and shows the result. Code 4 may show
 * an offline dialog. On success, code 0 deletes drafts and temporary files, flags the source mail
 * as replied or forwarded and refreshes whichever MailCenterActivity view is on screen. Other
 * non-zero codes are only counted.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.fragment.MailFolderFragment;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;

class ComposeSendCallback implements PickerCallback {
    final MailComposeActivity activity;

    ComposeSendCallback(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreview(Object obj) {
        // The first element is expected to be an Integer percentage. A bad cast, missing element
        // or null is swallowed, so that progress update is skipped.
        Object[] params = (Object[]) obj;
        try {
            int progress = (Integer) params[0];
            NotificationHelper.getInstance(activity)
                    .updateSendProgress(progress);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(int code, Object result) {
        // Runs first for every code, before the unlock and the notification.
        MailComposeActivity.access$10100(activity, code);

        // un-lock the account
        SyncState.forAccount(activity.account).setFlag(false);

        // The notification reports success only for code 0; every other code is shown as a
        // failure.
        NotificationHelper.getInstance(activity).showSendResult(
                activity.account, code == 0);

        if (4 == code) {
            MailCenterActivity instance = MailCenterActivity.getInstance();
            // The offline dialog appears only after the first launch, when MailCenterActivity
            // exists, has window focus and shows its list or read view. Otherwise code 4 gets only
            // the notification.
            if (!LaunchTracker.getInstance().isFirstLaunch() && instance != null
                    && instance.hasWindowFocus()
                    && (instance.isListViewShown() || instance.isReadViewShown())) {
                UiUtils.showAlertDialog(
                        instance, true, "邮件发送失败", "邮件已保存至发件箱，恢复网络后将自动发送。",
                        new SendFailureDialogListener(this));
            }
        } else if (code == 0) { // send mail success
            // Success cleanup: the edit draft, the sending draft, the feedback file and the
            // picture disk cache all go before recent contacts are updated.
            activity.deleteEditDraft();
            activity.deleteSendingDraft();
            activity.deleteFeedbackFile();
            PictureCache.getInstance().clearDiskCache();
            activity.addRecentContacts();

            // set replied/forwarded flag
            if (activity.sourceMail != null
                    && ("com.netease.mobimail.intent.action.REPLY".equals(activity.action)
                    || "com.netease.mobimail.intent.action.REPLY_ALL".equals(activity.action))) {
                ArrayList headers = new ArrayList();
                // The flag call takes a list of mail delegates, here holding just the source mail.
                headers.add(activity.sourceMail.getDelegate());
                UICommand.markMailsReplied(
                        activity.account,
                        activity.sourceMail.getMailboxKey(), headers, true);
                //当前正在打开或新回复邮件，更新flag
                MailCenterActivity instance = MailCenterActivity.getInstance();
                if (instance != null) {
                    // Redraws the list so the new flag shows right away.
                    instance.getMailListView().refreshAdapter();
                }
            } else if (activity.sourceMail != null
                    && "com.netease.mobimail.intent.action.FORWARD".equals(activity.action)) {
                ArrayList headers = new ArrayList();
                headers.add(activity.sourceMail.getDelegate());
                // Same as the reply branch, but sets the forwarded flag on the source mail.
                UICommand.markMailsForwarded(
                        activity.account,
                        activity.sourceMail.getMailboxKey(), headers, true);
                //当前正在打开或新转发邮件，更新flag
                MailCenterActivity instance = MailCenterActivity.getInstance();
                if (instance != null) {
                    instance.getMailListView().refreshAdapter();
                }
            }

            // Refreshes only the pane that is currently visible: the draft box list, or the folder
            // list.
            MailCenterActivity instance = MailCenterActivity.getInstance();
            if (instance != null) {
                if (instance.isListViewShown() && instance.getMailListView().isShown()) {// 发送完毕以后修改中间栏草稿箱
                    MailAccount account = UICommand.getCurrentAccount();
                    // This return ends onResult early. It skips only the failure count, which code
                    // 0 never records anyway.
                    if (account == null) {
                        return;
                    }
                    // The list is reloaded only when the current mailbox is the draft box, where
                    // the sent draft has just been deleted.
                    if (account.getFolderTypeByName(instance.getCurrentMailboxKey()) == FolderType.DRAFT_BOX) {
                        instance.getMailListView().refreshDraftBox();
                    }
                } else if(instance.isFolderViewShown()){
                    MailFolderFragment folderFragment = instance.getFolderFragment();
                    if (folderFragment != null) {
                        View view = folderFragment.getView();
                        // The folder adapter is refreshed only when its fragment has a view that
                        // is shown.
                        if (view != null && view.isShown()) {
                            folderFragment.refreshFolderAdapter();
                        }
                    }
                }
            }
        }

        if (code != 0) {
            // Counts every non-zero code, including 4.
            StatisticsManager.getInstance().recordCount("send-mail-failed", 1, new Object[0]);
        }
    }
}

/*
 * Handles mail actions sent from notifications. It reads the account, folder, mail, operation and
 * notification ids from the broadcast, looks up the account and the mail, applies the operation,
 * counts it in statistics and then removes the notification. register and unregister wrap the
 * platform receiver registration, and the stored context serves both as the registration target
 * and as the guard against registering twice.
 */
package com.netease.mobimail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件操作通知接收器<br/>
 */
public final class MailOperationReceiver extends BroadcastReceiver {
    /**
     * 上下文
     */
    private Context context = null;

    @Override
    public void onReceive(Context cxt, Intent intent) {
        long accountId = intent.getLongExtra("account_id", -1);
        String folderDbName = intent.getStringExtra("initial_folder");
        long mailId = intent.getLongExtra("mail_id", -1);
        int operationType = intent.getIntExtra("mail_operation_type", -1);
        int notifyId = intent.getIntExtra("notification_id", -1);
        String statName = null;

        MailAccount account = UICommand.getAccountById(accountId);

        // A missing account or mail ends handling here, so the notification stays in place in
        // those cases.
        if (account == null) {
            return;
        }

        MailMessageData entity = UICommand.getMailEntity(account, mailId, folderDbName);

        if (null == entity) {
            return;
        }

        List<MailMessageData> entities = new ArrayList<MailMessageData>();
        entities.add(entity);

        // Operation 1 marks the mail read, and operation 5 moves it with moveMailsToFolder,
        // counted under the delete statistic; any other value changes nothing, but the
        // notification below is still cancelled.
        switch (operationType) {
            case 1:
                MailAccount markAccount = UICommand.getAccountById(accountId);
                UICommand.markMailsRead(markAccount, folderDbName, (ArrayList) entities, true);
                statName = "op-mark-read-from-notification";
                break;
            case 5:
                UICommand.moveMailsToFolder(UICommand.getAccountById(accountId), folderDbName, entities);
                statName = "op-delete-from-notification";
                break;
        }

        if (statName != null) {
            StatisticsManager.getInstance().recordCount(statName, 1);
        }
        NotificationHelper.getInstance(cxt).cancelNotification(notifyId, account.getEmail(), entity.getId());
    }

    /**
     * 开启邮件操作通知接收器<br/>
     * <p>
     * context, 上下文<br/>
     */
    public void register(final Context cxt) {
        // 防止频繁注册
        if (this.context == null) {
            this.context = cxt;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MOBIMAIL_OPERATION");
            // From API level 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to it.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this, filter);
            }
        }
    }

    /**
     * 关闭邮件操作通知接收器<br/>
     */
    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
            // Clearing the context lets a later register call register the receiver again.
            context = null;
        }
    }
}

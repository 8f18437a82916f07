/*
 * Handles the exit button. It records which screen started the exit, then shuts the app down in
 * order: it dismisses the dialog, clears notifications, stops the service, clears the mail list,
 * finishes all activities, clears the data cache and stops the log file.
 */
package com.netease.mobimail.command;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.LogFile;
import com.netease.mobimail.widget.DialogButtonListener;

final class ExitAppListener
    implements DialogButtonListener
{

    @Override
    public void onButtonClick(DialogInterface dialoginterface, int i)
    {
        String s;
        // This is an exact class match, so a subclass of MailCenterActivity is counted as the
        // settings path.
        if(activity.getClass() == MailCenterActivity.class)
            s = "exit-app-from-menu";
        else
            s = "exit-app-from-setting";
        StatisticsManager.getInstance().recordCount(s, 1, new Object[0]);
        dialoginterface.dismiss();
        NotificationHelper.getInstance(activity).cancelAll();
        MobiMailService.stop();
        MailCenterActivity mailcenteractivity = MailCenterActivity.getInstance();
        // getInstance can return null, so the list is cleared only when an instance exists.
        if(mailcenteractivity != null)
            mailcenteractivity.clearMailList();
        MobiMailApplication.finishAll();
        DataManager.getInstance().clearCache();
        LogFile.stop();
    }

    final Activity activity;

    ExitAppListener(Activity activity1)
    {
        activity = activity1;
    }
}

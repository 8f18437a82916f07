/*
 * PickerCallback that shows an update download in the notification area. onPreview shows the
 * percentage, and onResult shows success for code 0 and failure otherwise. Code 4 also shows a
 * network error toast, and cancellation is ignored.
 */
package com.netease.mobimail.command;

import android.content.Context;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.util.UiUtils;

final class LoginErrorCallback
    implements PickerCallback
{

    @Override
    public void onPreview(Object obj)
    {
        try
        {
            // Expects an array whose first element is an Integer percentage. Any other shape is
            // swallowed and the notification is left unchanged.
            Object aobj[] = (Object[])obj;
            int i = ((Integer)aobj[0]).intValue();
            NotificationHelper.getInstance(context).updateUpdateProgress(i);
        }
        catch(Exception exception) { }
    }

    @Override
    public void onResult(int i, Object obj)
    {
        boolean flag;
        if(i == 0)
            flag = true;
        else
            flag = false;
        NotificationHelper.getInstance(context).showUpdateResult(flag);
        if(4 == i)
            UiUtils.showToast(context, R.string.login_error_network);
    }

    @Override
    public void onCancel()
    {
    }

    final Context context;

    LoginErrorCallback(Context context1)
    {
        context = context1;
    }
}

/*
 * Hands out the two policy objects as shared static instances that each call resets or changes
 * before returning, so every caller holds the same object and sees later changes. Rotations are
 * built fresh on every call.
 */
package com.netease.mobimail.policy;

import android.net.ConnectivityManager;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.util.List;

public final class PolicyProvider 
{
/*
 * 每次都返回这两个共享的单例对象，调用方拿到的是同一个引用。
 */
    private static ReadMailPolicy readMailPolicy = new ReadMailPolicy();
    private static PushReconnectPolicy pushPolicy = new PushReconnectPolicy();

    public static ReadMailPolicy getReadMailPolicy(FolderType boxType) 
    {
 /*
  * WiFi 连接下非垃圾箱的邮件需要同步；草稿箱总是需要同步。
  */
        readMailPolicy.clearNeedsSync();
        NetworkTypeHelper helper = NetworkTypeHelper.getInstance();
        if ((helper.isConnected() && helper.getNetworkType() == ConnectivityManager.TYPE_WIFI
                && boxType != FolderType.SPAM_BOX) || boxType == FolderType.DRAFT_BOX)
            readMailPolicy.setNeedsSync(true);
        return readMailPolicy;
    }

    public static PushReconnectPolicy getPushPolicy(int nErrorCode) 
    {
        // Every call adds 10 seconds to the shared delay before the error code is looked at. Code
        // 0 resets the delay to 0, code 23 turns reconnecting off, and any other code keeps the
        // longer delay: from 0, two calls with code 5 give 10000 and then 20000.
        pushPolicy.advanceDelay();
        pushPolicy.setEnabled(true);
        if (nErrorCode == 0)
        {
            pushPolicy.setEnabled(true);
            pushPolicy.setDelayMillis(0L);
        }
        else if (nErrorCode == 23)
        {
            // 错误码 23 时不再重连
            pushPolicy.setEnabled(false);
        }
        return pushPolicy;
    }

    public static MailRotation newRotation(List<MailMessage> items)
    {
        return new MailRotation(items);
    }


}

/*
 * Watches incoming SMS for a verification code and fills it into every open RegisterActivity.
 * register listens for SMS-received broadcasts and posts an SmsTimeoutTask that unregisters the
 * receiver 30 seconds later. Each register call cancels the pending task and starts a new
 * 30-second window, while unregister stops listening and cancels the task at once.
 */
package com.netease.mobimail.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.activity.RegisterActivity;

import java.util.List;

public final class SmsReceiver extends BroadcastReceiver {
    /**
     * Non-null while registered; SmsTimeoutTask also reads and clears it.
     */
    Context context;
    private Handler handler = new Handler();
    SmsTimeoutTask timeoutTask = new SmsTimeoutTask(this);

    @Override
    public void onReceive(final Context cxt, final Intent intent) {
        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            SmsMessage[] msgs = parseMessages(intent);
            String code = null;
            // The first message in the broadcast that yields a code wins, and later ones are not
            // checked.
            for (SmsMessage msg : msgs) {
                String msgBody = msg.getDisplayMessageBody();
                code = extractCode(msgBody);
                if (code != null) break;
            }

            if (code != null) {
                for (Activity activity : (List<Activity>) MobiMailApplication.getActivities()) {
                    if (activity instanceof RegisterActivity) {
                        ((RegisterActivity)activity).fillVerifyCode(code);
                    }
                }
            }
        }
    }

    /**
     * Finds the fixed prefix and takes the six characters after it; e.g. the prefix followed by
     * "123456, ..." gives "123456", while "12a456", or fewer than six characters after the prefix,
     * gives null.
     */
    private String extractCode(String msg) {
        final String token1 = "欢迎使用示例邮箱服务，您的验证码是";
        if (msg.contains(token1)) {
            int index1 = msg.indexOf(token1);
            int length1 = "欢迎使用示例邮箱服务，您的验证码是".length();
            if (msg.length() < index1 + length1 + 6)
                return null;
            String code = msg.substring(index1 + length1, index1 + length1 + 6);
            if (isDigits(code))
                return code;
        }

        return null;
    }

    /**
     * Returns true only if every character is an ASCII digit 0 to 9, so full-width or other digits
     * fail.
     */
    private boolean isDigits(String str) {
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }

        return true;
    }


    /**
     * Turns each raw PDU in the "pdus" extra into an SmsMessage, keeping the order of the extra.
     */
    public final SmsMessage[] parseMessages(final Intent intent) {
        Object[] pdus = (Object[])intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[pdus.length][];

        for (int i = 0; i < pdus.length; i++) {
            pduObjs[i] = (byte[])pdus[i];
        }
        byte[][] pdus2 = pduObjs;

        SmsMessage[] msgs = new SmsMessage[pdus2.length];
        for (int n = 0; n < msgs.length; n++) {
            byte[] pdun = pdus2[n];
            msgs[n] = SmsMessage.createFromPdu(pdun);
        }
        return msgs;
    }


    /**
     * 开启短信接收<br/>
     * <p>
     * context<br/>
     */
    public void register(final Context cxt) {
        if (this.context == null) {
            try {
                this.context = cxt;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
                this.context.registerReceiver(this, filter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Because the timeout restarts on every call, calls at 0 and 20 seconds keep the receiver
        // registered until 50 seconds.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timeoutTask = new SmsTimeoutTask(this);
        handler.postDelayed(timeoutTask, 30 * 1000);
    }

    /**
     * 关闭短信接收<br/>
     */
    public void unregister() {
        if (context != null) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            context = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }
}

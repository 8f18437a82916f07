package com.netease.mobimail.receiver;

import android.content.IntentFilter;
import android.provider.Telephony;

public class SmsTimeoutTask implements Runnable {
    final SmsReceiver receiver;
    boolean cancelled;

    public SmsTimeoutTask(SmsReceiver receiver) {
        this.receiver = receiver;
        cancelled = false;
    }

    @Override
    public void run() {
        if (!cancelled) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
                receiver.context.registerReceiver(receiver, filter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            receiver.timeoutTask = null;
        }
    }

    public void cancel() {
        cancelled = true;
    }
}

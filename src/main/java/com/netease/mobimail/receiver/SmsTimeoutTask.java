/*
 * Runnable posted by SmsReceiver.register that stops SMS listening after the timeout unless cancel
 * was called first; a cancelled task still runs but does nothing.
 */
package com.netease.mobimail.receiver;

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
                receiver.context.unregisterReceiver(receiver);
                // Cleared so that a later register() registers the receiver again.
                receiver.context = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Clears the receiver's reference, so unregister finds no spent task to cancel.
            receiver.timeoutTask = null;
        }
    }

    public void cancel() {
        cancelled = true;
    }
}

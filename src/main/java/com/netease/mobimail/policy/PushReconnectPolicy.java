/*
 * Holds the push reconnect state: a delay in milliseconds that starts at 0 and an enabled flag
 * that starts true, both changed by PolicyProvider.
 */
package com.netease.mobimail.policy;

public class PushReconnectPolicy extends PolicyBase
{
    private long delayMillis;
    private boolean enabled = true;

    public PushReconnectPolicy()
    {
        setName("push-reconnect-policy");
    }

    public long getDelayMillis() 
    {
        return delayMillis;
    }

    public void setDelayMillis(long millis) 
    {
        delayMillis = millis;
    }

    public boolean isEnabled() 
    {
        return enabled;
    }

    public void setEnabled(boolean enabled) 
    {
        this.enabled = enabled;
    }

    // 每次增加 10 秒，达到 20 分钟后回绕
    public void advanceDelay() 
    {
        // The remainder keeps the delay below 1,200,000: from 1,190,000 the sum is 1,200,000,
        // which wraps to 0.
        delayMillis += 10000;
        delayMillis = delayMillis % (20 * 60000);
    }
}

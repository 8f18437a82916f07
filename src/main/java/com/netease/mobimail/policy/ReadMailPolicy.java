/*
 * Holds whether opened mail should be synced; the flag starts false and PolicyProvider sets it for
 * each request.
 */
package com.netease.mobimail.policy;

public class ReadMailPolicy extends PolicyBase 
{
    private boolean needsSync = false;

    public ReadMailPolicy()
    {
        setName("read-mail-policy");
    }

    public boolean isNeedsSync() 
    {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) 
    {
        this.needsSync = needsSync;
    }

    public void clearNeedsSync() 
    {
        needsSync = false;
    }

}

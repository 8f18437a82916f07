/*
 * Posted by LockManager.setLocked(true) to unlock after 60000 ms. cancel only sets a flag, so a
 * replaced task still runs but does nothing.
 */
package com.netease.mobimail.module.lock;

/**
 * Task for setting application is not locked.
 */
public class LockTimeoutTask implements Runnable {
	final LockManager outer;
	boolean cancelled;
	
	public LockTimeoutTask(LockManager manager) {
		outer = manager;
		cancelled = false;
	}

	@Override
	public void run() {
		if (!cancelled) {
			outer.setLocked(false);
			LockManager.timeoutTask = null;
		}
	}
	
	public void cancel() {
		cancelled = true;
	}
}

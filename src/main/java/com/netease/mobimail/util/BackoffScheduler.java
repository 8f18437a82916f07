/*
 * Runs a task after a delay that grows when calls come close together. schedule() first updates
 * the delay and then, only if no task is pending, hands a new DelayedPostTask to the timer with
 * that delay. By default, every instance shares one static Timer.
 */
package com.netease.mobimail.util;

import android.os.Handler;

import java.util.Timer;

/**
 * 延迟执行任务(如果调度过于频繁，会加长延迟时间)
 *
 */
public class BackoffScheduler {
	private static Timer sharedTimer = new Timer();
    private final String tag;
    final Handler handler;
    private final int minDelay;
    private final int maxDelay;
    private final Timer timer;
    private int currentDelay;
    private long lastRunTime;
    DelayedPostTask pendingTask;
    final Runnable runnable;
    private final TimeSource policy;
    
    public BackoffScheduler(String tag, Runnable runnable, Handler handler,int minDelay,int maxDelay) {
    	this(tag,runnable,handler,minDelay,maxDelay,TimeSource.instance,BackoffScheduler.sharedTimer);
    }
	BackoffScheduler(String tag,Runnable runnable,Handler handler,int minDelay,int maxDelay,TimeSource policy,Timer sharedTimer) {
		// The delay can only move between minDelay and maxDelay, so an inverted range is rejected
		// at construction.
		if(maxDelay < minDelay) {
			throw new IllegalArgumentException();
		}
		this.tag=tag;
		this.runnable=runnable;
		this.policy=policy;
		this.timer=sharedTimer;
		this.handler=handler;
		this.minDelay=minDelay;
		this.maxDelay=maxDelay;
		currentDelay=minDelay;
	}
	
	private boolean hasPendingTask() {
		return pendingTask != null;
	}

	//如果过于频繁，动态延长时间间隔
	void updateDelay() {
		long now = policy.now();
		// lastRunTime starts at 0, so the first call is compared against 0; each call then records
		// its own time.
		if(now - lastRunTime <= 500) {
			// Doubling is capped at maxDelay; with minDelay 100 and maxDelay 1000, close calls
			// give 200, 400, 800, then 1000.
			currentDelay *= 2;
			if(currentDelay >= maxDelay) {
				currentDelay=maxDelay;
			}
		}else {
			currentDelay=minDelay;
		}
		lastRunTime=now;
	}
	
	public void schedule() {
		updateDelay();
        // While a task is pending, a call only adjusts the delay; the new value is used the next
        // time a task is created.
        if (!hasPendingTask()) {
            pendingTask = new DelayedPostTask(this);
            timer.schedule(pendingTask, currentDelay);
        }
	}
}

/*
 * Base task that joins its TaskQueue on construction and notifies the queue when done. The pending
 * flag lets a later cancel after finishTask leave the queue alone.
 */
package com.netease.mobimail.sync;

import com.netease.mobimail.command.ThreadPoolTask;

public abstract class QueuedTask extends ThreadPoolTask {
	
	final TaskQueue queue;
	private boolean pending = true;

	public QueuedTask(TaskQueue taskqueue) {
		super();
		queue = taskqueue;
		taskqueue.enqueue(this);
	}
	
	protected void finishTask() {
		if (pending) {
			queue.onTaskDone();
			pending = false;
		}
	}

	@Override
	public void onCancelled() {
		finishTask();
	}
}

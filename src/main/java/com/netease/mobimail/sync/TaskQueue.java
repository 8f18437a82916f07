/*
 * Singleton FIFO that runs queued tasks one at a time. enqueue only adds a task. The head stays
 * queued while it runs, and onTaskDone removes it and starts the next one. start begins work only
 * when idle, and idle is set again once the queue empties.
 */
package com.netease.mobimail.sync;

import java.util.LinkedList;
import java.util.Queue;

public final class TaskQueue {
	
	private static TaskQueue instance;
	private Queue queue;
	private boolean idle;
	
	private TaskQueue() {
		queue = new LinkedList();
		idle = true;
	}

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}
	
	public synchronized void enqueue(final QueuedTask task) {
		queue.add(task);
	}
	
	private synchronized void startNext() {
		QueuedTask task = (QueuedTask) queue.peek();
		if (task != null) {
			task.executeTask(new Void[0]);
		} else {
			idle = true;
		}
	}
	
	final synchronized void onTaskDone() {
		queue.poll();
		startNext();
	}

	public synchronized void start() {
		if (idle) {
			idle = false;
			startNext();
		}
	}

}

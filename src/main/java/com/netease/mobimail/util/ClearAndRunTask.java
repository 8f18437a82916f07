/*
 * Runs on the owner's handler for a DelayedPostTask. It first clears the owner's pendingTask slot
 * and then runs the owner's runnable, unless that task was cancelled after being posted.
 */
package com.netease.mobimail.util;

class ClearAndRunTask implements Runnable {

        final DelayedPostTask task;

        ClearAndRunTask(DelayedPostTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.owner.pendingTask = null;
            if (!task.cancelled)
                task.owner.runnable.run();
        }

    }

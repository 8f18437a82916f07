/*
 * Posted by LockController.onPause to mark the lock visible again 3000 ms later.
 */
package com.netease.mobimail.module.lock;

class LockEnableTask implements Runnable {
    final LockController outer;

    LockEnableTask(LockController lockController) {
        outer = lockController;
    }

    @Override
    public void run() {
        LockManager.getInstance().setLockVisible(true);
    }
}

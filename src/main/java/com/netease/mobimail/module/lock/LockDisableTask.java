/*
 * Posted by LockController.onStop to clear the shared lock-enabled flag 3000 ms later.
 */
package com.netease.mobimail.module.lock;

class LockDisableTask implements Runnable {
    final LockController outer;

    LockDisableTask(LockController lockController) {
        outer = lockController;
    }

    @Override
    public void run() {
        LockManager.getInstance().setLockEnabled(false);
    }

}

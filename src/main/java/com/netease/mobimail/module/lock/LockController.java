/*
 * Drives the app lock for one activity, which forwards its lifecycle and activity results here.
 * onResume either opens password authentication or prompts the lock screen, then resets the shared
 * LockManager state. onPause and onStop change LockManager's visible and enabled flags and post
 * tasks that undo them after 3000 ms. handleResult reads the lock screens' answers.
 */
package com.netease.mobimail.module.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;

public final class LockController {
	private LockResultListener callback;
	private Activity activity;
	/**
	 * Cleared by onPause when the lock is hidden, by handleResult, or by setPendingLock.
	 */
	private boolean pendingLock = false;
	private boolean paused = false;
    private boolean enabled = true;
    /**
     * Set when request 101 returns 0, so the next onResume prompts again even if the controller is
     * disabled; onResume then clears it.
     */
    private boolean verified = false;
    private Handler handler = new Handler();
	
	public LockController(Activity activity) {
		this.activity = activity;
	}

    public void onResume() {
        if (shouldLockNow()) {
            if (!paused)
                UICommand.startPasswordAuth(activity, false);
        } else {
            // pendingLock stops a second prompt until onPause or the lock's answer clears it.
            if (shouldPromptLock()) {
                pendingLock = true;
                UICommand.startLockOrUnlock(activity);
            }
            verified = false;
            LockManager.getInstance().setLockEnabled(false);
            LockManager.getInstance().setLockVisible(true);
            LockManager.getInstance().setLocked(false);
        }
    }

    public void onPause() {
        paused = false;
        if (!LockManager.getInstance().isLockVisible())
            pendingLock = false;
        if (!(activity instanceof LockPatternActivity) || !((LockPatternActivity) activity).isCompareMode()) {
            LockManager.getInstance().setLockVisible(false);
            // The lock counts as hidden for 3000 ms, after which LockEnableTask marks it visible;
            // a LockPatternActivity in compare mode skips this.
            handler.postDelayed(new LockEnableTask(this), 3000);
        }
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        boolean match = true;
        if (requestCode == 104 && !(activity instanceof LockPatternActivity)) {
            // onActivityResult runs before onResume, so this flag stops the coming onResume from
            // opening password authentication; onPause clears it.
            paused = true;
            if (resultCode == Activity.RESULT_OK)
                UICommand.setAutoSaveFlag(activity, false);
            else
                activity.moveTaskToBack(true);
        } else {
            // Requests 100 to 103, or any request answered with result 0, end the pending lock.
            if (requestCode == 101
                    || requestCode == 100
                    || requestCode == 102
                    || requestCode == 103 || resultCode == 0) {
                LockManager.getInstance().setLockPending(false);
                pendingLock = false;
                // result code 7: the pattern was deleted
                if (resultCode == 7) {
                    UiUtils.showToast(activity, "手势密码已删除");
                    if (callback != null)
                        callback.onLockResult(requestCode, resultCode, data);
                    return true;
                }
            }
            if (requestCode == 101) {
                if (resultCode != 4 && resultCode != 0)
                    UICommand.finishWithTransition(activity);
                if (resultCode == 0)
                    verified = true;
                else if (resultCode == 4 && callback != null)
                    callback.onLockResult(requestCode, resultCode, data);
            } else {
                // A false return means this was neither request 104 nor 101, even if the pending
                // flags were cleared above.
                match = false;
            }
        }
        return match;
    }

	private boolean shouldLockNow() {
        return enabled && UICommand.isAppLocked(activity) && UICommand.isPatternSet(activity);
	}

	
    private boolean shouldPromptLock() {
        // Prompting needs the lock not enabled and at least one account. Then either the lock is
        // pending, not required, the app is locked and no prompt is open, or verified is set,
        // which skips those four checks.
        return (enabled || verified) && !LockManager.getInstance().isLockEnabled() && UICommand.getAllAccounts().size() > 0
                && (LockManager.getInstance().isLockPending() && !LockManager.getInstance().isLockRequired()
                        && UICommand.isAppLocked(activity) && !pendingLock || verified);
    }
    
	public void setPendingLock(boolean pendingLock) {
		this.pendingLock = pendingLock;
	}

	public void setEnabled(boolean val) {
		enabled = val;
        // Disabling clears FLAG_SECURE on API 14 and up; enabling leaves the flag for
        // updateSecureFlag to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!val)
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
	}

	public void setCallback(LockResultListener callback) {
		this.callback = callback;
	}
	
	public void onStop() {
        if (!(activity instanceof LockPatternActivity) || !((LockPatternActivity) activity).isCompareMode()) {
            // For the next 3000 ms, shouldPromptLock in a newly resumed activity returns false;
            // LockDisableTask then clears the flag.
            LockManager.getInstance().setLockEnabled(true);
            handler.postDelayed(new LockDisableTask(this), 3000);
        }
	}

    public void updateSecureFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (UICommand.isAppLocked(activity))
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            else
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }                
        
    }

}

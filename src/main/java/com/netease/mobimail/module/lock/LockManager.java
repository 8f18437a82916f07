package com.netease.mobimail.module.lock;

import android.content.Context;
import android.os.Handler;

import com.netease.mobimail.module.lock.prefs.PatternLimits;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;

/**
 * 
 * Singleton holding the application lock state.
 */
public final class LockManager {
	/**
	 * new Handler() binds to the current thread's Looper. This class must first load on a thread
	 * that has one.
	 */
	private static Handler handler = new Handler();

	private static LockManager instance;
	/**
	 * Static, so every caller shares one lock state.
	 */
	private static LockPrefs prefs = new LockPrefs();
	static LockTimeoutTask timeoutTask;

	/**
	 * Private constructor.
	 */
	private LockManager() {
	}

	/**
	 * Obtain the singleton of LockManager instance.
	 */
	public static LockManager getInstance() {
		// Lazily created on first call.
		if (instance == null)
			instance = new LockManager();
		return instance;
	}
	
	/**
	 * Set app is locked; a locked state is reset after one minute.
	 * @param val whether the app is locked.
	 */
	public void setLocked(boolean val) {
		if (val) {
			prefs.setLocked(true);
			
			// Only the latest setLocked(true) counts. Its lock clears 60000 ms later; earlier
			// tasks are cancelled.
			if (timeoutTask != null)
				timeoutTask.cancel();
			timeoutTask = new LockTimeoutTask(this);
			handler.postDelayed(timeoutTask, 60000);
		} else {
			prefs.setLocked(false);
			
			if (timeoutTask != null) {
				// cancel() only flags the task; the posted runnable still runs later and does
				// nothing.
				timeoutTask.cancel();
				timeoutTask = null;
			}
		}
	}
	
	/**
	 * Whether the lock is enabled of now.
	 */
	public boolean isLockEnabled(){
		return prefs.isLockEnabled();
	}
	
	/**
	 * Whether the lock is required to compare or not.
	 */
	public boolean isLockRequired() {
		return prefs.isLockRequired();
	}
	
	/**
	 * Set whether the lock is enabled.
	 */
	public void setLockEnabled(boolean val) {
		prefs.setLockEnabled(val);
	}

	public boolean isLockPending() {
		return prefs.isLockPending();
	}

	/**
	 * Set lock is visible.
	 */
	public void setLockVisible(boolean val){
		prefs.setLockVisible(val);
	}
	
	/**
	 * Set whether the lock is pending.
	 */
	public void setLockPending(boolean val) {
		prefs.setLockPending(val);
	}
	
	public boolean isLockVisible(){
		return prefs.isLockVisible();
	}

	/**
	 * Whether a lock screen has answered since the last call; a screen resuming right after its
	 * unlock skips reloading.
	 */
	public boolean isJustUnlocked() {
		return prefs.takeJustUnlocked();
	}
	
	/**
	 * Whether the pattern is saved automatically.
	 */
	public boolean isAutoSaveEnabled(Context context) {
		return PatternPrefs.isAutoSavePattern(context);
	}

	/**
	 * Set whether or not automatically save the pattern.
	 * 
	 * @param context
	 *            the activity.
	 * @param autoSave
	 *            true to set to automatically save the pattern.
	 */
	public void setAutoSaveEnabled(Context context, boolean autoSave) {
		PatternPrefs.setAutoSavePattern(context, autoSave);
	}
	
    /**
     * Get the current retry count.
     */
	public static int getRetryCount(Context context) {
		return PatternPrefs.getRetryCount(context);
	}
	
	/**
     * Whether the retry count has reached the maximum.
     */
	public static boolean isRetryExceeded(Context context) {
		// Reaching the limit counts as exceeded: with a max of 5, a count of 5 returns true.
		return getRetryCount(context) >= PatternLimits.getMaxRetryCount(context);
	}
}

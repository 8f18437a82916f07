package com.netease.mobimail.module.lock;

/**
 * In-memory lock state behind LockManager, for the running process only.
 */
class LockPrefs {
	/**
	 * Set for 60 s around outside screens (browser, market); no lock is asked while it is set.
	 */
	private boolean locked = false;
	/**
	 * Set for 3 s after a screen is left with back; no lock is asked while it is set.
	 */
	private boolean lockEnabled = false;
	/**
	 * Set while a lock screen has been started and has not answered yet.
	 */
	private boolean lockRequested = false;
	/**
	 * Cleared when a screen pauses; set again when a screen resumes, 3 s after a pause that no
	 * resume followed (the app went away), after the splash, and when the screen goes off.
	 */
	private boolean lockVisible = false;
	/**
	 * Set when a lock screen answers; read once by the next screen that resumes.
	 */
	private boolean justUnlocked = false;

	void setLocked(boolean val) {
		locked = val;
	}

	boolean isLockRequired() {
		return locked;
	}

	boolean isLockEnabled() {
		return lockEnabled;
	}

	void setLockEnabled(boolean val) {
		lockEnabled = val;
	}

	/**
	 * A lock is due when the app is back in view and no lock screen is out already. Right after a
	 * pause, while the next screen of the app resumes, the app is not back in view.
	 */
	boolean isLockPending() {
		return lockVisible && !lockRequested;
	}

	/**
	 * True when a lock screen is started; false when it answers. An answered lock is not due again
	 * until the app has left the view.
	 */
	void setLockPending(boolean val) {
		if (!val && lockRequested)
			justUnlocked = true;
		lockRequested = val;
		if (!val)
			lockVisible = false;
	}

	boolean takeJustUnlocked() {
		boolean val = justUnlocked;
		justUnlocked = false;
		return val;
	}

	boolean isLockVisible() {
		return lockVisible;
	}

	void setLockVisible(boolean val) {
		lockVisible = val;
	}
}

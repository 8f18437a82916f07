package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.activity.MailCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J72: with the lock on, the app asks for the pattern when the user comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	@After
	public void stopServers() throws Exception {
		stopApp();
	}

	@Test
	public void comingBackToTheAppShowsTheLockWhichRefusesAWrongPatternAndOpensOnTheRightOne() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		// the lock hides the app's content from screenshots and the recent-apps list
		assertTrue((center.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		// the start itself asks for the pattern, and so does each return after the app was away
		ActivityController<?> lock = unlock(center, new int[] {0, 1, 2, 5});
		assertEquals(lock.get().getString(R.string.alp_msg_pattern_error), LockPatternTest.info(lock));
		leave(center);
		comeBack(center, 5);
		unlock(center, null);
		assertNull(next(500));
	}

	@Test
	public void forAMinuteAroundAnOutsideScreenTheAppDoesNotLock() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		unlock(center, null);
		// as a mail's link opening the browser does
		LockManager.getInstance().setLocked(true);
		leave(center);
		comeBack(center, 30);
		assertNull(next(500));
		leave(center);
		comeBack(center, 40);
		unlock(center, null);
	}

	/** The lock screen the app starts over the screen: a wrong pattern (if given) is refused, the right one opens the app. */
	static ActivityController<?> unlock(ActivityController<?> below, int[] wrong) throws Exception {
		Intent started = next(500);
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, started.getAction());
		ActivityController<?> lock = openOver(below, started);
		if (wrong != null) {
			draw(lock.get(), wrong);
			assertFalse(lock.get().isFinishing());
			idle(600);
		}
		draw(lock.get(), PATTERN);
		assertTrue(lock.get().isFinishing());
		answer(lock, below, started);
		return lock;
	}
}

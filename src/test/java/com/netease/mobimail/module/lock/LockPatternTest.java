/*
 * Sets the unlock pattern from the settings page and checks the lock page's messages at each step:
 * a too-short drawing, a first drawing of PATTERN, a repeat that differs, then the matching repeat
 * that records it. The LockScreens helpers start the app, open the settings, and carry the
 * finished lock screen's result back to the settings page, after which the lock must be on.
 */
package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J73: set the unlock pattern from the settings, drawn twice (checking it on return is AppLockTest's, changing and
 * clearing it PrefLockTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
	@After
	public void stopServers() throws Exception {
		stopApp();
	}

	@Test
	public void aPatternDrawnTwiceInTheSettingsTurnsTheLockOn() throws Exception {
		ActivityController<?> center = startApp();
		assertTrue(center.get() instanceof MailCenterActivity);
		ActivityController<?> prefs = openSettings(center);
		assertTrue(prefs.get() instanceof MailPreferenceExActivity);
		prefs.get().findViewById(R.id.pref_lock).performClick();
		Intent started = next(1000);
		ActivityController<?> lock = openOver(prefs, started);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.getAction());
		// Three cells along the top row are refused with the message asking for four dots.
		draw(lock.get(), 0, 1, 2);
		assertEquals(lock.get().getString(R.string.alp_msg_connect_4dots), info(lock));
		idle(600);
		draw(lock.get(), PATTERN);
		idle(600);
		// Cells 0, 4, 8, 5 differ from the first drawing, so the page shows the mismatch message
		// instead of recording.
		draw(lock.get(), 0, 4, 8, 5);
		assertEquals(lock.get().getString(R.string.alp_msg_not_the_same_as_last_time), info(lock));
		idle(600);
		draw(lock.get(), PATTERN);
		assertEquals(lock.get().getString(R.string.alp_msg_pattern_recorded), info(lock));
		// 1100 ms of looper time let the page finish after showing that the pattern was recorded.
		idle(1100);
		assertTrue(lock.get().isFinishing());
		answer(lock, prefs, started);
		// Handing the result back must leave the app locked with no further screen started.
		assertTrue(UICommand.isAppLocked(prefs.get()));
		assertNull(next(500));
		// the settings' lock row now opens the lock page
		prefs.get().findViewById(R.id.pref_lock).performClick();
		idle(1000);
		assertEquals(8, ((MailPreferenceExActivity) prefs.get()).getCurrentIndex());
	}

	/**
	 * Reads the lock page's info line, where the assertions find its messages.
	 */
	static String info(ActivityController<?> lock) {
		return ((TextView) lock.get().findViewById(R.id.alp_textview_info)).getText().toString();
	}
}

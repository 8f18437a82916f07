/*
 * Goes through the lock settings page twice: modifying the pattern by drawing the old PATTERN and
 * then a new one twice, and clearing it by drawing the old pattern and then another drawing. Each
 * flow reads the action of the intent the page starts, opens that lock screen over the settings
 * with openOver and hands its result back with answer. The stored pattern hash and the settings
 * page's index are then checked against the expected state.
 */
package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.PrefLockActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;
import com.netease.mobimail.widget.PrefSwitchItem;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J75: the lock settings page changes the pattern (old one first, new one twice) and turns the lock off; the lock
 * page's switch then shows it off.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefLockTest {
	@After
	public void stopServers() throws Exception {
		stopApp();
	}

	@Test
	public void theLockPageChangesThePatternThenTurnsTheLockOff() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		AppLockTest.unlock(center, null);
		ActivityController<?> prefs = openSettings(center);
		prefs.get().findViewById(R.id.pref_lock).performClick();
		idle(1000);
		assertEquals(8, ((MailPreferenceExActivity) prefs.get()).getCurrentIndex());
		// The stored hash before the change, compared after the modify flow to show a different
		// pattern was saved.
		char[] old = PatternPrefs.getPatternChars(prefs.get());

		prefs.get().findViewById(R.id.pref_lock_modify).performClick();
		Intent started = next(500);
		assertEquals(LockPatternActivity.ACTION_MODIFY_PATTERN, started.getAction());
		ActivityController<?> lock = openOver(prefs, started);
		draw(lock.get(), PATTERN);
		idle(600);
		// Cells 2, 4, 6 and 7, top-right, centre, bottom-left then bottom-middle, drawn twice as
		// the new pattern.
		draw(lock.get(), 2, 4, 6, 7);
		idle(600);
		draw(lock.get(), 2, 4, 6, 7);
		idle(1100);
		answer(lock, prefs, started);
		// The stored hash must differ from the old one, and no further screen may start.
		assertFalse(Arrays.equals(old, PatternPrefs.getPatternChars(prefs.get())));
		assertNull(next(500));

		prefs.get().findViewById(R.id.pref_lock_clear).performClick();
		started = next(500);
		assertEquals(LockPatternActivity.ACTION_CLEAR_PATTERN, started.getAction());
		lock = openOver(prefs, started);
		draw(lock.get(), PATTERN);
		// The right old pattern alone does not finish the clear flow; the screen stays for another
		// drawing.
		assertFalse(lock.get().isFinishing());
		idle(600);
		draw(lock.get(), 2, 4, 6, 7);
		answer(lock, prefs, started);
		assertFalse(UICommand.isAppLocked(prefs.get()));
		assertNull(PatternPrefs.getPatternChars(prefs.get()));
		// The index is 0 after clearing, where it was 8 while the lock was on.
		assertEquals(0, ((MailPreferenceExActivity) prefs.get()).getCurrentIndex());
		// A newly opened lock page must show its switch off as well.
		assertFalse(((PrefSwitchItem) open(new Intent(prefs.get(), PrefLockActivity.class)).get().findViewById(R.id.show_lock_item))
				.getSwitchState());
	}
}

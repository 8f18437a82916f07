/*
 * Drives the lock screen through wrong patterns and the mail-password check that follows, using
 * the LockScreens helpers to start the app against a local GreenMail server and to hand each
 * finished screen's result down to the one below. Each test stores PATTERN before start-up, and
 * the @After hook stops GreenMail and drops the stores' singletons so the next test starts fresh.
 * Presetting the retry count to 5 puts the app in the state where the tries are already used up.
 */
package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailPasswordAuthActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J74: too many wrong patterns lead to the mail-password check, which with the right password removes the pattern. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPatternTest {
	@After
	public void stopServers() throws Exception {
		stopApp();
	}

	@Test
	public void afterFiveWrongPatternsTheMailPasswordTurnsTheLockOff() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		// Start-up opens the lock page because a pattern is stored; the intent is kept for
		// answering the mail centre at the end.
		Intent lockIntent = next(500);
		center.pause();
		ActivityController<?> lock = open(lockIntent);
		center.stop();
		// after a wrong pattern "forgot the pattern" shows; it opens the same check, which here can be closed: the lock stays
		assertEquals(View.INVISIBLE, lock.get().findViewById(R.id.alp_textview_footer).getVisibility());
		// Cells 2, 1, 0 then 3 run right to left along the top row and down one: four cells, but
		// not PATTERN, so the try is wrong.
		draw(lock.get(), 2, 1, 0, 3);
		idle(600);
		assertEquals(View.VISIBLE, lock.get().findViewById(R.id.alp_textview_footer).getVisibility());
		lock.get().findViewById(R.id.alp_textview_footer).performClick();
		Intent authIntent = next(500);
		ActivityController<?> auth = openOver(lock, authIntent);
		auth.get().findViewById(R.id.btn_back).performClick();
		assertTrue(auth.get().isFinishing());
		// The closed check answers the lock, and the lock must stay open, so backing out gives no
		// way past the pattern.
		answer(auth, lock, authIntent);
		assertFalse(lock.get().isFinishing());
		// Starting at 1, the loop adds four wrong tries to the first, five in all, after which the
		// lock starts the password check itself.
		for (int i = 1; i < 5; i++) {
			draw(lock.get(), 2, 1, 0, 3);
			idle(600);
		}
		authIntent = next(500);
		assertEquals(MailPasswordAuthActivity.class.getName(), authIntent.getComponent().getClassName());
		auth = openOver(lock, authIntent);
		EditText password = (EditText) auth.get().findViewById(R.id.editor_password);
		// a wrong password is refused and the pattern stays
		password.setText("wrong");
		auth.get().findViewById(R.id.button_login).performClick();
		// The condition is never true, so this only gives the refused login 3 seconds of looper
		// time.
		StartApp.idleUntil(() -> false, 3000);
		assertFalse(auth.get().isFinishing());
		assertNotNull(PatternPrefs.getPatternChars(auth.get()));
		// The wrong typed password must not replace the account's stored one.
		assertEquals(MailServers.PASSWORD, UICommand.getCurrentAccount().getPassword());
		password.setText(MailServers.PASSWORD);
		auth.get().findViewById(R.id.button_login).performClick();
		// The right password finishes the check within 10 seconds; its result then reaches the
		// lock, and the lock's the mail centre.
		assertTrue(StartApp.idleUntil(auth.get()::isFinishing, 10000));
		answer(auth, lock, authIntent);
		assertTrue(lock.get().isFinishing());
		answer(lock, center, lockIntent);
		assertFalse(UICommand.isAppLocked(center.get()));
		assertNull(PatternPrefs.getPatternChars(center.get()));
		// Masking with FLAG_SECURE gives 0 only when that window flag is unset, which it must be
		// once the lock is off.
		assertEquals(0, center.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		leave(center);
		// Leaving for 5 seconds and coming back must start nothing, so the lock does not return.
		comeBack(center, 5);
		assertNull(next(500));
	}

	@Test
	public void triesUsedUpInAnEarlierRunMakeTheNextStartAskForTheMailPassword() throws Exception {
		lockWithPattern();
		// A stored count of 5 makes start-up open the password check directly instead of the lock
		// page.
		PatternPrefs.setRetryCount(RuntimeEnvironment.getApplication(), 5);
		ActivityController<?> center = startApp();
		Intent authIntent = next(500);
		assertEquals(MailPasswordAuthActivity.class.getName(), authIntent.getComponent().getClassName());
		ActivityController<?> auth = openOver(center, authIntent);
		((EditText) auth.get().findViewById(R.id.editor_password)).setText(MailServers.PASSWORD);
		auth.get().findViewById(R.id.button_login).performClick();
		assertTrue(StartApp.idleUntil(auth.get()::isFinishing, 10000));
		answer(auth, center, authIntent);
		assertFalse(UICommand.isAppLocked(center.get()));
		assertNull(PatternPrefs.getPatternChars(center.get()));
		assertNull(next(500));
	}

	@Test
	public void aPasswordCheckThatCannotReachTheServerKeepsTheAccountsPassword() throws Exception {
		lockWithPattern();
		PatternPrefs.setRetryCount(RuntimeEnvironment.getApplication(), 5);
		ActivityController<?> center = startApp();
		ActivityController<?> auth = openOver(center, next(500));
		// Stopping GreenMail after the check has opened makes the login attempt unable to connect.
		greenMail.stop();
		((EditText) auth.get().findViewById(R.id.editor_password)).setText("typed");
		auth.get().findViewById(R.id.button_login).performClick();
		// A toast within 30 seconds shows the attempt ended, and the account must still hold its
		// original password, not the typed one.
		assertTrue(StartApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 30000));
		assertEquals(MailServers.PASSWORD, UICommand.getCurrentAccount().getPassword());
	}
}

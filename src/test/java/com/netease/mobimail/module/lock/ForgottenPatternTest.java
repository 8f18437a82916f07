package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailPasswordAuthActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J74: too many wrong patterns lead to the mail-password check, which with the right password removes the pattern. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPatternTest {
	@After
	public void stopServers() {
		greenMail.stop();
	}

	@Test
	public void afterFiveWrongPatternsTheMailPasswordTurnsTheLockOff() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		Intent lockIntent = next(500);
		center.pause();
		ActivityController<?> lock = open(lockIntent);
		center.stop();
		for (int i = 0; i < 5; i++) {
			draw(lock.get(), 2, 1, 0, 3);
			idle(600);
		}
		Intent authIntent = next(500);
		assertEquals(MailPasswordAuthActivity.class.getName(), authIntent.getComponent().getClassName());
		lock.pause();
		ActivityController<?> auth = open(authIntent);
		lock.stop();
		EditText password = (EditText) auth.get().findViewById(R.id.editor_password);
		// a wrong password is refused and the pattern stays
		password.setText("wrong");
		auth.get().findViewById(R.id.button_login).performClick();
		StartApp.idleUntil(() -> false, 3000);
		assertFalse(auth.get().isFinishing());
		assertNotNull(PatternPrefs.getPatternChars(auth.get()));
		password.setText(com.netease.mobimail.MailServers.PASSWORD);
		auth.get().findViewById(R.id.button_login).performClick();
		assertTrue(StartApp.idleUntil(auth.get()::isFinishing, 10000));
		answer(auth, lock, authIntent);
		assertTrue(lock.get().isFinishing());
		answer(lock, center, lockIntent);
		assertFalse(UICommand.isAppLocked(center.get()));
		assertNull(PatternPrefs.getPatternChars(center.get()));
		leave(center);
		comeBack(center, 5);
		assertNull(next(500));
	}
}

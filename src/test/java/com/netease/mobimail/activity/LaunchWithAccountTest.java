/*
 * Saves an account against a running GreenMail server, launches from the launcher, and checks that
 * the splash ends on MailCenterActivity with that account as the current one.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.command.UICommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: with an account saved against GreenMail, the splash opens the mail centre on it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchWithAccountTest {
	@Test
	public void withAnAccountTheSplashOpensTheMailCentre() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail(0, 0);
		try {
			// The account has to exist before the launch, because the splash picks its next screen
			// from it.
			StartApp.saveAccount(greenMail);
			assertTrue(StartApp.launch(StartApp.launcher(), null, 3000) instanceof MailCenterActivity);
			assertEquals(MailServers.EMAIL, UICommand.getCurrentAccount().getEmail());
		} finally {
			// Stopped in finally even when an assertion above fails.
			greenMail.stop();
		}
	}
}

/*
 * Drives the mail centre's account pop-up through the Screens helpers against a GreenMail server
 * on loopback. Each test first saves an account with StartApp.saveAccount, then launches the app
 * from its launcher intent so that it ends on the mail centre. It then follows each activity the
 * app starts with Screens.next and Screens.open. Screens.reset runs on both sides of every test,
 * which clears the task queue, scheduler and store singletons between them.
 */
package com.netease.mobimail.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.AddAccountActivity;
import com.netease.mobimail.activity.ChooseDomainActivity;
import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.command.UICommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding, switching and removing accounts from the mail centre's account pop-up, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {
	/** Each test starts as a new process, whatever ran before, and leaves none of its state behind. */
	@Before
	@After
	public void reset() throws Exception {
		Screens.reset();
	}

	/** J08, J14: "add" opens the provider choice; the second account signs in, then the first is switched back to. */
	@Test
	public void aSecondAccountIsAddedAndSwitchedTo() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		// The second user lives on the same GreenMail instance, so both accounts use the same
		// loopback ports.
		greenMail.setUser("bob@mail.test", "bob@mail.test", "bobs");
		try {
			// With an account already saved, the launch ends on the mail centre rather than the
			// provider choice, and the cast below depends on that.
			StartApp.saveAccount(greenMail);
			MailCenterActivity center = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
			Screens.accountPopup(center).findViewById(R.id.btn_add_account).performClick();
			ChooseDomainActivity choose = Screens.open(ChooseDomainActivity.class, Screens.next(1000));
			choose.findViewById(R.id.domain_others).performClick();
			AddAccountActivity add = Screens.open(AddAccountActivity.class, Screens.next(1000));
			Screens.signIn(add, "bob@mail.test", "bobs");
			// An address on a domain the app does not know ends in the manual server settings, and
			// the checks before that can take a while, hence the 15 s wait.
			Intent serverIntent = Screens.next(15000);
			ServerConfigActivity server = Screens.open(ServerConfigActivity.class, serverIntent);
			Screens.serverSettings(server, greenMail);
			assertTrue(StartApp.idleUntil(server::isFinishing, 10000));
			// Robolectric does not hand the server screen's result back on its own, so the test
			// passes the result code to the add screen by hand; that lets the add screen go on to
			// the mail centre.
			shadowOf(add).receiveResult(serverIntent, shadowOf(server).getResultCode(), null);
			center = Screens.open(MailCenterActivity.class, Screens.next(10000));
			assertTrue(choose.isFinishing());
			// The count is the account saved before plus the one just added, and the new one has
			// been made current.
			assertEquals(2, UICommand.getAllAccounts().size());
			assertEquals("bob@mail.test", UICommand.getCurrentAccount().getEmail());

			ListView accounts = (ListView) Screens.accountPopup(center).findViewById(R.id.account_list);
			// Rows are matched by the shown address, not by position; only rows laid out as
			// children are scanned, so the first account's row must be among them.
			for (int i = 0; i < accounts.getChildCount(); i++) {
				View row = accounts.getChildAt(i);
				if (MailServers.EMAIL.equals(((android.widget.TextView) row.findViewById(R.id.mail_folder_account_list_item_name)).getText().toString())) {
					row.performClick();
				}
			}
			// The switch finishes after the click returns, so the test polls for up to 5 s before
			// checking that the mail centre shows the inbox.
			assertTrue(StartApp.idleUntil(() -> MailServers.EMAIL.equals(UICommand.getCurrentAccount().getEmail()), 5000));
			assertEquals("INBOX", center.getCurrentMailboxKey());
		} finally {
			greenMail.stop();
		}
	}

	/** J15: quitting the only account removes it and returns to the provider choice. */
	@Test
	public void removingTheLastAccountReturnsToTheProviderChoice() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		try {
			StartApp.saveAccount(greenMail);
			MailCenterActivity center = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
			Screens.accountPopup(center).findViewById(R.id.btn_remove_account).performClick();
			// Removing asks for confirmation first; OK removes the account and sends the app back
			// to the provider choice.
			Screens.pressOk();
			Intent next = Screens.next(5000);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			// The default passed is true, so the check passes only if the intent carries animate
			// set to false.
			assertFalse(next.getBooleanExtra("animate", true));
			assertTrue(center.isFinishing());
			assertEquals(0, UICommand.getAllAccounts().size());
		} finally {
			greenMail.stop();
		}
	}

	/** J13: the server refuses the stored password during the mail centre's sync; the new password signs in again. */
	@Test
	public void aRefusedPasswordIsTypedAgain() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		try {
			StartApp.saveAccount(greenMail);
			// Only the server's password changes, so the stored password is refused at the mail
			// centre's sync.
			greenMail.getUserManager().getUser(MailServers.EMAIL).setPassword("changed");
			Activity last = StartApp.launch(StartApp.launcher(), null, 3000);
			// The refusal can come before or after launch's 3 s of quiet ends, so the re-auth
			// screen is either the last one launched or is waited for, for up to 20 s.
			ReAuthActivity reAuth = last instanceof ReAuthActivity ? (ReAuthActivity) last
					: Screens.open(ReAuthActivity.class, Screens.next(20000));
			assertTrue(reAuth.getIntent().getBooleanExtra("password_error", false));
			// The re-auth screen asks for the new password in a dialog; it is typed there and
			// confirmed with OK.
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			((android.widget.EditText) dialog.findViewById(R.id.editor_password)).setText("changed");
			dialog.findViewById(R.id.alert_dialog_btnOK).performClick();
			assertTrue(StartApp.idleUntil(reAuth::isFinishing, 10000));
			// The account now stores the password the server accepts.
			assertEquals("changed", UICommand.getAccountByName(MailServers.EMAIL).getPassword());
		} finally {
			greenMail.stop();
		}
	}
}

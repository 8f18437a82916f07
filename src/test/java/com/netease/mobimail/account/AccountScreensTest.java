package com.netease.mobimail.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.AddAccountActivity;
import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.RegisterActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.command.UICommand;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.VendorHttpServer;

/** The account screens from the app's start, against GreenMail on loopback and the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/** Each test starts as a new process, whatever ran before, and leaves none of its state behind. */
	@Before
	@After
	public void reset() throws Exception {
		Screens.reset();
	}

	/**
	 * J07, J09, J10, J11: "other provider", address and password; back cancels a running check; the enterprise config
	 * knows no such domain, port probing finds no server, so the manual server settings open; with 127.0.0.1 and
	 * GreenMail's ports the account is saved and the mail centre opens on its inbox.
	 */
	@Test
	public void otherProviderSignsInThroughTheManualServerSettings() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
			assertTrue(login instanceof LoginActivity);
			login.findViewById(R.id.btn_cancel).performClick();
			assertEquals(RegisterActivity.class.getName(), Screens.next(1000).getComponent().getClassName());
			login.findViewById(R.id.domain_others).performClick();
			AddAccountActivity add = Screens.open(AddAccountActivity.class, Screens.next(1000));
			// Back while the check runs cancels it: the wait closes, and the next tap signs in again.
			Screens.signIn(add, MailServers.EMAIL, MailServers.PASSWORD);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Dialog wait = ShadowDialog.getLatestDialog();
			wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(wait.isShowing());
			Screens.signIn(add, MailServers.EMAIL, MailServers.PASSWORD);
			Intent serverIntent = Screens.next(30000);
			ServerConfigActivity server = Screens.open(ServerConfigActivity.class, serverIntent);
			Screens.serverSettings(server, greenMail);
			assertTrue(StartApp.idleUntil(server::isFinishing, 10000));
			shadowOf(add).receiveResult(serverIntent, shadowOf(server).getResultCode(), null);
			MailCenterActivity center = Screens.open(MailCenterActivity.class, Screens.next(10000));
			assertTrue(login.isFinishing() && add.isFinishing());
			assertEquals(1, UICommand.getAllAccounts().size());
			assertEquals(MailServers.EMAIL, UICommand.getCurrentAccount().getEmail());
			assertEquals("INBOX", center.getCurrentMailboxKey());
		} finally {
			vendor.stop();
			greenMail.stop();
		}
	}

	/** J09, J11 refusals: an empty address, a wrong password at the server check, an address already added. */
	@Test
	public void emptyAddressWrongPasswordAndDuplicateAreRefused() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		try {
			Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
			login.findViewById(R.id.domain_others).performClick();
			AddAccountActivity add = Screens.open(AddAccountActivity.class, Screens.next(1000));
			Screens.signIn(add, "", MailServers.PASSWORD);
			assertEquals(add.getString(R.string.login_error_blank_account), Screens.dialogMessage());
			Screens.pressOk();
			assertNull(Screens.next(500));

			ServerConfigActivity.start(add, 1, null, MailServers.EMAIL, "wrong");
			ServerConfigActivity server = Screens.open(ServerConfigActivity.class, Screens.next(1000));
			Screens.serverSettings(server, greenMail);
			String wrongPassword = add.getString(R.string.login_error_network_available_external);
			StartApp.idleUntil(() -> wrongPassword.equals(Screens.dialogMessage()), 10000);
			assertEquals(wrongPassword, Screens.dialogMessage());
			assertEquals(0, UICommand.getAllAccounts().size());

			StartApp.saveAccount(greenMail);
			Screens.signIn(add, MailServers.EMAIL.toUpperCase(), MailServers.PASSWORD);
			assertEquals(add.getString(R.string.add_account_error_exists), Screens.dialogMessage());
		} finally {
			greenMail.stop();
		}
	}

	/** J12: an enterprise address; the domain's IMAP/SMTP hosts come from the enterprise config before the account is saved. */
	@Test
	public void enterpriseAccountTakesItsHostsFromTheEnterpriseConfig() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		greenMail.setUser("boss@corp.test", "boss@corp.test", "secret");
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			Map<String, String[]> services = new LinkedHashMap<String, String[]>();
			String imap = "" + greenMail.getImap().getPort(), smtp = "" + greenMail.getSmtp().getPort();
			services.put("imap", new String[] {"127.0.0.1", imap, imap});
			services.put("smtp", new String[] {"127.0.0.1", smtp, smtp});
			services.put("carddav", new String[] {"dav.corp.test", "80", "443"});
			services.put("qiyecarddav", new String[] {"gal.corp.test", "80", "443"});
			services.put("setting", new String[] {"qiye-setting.example", "80", "443"});
			vendor.addDomainConfig("corp.test", services);
			Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
			login.findViewById(R.id.domain_ent).performClick();
			AddAccountActivity add = Screens.open(AddAccountActivity.class, Screens.next(1000));
			Screens.signIn(add, "boss@corp.test", "secret");
			Screens.open(MailCenterActivity.class, Screens.next(15000));
			assertEquals("boss@corp.test", UICommand.getCurrentAccount().getEmail());
			assertEquals("127.0.0.1", UICommand.getCurrentAccount().getDisplayName());
			assertEquals(greenMail.getSmtp().getPort(), UICommand.getCurrentAccount().getPort());
		} finally {
			vendor.stop();
			greenMail.stop();
		}
	}

	/** J16: the address of an old install's database fills the login form, and that file is deleted. */
	@Test
	public void anOldInstallsAddressFillsTheLoginForm() throws Exception {
		File legacy = RuntimeEnvironment.getApplication().getDatabasePath("mobimail");
		legacy.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
		db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY, emailAddress TEXT)");
		db.execSQL("INSERT INTO account VALUES (2, 'old@126.com'), (1, 'first@163.com')");
		db.close();
		Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
		login.findViewById(R.id.domain_others).performClick();
		AddAccountActivity add = Screens.open(AddAccountActivity.class, Screens.next(1000));
		assertEquals("first@163.com", ((EditText) add.findViewById(R.id.editor_email)).getText().toString());
		assertFalse(legacy.exists());
	}
}

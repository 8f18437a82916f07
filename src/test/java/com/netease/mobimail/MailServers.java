package com.netease.mobimail;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.MailUtils;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: GreenMail on free loopback plain ports with a user whose login is the e-mail address and the trash and
 * drafts folders the app makes locally, and an account that reaches it through the app's manual server settings.
 */
public final class MailServers {
	public static final String EMAIL = "ann@mail.test";
	public static final String PASSWORD = "secret";

	public static GreenMail startGreenMail() throws Exception {
		return startGreenMail(0, 0);
	}

	/** Port 0 takes a free port; the account reads the bound ports back. */
	public static GreenMail startGreenMail(int imapPort, int smtpPort) throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		GreenMail greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(imapPort, "127.0.0.1", "imap"),
				new ServerSetup(smtpPort, "127.0.0.1", "smtp")});
		greenMail.start();
		GreenMailUser user = greenMail.setUser(EMAIL, EMAIL, PASSWORD);
		greenMail.getManagers().getImapHostManager().createMailbox(user, "已删除");
		greenMail.getManagers().getImapHostManager().createMailbox(user, "草稿箱");
		return greenMail;
	}

	/**
	 * The account as the manual server settings store it (another provider's account with IMAP host/port, SMTP
	 * host/port and login), stored locally.
	 */
	public static MailAccount account(String password, GreenMail server) throws Exception {
		MailAccount account = new MailAccount(EMAIL, password);
		account.setLoginFailed();
		account.setDisplayName("127.0.0.1");
		account.setProtocolType(server.getImap().getPort());
		account.setIncomingServer("127.0.0.1");
		account.setPort(server.getSmtp().getPort());
		account.setServerDomain(EMAIL);
		account.setEncryptedPassword(password);
		stored(account);
		return account;
	}

	/** Stores the account locally as adding it in the app does. */
	public static MailAccount stored(MailAccount account) throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		// Robolectric closes the databases after each test: the stores reopen this test's database
		for (Class<?> store : new Class<?>[] {DBManager.class, DataManager.class}) {
			Field instance = store.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		DataManager.getInstance().addAccount(account);
		return account;
	}
}

package com.netease.mobimail;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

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
		account.setImapPort(server.getImap().getPort());
		account.setSmtpServer("127.0.0.1");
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

	/**
	 * Debian's radicale on a free loopback port, with a temporary config, a plain htpasswd file holding the user and
	 * an address book at /<email>/contacts/. Stop it with destroy().
	 */
	public static Process startRadicale(String email, String password, int[] portOut) throws Exception {
		File dir = Files.createTempDirectory("radicale").toFile();
		File book = new File(dir, "collections/collection-root/" + email + "/contacts");
		book.mkdirs();
		Files.write(new File(book, ".Radicale.props").toPath(), "{\"tag\": \"VADDRESSBOOK\"}".getBytes("UTF-8"));
		Files.write(new File(dir, "users").toPath(), (email + ":" + password + "\n").getBytes("UTF-8"));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		portOut[0] = port;
		Files.write(new File(dir, "config").toPath(), ("[server]\nhosts = 127.0.0.1:" + port
				+ "\n[auth]\ntype = htpasswd\nhtpasswd_filename = " + dir + "/users\nhtpasswd_encryption = plain\n"
				+ "[storage]\nfilesystem_folder = " + dir + "/collections\n[logging]\nlevel = info\n").getBytes("UTF-8"));
		Process radicale = new ProcessBuilder("radicale", "--config", dir + "/config").redirectErrorStream(true)
				.redirectOutput(new File(dir, "log")).start();
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return radicale;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("radicale did not start: " + new String(Files.readAllBytes(new File(dir, "log").toPath())));
	}
}

/*
 * Checks account settings against VendorHttpServer in both directions: the sender name and
 * signature are read into the account, while name changes, block lists and mail settings are
 * written back and inspected in the server's user record. The enterprise test first has
 * saveAccount look up the domain's host config on the server, then runs the same settings calls
 * for that account. Failures surface as MailException, and the tests check the code each one
 * carries.
 */
package com.netease.mobimail.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailServerConfig;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.NetScheduler;
import com.netease.mobimail.util.MailUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorHttpServer;

/** The account settings API (J88) and the enterprise config lookup (J12), against the vendor HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
	private final VendorHttpServer server = new VendorHttpServer();

	@Before
	public void startServer() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Checks the first identity's display name and the signature content that the account holds
	 * after a sync.
	 */
	private static void assertSender(MailAccount account, String name, String signature) {
		MailAddress sender = (MailAddress) account.getIdentities().get(0);
		assertEquals(name, sender.getDisplayName());
		assertEquals(signature, account.getSignature().getContent());
	}

	@Test
	public void personalSettingsAreReadAndWritten() throws Exception {
		VendorHttpServer.User user = server.addUser("ann@163.com", "secret");
		user.trueName = "Ann Lee";
		user.signature = "<b>Ann</b>";
		MailAccount account = MailServers.stored(new MailAccount("ann@163.com", "secret"));
		NetScheduler.getInstance().syncSenderAndSignature(account);
		assertSender(account, "Ann Lee", "<b>Ann</b>");

		// renameFolder here changes the user's true name on the server; afterwards the server must
		// hold that name, both blocked addresses in order, and mail settings with imap and smtp on
		// and pop3 off.
		MailFacade.renameFolder(account, "安 Li");
		SettingsSync.updateBlackList(account, Arrays.asList("spam@a.test", "junk@b.test"), false);
		MailFacade.clearCache(account);
		assertEquals("安 Li", user.trueName);
		assertEquals(Arrays.asList("spam@a.test", "junk@b.test"), user.blackList);
		assertEquals("{imapconfig=on, pop3config=off, smtpconfig=on}", user.mailSettings.toString());

		// the secure gateway path runs over HTTPS with the pinned certificate
		user.signature = "<i>Ann</i>";
		// With PGP enabled, the sync must still pick up the changed signature and the name set
		// above.
		account.setPgpEnabled(true);
		NetScheduler.getInstance().syncSenderAndSignature(account);
		assertSender(account, "安 Li", "<i>Ann</i>");

		try {
			// A wrong password must make the rename fail with code 48.
			MailFacade.renameFolder(MailServers.stored(new MailAccount("ann@163.com", "wrong")), "Mallory");
			fail("a wrong password changed the name");
		} catch (MailException e) {
			assertEquals(48, e.getErrorCode());
		}
	}

	@Test
	public void blockedAddressWithAPlusSignReachesTheServerAsIs() throws Exception {
		VendorHttpServer.User user = server.addUser("ann@163.com", "secret");
		MailAccount account = MailServers.stored(new MailAccount("ann@163.com", "secret"));
		// The plus sign must reach the server unchanged.
		SettingsSync.updateBlackList(account, Arrays.asList("news+offers@a.test"), false);
		assertEquals(Arrays.asList("news+offers@a.test"), user.blackList);
	}

	@Test
	public void enterpriseAccountLooksUpItsHostsThenSyncsSettings() throws Exception {
		// LinkedHashMap keeps the service order; each entry gives host, plain port and SSL port,
		// and config.getSmtpSslPort() must read 465 from the smtp entry.
		Map<String, String[]> services = new LinkedHashMap<String, String[]>();
		services.put("imap", new String[] {"imap.corp.test", "143", "993"});
		services.put("smtp", new String[] {"smtp.corp.test", "25", "465"});
		services.put("carddav", new String[] {"dav.corp.test", "80", "443"});
		services.put("qiyecarddav", new String[] {"gal.corp.test", "80", "443"});
		services.put("setting", new String[] {"qiye-setting.example", "80", "443"});
		server.addDomainConfig("corp.test", services);
		VendorHttpServer.User user = server.addUser("boss@corp.test", "secret");
		user.trueName = "Boss";
		user.signature = "Regards";
		MailAccount account = new MailAccount("boss@corp.test", "secret");
		// The account is marked login-pending and stored before saveAccount, which must fetch and
		// store the corp.test config.
		account.setLoginPending();
		MailServers.stored(account);

		UICommand.saveAccount(account);
		MailServerConfig config = DataManager.getInstance().getAccountSetting("corp.test");
		assertEquals("imap.corp.test", config.getImapHost());
		assertEquals(465, config.getSmtpSslPort());
		assertEquals("gal.corp.test", config.getQiyeHost());
		NetScheduler.getInstance().syncSenderAndSignature(account);
		assertSender(account, "Boss", "Regards");
		MailFacade.renameFolder(account, "Big Boss");
		SettingsSync.updateBlackList(account, Arrays.asList("spam@a.test"), true);
		assertEquals("Big Boss", user.trueName);
		assertEquals(Arrays.asList("spam@a.test"), user.blackList);

		try {
			// A domain with no registered config must fail with code 33.
			MailFacade.getSummary(new MailAccount("nobody@unknown.test", "x"));
			fail("an unknown domain had a config");
		} catch (MailException e) {
			assertEquals(33, e.getErrorCode());
		}
	}
}

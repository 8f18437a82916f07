/*
 * Checks that ServerConfigDetector finds working IMAP and SMTP settings for an account by probing
 * ports, here against a GreenMail server on ports 143 and 25 of 127.0.0.1. With the server up,
 * detect() must return true and write the hosts, ports and the SSL and STARTTLS choices into the
 * account; with no server it must throw MailException with code 45.
 */
package com.netease.mobimail.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Port probing for an account at another provider (J10): the default port table names imap./smtp.<domain> with the
 * SSL ports first and 143/25 after; GreenMail listens on 143 and 25 of the host that stubs/servers/hosts gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigDetectorTest {
	@Test
	public void probingFindsThePlainPortsAndStoresThem() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(143, "127.0.0.1", "imap"),
				new ServerSetup(25, "127.0.0.1", "smtp")});
		server.start();
		try {
			// The GreenMail login is the full address, matching what the account signs in with.
			server.setUser("ann@probe.example", "ann@probe.example", "secret");
			MailAccount account = new MailAccount("ann@probe.example", "secret");
			account.setLoginFailed();
			assertTrue(new ServerConfigDetector(account).detect());
			// The IMAP host is read back through getDisplayName and the SMTP port through getPort.
			assertEquals("imap.probe.example", account.getDisplayName());
			assertEquals(143, account.getImapPort());
			// Nothing listens on the SSL ports, so the plain ports are kept, with SSL and STARTTLS
			// off.
			assertFalse(account.isSsl());
			assertEquals("smtp.probe.example", account.getSmtpServer());
			assertEquals(25, account.getPort());
			assertFalse(account.isStartTls());
		} finally {
			server.stop();
		}
	}

	@Test
	public void noWorkingPortIsCode45() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		MailAccount account = new MailAccount("ann@probe.example", "secret");
		account.setLoginFailed();
		try {
			// No server is started, so every probe fails.
			new ServerConfigDetector(account).detect();
			fail("probing with no server passed");
		} catch (MailException e) {
			assertEquals(45, e.getErrorCode());
		}
	}
}

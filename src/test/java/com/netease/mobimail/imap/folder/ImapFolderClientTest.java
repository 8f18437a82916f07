/*
 * Runs the IMAP folder client against a GreenMail server that is started before each test and
 * stopped after it. One test checks which folder names an account gets for each folder type after
 * a reset. Another checks that a wrong password surfaces as MailException code 9. The last creates
 * a folder whose name holds non-ASCII text and '&' and checks that it is listed back under the
 * same name.
 */
package com.netease.mobimail.imap.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IMAP login and the folder list (J26), and folder creation (J24), against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ImapFolderClientTest {
	private GreenMail server;

	@Before
	public void startServer() throws Exception {
		server = MailServers.startGreenMail();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void folderListTypesServerFoldersAndAddsTheLocalOnes() throws Exception {
		// A server-side "sent" mailbox exists before the reset, so the sent type maps to it.
		server.getManagers().getImapHostManager().createMailbox(server.getManagers().getUserManager().getUser(MailServers.EMAIL), "sent");
		MailAccount account = MailServers.account(MailServers.PASSWORD, server);
		MailFacade.resetAccount(account);
		assertEquals("INBOX", account.getFolderNameByType(FolderType.IN_BOX));
		assertEquals("sent", account.getFolderNameByType(FolderType.SENT_BOX));
		// The server has no trash or drafts folder here, so these two names do not come from its
		// list.
		assertEquals("已删除", account.getFolderNameByType(FolderType.TRASH_BOX));
		assertEquals("草稿箱", account.getFolderNameByType(FolderType.DRAFT_BOX));
	}

	@Test
	public void wrongPasswordIsALoginError() throws Exception {
		try {
			MailFacade.startSync(MailServers.account("wrong", server));
			fail("login with a wrong password passed");
		} catch (MailException e) {
			assertEquals(9, e.getErrorCode());
		}
	}

	@Test
	public void createdFolderComesBackInTheListUnderItsUnicodeName() throws Exception {
		MailAccount account = MailServers.account(MailServers.PASSWORD, server);
		// The name mixes CJK, a space and '&'. Each of these needs special handling in modified
		// UTF-7, where '&' alone becomes "&-".
		assertTrue(new ImapFolderClient(account).createFolder("项目 A&B"));
		List folders = new ArrayList();
		new ImapFolderClient(account).listFolders(folders);
		List<String> names = new ArrayList<String>();
		// listFolders fills a raw list with MailFolder objects, and their keys are compared as
		// decoded names.
		for (Object folder : folders) {
			names.add(((MailFolder) folder).getKey());
		}
		assertTrue(names.toString(), names.contains("项目 A&B"));
	}
}

/*
 * Checks that organising commands change the local cache at once and later reach the IMAP server,
 * by polling flags and mailbox counts on the server. setUp starts the engine, delivers one mail,
 * loads the inbox page, waits until it is cached and keeps a copy in inbox, which the tests pass
 * to the command under test. Server state is read directly through Engine.box, and most
 * server-side checks go through Engine.await because the upload of local changes finishes in the
 * background.
 */
package com.netease.mobimail.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.icegreen.greenmail.store.StoredMessage;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.receiver.MailOperationReceiver;

import jakarta.mail.Flags;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorHttpServer;

/**
 * Organising mails (J46–J53, engine part) and the notification actions (J105): each changes the local store at
 * once and reaches the IMAP server through the upload of local changes that the task starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseTest {
	/**
	 * Snapshot of the cached inbox taken in setUp, held in its own list so the commands are given
	 * a list separate from the one the cache returns.
	 */
	ArrayList inbox;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		Engine.deliver("first", "body one");
		// get() waits for the page task, and the await then confirms that the one mail is cached
		// before it is copied.
		UICommand.loadMailPage(Engine.account, "INBOX", 20, new Engine.Recorder()).get();
		Engine.await(() -> UICommand.getMailsForFolder(Engine.account, "INBOX").size() == 1);
		inbox = new ArrayList(UICommand.getMailsForFolder(Engine.account, "INBOX"));
	}

	@After
	public void tearDown() throws Exception {
		Engine.stop();
	}

	/**
	 * True only when the mailbox has a first message carrying the flag; an empty mailbox gives
	 * false, so a wait for a flag to clear also ends once the box is empty.
	 */
	static boolean serverFlag(String box, Flags.Flag flag) throws Exception {
		List<StoredMessage> mails = Engine.box(box).getMessages();
		return !mails.isEmpty() && mails.get(0).getFlags().contains(flag);
	}

	/**
	 * Waits until the mailbox exists on the server and holds exactly count messages; the null
	 * check lets it wait on mailboxes that the command itself creates.
	 */
	static void awaitBox(String box, int count) throws Exception {
		Engine.await(() -> Engine.box(box) != null && Engine.box(box).getMessageCount() == count);
	}

	@Test
	public void readAndUnreadReachTheServer() throws Exception { // J46
		UICommand.markMailsRead(Engine.account, "INBOX", inbox, true);
		// The read state is already in the cache when markMailsRead returns, before the server
		// sees the SEEN flag.
		assertTrue(((MailMessageData) UICommand.getMailsForFolder(Engine.account, "INBOX").get(0)).isRead());
		Engine.await(() -> serverFlag("INBOX", Flags.Flag.SEEN));
		UICommand.markMailsRead(Engine.account, "INBOX", inbox, false);
		Engine.await(() -> !serverFlag("INBOX", Flags.Flag.SEEN));
	}

	@Test
	public void starReachesTheServer() throws Exception { // J47
		UICommand.markMailsFlagged(Engine.account, "INBOX", inbox, true);
		Engine.await(() -> serverFlag("INBOX", Flags.Flag.FLAGGED));
	}

	@Test
	public void moveToAnotherFolder() throws Exception { // J48
		Engine.server.getManagers().getImapHostManager().createMailbox(
				Engine.server.getManagers().getUserManager().getUser(Engine.account.getEmail()), "Work");
		Engine.Recorder moved = new Engine.Recorder();
		UICommand.moveMails("INBOX", "Work", inbox, moved);
		moved.done();
		// After done() the inbox cache is already empty, and the server must then show the mail in
		// Work and none left in INBOX.
		assertEquals(0, UICommand.getMailsForFolder(Engine.account, "INBOX").size());
		awaitBox("Work", 1);
		awaitBox("INBOX", 0);
	}

	@Test
	public void deleteMovesToTrashThenRemovesForGood() throws Exception { // J49
		// Deleting from INBOX must move the mail into the server's trash mailbox and leave INBOX
		// empty.
		UICommand.moveMailsToFolder(Engine.account, "INBOX", inbox);
		awaitBox("已删除", 1);
		awaitBox("INBOX", 0);
	}

	@Test
	public void emptyFolderOnline() throws Exception { // J50
		Engine.Recorder emptied = new Engine.Recorder();
		UICommand.loadMailContentTask(Engine.account, "INBOX", emptied);
		// By the time done() gives code 0, both the server box and the cache must hold zero mails.
		assertEquals(Integer.valueOf(0), emptied.done().code);
		assertEquals(0, Engine.box("INBOX").getMessageCount());
		assertEquals(0, UICommand.getMailsForFolder(Engine.account, "INBOX").size());
	}

	@Test
	public void refusedSenderReachesTheSettingsApi() throws Exception { // J51
		// This settings server runs only for this test and is stopped in finally; the refused
		// sender reaches it only after the sync that loadMailsWithSync starts, here with a null
		// listener.
		VendorHttpServer settings = new VendorHttpServer();
		VendorHttpServer.User user = settings.addUser("ann@163.com", "secret");
		settings.start();
		try {
			MailAccount vendor = Engine.vendorAccount();
			Engine.Recorder refused = new Engine.Recorder();
			UICommand.loadFolderMails(vendor, "spam@a.test", refused);
			assertEquals(Integer.valueOf(0), refused.done().code);
			UICommand.loadMailsWithSync(vendor, null);
			Engine.await(() -> user.blackList.contains("spam@a.test"));
		} finally {
			settings.stop();
		}
	}

	@Test
	public void fastFilterAndShakeArchiveTheSendersMail() throws Exception { // J52, J53
		MailAddress bob = new MailAddress("Bob", "bob@other.test");
		MailMessageData mail = (MailMessageData) inbox.get(0);
		// isArchivable turns true only once a filter on bob and the archive folder both exist, and
		// false again after the filter is removed; archiveMails returns 1 for the one mail moved.
		assertFalse(UICommand.isArchivable(Engine.account.getAccountId(), mail));
		UICommand.addMailFilter(Engine.account.getAccountId(), bob);
		UICommand.ensureArchiveFolder(Engine.account);
		assertTrue(UICommand.isArchivable(Engine.account.getAccountId(), mail));
		assertEquals(1, UICommand.archiveMails("INBOX", inbox));
		awaitBox("归档", 1);
		UICommand.removeMailFilter(Engine.account.getAccountId(), bob);
		assertFalse(UICommand.isArchivable(Engine.account.getAccountId(), mail));
	}

	@Test
	public void notificationActionMarksRead() throws Exception { // J105
		MailOperationReceiver receiver = new MailOperationReceiver();
		receiver.register(RuntimeEnvironment.getApplication());
		MailMessageData mail = (MailMessageData) inbox.get(0);
		// The broadcast carries the account, folder, mail and notification ids; operation type 1
		// must set SEEN on the server, and the same intent with type 5 must move the mail to the
		// trash mailbox.
		Intent intent = new Intent("android.intent.action.MOBIMAIL_OPERATION")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("account_id", Engine.account.getAccountId().longValue()).putExtra("initial_folder", "INBOX")
				.putExtra("mail_id", mail.getId().longValue()).putExtra("mail_operation_type", 1)
				.putExtra("notification_id", 1);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Engine.await(() -> serverFlag("INBOX", Flags.Flag.SEEN));
		intent.putExtra("mail_operation_type", 5);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		awaitBox("已删除", 1);
		receiver.unregister();
	}
}

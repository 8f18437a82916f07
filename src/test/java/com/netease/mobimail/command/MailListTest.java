/*
 * Drives the mail-list commands of UICommand against the IMAP server that Engine starts, and
 * checks both the local cache and the server. Each test starts the engine, delivers one mail to
 * the inbox and stops the engine afterwards, so cached() holds at most that one mail unless a test
 * changes it. Commands report through an Engine.Recorder, and the tests read its final result and
 * code through done(). Work that finishes in the background is polled with Engine.await instead of
 * being asserted at once.
 */
package com.netease.mobimail.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list jobs J21–J27 through UICommand as the list screens call it, and the task queue's order. */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {
	@Before
	public void setUp() throws Exception {
		Engine.start();
		// one mail: GreenMail matches nothing for "SEARCH UID *", so a page's upper bound is its first mail
		Engine.deliver("first", "body one");
	}

	@After
	public void tearDown() throws Exception {
		Engine.stop();
	}

	/**
	 * Maps cached mail rows to their subjects by wrapping each MailMessageData in a MailMessage;
	 * the list is raw, so every element must be a MailMessageData or the cast throws
	 * ClassCastException.
	 */
	static List<String> subjects(List mails) {
		List<String> subjects = new ArrayList<String>();
		for (Object mail : mails) {
			subjects.add(new MailMessage((MailMessageData) mail).getSubject());
		}
		return subjects;
	}

	/**
	 * Reads the inbox of Engine.account as UICommand's cache holds it, without going to the
	 * server, so assertions on it see local state only.
	 */
	static List cached() {
		return UICommand.getMailsForFolder(Engine.account, "INBOX");
	}

	@Test
	public void folderPageLoadsHeadersThenBodies() throws Exception { // J21
		Engine.Recorder page = new Engine.Recorder();
		UICommand.loadMailPage(Engine.account, "INBOX", 20, page);
		// A page of 20 against a single mail must succeed with code 0, hold just "first" in the
		// cache and record event 4111 among its events.
		assertEquals(Integer.valueOf(0), page.done().code);
		assertEquals(java.util.Arrays.asList("first"), subjects(cached()));
		assertTrue(page.events.contains(4111));
		// Once the page is done, no cached mail may still have state 0.
		for (Object mail : cached()) {
			assertTrue(((MailMessageData) mail).getState() != 0);
		}
	}

	@Test
	public void signInSyncsThenLoadsTheInboxPage() throws Exception { // J21 from the login and register callbacks
		// resetInbox takes no recorder, so the test polls until a sync task exists and the one
		// mail is cached.
		UICommand.resetInbox();
		Engine.await(() -> UICommand.getSyncTask() != null && cached().size() == 1);
	}

	@Test
	public void pullToRefreshFetchesTheNewestAndSyncsTheFolderList() throws Exception { // J22, J25 (mask 1)
		// The new mailbox exists only on the server; the refresh must bring it into the current
		// account's folder list, while the load-more test below must not.
		Engine.server.getManagers().getImapHostManager().createMailbox(
				Engine.server.getManagers().getUserManager().getUser(Engine.account.getEmail()), "Work");
		Engine.Recorder refresh = new Engine.Recorder();
		UICommand.loadMailList(31, "INBOX", 20, false, refresh);
		assertEquals(Integer.valueOf(0), refresh.done().code);
		assertEquals(1, cached().size());
		assertNotNull(DataManager.getInstance().getCurrentAccount().findFolderByName("Work"));
	}

	@Test
	public void loadMoreFetchesTheNewestWithoutSync() throws Exception { // J23
		Engine.server.getManagers().getImapHostManager().createMailbox(
				Engine.server.getManagers().getUserManager().getUser(Engine.account.getEmail()), "Work");
		Engine.Recorder more = new Engine.Recorder();
		UICommand.loadMoreMails("INBOX", 20, false, more);
		assertEquals(Integer.valueOf(0), more.done().code);
		assertEquals(1, cached().size());
		// The server-side folder must stay unknown to the account, because loading more does not
		// sync the folder list.
		assertNull(Engine.account.findFolderByName("Work"));
	}

	@Test
	public void serverRemovalsAreDroppedLocally() throws Exception { // J25 (mask 4)
		// get() waits for the page task, and the await then confirms the mail is cached, so the
		// deletion below starts from exactly one cached mail.
		UICommand.loadMailPage(Engine.account, "INBOX", 20, new Engine.Recorder()).get();
		Engine.await(() -> cached().size() == 1);
		Engine.box("INBOX").deleteAllMessages();
		Engine.Recorder refresh = new Engine.Recorder();
		// The test does not assume the removal is applied by the time done() returns, and polls
		// the cache until it is empty.
		UICommand.loadMailList(4, "INBOX", 20, false, refresh);
		refresh.done();
		Engine.await(() -> cached().isEmpty());
	}

	@Test
	public void localDraftIsUploadedToTheDraftsFolder() throws Exception { // J24 (mask 8)
		MailMessage draft = SendTest.mail(Engine.account.getDraftFolderName(), "plan");
		// saveMail returns 0 once the draft is stored locally; the sync must then create it in the
		// server's draft mailbox, read back through its first message's subject.
		assertEquals(0, UICommand.saveMail(Engine.account, draft));
		Engine.Recorder sync = new Engine.Recorder();
		UICommand.loadMailsWithSync(Engine.account, sync);
		assertEquals(Integer.valueOf(0), sync.done().code);
		assertEquals("plan", Engine.box("草稿箱").getMessages().get(0).getMimeMessage().getSubject());
	}

	@Test
	public void folderListGivesTypesAndTheLocalFolders() throws Exception { // J26
		Engine.Recorder list = new Engine.Recorder();
		UICommand.loadMailsByFolder(Engine.account.getEmail(), list);
		assertEquals(Integer.valueOf(0), list.done().code);
		com.netease.mobimail.db.entity.MailAccount stored = UICommand.getAccountByName(Engine.account.getEmail());
		assertNotNull(stored.findFolderByName("INBOX"));
		assertNotNull(stored.getFolderNameByType(com.netease.mobimail.db.entity.FolderType.TRASH_BOX));
		assertNotNull(stored.getDraftFolderName());
	}

	@Test
	public void backgroundCheckReportsALoginFailure() throws Exception { // J27
		Engine.Recorder ok = new Engine.Recorder();
		// The first check, with the right password, must give code 0; after setPassword changes
		// it, the second check is awaited and must give code 9.
		UICommand.runAccountTask(Engine.account, ok).get();
		ok.done();
		Engine.account.setPassword("wrong");
		Engine.Recorder bad = new Engine.Recorder();
		UICommand.runAccountTask(Engine.account, bad);
		Engine.await(() -> !bad.results.isEmpty());
		assertEquals(0, ((TaskResult) ok.results.get(0)).getCode());
		assertEquals(9, ((TaskResult) bad.results.get(0)).getCode());
	}

	@Test
	public void queuedTasksRunOneAtATimeInOrder() throws Exception { // task queue rule
		Engine.Recorder first = new Engine.Recorder();
		Engine.Recorder second = new Engine.Recorder();
		// The two pages are queued back to back, and the second task must still be PENDING right
		// after both are started, so only one queued task runs at a time.
		ThreadPoolTask one = UICommand.loadMailPage(Engine.account, "INBOX", 1, first);
		ThreadPoolTask two = UICommand.loadMailPage(Engine.account, "INBOX", 20, second);
		assertEquals(android.os.AsyncTask.Status.PENDING, two.getStatus());
		// Waiting on the second recorder before the first works because each recorder collects
		// only its own result.
		second.done();
		first.done();
		assertEquals(1, cached().size());
	}
}

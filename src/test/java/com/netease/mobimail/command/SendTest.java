/*
 * Sends, saves and queues mails through UICommand against the mail server that Engine starts.
 * mail() builds each test message for a folder key, and the tests store it with saveMail or
 * saveDraft before sending it or letting the outbox sync send it. The checks read what the SMTP
 * side received, the local outbox cache and the server's draft mailbox.
 */
package com.netease.mobimail.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.RangeChangeListener;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending, drafts and the outbox (J42–J45, engine part) through UICommand as the compose screen calls it. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
	/**
	 * Folder key of the local outbox; the outbox test saves two mails under it and expects
	 * syncAllFolders to send both.
	 */
	static final String OUTBOX = "163ANDROID-LOCAL-OUT-BOX";

	/** A mail as the compose screen builds it: folder key, sender, To, subject, plain and HTML body. */
	static MailMessage mail(String folder, String subject) {
		MailMessage mail = new MailMessage();
		// The id starts at -1; after saveDraft the test looks the mail up by draft.getId(), so the
		// save must give it a stored id.
		mail.setId(-1L);
		mail.setState(2);
		mail.setMailboxKey(folder);
		mail.setSender(new MailAddress("Ann", MailServers.EMAIL));
		// setAttachments receives the recipient list here, Bob at other.test, the domain that
		// sendGoesOutBySmtp queries for the received mail.
		mail.setAttachments(new ArrayList(Arrays.asList(new MailAddress("Bob", "bob@other.test"))));
		mail.setSubject(subject);
		mail.setName("text of " + subject);
		mail.setDescription("<p>text of " + subject + "</p>");
		mail.setExtras(new ArrayList());
		return mail;
	}

	@Before
	public void setUp() throws Exception {
		Engine.start();
	}

	@After
	public void tearDown() throws Exception {
		Engine.stop();
	}

	@Test
	public void sendGoesOutBySmtp() throws Exception { // J42
		MailMessage mail = mail(OUTBOX, "hello");
		assertEquals(0, UICommand.saveMail(Engine.account, mail));
		Engine.Recorder sent = new Engine.Recorder();
		UICommand.sendMail(Engine.account, mail, true, null, sent);
		assertEquals(Integer.valueOf(0), sent.done().code);
		MimeMessage received = Engine.server.getReceivedMessagesForDomain("other.test")[0];
		assertEquals("hello", received.getSubject());
		// The From header may carry a display name, so the regex drops everything up to '<' and
		// from '>' on, leaving the bare address.
		assertEquals(MailServers.EMAIL, received.getFrom()[0].toString().replaceAll(".*<|>.*", ""));
	}

	@Test
	public void refusedLoginKeepsTheMailAndGivesItsCode() throws Exception { // J42 error path
		// With a wrong encrypted password, sendMail must finish with code 19, nothing must reach
		// the server, and the mail must stay in the local outbox.
		Engine.account.setEncryptedPassword("wrong");
		MailMessage mail = mail(OUTBOX, "hello");
		UICommand.saveMail(Engine.account, mail);
		Engine.Recorder sent = new Engine.Recorder();
		UICommand.sendMail(Engine.account, mail, false, null, sent);
		assertEquals(Integer.valueOf(19), sent.done().code);
		assertEquals(0, Engine.server.getReceivedMessages().length);
		assertEquals(1, DataManager.getInstance().getCachedMails(Engine.account, OUTBOX).size());
	}

	@Test
	public void draftIsSavedLocally() throws Exception { // J43, J44 (the crash save is this same saveMail)
		MailMessage draft = mail(Engine.account.getDraftFolderName(), "plan");
		Engine.Recorder saved = new Engine.Recorder();
		UICommand.saveDraft(Engine.account, draft, saved);
		assertEquals(Integer.valueOf(0), saved.done().code);
		assertEquals("plan", DataManager.getInstance().getMail(Engine.account, draft.getId()).getSubject());
		assertEquals(0, Engine.box("草稿箱").getMessageCount());
	}

	@Test
	public void outboxIsSentAutomatically() throws Exception { // J45
		UICommand.saveMail(Engine.account, mail(OUTBOX, "one"));
		UICommand.saveMail(Engine.account, mail(OUTBOX, "two"));
		// counts[0] and counts[1] come from onRangeInserted, with 100 added to the failure count
		// so that 0 failures still makes counts[1] non-zero and ends the wait; counts[2] counts
		// onDataChanged calls.
		final int[] counts = new int[3];
		UICommand.syncAllFolders(new RangeChangeListener() {
			public void onDataChanged() {
				counts[2]++;
			}

			public void onRangeInserted(int ok, int failed) {
				counts[0] = ok;
				counts[1] = failed + 100;
			}

			public void onRangeMoved(int from, int to, int count) {
			}
		});
		Engine.await(() -> counts[1] != 0);
		// Two outbox mails give 2 sent, 0 failed (stored as 100), two data-change calls and two
		// messages at the server.
		assertEquals(2, counts[0]);
		assertEquals(100, counts[1]);
		assertEquals(2, counts[2]);
		assertEquals(2, Engine.server.getReceivedMessages().length);
	}
}

/*
 * Exercises folder operations against a fresh GreenMail server per test. Mail is delivered through
 * GreenMail's SMTP port, then fetched, processed, downloaded, appended or synced through
 * MailFacade and ImapFolderClient. Results are checked both from what the shared callback
 * collected and directly in GreenMail's mailbox stores. The callback fills three lists, for header
 * batches, mails whose body arrived and (done, total) progress pairs, and the tests read these
 * lists afterwards.
 */
package com.netease.mobimail.imap.folder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.sync.FetchCallback;
import com.netease.mobimail.sync.MailActionListener;
import com.netease.mobimail.sync.MailFacade;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A folder page of headers and bodies (J21), one body and one part (J31), attachment download with progress (J81),
 * APPEND of a draft and the upload of a local read mark and move (J24), and emptying a folder (J50), against GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapFolderTest {
	private GreenMail server;
	private ServerSetup smtp;
	private MailAccount account;
	private final List<MailMessage> headers = new ArrayList<MailMessage>();
	private final List<MailMessage> bodies = new ArrayList<MailMessage>();
	private final List<long[]> progress = new ArrayList<long[]>();
	/**
	 * Records every callback into the lists above and ignores sync events.
	 */
	private final FetchCallback callback = new FetchCallback() {
		// Batches are appended in arrival order, so index 0 is the first header fetched.
		public void onMailsFetched(List<?> mails) {
			headers.addAll((List<MailMessage>) mails);
		}

		public void onMailChanged(MailMessage mail) {
			bodies.add(mail);
		}

		public void onSyncEvent(MailRotation rotation) {
		}

		// The last pair recorded is expected to have done equal to total once a download ends.
		public void onProgress(long done, long total) {
			progress.add(new long[] {done, total});
		}
	};

	@Before
	public void startServer() throws Exception {
		// External storage is reported as mounted, so code that checks its state before writing
		// attachment files finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = MailServers.startGreenMail();
		// SMTP setup on loopback at the server's actual port, used by the GreenMailUtil sends.
		smtp = new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp");
		account = MailServers.account(MailServers.PASSWORD, server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns the first extra flagged as an attachment, since extras can also hold parts that are
	 * not attachments. If none is found it fails with the list of extras.
	 */
	private MailAttachment attachmentOf(MailMessage mail) {
		for (Object part : mail.getExtras()) {
			if (((MailAttachment) part).isAttachment()) {
				return (MailAttachment) part;
			}
		}
		throw new AssertionError("no attachment in " + mail.getExtras());
	}

	@Test
	public void pageGivesHeadersThenBodies() throws Exception {
		// one mail: GreenMail matches no message for "SEARCH UID *", so the page's upper bound is its first mail
		GreenMailUtil.sendTextEmail(MailServers.EMAIL, "bob@other.test", "first", "body one", smtp);
		// With the last flag false the call also delivers bodies, so one header and one body
		// arrive. In the next test the flag is true and no body arrives.
		MailFacade.fetchMails(account, "INBOX", 0, 20, false, callback);
		assertEquals(1, headers.size());
		assertEquals("first", headers.get(0).getSubject());
		assertEquals("bob@other.test", headers.get(0).getSender().getMailAddress());
		assertEquals(1, bodies.size());
		// The body text is read from getName and trimmed to drop trailing line ends.
		assertEquals("body one", bodies.get(0).getName().trim());
	}

	@Test
	public void oneMailBodyThenOnePart() throws Exception {
		GreenMailUtil.sendAttachmentEmail(MailServers.EMAIL, "bob@other.test", "report", "see the file",
				"part data".getBytes("UTF-8"), "text/plain", "report.txt", "report", smtp);
		MailFacade.fetchMails(account, "INBOX", 0, 20, true, callback);
		MailMessage mail = headers.get(0);
		assertTrue(bodies.isEmpty());
		// processMails fills the body and the part list of the given mail object itself.
		MailFacade.processMails(account, Arrays.asList(mail), "INBOX", callback);
		assertEquals("see the file", mail.getName().trim());
		MailAttachment part = attachmentOf(mail);
		assertFalse(part.isDownloaded());
		// attachMails downloads the listed parts, marks them downloaded and sets a local file
		// path.
		MailFacade.attachMails(account, mail, Arrays.asList(part));
		assertTrue(part.isDownloaded());
		assertEquals("part data", new String(Files.readAllBytes(Paths.get(part.getLocalFileName())), "UTF-8"));
	}

	@Test
	public void attachmentDownloadReportsProgress() throws Exception {
		// 300 KiB of patterned bytes, (byte)(i*7), make the download long enough for several
		// progress reports, and a byte-for-byte comparison catches any offset error.
		byte[] data = new byte[300 * 1024];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		GreenMailUtil.sendAttachmentEmail(MailServers.EMAIL, "bob@other.test", "big", "a big file", data,
				"application/octet-stream", "big.bin", "big", smtp);
		MailFacade.fetchMails(account, "INBOX", 0, 20, false, callback);
		MailAttachment part = attachmentOf(bodies.get(0));
		MailFacade.downloadAttachment(account, bodies.get(0), part, callback);
		assertArrayEquals(data, Files.readAllBytes(Paths.get(part.getLocalFileName())));
		// There must be more than one progress report, and the final one must have done equal to
		// total.
		assertTrue(progress.size() > 1);
		long[] last = progress.get(progress.size() - 1);
		assertEquals(last[1], last[0]);
	}

	@Test
	public void draftIsAppendedToTheDraftsFolder() throws Exception {
		MailMessage draft = new MailMessage();
		draft.setId(7L);
		draft.setSubject("plan 计划");
		draft.setSender(new MailAddress("Ann", MailServers.EMAIL));
		draft.setAttachments(new ArrayList(Arrays.asList(new MailAddress("Bob", "bob@other.test"))));
		draft.setName("draft text");
		draft.setDescription("<p>draft text</p>");
		draft.setExtras(new ArrayList());
		// The drafts folder is opened by its Unicode name, which is encoded on the wire.
		new ImapFolderClient(account).openFolder("草稿箱").appendDraft(draft);
		List<StoredMessage> stored = server.getManagers().getImapHostManager()
				.getFolder(server.getManagers().getUserManager().getUser(MailServers.EMAIL), "草稿箱").getMessages();
		assertEquals(1, stored.size());
		MimeMessage saved = stored.get(0).getMimeMessage();
		assertEquals("plan 计划", saved.getSubject());
		assertTrue(stored.get(0).getFlags().contains(Flags.Flag.DRAFT));
		// After the APPEND, the draft's thread id holds the UID the server assigned to the stored
		// copy.
		assertEquals(Long.valueOf(stored.get(0).getUid()), draft.getThreadId());
	}

	@Test
	public void localReadMarkAndMoveAreUploaded() throws Exception {
		GreenMailUtil.sendTextEmail(MailServers.EMAIL, "bob@other.test", "first", "body one", smtp);
		MailFacade.fetchMails(account, "INBOX", 0, 20, true, callback);
		DataManager store = DataManager.getInstance();
		// The headers are saved so that the local read and move marks apply to stored rows.
		store.saveMails(account, new ArrayList(headers));
		Long[] ids = {headers.get(0).getId()};
		final List<Long> movedTo = new ArrayList<Long>();
		MailActionListener listener = new MailActionListener() {
			public void onError(String folder) {
			}

			public void onMailsChanged(String folder, List<?> uids) {
			}

			public void onFolderChanged(MailRef ref, Long uid) {
				movedTo.add(uid);
			}

			public void onFolderFlagged(MailRef ref, boolean deleted) {
			}

			public void onMailsRemoved(String folder, List<?> mails) {
			}
		};

		// marking read as UICommand.updateMailsReadState and its MarkMailsReadTask do: the cached mail, then the stored one
		store.setMailsStarred(account, "INBOX", ids, true);
		store.setMailsRead(account, "INBOX", ids, true);
		// The sync uploads the pending local read mark, so the server copy carries SEEN.
		MailFacade.fetchRemote(account, 2, "INBOX", listener);
		GreenMailUser user = server.getManagers().getUserManager().getUser(MailServers.EMAIL);
		assertTrue(server.getManagers().getImapHostManager().getInbox(user).getMessages().get(0).getFlags()
				.contains(Flags.Flag.SEEN));

		// A local move to the trash folder, uploaded by the next sync.
		store.moveMails(account, "INBOX", ids, "已删除");
		MailFacade.fetchRemote(account, 2, "INBOX", listener);
		assertEquals(0, server.getManagers().getImapHostManager().getInbox(user).getMessageCount());
		List<StoredMessage> trash = server.getManagers().getImapHostManager().getFolder(user, "已删除").getMessages();
		assertEquals("first", trash.get(0).getMimeMessage().getSubject());
		// The listener is told the UID the moved mail got in the trash folder.
		assertEquals(Arrays.asList(trash.get(0).getUid()), movedTo);
	}

	@Test
	public void emptyingAFolderRemovesAllItsMails() throws Exception {
		GreenMailUtil.sendTextEmail(MailServers.EMAIL, "bob@other.test", "first", "body one", smtp);
		GreenMailUtil.sendTextEmail(MailServers.EMAIL, "bob@other.test", "second", "body two", smtp);
		// updateFolder on INBOX leaves GreenMail's received list empty, so both delivered mails
		// are gone.
		MailFacade.updateFolder(account, "INBOX");
		assertEquals(0, server.getReceivedMessages().length);
	}
}

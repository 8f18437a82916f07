/*
 * Runs MailFacade against VendorHttpServer to check the webmail side: reading a stored mail as a
 * forward draft, then delivering a new mail that keeps one of its attachments and adds an uploaded
 * file. It also checks sign-in with a plus-sign address and the error codes for a wrong password
 * and an unknown mail. startServer registers ann and mail "mid-1" with two parts, a PDF and a
 * three-byte image, which the tests refer to by these names. The server records what each user
 * composes, so delivery is checked from the server's side.
 */
package com.netease.mobimail.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorHttpServer;

/**
 * Webmail sign-in over pinned HTTPS, the forward draft of a mail on the server, attachment upload and delivery
 * (J86, J87), against the vendor HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailApiTest {
	private final VendorHttpServer server = new VendorHttpServer();
	/**
	 * The user made in startServer; its composed list holds the drafts the server received.
	 */
	private VendorHttpServer.User ann;

	@Before
	public void startServer() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		server.start();
		ann = server.addUser("ann@163.com", "secret");
		VendorHttpServer.Part report = new VendorHttpServer.Part();
		report.name = "report.pdf";
		report.contentType = "application/pdf";
		report.data = "%PDF-1.4 report".getBytes("UTF-8");
		VendorHttpServer.Part photo = new VendorHttpServer.Part();
		photo.name = "photo.jpg";
		photo.contentType = "image/jpeg";
		photo.data = new byte[] {1, 2, 3};
		server.addMail("ann@163.com", "mid-1", "Quarterly", report, photo);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void forwardDraftGetsItsUploadAndIsDelivered() throws Exception {
		MailAccount account = MailServers.stored(new MailAccount("ann@163.com", "secret"));
		// getDetail lists both server parts in order, and the second, the image, reports size 3,
		// the length of its byte array.
		MailDraft draft = MailFacade.getDetail(account, "mid-1");
		assertEquals(2, draft.getAttachments().size());
		Attachment photo = (Attachment) draft.getAttachments().get(1);
		assertEquals("photo.jpg", photo.getName());
		assertEquals(3, photo.getSize());

		File file = File.createTempFile("notes", ".txt");
		Files.write(file.toPath(), "my notes".getBytes("UTF-8"));
		MailAttachment upload = new MailAttachment();
		upload.setName("notes.txt");
		upload.setLocalFileName(file.getPath());
		upload.setContentType("text/plain");
		upload.setAttachment();
		MailMessage mail = new MailMessage();
		mail.setSender(new MailAddress("Ann", "ann@163.com"));
		mail.setAttachments(new ArrayList(Arrays.asList(new MailAddress("Bob", "bob@126.com"))));
		mail.setSubject("Fw: Quarterly");
		mail.setDescription("<p>see below</p>");
		mail.setExtras(new ArrayList(Arrays.asList(upload)));
		// The FolderInfo names the source mail and lists only the image's id; the delivered mail
		// carries report.pdf and the upload but not the image, so listed ids are left out of the
		// forward.
		FolderInfo forward = new FolderInfo();
		forward.setFolderName("mid-1");
		forward.setItems(new ArrayList(Arrays.asList(photo.getId())));
		MailFacade.updateMail(account, mail, forward);

		// The server's first composed draft must be in state "deliver" and carry the upload's
		// bytes exactly as written to the temp file.
		VendorHttpServer.Draft sent = ann.composed.get(0);
		assertEquals("deliver", sent.state);
		assertEquals("Fw: Quarterly", sent.subject);
		assertEquals("<p>see below</p>", sent.content);
		assertTrue(sent.to.toString(), sent.to.get(0).contains("bob@126.com"));
		assertEquals(2, sent.attachments.size());
		assertEquals("report.pdf", sent.attachments.get(0).name);
		assertEquals("notes.txt", sent.attachments.get(1).name);
		assertEquals("my notes", new String(sent.attachments.get(1).data, "UTF-8"));
	}

	@Test
	public void anAddressWithAPlusSignSignsIn() throws Exception {
		server.addUser("ann+news@163.com", "secret");
		server.addMail("ann+news@163.com", "mid-2", "Digest");
		// The plus sign must survive sign-in; mid-2 has no parts, so zero attachments come back.
		assertEquals(0, MailFacade.getDetail(MailServers.stored(new MailAccount("ann+news@163.com", "secret")), "mid-2")
				.getAttachments().size());
	}

	@Test
	public void wrongPasswordAndUnknownMailAreErrors() throws Exception {
		// A wrong password must fail with code 38 and an unknown mail id with code 37; fail()
		// inside each try catches a call that does not throw.
		try {
			MailFacade.getDetail(MailServers.stored(new MailAccount("ann@163.com", "wrong")), "mid-1");
			fail("signed in with a wrong password");
		} catch (MailException e) {
			assertEquals(38, e.getErrorCode());
		}
		try {
			MailFacade.getDetail(MailServers.stored(new MailAccount("ann@163.com", "secret")), "mid-9");
			fail("forwarded a mail the server does not hold");
		} catch (MailException e) {
			assertEquals(37, e.getErrorCode());
		}
	}
}

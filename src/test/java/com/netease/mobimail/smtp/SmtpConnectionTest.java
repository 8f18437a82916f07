/*
 * Sends a mail with one file attachment through MailFacade.sendMail to a GreenMail server started
 * fresh for each test. It then reads the mail back from GreenMail and checks the subject, the To
 * header, the attachment's name and content, the HTML body, and that progress was reported.
 * collect walks the received MIME tree recursively to pick out the text parts and the attachment.
 */
package com.netease.mobimail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.ProgressCallback;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMTP send (AUTH LOGIN) of a MIME mail with an attachment built by module/mime (J42, J116), against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class SmtpConnectionTest {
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
	public void mimeMailWithAttachmentReachesTheRecipient() throws Exception {
		MailAccount account = MailServers.account(MailServers.PASSWORD, server);
		File file = File.createTempFile("notes", ".txt");
		// The file mixes ASCII and CJK text written as UTF-8, so the content check also shows the
		// charset survives the send.
		Files.write(file.toPath(), "attached 附件 text".getBytes("UTF-8"));
		MailAttachment part = new MailAttachment();
		part.setName("notes.txt");
		part.setFileName("notes.txt");
		part.setLocalFileName(file.getPath());
		part.setSize(file.length());
		part.setContentType("text/plain");
		part.setAttachment();
		MailMessage mail = new MailMessage();
		mail.setSubject("周报 weekly");
		mail.setSender(new MailAddress("Ann", MailServers.EMAIL));
		// The address given through setAttachments is the one the test expects in the To header.
		mail.setAttachments(new ArrayList(Arrays.asList(new MailAddress("Ann", MailServers.EMAIL))));
		mail.setName("plain body");
		// The setDescription text is expected among the received text parts, and setExtras carries
		// the MailAttachment.
		mail.setDescription("<p>html body 你好</p>");
		mail.setExtras(new ArrayList(Arrays.asList(part)));
		// Each progress call records its done count; the test only requires at least one call.
		final List<Long> progress = new ArrayList<Long>();
		MailFacade.sendMail(account, mail, new ProgressCallback() {
			public void onProgress(long done, long total) {
				progress.add(done);
			}
		});

		// The message is read right after sendMail returns, with no wait.
		MimeMessage received = server.getReceivedMessages()[0];
		assertEquals("周报 weekly", received.getSubject());
		assertEquals("Ann <" + MailServers.EMAIL + ">", received.getHeader("To", ","));
		StringBuilder texts = new StringBuilder();
		assertEquals("notes.txt=attached 附件 text", collect(received, texts));
		assertTrue(texts.toString(), texts.toString().contains("<p>html body 你好</p>"));
		assertTrue(progress.size() > 0);
	}

	// Gathers the text parts and returns "name=content" of the attached file.
	private static String collect(Part part, StringBuilder texts) throws Exception {
		// For a multipart, every body part is visited, text is appended along the way, and the
		// last non-null attachment string found is kept.
		if (part.isMimeType("multipart/*")) {
			Multipart parts = (Multipart) part.getContent();
			String file = null;
			for (int i = 0; i < parts.getCount(); i++) {
				String found = collect(parts.getBodyPart(i), texts);
				file = found != null ? found : file;
			}
			return file;
		}
		if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			// The file name is decoded with MimeUtility in case it is MIME-encoded, and the
			// content bytes are read as UTF-8.
			return MimeUtility.decodeText(part.getFileName()) + "=" + new String(part.getInputStream().readAllBytes(), "UTF-8");
		}
		// Any other leaf, plain or HTML, has its content appended as text.
		texts.append(part.getContent());
		return null;
	}
}

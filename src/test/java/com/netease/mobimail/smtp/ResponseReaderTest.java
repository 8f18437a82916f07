/*
 * Feeds ResponseReader three CRLF-terminated lines and reads one reply per readResponse call. A
 * "250-" line continues the reply (isLast false). A "250 " line ends it, and getText returns what
 * follows the space. A bare code with nothing after it makes the third call throw MailException
 * with the error code checked.
 */
package com.netease.mobimail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mobimail.error.MailException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMTP replies: multi-line EHLO replies end at the line with a space after the code; a bare code is an error. */
@RunWith(RobolectricTestRunner.class)
public class ResponseReaderTest {
	@Test
	public void multiLineReplyThenBareCode() throws Exception {
		ResponseReader reader = new ResponseReader(new ByteArrayInputStream(
				"250-mail.test greets you\r\n250 AUTH LOGIN\r\n250\r\n".getBytes("US-ASCII")));
		SmtpResponse first = reader.readResponse();
		assertEquals(250, first.getCode());
		assertFalse(first.isLast());
		SmtpResponse last = reader.readResponse();
		assertTrue(last.isLast());
		assertEquals("AUTH LOGIN", last.getText());
		try {
			reader.readResponse();
			fail("a bare reply code was read");
		} catch (MailException e) {
			assertEquals(18, e.getErrorCode());
		}
	}
}

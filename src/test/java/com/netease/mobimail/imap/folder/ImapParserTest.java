/*
 * Feeds hand-written server text to ImapParser through an in-memory stream and checks the parsed
 * replies. These cover an untagged FETCH with a literal, a flag list, NIL and a quoted string, and
 * the tagged OK that follows it with a bracketed code. They also cover a continuation, BYE raised
 * as code 6, and a literal with a non-numeric length raised as code 5.
 */
package com.netease.mobimail.imap.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.mobimail.error.MailException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IMAP reply rules the jobs rest on: literals, quoted strings, NIL, bracketed codes, continuations, BYE. */
@RunWith(RobolectricTestRunner.class)
public class ImapParserTest {
	private static ImapParser parser(String text) throws Exception {
		return new ImapParser(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	public void fetchLineWithALiteralIsFollowedByTheNextReply() throws Exception {
		// {12} covers exactly "hello\r\nworld" (5+2+5 bytes), so the inner CRLF stays in the value
		// and is not taken as the end of the reply. Parsing then resumes at " FLAGS". The items
		// are 0 UID, 1 17, 2 BODY[1], 3 the literal, 4 FLAGS, 5 the flag list, 6 X, 7 NIL and 8 "a
		// b".
		ImapParser parser = parser("* 3 FETCH (UID 17 BODY[1] {12}\r\nhello\r\nworld FLAGS (\\Seen) X NIL \"a b\")\r\n"
				+ "A1 OK [UIDNEXT 18] done\r\n");
		ImapServerResponse fetch = parser.readResponse();
		assertTrue(fetch.isUntaggedMatch(1, "FETCH"));
		ImapResponseList items = fetch.getList(2);
		assertEquals(Long.valueOf(17), items.getString(1).getNumber());
		assertEquals("BODY[1]", items.getString(2).getValue());
		assertEquals("hello\r\nworld", items.getString(3).getValue());
		// The text holds \Seen while the check uses \SEEN, so the match ignores case.
		assertTrue(items.getList(5).containsAtom("\\SEEN"));
		assertTrue(items.getString(7).isEmptyValue());
		assertEquals("a b", items.getString(8).getValue());
		ImapServerResponse done = parser.readResponse();
		assertTrue(done.matchesTag("A1") && done.isOk());
		// The bracketed response code is parsed as a list at index 1, and the human text follows
		// at index 2.
		assertEquals("UIDNEXT", done.getList(1).getString(0).getValue());
		assertEquals("done", done.getString(2).getValue());
	}

	@Test
	public void continuationAndByeReplies() throws Exception {
		ImapParser parser = parser("+ go ahead\r\n* BYE server shutting down\r\n");
		assertTrue(parser.readResponse().isContinuation());
		try {
			parser.readResponse();
			fail("BYE was not an error");
		} catch (MailException e) {
			assertEquals(6, e.getErrorCode());
		}
	}

	@Test
	public void literalWithoutALengthIsAProtocolError() throws Exception {
		try {
			parser("* 1 FETCH (BODY[1] {x}\r\n)\r\n").readResponse();
			fail("bad literal was read");
		} catch (MailException e) {
			assertEquals(5, e.getErrorCode());
		}
	}
}

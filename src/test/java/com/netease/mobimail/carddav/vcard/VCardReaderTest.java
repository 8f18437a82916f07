/*
 * Reads one vCard 3.0 from bytes and checks the parsed lines by index: 2 is the grouped EMAIL
 * line, 3 the folded NOTE and 4 the END line.
 */
package com.netease.mobimail.carddav.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A contact card as the CardDAV sync reads it (text ending in a line break): groups, quoted params, folded values. */
@RunWith(RobolectricTestRunner.class)
public class VCardReaderTest {
	@Test
	public void cardLinesKeepGroupParamsAndUnfoldedValues() throws Exception {
		// The quoted TYPE value holds a colon, so the reader must not split the name from the
		// value there. The NOTE value goes on in a line that starts with a space, and unfolding
		// drops the break and that one space, giving "first line".
		String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nitem1.EMAIL;TYPE=\"INTERNET:WORK\":ann@example.org\r\n"
				+ "NOTE:first \r\n line\r\nEND:VCARD\r\n";
		List lines = new VCardReader(new ByteArrayInputStream(card.getBytes("UTF-8"))).readCard().getLines();
		VCardLine email = (VCardLine) lines.get(2);
		assertEquals("item1", email.getGroup());
		assertEquals("EMAIL", email.getName());
		assertEquals("TYPE=\"INTERNET:WORK\"", email.getParams());
		assertEquals("ann@example.org", email.getEncodedValue());
		assertEquals("first line", ((VCardLine) lines.get(3)).getEncodedValue());
		assertTrue(((VCardLine) lines.get(4)).isEnd());
	}
}

/*
 * Checks ImapUtil's pure conversions. Folder names go to and from modified UTF-7, where non-ASCII
 * runs become &…-, a literal '&' becomes "&-" and plain ASCII passes unchanged. Quoting escapes
 * quotes and backslashes. UID lists become sorted, range-compressed sequence sets and are parsed
 * back, including descending ranges.
 */
package com.netease.mobimail.imap.folder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Folder names in IMAP modified UTF-7 both ways, quoting, and UID sequence sets. */
@RunWith(RobolectricTestRunner.class)
public class ImapUtilTest {
	@Test
	public void folderNamesGoToModifiedUtf7AndBack() {
		assertEquals("&XfJSIJZk-", ImapUtil.encodeFolderName("已删除"));
		assertEquals("&g0l6P3ux-", ImapUtil.encodeFolderName("草稿箱"));
		assertEquals("Work &- Home", ImapUtil.encodeFolderName("Work & Home"));
		assertEquals("INBOX", ImapUtil.encodeFolderName("INBOX"));
		assertEquals("已删除", ImapUtil.decodeUtf7("&XfJSIJZk-"));
		assertEquals("Work & Home", ImapUtil.decodeUtf7("Work &- Home"));
		assertEquals("\"say \\\"hi\\\" \\\\ bye\"", ImapUtil.quote("say \"hi\" \\ bye"));
	}

	@Test
	public void uidListsBecomeSequenceSetsAndBack() {
		// The unsorted input sorts to 1,2,3,7,9,10, and consecutive runs collapse into 1:3 and
		// 9:10.
		assertEquals("1:3,7,9:10", ImapUtil.toSequenceSet(new ArrayList<Long>(Arrays.asList(9L, 1L, 3L, 2L, 10L, 7L))));
		assertEquals(Arrays.asList(5L, 6L, 7L), ImapUtil.parseSequenceSet("5:7"));
		// A descending range is expanded in the order written, from 7 down to 5.
		assertEquals(Arrays.asList(7L, 6L, 5L), ImapUtil.parseSequenceSet("7:5"));
	}
}

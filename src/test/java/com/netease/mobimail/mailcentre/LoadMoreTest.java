/*
 * Checks paging in the mail list: the shared set-up fills the inbox with 54 plain mails plus the
 * HTML mail, so the first load shows 50 of the 55 rows. A click on the list footer's load-more
 * view must then bring the remaining 5 with no duplicates. After each test MailCentre.stop settles
 * the app, and the shared server is stopped once for the class.
 */
package com.netease.mobimail.mailcentre;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.module.maillist.MailListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: a folder with more mails than a page; the list's footer loads the rest. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
	@After
	public void tearDown() throws Exception {
		MailCentre.stop();
	}

	@AfterClass
	public static void stopServer() {
		MailCentre.server.stop();
	}

	@Test
	public void theFooterLoadsTheNextPage() throws Exception {
		MailCentre.start(54);
		// scrolled to the end, where the footer offers more
		MailListView list = MailCentre.activity.getMailListView();
		list.setSelection(list.getCount() - 1);
		View loadMore = list.getFooterView().findViewById(R.id.ll_load_more);
		MailCentre.await(() -> loadMore.isShown());
		loadMore.performClick();
		Set<String> all = new HashSet<String>(Arrays.asList(MailCentreTest.SUBJECT));
		for (int i = 1; i <= 54; i++) {
			all.add("Note " + i);
		}
		MailCentre.await(() -> MailCentre.subjects().size() >= 55);
		// Waiting for at least 55 rows and then asserting exactly 55 makes a page fetched twice
		// fail here rather than time out.
		assertEquals(55, MailCentre.subjects().size());
		assertEquals(all, new HashSet<String>(MailCentre.subjects()));
	}
}

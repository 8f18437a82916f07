/*
 * Sends one mail from the compose screen and checks that its recipient is listed first in the
 * contact picker. Engine.start provides the account and the mail server the mail goes to, and
 * Contacts.newPhone registers an empty phone provider, so no phone contacts appear in the list.
 */
package com.netease.mobimail.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactListActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.widget.MailAddressViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J58: the recipients of a sent mail are remembered and listed first in the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsTest {
	@Before
	public void setUp() throws Exception {
		// The contact list reads the phone provider, so an empty one is registered before any
		// screen opens.
		Contacts.newPhone();
		Engine.start();
	}

	@After
	public void tearDown() throws Exception {
		// Stops what Engine.start began; emptying the activity list keeps this test's screens out
		// of the next test.
		Engine.stop();
		MobiMailApplication.getActivities().clear();
	}

	@Test
	public void theLastRecipientsComeFirstInThePicker() throws Exception {
		// The sending identity gets a display name before compose opens.
		Engine.account.getCurrentIdentity().setDisplayName("Ann");
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class)).setup().get();
		MailAddressViewContainer to = (MailAddressViewContainer) compose.findViewById(R.id.mailcompose_to)
				.findViewById(R.id.mailcompose_address_view);
		to.getInputView().requestFocus();
		// The address is typed into the focused input and ended with a comma and a space, as a
		// user separates recipients.
		to.getInputView().append("Carl Wu <carl@other.test>, ");
		((android.widget.TextView) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("Hi");
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		// Sending runs in the background; the wait ends when the test server has received exactly
		// one message.
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)).setup().get();
		// Lets the list load its rows before they are read by position.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.findViewById(R.id.contact_list_listview);
		// the list header, then the recent heading and its contacts
		assertEquals(list.getString(R.string.contactlist_recent), ((MailAddress) rows.getItemAtPosition(1)).getDisplayName());
		assertEquals("carl@other.test", ((MailAddress) rows.getItemAtPosition(2)).getMailAddress());
	}
}

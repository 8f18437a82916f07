/*
 * Covers three ways contacts are chosen. A mail's sender row opens its contact screen, which
 * offers write, dial and copy. Contacts are picked in the contact list into the compose To field.
 * Contacts are also picked from the phone's list and from another account's list. setUp puts two
 * cards on the local CardDAV server before each test, one of them with a phone number, and syncs
 * them into the app. click lays the list out before tapping a row, and position finds an address's
 * row by scanning the adapter items.
 */
package com.netease.mobimail.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactListActivity;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.widget.MailComposeAddressInputView;
import com.netease.mobimail.widget.MailReadAddressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Viewing a mail's sender (J54), picking recipients into compose (J56) and the recent contacts (J58). */
@RunWith(RobolectricTestRunner.class)
public class ContactPickTest {
	@Before
	public void setUp() throws Exception {
		Contacts.start();
		// The first card has only an address, the second also a phone number; the sync makes both
		// available to the app's lists and lookups before any screen opens.
		Contacts.dav.doPutContact(Contacts.card("Bob Stone", "bob@other.test"));
		ContactCard carl = Contacts.card("Carl Wu", "carl@other.test");
		// One number in the first list and an empty second list.
		carl.setPhoneNumbers(Arrays.asList("13800000002"), new ArrayList(), null);
		Contacts.dav.doPutContact(carl);
		Contacts.sync();
	}

	@After
	public void tearDown() throws Exception {
		Contacts.stop();
		// Emptying the application's activity list keeps this test's activities out of the next
		// test.
		MobiMailApplication.getActivities().clear();
	}

	static void idle() {
		// Runs every task already posted to the main looper, so screens finish their set-up before
		// they are inspected.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at the position (the header is position 0). */
	static void click(ListView rows, int position) {
		// A list that was never laid out has no child views, so it is measured and laid out at 480
		// by 800 first; the child index subtracts the first visible position, so position 4 with
		// nothing scrolled is child 4.
		rows.measure(480, 800);
		rows.layout(0, 0, 480, 800);
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, 0);
	}

	/** The position of the address's row in the list, -1 while it is not listed. */
	static int position(ListView rows, String address) {
		// Items that are not MailAddress are skipped, and the first item whose address is equal
		// wins; -1 means the row has not been loaded yet.
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (item instanceof MailAddress && address.equals(((MailAddress) item).getMailAddress())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theSenderOfAMailOpensItsContactToWriteDialOrCopy() throws Exception {
		// A plain activity shows the mail header layout, so the sender view can be used without a
		// real mail.
		Activity read = Robolectric.buildActivity(Activity.class).setup().get();
		read.setContentView(R.layout.mail_read_header);
		MailReadAddressView from = read.findViewById(R.id.mailread_from);
		from.setTitleAndAddress(R.string.mailview_from, new MailAddress("Carl", "carl@other.test"));
		// The address is known from the sync, so the button starts the contact screen for it.
		from.findViewById(R.id.mail_address_item_btn).performClick();
		// The intent the reading activity started is built into the real contact screen.
		ContactViewActivity contact = Robolectric.buildActivity(ContactViewActivity.class,
				shadowOf(read).getNextStartedActivity()).setup().get();
		// The contact screen loads its details in the background; the wait ends once the name view
		// exists.
		Contacts.await(() -> contact.findViewById(R.id.contact_detail_name) != null);
		// The name shown comes from the stored card, not from the shorter display name the mail
		// carried.
		assertEquals("Carl Wu", ((TextView) contact.findViewById(R.id.contact_detail_name)).getText().toString());
		ViewGroup rows = contact.findViewById(R.id.contact_detail);
		// The first detail row writes a mail: compose is started with a mailto URI holding the
		// quoted name and the address.
		rows.getChildAt(0).performClick();
		Intent write = shadowOf(contact).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("mailto:\"Carl Wu\"<carl@other.test>", write.getDataString());
		rows.getChildAt(1).performClick();
		// The second detail row is the phone number; a tap starts a tel URI for it.
		assertEquals("tel:13800000002", shadowOf(contact).getNextStartedActivity().getDataString());
		// A long press on the same row copies the bare number to the clipboard.
		rows.getChildAt(1).performLongClick();
		ClipboardManager clip = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000002", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// An address with no stored contact makes the same button start the new-contact action
		// instead.
		from.setTitleAndAddress(R.string.mailview_from, new MailAddress("Dan", "dan@other.test"));
		from.findViewById(R.id.mail_address_item_btn).performClick();
		Intent unknown = shadowOf(read).getNextStartedActivity();
		assertEquals("com.netease.mobimail.intent.action.contactnew", unknown.getAction());
	}

	@Test
	public void twoContactsPickedInTheListBecomeTheRecipients() throws Exception {
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class)).setup().get();
		MailComposeAddressInputView to = compose.findViewById(R.id.mailcompose_to);
		// The add button starts the picker for a result; the shadow keeps that request, so its
		// intent can open the list and the result can be sent back.
		to.findViewById(R.id.mailcompose_btn_add).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, picker.intent).setup().get();
		// Lets the list finish loading its rows before positions are counted.
		idle();
		ListView rows = list.findViewById(R.id.contact_list_listview);
		// header, then each letter's heading and its contacts: B, Bob, C, Carl
		click(rows, 2);
		// Position 0 is the header and each letter has a heading row, so 2 is the first card and 4
		// the second.
		click(rows, 4);
		list.findViewById(R.id.top_ibtn_confirm).performClick();
		// Confirm finishes the list with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's result intent is handed to compose as if the picker had returned, which fills
		// the To field.
		shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		List<String> picked = new ArrayList<String>();
		for (Object address : to.getAddressList()) {
			picked.add(((MailAddress) address).getMailAddress());
		}
		// The recipients are exactly the two picked cards, in list order.
		assertEquals("[bob@other.test, carl@other.test]", picked.toString());
	}

	@Test
	public void contactsOfThePhoneAndOfOtherAccountsArePickedFromTheirLists() throws Exception {
		// This contact exists only in the test phone provider, not on the server.
		Contacts.phone.add("Eve Lin", "13900000001", "eve@phone.test");
		MailAccount other = new MailAccount("ann@work.test", "secret");
		DataManager.getInstance().addAccount(other);
		// The second account is given a card through deleteContact; its list is expected to show
		// that card below.
		DataManager.getInstance().deleteContact(other, Contacts.card("Gus Ho", "gus@work.test"), false);
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)).setup().get();
		idle();
		// The phone list fills in the background; the wait asks for a position above 0, which
		// leaves out both the header and the -1 of an address not yet listed.
		list.findViewById(R.id.contact_list_from_phone).performClick();
		ListView phone = list.findViewById(R.id.contact_list_listview_phone);
		Contacts.await(() -> position(phone, "eve@phone.test") > 0);
		click(phone, position(phone, "eve@phone.test"));
		// Back leaves the phone list but keeps its pick, as the selected count in the title shows
		// later.
		list.onBackPressed();
		list.findViewById(R.id.contact_list_from_other_accounts).performClick();
		ListView others = list.findViewById(R.id.contact_list_listview_others);
		// The other accounts' list also fills in the background, so the wait works the same way.
		Contacts.await(() -> position(others, "gus@work.test") > 0);
		click(others, position(others, "gus@work.test"));
		// The title counts the picks from both lists together: 2.
		assertEquals(list.getString(R.string.contactlist_title_selected, 2),
				((TextView) list.findViewById(R.id.top_textview_title)).getText().toString());
		list.findViewById(R.id.top_ibtn_confirm).performClick();
		List<String> picked = new ArrayList<String>();
		// After confirm, the picked addresses are read from UICommand.getPickedAddress and must
		// list the phone pick first.
		for (Object address : UICommand.getPickedAddress()) {
			picked.add(((MailAddress) address).getMailAddress());
		}
		assertEquals("[eve@phone.test, gus@work.test]", picked.toString());
	}
}

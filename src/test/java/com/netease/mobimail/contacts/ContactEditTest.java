/*
 * Checks that contacts made or changed on the contact screen reach the local CardDAV address book,
 * and that changes made on the server reach the app's cache after a sync. Each test runs against a
 * new server and account from Contacts.start. newContact opens the screen with the new-contact
 * action and a prefilled name and address, and type writes text into an edit row. The server's
 * cards are read through Contacts.onServer, and the app's background saves are waited for with
 * Contacts.await.
 */
package com.netease.mobimail.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.widget.ContactEditItemView;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J55 and J57: a contact added, edited and deleted on the contact screens reaches the address-book server. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {
	@Before
	public void setUp() throws Exception {
		// Each test gets an empty address book on its own server and the account made current.
		Contacts.start();
	}

	@After
	public void tearDown() throws Exception {
		Contacts.stop();
	}

	static ContactViewActivity newContact(String name, String email) {
		// The new-contact action with name and email extras makes the screen start from a contact
		// holding those two values.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactViewActivity.class)
				.setAction("com.netease.mobimail.intent.action.contactnew").putExtra("name", name).putExtra("email", email);
		ContactViewActivity activity = Robolectric.buildActivity(ContactViewActivity.class, intent).setup().get();
		// Idling the main looper lets the screen finish the set-up work it posted before the test
		// clicks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Only a ContactEditItemView can be typed into; any other view passed here fails the cast.
	 */
	static void type(View row, String text) {
		((ContactEditItemView) row).getEdit().setText(text);
	}

	@Test
	public void contactWithTwoAddressesAndAPhoneIsAddedToTheServer() throws Exception {
		ContactViewActivity activity = newContact("Bob Li", "bob@other.test");
		// The edit button switches the screen to edit rows, and the idle lets those rows be built.
		activity.findViewById(R.id.contact_view_top_ibtn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Add opens a popup; its btn view adds an email row, which the test later finds at index
		// 1, after the prefilled address.
		activity.findViewById(R.id.contact_edit_add_btn).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup emails = activity.findViewById(R.id.contact_edit_email);
		type(emails.getChildAt(1), "bob@work.test");
		ViewGroup mobiles = activity.findViewById(R.id.contact_edit_telephone);
		// The first phone row gets the mobile number.
		type(mobiles.getChildAt(0), "13800000001");
		// Save sends the card in the background; the wait ends once the server lists exactly one
		// card.
		activity.findViewById(R.id.contact_view_top_ibtn_save).performClick();
		Contacts.await(() -> Contacts.onServer().size() == 1);
		ContactCard card = Contacts.onServer().get(0);
		assertEquals("Bob Li", card.getDisplayNameOrPhone());
		// Both addresses are kept in entry order: the prefilled one first, then the typed one.
		assertEquals("[bob@other.test, bob@work.test]", card.getEmailAddresses().toString());
		assertEquals("[13800000001]", card.getPhoneNumbers(null).toString());
	}

	@Test
	public void serverChangesReachTheAppAndEditsOnTheScreenReachTheServer() throws Exception {
		// The card is put straight on the server, and the sync pulls it into the app's cache.
		ContactCard carl = Contacts.card("Carl Wu", "carl@other.test");
		Contacts.dav.doPutContact(carl);
		Contacts.sync();
		ContactEntry entry = UICommand.getContactByAddress("carl@other.test");
		// The cached entry's getAddress is expected to return the contact's name.
		assertEquals("Carl Wu", entry.getAddress());

		// Contacts.card sets the name with setPrimaryPhoneNumber, so this call renames the card
		// before it is put on the server again.
		carl.setPrimaryPhoneNumber("Carl Wu Jr");
		Contacts.dav.doPutContact(carl);
		Contacts.sync();
		assertEquals("Carl Wu Jr", UICommand.getContactByAddress("carl@other.test").getAddress());

		// The view action opens the cached contact by the id from getFolderId, together with its
		// address.
		Intent view = new Intent(RuntimeEnvironment.getApplication(), ContactViewActivity.class)
				.setAction("com.netease.mobimail.intent.action.contactview").putExtra("contact_id", entry.getFolderId())
				.putExtra("email", "carl@other.test");
		ContactViewActivity activity = Robolectric.buildActivity(ContactViewActivity.class, view).setup().get();
		// getContact stays null until the screen has loaded the contact, so the edit button is not
		// pressed before that.
		Contacts.await(() -> activity.getContact() != null);
		activity.findViewById(R.id.contact_view_top_ibtn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(activity.findViewById(R.id.contact_edit_name), "Carl Ma");
		activity.findViewById(R.id.contact_view_top_ibtn_save).performClick();
		// The wait checks the first server card's name; the size check after it shows the edit
		// replaced the card instead of adding a second one.
		Contacts.await(() -> "Carl Ma".equals(Contacts.onServer().get(0).getDisplayNameOrPhone()));
		assertEquals(1, Contacts.onServer().size());

		// Deleting the card's file on the server and syncing removes the cached entry, so the
		// lookup returns null.
		Contacts.dav.doDelete(carl.getFileName());
		Contacts.sync();
		assertNull(UICommand.getContactByAddress("carl@other.test"));
	}

	@Test
	public void blankAddressesAreDroppedAndAnEmptyContactIsNotSaved() throws Exception {
		// Starting from an empty name and address, whether save is enabled depends only on what
		// gets typed.
		ContactViewActivity activity = newContact("", "");
		activity.findViewById(R.id.contact_view_top_ibtn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View save = activity.findViewById(R.id.contact_view_top_ibtn_save);
		// Typing a name and then clearing it must disable save again, so the button follows every
		// change, not just the first.
		type(activity.findViewById(R.id.contact_edit_name), "Dan");
		type(activity.findViewById(R.id.contact_edit_name), "");
		assertFalse(save.isEnabled());
		type(activity.findViewById(R.id.contact_edit_name), "Dan");
		activity.findViewById(R.id.contact_edit_add_btn).performClick();
		// The popup's btn adds a second email row, at index 1 after the empty prefilled one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		ViewGroup emails = activity.findViewById(R.id.contact_edit_email);
		// An address of spaces alone does not count as content; save stays enabled only because of
		// the name.
		type(emails.getChildAt(1), "   ");
		assertTrue(save.isEnabled());
		save.performClick();
		Contacts.await(() -> Contacts.onServer().size() == 1);
		// The blank address is dropped, so the stored card's address list prints as empty
		// brackets.
		assertEquals("[]", Contacts.onServer().get(0).getEmailAddresses().toString());
	}
}

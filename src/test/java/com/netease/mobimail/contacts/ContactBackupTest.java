/*
 * Drives the contact backup page end to end. Phone contacts held by the test provider are backed
 * up to the account's address book on the local CardDAV server, then restored onto an empty phone,
 * and the page's two refusals are checked. Each test gets a new server and account from
 * Contacts.start and stops them afterwards. backupPage opens the page, confirm presses OK on the
 * newest dialog, and shown reads that dialog's message. names turns cards into sorted strings, so
 * server and phone contents compare whatever order they come back in.
 */
package com.netease.mobimail.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.PrefContactBackUpActivity;
import com.netease.mobimail.db.entity.ContactCard;

import com.netease.mobimail.module.backup.ContactsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The contact backup page (J61): phone contacts backed up to the account's address book (J59) and restored (J60). */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {
	@Before
	public void setUp() throws Exception {
		// Contacts.start gives each test an empty phone provider, a new server on its own port and
		// a current account, so no test sees another's contacts.
		Contacts.start();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server process and drops the stores' singletons; the application's activity
		// list is emptied as well, so the next test starts with none registered.
		Contacts.stop();
		MobiMailApplication.getActivities().clear();
	}

	/** The settings screen, on the backup page as the settings list opens it. */
	static Activity backupPage() throws Exception {
		// Building with a real Intent and running setup lays the settings list out, so its entries
		// can be clicked.
		Activity settings = Robolectric.buildActivity(MailPreferenceExActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailPreferenceExActivity.class)).setup().get();
		// The backup entry's page appears in the same activity but not at once; await idles the
		// main looper until the backup button exists, and fails after ten seconds.
		settings.findViewById(R.id.pref_backup).performClick();
		Contacts.await(() -> settings.findViewById(R.id.pref_contact_backup_btn_backup) != null);
		return settings;
	}

	/** Confirms the dialog that is showing. */
	static void confirm() {
		// Only the newest dialog is looked at, so it must be the confirmation that the preceding
		// click opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
	}

	static List<String> names(List<ContactCard> cards) {
		List<String> names = new ArrayList<String>();
		for (ContactCard card : cards) {
			// Each card becomes name, address list and number list joined by spaces; the brackets
			// come from List.toString, so a contact with one address and one number prints each
			// inside its own brackets.
			names.add(card.getDisplayNameOrPhone() + " " + card.getEmailAddresses() + " " + card.getPhoneNumbers(null));
		}
		// Sorting makes the comparison independent of the order in which the server or the
		// provider returns cards.
		Collections.sort(names);
		return names;
	}

	@Test
	public void twoPhoneContactsAreBackedUpAndRestored() throws Exception {
		// Two contacts, each with a name, a mobile and an address, added as PhoneContacts.add
		// stores them.
		Contacts.phone.add("Eve Lin", "13900000001", "eve@phone.test");
		Contacts.phone.add("Fay Qin", "13900000002", "fay@phone.test");
		Activity settings = backupPage();
		// Backup asks for confirmation first; once it is accepted, a progress dialog takes its
		// place.
		settings.findViewById(R.id.pref_contact_backup_btn_backup).performClick();
		confirm();
		// The progress dialog is remembered, so the wait ends as soon as any newer dialog, the
		// result, replaces it.
		Dialog progress = ShadowDialog.getLatestDialog();
		Contacts.await(() -> ShadowDialog.getLatestDialog() != progress);
		// The success message is formatted with the number of contacts backed up, 2 here.
		assertEquals(settings.getString(R.string.contact_backup_alert_backup_success_detail, 2), shown());
		List<String> expected = Arrays.asList("Eve Lin [eve@phone.test] [13900000001]", "Fay Qin [fay@phone.test] [13900000002]");
		// containsAll rather than equals: the server may hold more cards than these two and the
		// test still passes.
		assertTrue(names(Contacts.onServer()).containsAll(expected));
		// Closes the success dialog so the restore click below reaches the page.
		confirm();

		// a new phone: the backup comes back from the account's address book
		Contacts.newPhone();
		// Contacts.newPhone has just registered an empty provider, so the restore has to bring
		// both contacts back from the server.
		settings.findViewById(R.id.pref_contact_backup_btn_restore).performClick();
		confirm();
		// Restore runs in the background; the wait ends once the provider holds two raw contacts.
		Contacts.await(() -> Contacts.phone.count() == 2);
		// Read back through ContactsManager, the restored contacts must equal the backed-up ones
		// exactly, names, addresses and numbers.
		assertEquals(expected, names(ContactsManager.getInstance().loadContacts()));
	}

	@Test
	public void aBackupWithoutPhoneContactsAndARestoreWithoutABackupAreRefused() throws Exception {
		Activity settings = backupPage();
		// With nothing on the server, restore shows the no-backup message at once, with no
		// confirmation step before it.
		settings.findViewById(R.id.pref_contact_backup_btn_restore).performClick();
		assertEquals(settings.getString(R.string.contact_restore_alert_no_backup_history), shown());
		// the older settings screen holds the same page
		Activity older = Robolectric.buildActivity(PrefContactBackUpActivity.class).setup().get();
		// The separately built activity is idled so its page finishes setting up before the click.
		shadowOf(Looper.getMainLooper()).idle();
		older.findViewById(R.id.pref_contact_backup_btn_backup).performClick();
		// No phone contacts were added in this test, so backup is refused with the no-contact
		// message.
		assertEquals(settings.getString(R.string.contact_backup_no_contact), shown());
	}

	/** The message of the dialog that is showing. */
	static String shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message view is found by id in the newest dialog; a dialog without it would end here
		// in a NullPointerException.
		return ((TextView) dialog.findViewById(R.id.alert_dialog_content_msg)).getText().toString();
	}
}

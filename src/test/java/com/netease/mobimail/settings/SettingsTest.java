/*
 * Opens the settings screen from the folder pane and walks its pages by tapping rows as a user
 * would. After each step it checks the page index that MailPreferenceExActivity reports, the
 * intents it starts, and what a saved setting changes elsewhere in the app: the compose body, the
 * sender identity, and the sender name held by the vendor server. setUp registers the
 * PhoneContacts provider under the contacts authority before Settings.start runs, and tearDown
 * resets the shared state.
 */
package com.netease.mobimail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.contacts.PhoneContacts;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.VendorHttpServer;

/** The settings screen and its pages (J62–J65, J69) opened from the folder pane as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		ProviderInfo contacts = new ProviderInfo();
		// Registered with Robolectric, so queries to the contacts authority are answered by
		// PhoneContacts.
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneContacts.class).create(contacts);
		Settings.start();
	}

	@After
	public void tearDown() throws Exception {
		Settings.stop();
	}

	@Test
	public void settingsOpenFromTheFolderPaneAndBackWalksUpThePages() throws Exception { // J62, J63
		MailPreferenceExActivity settings = Settings.open();
		// The root page is index 0, the sound page 7 and the disturb config page 5.
		assertEquals(0, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_sound);
		assertEquals(7, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_disturb_config);
		assertEquals(5, settings.getCurrentIndex());
		settings.onBackPressed();
		// Back from a sub-page returns to the page it came from, not to the root, while the
		// pref_back button goes straight to the root.
		assertEquals(7, settings.getCurrentIndex());
		settings.findViewById(R.id.pref_back).performClick();
		assertEquals(0, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_others_about);
		assertEquals(4, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_about_privacy_declaration);
		// The privacy row starts a viewing intent whose data is the legal page address.
		assertEquals("http://legal.example/legal.html", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.onBackPressed();
		Settings.click(settings, R.id.pref_others_feedback);
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), feedback.getComponent().getClassName());
		// Feedback opens MailComposeActivity with the feedbackto: scheme as its data.
		assertEquals("feedbackto:", feedback.getDataString());
		Settings.click(settings, R.id.exit_app);
		assertEquals("退出后将不再接收新邮件提醒，确定退出吗？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.alert_dialog_content_msg)).getText().toString());
		// Dismissing the exit confirmation keeps the app running; Back on the root page then
		// finishes the settings activity.
		ShadowDialog.getLatestDialog().dismiss();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aChangedSignatureEndsTheNextNewMail() throws Exception { // J64, J65
		MailPreferenceExActivity settings = Settings.open();
		((ViewGroup) Settings.page(settings).findViewById(R.id.pref_accounts)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_account_signature);
		assertEquals(2, settings.getCurrentIndex());
		EditText signature = (EditText) Settings.page(settings).findViewById(R.id.pref_signature_edit);
		signature.requestFocus();
		signature.setText("Sent from my phone");
		// Back from the signature page keeps the typed text and returns to the account page, index
		// 1.
		settings.onBackPressed();
		assertEquals(1, settings.getCurrentIndex());
		// Two more Backs go from the account page to the root and then close settings, leaving the
		// mail centre in front for the write button.
		settings.onBackPressed();
		settings.onBackPressed();
		Settings.center.findViewById(R.id.mail_center_top_btnWrite).performClick();
		ShadowLooper.idleMainLooper();
		MailComposeActivity compose = (MailComposeActivity) Settings.started(Settings.center);
		String text = ((EditText) compose.findViewById(R.id.mailcompose_content)).getText().toString();
		// The new mail's body is expected to end with the saved signature.
		assertTrue(text, text.endsWith("Sent from my phone"));
	}

	@Test
	public void anEmptySenderNameCannotBeSaved() throws Exception { // J65
		MailPreferenceExActivity settings = Settings.open();
		((ViewGroup) Settings.page(settings).findViewById(R.id.pref_accounts)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		Settings.click(settings, R.id.pref_account_sender);
		assertEquals(9, settings.getCurrentIndex());
		EditText name = (EditText) Settings.page(settings).findViewById(R.id.pref_sender_edit);
		// The save button belongs to the activity, not the page, so it is looked up on settings.
		Button save = (Button) settings.findViewById(R.id.btn_finish);
		name.setText("");
		// An empty name disables save, and any non-empty name enables it again.
		assertFalse(save.isEnabled());
		name.setText("Ann Lee");
		assertTrue(save.isEnabled());
		save.performClick();
		ShadowLooper.idleMainLooper();
		// Saving returns to the account page and stores the name as the current identity's display
		// name.
		assertEquals(1, settings.getCurrentIndex());
		MailAccount account = UICommand.getCurrentAccount();
		assertEquals("Ann Lee", account.getCurrentIdentity().getDisplayName());
	}

	@Test
	public void theSenderNameOfAVendorAccountIsSavedOnTheServer() throws Exception { // J65
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			VendorHttpServer.User user = vendor.addUser("ann@163.com", "secret");
			// The vendor account is added after the GreenMail one, so its row is the last in the
			// account list.
			DataManager.getInstance().addAccount(new MailAccount("ann@163.com", "secret"));
			MailPreferenceExActivity settings = Settings.open();
			ViewGroup accounts = (ViewGroup) Settings.page(settings).findViewById(R.id.pref_accounts);
			accounts.getChildAt(accounts.getChildCount() - 1).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("ann@163.com", settings.getCurrentAccount().getEmail());
			Settings.click(settings, R.id.pref_account_sender);
			((EditText) Settings.page(settings).findViewById(R.id.pref_sender_edit)).setText("安 Li");
			settings.findViewById(R.id.btn_finish).performClick();
			// Saving this account waits on the vendor server, so the test polls for the return to
			// page 1 instead of checking at once.
			Settings.await(() -> settings.getCurrentIndex() == 1);
			// The name is expected both on the server's user record and on the local identity.
			assertEquals("安 Li", user.trueName);
			assertEquals("安 Li", settings.getCurrentAccount().getCurrentIdentity().getDisplayName());
		} finally {
			vendor.stop();
		}
	}

	@Test
	public void rateTheAppOpensTheAppStore() throws Exception { // J69
		MailPreferenceExActivity settings = Settings.open();
		Settings.click(settings, R.id.pref_others_score);
		Intent store = shadowOf(settings).getNextStartedActivity();
		// The rate row opens the market details URI for this app's package.
		assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
	}
}

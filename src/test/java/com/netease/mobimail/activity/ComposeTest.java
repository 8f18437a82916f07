/*
 * Exercises the compose screen against the GreenMail server held by Engine. Each test builds
 * MailComposeActivity directly, or from the intent that another screen started, and then reads
 * what the server received. setUp registers an empty device contacts provider, starts Engine and
 * names the current identity. tearDown waits with StartApp.settle for the app's tasks, then stops
 * Engine and clears the app's activity list. Helpers type into an address row, load the inbox,
 * open the compose screen a screen started, and pull the HTML part of a mail or the addresses of a
 * field. Tests that need the vendor's web services start their own VendorHttpServer.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.ErrorReporter;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.widget.MailAddressViewContainer;
import com.netease.mobimail.widget.MailComposeAddressInputView;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UidStarGreenMail;
import standin.VendorHttpServer;

/** Compose and send (J35-J45) through the compose screen as the app opens it, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	/** The device's contacts provider, with no contacts. */
	public static class DeviceContacts extends ContentProvider {
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query gets a cursor with zero rows rather than null, with the requested
			// columns, or a single _id column when none are asked for.
			return new MatrixCursor(columns == null ? new String[] {"_id"} : columns);
		}

		/**
		 * Reports no MIME type. Inserts return null, and deletes and updates report zero rows, so
		 * nothing the app writes is kept.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		// Registering under the contacts authority makes the app's queries of the device contacts
		// reach DeviceContacts.
		Robolectric.buildContentProvider(DeviceContacts.class).create(contacts);
		// Engine.account is used right below and in every test, so Engine.start must run first.
		Engine.start();
		// the sender has a name (the first send asks for it otherwise, J40)
		Engine.account.getCurrentIdentity().setDisplayName("Ann");
	}

	@After
	public void tearDown() throws Exception {
		// Waiting for the queued and running tasks before Engine.stop keeps a late task from
		// writing into the next test.
		StartApp.settle();
		Engine.stop();
		// the next test is a new start of the app, without this one's screens
		MobiMailApplication.getActivities().clear();
	}

	/** The compose screen for the intent, as the app starts it. */
	static MailComposeActivity open(Intent intent) {
		// setup runs create, start and resume, so the views and fields the tests read already
		// exist.
		return Robolectric.buildActivity(MailComposeActivity.class, intent).setup().get();
	}

	/** Types the text into the recipient field of the row. */
	static void type(MailComposeActivity compose, int row, String text) {
		MailAddressViewContainer field = (MailAddressViewContainer) compose.findViewById(row)
				.findViewById(R.id.mailcompose_address_view);
		// Text goes into the container's input view, which takes focus first. Appending keeps any
		// address already typed.
		field.getInputView().requestFocus();
		field.getInputView().append(text);
	}

	@Test
	public void newMailWithAnAttachmentReachesBothRecipients() throws Exception { // J35, J38, J42
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		// Two addresses separated by a comma; both end up as recipients of one mail.
		type(compose, R.id.mailcompose_to, "bob@other.test, carl@other.test ");
		compose.subjectEdit.setText("Plans");
		compose.contentEdit.setText("See the list.");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
		Files.write(file.toPath(), "eggs, milk".getBytes());
		compose.findViewById(R.id.btn_attach_file).performClick();
		// The attach button starts a picker for a result. The test answers it with the URI of a
		// file in the app's cache, as a file app would.
		ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
		shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		// GreenMail keeps one copy per recipient, so two received messages mean the one mail
		// reached both addresses.
		Engine.await(() -> Engine.server.getReceivedMessages().length == 2);
		MimeMessage mail = Engine.server.getReceivedMessagesForDomain("other.test")[0];
		assertEquals("Plans", mail.getSubject());
		// The sender combines the identity name set in setUp with the account address.
		assertEquals("Ann <ann@mail.test>", mail.getFrom()[0].toString());
		assertEquals(2, mail.getAllRecipients().length);
		Multipart parts = (Multipart) mail.getContent();
		// The mail is multipart: part 0 is itself a multipart whose first part is the text, and
		// part 1 is the attachment.
		assertEquals("See the list.", ((Multipart) parts.getBodyPart(0).getContent()).getBodyPart(0).getContent());
		// The file name may be MIME-encoded, so it is decoded before the comparison.
		assertEquals("list.txt", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertEquals("eggs, milk", parts.getBodyPart(1).getContent());
	}

	@Test
	public void anAttachmentStaysWhenTheScreenIsRecreated() throws Exception { // J35
		ActivityController<MailComposeActivity> screen = Robolectric.buildActivity(MailComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class)).setup();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
		Files.write(file.toPath(), "eggs, milk".getBytes());
		screen.get().findViewById(R.id.btn_attach_file).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen.get()).getNextStartedActivityForResult();
		// This is the same picker round trip as in the test above, but on the controller's current
		// activity.
		shadowOf(screen.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// the screen turns: the attachment is still there, and so goes with the mail
		assertEquals(1, screen.recreate().get().attachAdapter.getCount());
	}

	@Test
	public void sendIsRefusedWithoutAValidRecipient() throws Exception { // J42 rules
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		compose.subjectEdit.setText("Plans");
		// With only a subject and no recipient, send stays disabled.
		assertFalse(compose.sendButton.isEnabled());
		type(compose, R.id.mailcompose_to, "bob");
		// "bob" is text, not an address. Send is enabled, but the click shows a refusal that
		// quotes the text in double quotes.
		compose.sendButton.performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content_msg);
		assertEquals(compose.getString(R.string.mailcompose_invalidaddress_msg, "\"bob\""), message.getText().toString());
		assertFalse(compose.isFinishing());
		// Nothing reached the server, and the screen stays open.
		assertEquals(0, Engine.server.getReceivedMessages().length);
	}

	@Test
	public void aMailtoLinkFromAnotherAppOpensComposeWithTheAddress() throws Exception { // J36
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@other.test?subject=Hello"));
		// The component comes from the package manager, so the mailto VIEW intent goes to the
		// activity the manifest declares for it, as when another app sends it.
		view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
				.activityInfo.getComponentName());
		// launch follows the intent like any start; after 1 s with no new screen, the last
		// activity is the compose screen, with the address and subject taken from the link.
		MailComposeActivity compose = (MailComposeActivity) StartApp.launch(view, null, 1000);
		assertEquals("bob@other.test", addresses(compose.toInput));
		assertEquals("Hello", compose.subjectEdit.getText().toString());
		assertTrue(compose.sendButton.isEnabled());
	}

	@Test
	public void filesSharedFromAnotherAppAreAttachedToTheAccountPicked() throws Exception { // J36
		// Engine.vendorAccount gives the app a second account, so the share first shows the
		// account list.
		Engine.vendorAccount();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		ArrayList<Uri> files = new ArrayList<Uri>();
		// Two files go in the public downloads folder and one in the app's own cache folder; only
		// the first two may be attached.
		for (File file : new File[] {new File(downloads, "a.txt"), new File(downloads, "b.txt"),
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "private.txt")}) {
			Files.write(file.toPath(), "text".getBytes());
			files.add(Uri.fromFile(file));
		}
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Files")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		share.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0)
				.activityInfo.getComponentName());
		Activity picker = StartApp.launch(share, null, 500);
		ListView accounts = (ListView) picker.findViewById(R.id.account_list);
		// Only the first two rows are looked at, and the row whose account is MailServers.EMAIL is
		// clicked.
		for (int i = 0; i < 2; i++) {
			if (MailServers.EMAIL.equals(((MailAccount) accounts.getAdapter().getItem(i)).getEmail())) {
				shadowOf(accounts).performItemClick(i);
			}
		}
		// The account list starts the compose screen, which is opened from the intent the list
		// started.
		MailComposeActivity compose = started(picker);
		assertEquals(MailServers.EMAIL, compose.account.getEmail());
		assertEquals("Files", compose.subjectEdit.getText().toString());
		assertEquals(2, compose.attachAdapter.getCount()); // the app's own files are not sent out
	}

	@Test
	public void aCrashKeepsTheMailAsADraftAndTheNextStartSaysSo() throws Exception { // J44
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		type(compose, R.id.mailcompose_to, "bob@other.test ");
		compose.subjectEdit.setText("Unfinished");
		// The crash handler is called directly on the test thread. The draft is read right after
		// with no wait, so the handler has saved the open mail by the time it returns.
		ErrorReporter.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		List drafts = UICommand.getMailsForFolder(Engine.account, Engine.account.getDraftFolderName());
		assertEquals("Unfinished", new MailMessage((MailMessageData) drafts.get(0)).getSubject());
		// Clearing the activity list makes the following launch behave like a new start, which
		// shows the toast about the draft kept in the crash.
		MobiMailApplication.getActivities().clear();
		StartApp.launch(StartApp.launcher(), null, 3000);
		assertEquals(compose.getString(R.string.draft_saved_in_crash), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOutboxIsSentWhenTheMailCentreOpens() throws Exception { // J45
		// With a wrong password the send fails, so the mail cannot leave the account.
		Engine.account.setEncryptedPassword("wrong");
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		type(compose, R.id.mailcompose_to, "bob@other.test ");
		compose.subjectEdit.setText("Later");
		compose.sendButton.performClick();
		// refused by the server: the mail stays in the outbox
		Engine.await(() -> !SyncState.forAccount(Engine.account).getFlag());
		// "163ANDROID-LOCAL-OUT-BOX" is the folder key the app uses for its local outbox.
		assertEquals(1, UICommand.getMailsForFolder(Engine.account, "163ANDROID-LOCAL-OUT-BOX").size());
		assertEquals(0, Engine.server.getReceivedMessages().length);
		Engine.account.setEncryptedPassword(MailServers.PASSWORD);
		// With the password restored, the launch reaches the mail centre, and its opening sends
		// what the outbox holds.
		StartApp.launch(StartApp.launcher(), null, 3000);
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		assertEquals("Later", Engine.server.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void recipientsAreSuggestedFromContactsAndKnownDomains() throws Exception { // J38
		MailComposeActivity first = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		// Sending to bob first makes him a known contact, and his domain a domain written to, for
		// the suggestions below.
		type(first, R.id.mailcompose_to, "Bob Stone <bob@other.test>, ");
		first.subjectEdit.setText("Hi");
		first.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		AutoCompleteTextView to = (AutoCompleteTextView) ((MailAddressViewContainer) compose.findViewById(R.id.mailcompose_to)
				.findViewById(R.id.mailcompose_address_view)).getInputView();
		to.requestFocus();
		to.setText("bo");
		// Suggestions fill in after the text changes, so the test polls; "bo" matches bob alone.
		Engine.await(() -> to.getAdapter().getCount() == 1);
		assertEquals("bob@other.test", ((ContactEntry) to.getAdapter().getItem(0)).getName());
		to.setText("carl@o"); // no such contact: the known domains, the one written to among them
		// "carl@o" matches no contact, so the list offers known domains; row 1 is the domain
		// written to above.
		Engine.await(() -> to.getAdapter().getCount() == 2);
		assertEquals("carl@other.test", ((ContactEntry) to.getAdapter().getItem(1)).getName());
		to.showDropDown();
		// The test commits position 1 as a keyboard would. The chosen suggestion then becomes an
		// address in the field, not text.
		to.onCommitCompletion(new CompletionInfo(1, 1, null));
		assertEquals("carl@other.test", addresses(compose.toInput));
	}

	@Test
	public void leavingWithDiscardKeepsNoDraft() throws Exception { // J43 rule
		// This screen is built without an intent, so it is a new, empty mail.
		ActivityController<MailComposeActivity> screen = Robolectric.buildActivity(MailComposeActivity.class).setup();
		MailComposeActivity compose = screen.get();
		compose.subjectEdit.setText("Never mind");
		compose.onBackPressed();
		assertTrue(StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
		// Cancel on the leave dialog discards the mail.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnCancel).performClick();
		assertTrue(compose.isFinishing());
		// The screen runs through pause, stop and destroy, then idles for 500 ms, so any save tied
		// to those steps would have had its chance before the draft folder is checked.
		screen.pause().stop().destroy();
		StartApp.idleUntil(() -> false, 500);
		assertTrue(UICommand.getMailsForFolder(Engine.account, Engine.account.getDraftFolderName()).isEmpty());
	}

	@Test
	public void aMailIsEditedAgainAndResent() throws Exception { // J35 (resend)
		// The delivered mail goes to the account itself, so resending it goes to MailServers.EMAIL
		// again.
		Engine.deliver("Minutes", "Item one.");
		MailMessage sent = received();
		// A plain activity plays the reading screen; startResend starts compose from it, and
		// started picks that intent up.
		Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startResend(reading, sent.getId());
		MailComposeActivity compose = started(reading);
		assertEquals(MailServers.EMAIL, addresses(compose.toInput));
		assertEquals("Minutes", compose.subjectEdit.getText().toString());
		// the loaded page hands its text to the editor (getText script, as in J41)
		Engine.await(() -> shadowOf(compose.originalWebView).getLastLoadDataWithBaseURL() != null);
		// The test calls setText on the object the screen registered as NETEASE_HELPER, as the
		// loaded page's script would after getText.
		Object page = shadowOf(compose.originalWebView).getJavascriptInterface("NETEASE_HELPER");
		page.getClass().getMethod("setText", String.class).invoke(page, "Item one.");
		Engine.await(() -> compose.contentEdit.getText().toString().contains("Item one."));
		compose.sendButton.performClick();
		// Two messages count here: the delivered original and the resend.
		Engine.await(() -> Engine.server.getReceivedMessages().length == 2);
		assertEquals("Minutes", Engine.server.getReceivedMessages()[1].getSubject());
		assertTrue(html(Engine.server.getReceivedMessages()[1]).contains("Item one."));
	}

	@Test
	public void anOutboxMailIsEditedAndSentAgain() throws Exception { // J35 (edit a mail of the outbox), J42
		// This is the same failed send as in the outbox test, so the mail waits in the outbox with
		// its body.
		Engine.account.setEncryptedPassword("wrong");
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		type(compose, R.id.mailcompose_to, "bob@other.test ");
		compose.subjectEdit.setText("Later");
		compose.contentEdit.setText("Stuck.");
		compose.sendButton.performClick();
		Engine.await(() -> !SyncState.forAccount(Engine.account).getFlag());
		Engine.account.setEncryptedPassword(MailServers.PASSWORD);
		// a tap on the outbox row moves the mail aside and opens it in compose
		Engine.Recorder moved = new Engine.Recorder();
		// The recorder's first result is the list of moved mails, and its first element is the
		// mail under its new id in the temporary folder.
		UICommand.moveMails("163ANDROID-LOCAL-OUT-BOX", "163ANDROID-LOCAL-TEMP",
				new ArrayList(UICommand.getMailsForFolder(Engine.account, "163ANDROID-LOCAL-OUT-BOX")), moved);
		MailMessage stuck = (MailMessage) ((List) moved.done().results.get(0)).get(0);
		// The plain activity plays the outbox list that opens the mail for editing.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startEditSending(list, stuck.getId());
		MailComposeActivity again = started(list);
		// The body fills in after the screen opens, so the test waits for it before editing.
		Engine.await(() -> again.contentEdit.getText().toString().startsWith("Stuck."));
		assertEquals("Later", again.subjectEdit.getText().toString());
		again.contentEdit.setText("Unstuck.");
		again.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		assertTrue(html(Engine.server.getReceivedMessages()[0]).contains("Unstuck."));
	}

	/** The mails of the inbox, as the list page loads them from GreenMail. */
	static MailMessage received() throws Exception {
		// The test loads the first page of the inbox from the server and waits for its callback.
		// It then polls until the local folder holds exactly one mail, which it returns.
		Engine.Recorder page = new Engine.Recorder();
		UICommand.loadMailPage(Engine.account, "INBOX", 20, page);
		page.done();
		Engine.await(() -> UICommand.getMailsForFolder(Engine.account, "INBOX").size() == 1);
		return new MailMessage((MailMessageData) UICommand.getMailsForFolder(Engine.account, "INBOX").get(0));
	}

	/** The compose screen that the app starts from the given screen. */
	static MailComposeActivity started(Activity from) {
		// getNextStartedActivity takes the intent out of the screen's queue, so each started
		// intent is opened once.
		return open(shadowOf(from).getNextStartedActivity());
	}

	static String html(MimeMessage mail) throws Exception {
		Multipart body = (Multipart) mail.getContent();
		// A mail with attachments nests its text and HTML one level deeper, in part 0; either way,
		// part 1 of that text block is taken as the HTML. For example, a forward with a photo has
		// [text block, photo] outside and [text, HTML] inside.
		if (body.getBodyPart(0).getContent() instanceof Multipart) {
			body = (Multipart) body.getBodyPart(0).getContent();
		}
		return (String) body.getBodyPart(1).getContent();
	}

	@Test
	public void replyQuotesTheOriginalAndGoesToItsSender() throws Exception { // J35, J41, J42
		Engine.deliver("Lunch?", "Noon at the cafe.");
		MailMessage original = received();
		Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
		// Passing false replies to the sender only; the reply-to-all test passes true.
		MailComposeActivity.startReply(reading, original.getId(), false, "INBOX");
		MailComposeActivity compose = started(reading);
		assertEquals("bob@other.test", addresses(compose.toInput));
		assertEquals("Re: Lunch?", compose.subjectEdit.getText().toString());
		compose.contentEdit.setText("Yes.");
		compose.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessagesForDomain("other.test").length == 1);
		MimeMessage reply = Engine.server.getReceivedMessagesForDomain("other.test")[0];
		assertEquals("Re: Lunch?", reply.getSubject());
		assertTrue(html(reply).contains("Yes."));
		// The HTML carries both the new text and the quoted original.
		assertTrue(html(reply).contains("Noon at the cafe."));
	}

	@Test
	public void replyToAllLeavesOutTheAccountItself() throws Exception { // J35 rule (reply to all)
		// The mail goes straight into GreenMail over SMTP, from bob, to the account's address and
		// carl, with dave in copy.
		MimeMessage mail = new MimeMessage(GreenMailUtil.getSession(Engine.server.getSmtp().getServerSetup()));
		mail.setFrom("bob@other.test");
		mail.setRecipients(Message.RecipientType.TO, "ann@mail.test, carl@other.test");
		mail.setRecipients(Message.RecipientType.CC, "dave@other.test");
		mail.setSubject("Party");
		mail.setText("Saturday.");
		GreenMailUtil.sendMimeMessage(mail);
		MailMessage original = received();
		Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startReply(reading, original.getId(), true, "INBOX");
		MailComposeActivity compose = started(reading);
		assertEquals("bob@other.test", addresses(compose.toInput));
		// The reply goes to the sender, and the other recipients move to copy without the
		// account's own address.
		assertEquals("carl@other.test dave@other.test", addresses(compose.ccInput));
		// The test waits for the quoted page, so the load the screen started has finished before
		// the test ends.
		Engine.await(() -> shadowOf(compose.originalWebView).getLastLoadDataWithBaseURL() != null);
	}

	static String addresses(MailComposeAddressInputView field) {
		StringBuilder text = new StringBuilder();
		for (Object address : field.getAddressList()) {
			text.append(text.length() == 0 ? "" : " ").append(((MailAddress) address).getMailAddress());
		}
		return text.toString();
	}

	/** A mail from bob with a photo attached, forwarded with it as the reading pane does, to carl. */
	static MailComposeActivity forwardAPhoto() throws Exception {
		// The arguments are recipient, sender, subject, text, attachment bytes, content type, file
		// name and description. The mail goes from bob to the current account.
		GreenMailUtil.sendAttachmentEmail(Engine.account.getEmail(), "bob@other.test", "Photos", "Here they are.",
				"pixels".getBytes(), "image/png", "beach.png", "a photo", Engine.server.getSmtp().getServerSetup());
		MailMessage original = received();
		Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startForward(reading, original.getId(), true, "INBOX");
		MailComposeActivity compose = started(reading);
		type(compose, R.id.mailcompose_to, "carl@other.test ");
		return compose;
	}

	@Test
	public void forwardTakesTheAttachmentAlong() throws Exception { // J35, J42
		MailComposeActivity compose = forwardAPhoto();
		// The click waits until send is enabled.
		Engine.await(() -> compose.sendButton.isEnabled());
		compose.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessagesForDomain("other.test").length == 1);
		MimeMessage forward = Engine.server.getReceivedMessagesForDomain("other.test")[0];
		// The subject gets the "Fw: " prefix, and the photo is part 1 of the outer multipart with
		// its original name and bytes.
		assertEquals("Fw: Photos", forward.getSubject());
		assertTrue(html(forward).contains("Here they are."));
		BodyPart photo = ((Multipart) forward.getContent()).getBodyPart(1);
		assertEquals("beach.png", MimeUtility.decodeText(photo.getFileName()));
		assertEquals("pixels", new String(photo.getInputStream().readAllBytes()));
	}

	@Test
	public void aVendorMailIsForwardedWithItsAttachmentThroughWebmail() throws Exception { // J86, J87
		Engine.server.stop();
		// Engine.server is replaced, so later waits and tearDown use the new server.
		Engine.server = new UidStarGreenMail(); // gives the server's mail id that webmail forwards by
		Engine.server.start();
		VendorHttpServer webmail = new VendorHttpServer();
		// The web mail side is given the same server the app reads the mail from.
		webmail.imap = Engine.server;
		webmail.start();
		try {
			VendorHttpServer.User ann = webmail.addUser("ann@163.com", "secret");
			DataManager.getInstance().switchAccount(Engine.vendorAccount());
			// Engine.account follows the switch, so forwardAPhoto delivers to the vendor account
			// and names its identity.
			Engine.account = DataManager.getInstance().getCurrentAccount();
			Engine.account.getCurrentIdentity().setDisplayName("Ann");
			MailComposeActivity compose = forwardAPhoto();
			Engine.await(() -> compose.forwardDraft != null && compose.sendButton.isEnabled()); // webmail's forward draft
			compose.sendButton.performClick();
			Engine.await(() -> ann.composed.size() == 1);
			VendorHttpServer.Draft forward = ann.composed.get(0);
			// The state "deliver" means web mail sent the forward rather than keeping it as a
			// draft.
			assertEquals("deliver", forward.state);
			assertEquals("beach.png", forward.attachments.get(0).name);
			assertEquals("pixels", new String(forward.attachments.get(0).data));
		} finally {
			webmail.stop();
		}
	}

	@Test
	public void draftSavedOnLeavingIsReopenedAndSent() throws Exception { // J43, J35 (edit draft), J42
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		type(compose, R.id.mailcompose_to, "bob@other.test ");
		compose.subjectEdit.setText("Plan");
		compose.contentEdit.setText("First draft.");
		compose.onBackPressed();
		assertTrue(StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
		// OK on the leave dialog keeps the mail as a draft, where Cancel discards it.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		assertTrue(compose.isFinishing());
		// A draft kept this way is not flagged as saved in a crash, so the next start shows no
		// such toast.
		assertFalse(UICommand.wasDraftSavedInCrash());
		List drafts = UICommand.getMailsForFolder(Engine.account, Engine.account.getDraftFolderName());
		assertEquals(1, drafts.size());
		// The mail centre launched here is the screen the draft is reopened from.
		Activity center = StartApp.launch(StartApp.launcher(), null, 3000);
		MailComposeActivity.startEditDraft(center, new MailMessage((MailMessageData) drafts.get(0)).getId());
		MailComposeActivity draft = started(center);
		Engine.await(() -> draft.contentEdit.getText().toString().startsWith("First draft."));
		assertEquals("Plan", draft.subjectEdit.getText().toString());
		draft.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessagesForDomain("other.test").length == 1);
		assertEquals("Plan", Engine.server.getReceivedMessagesForDomain("other.test")[0].getSubject());
		// After the send, the draft leaves the draft folder.
		Engine.await(() -> UICommand.getMailsForFolder(Engine.account, Engine.account.getDraftFolderName()).isEmpty());
	}

	@Test
	public void feedbackGoesToTheVendorWithTheAppLog() throws Exception { // J37
		File log = new File(FileManager.getAppLogPath());
		// Known text in the app log lets the test recognise it in the attachment.
		Files.write(log.toPath(), "app started".getBytes());
		// The "feedbackto:" URI puts compose in feedback mode, which needs no typed recipient.
		Intent feedback = new Intent(Intent.ACTION_SEND, Uri.parse("feedbackto:"));
		MailComposeActivity compose = open(feedback.setClass(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		compose.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		MimeMessage mail = Engine.server.getReceivedMessages()[0];
		// The recipient may carry a name, so the regex strips everything up to "<" and the closing
		// ">"; "Team <x@y>" becomes "x@y".
		assertEquals(compose.getString(R.string.pref_feedback_recv_mailaddress), mail.getAllRecipients()[0].toString()
				.replaceAll(".*<|>", ""));
		BodyPart attached = ((Multipart) mail.getContent()).getBodyPart(1);
		assertEquals("app.log", MimeUtility.decodeText(attached.getFileName()));
		assertTrue(new String(attached.getInputStream().readAllBytes()).startsWith("app started"));
		// The log file is deleted once it has been sent.
		Engine.await(() -> !log.exists());
	}

	@Test
	public void theSenderIsPickedFromThePopup() throws Exception { // J39
		// The second identity sits at index 1 of the sender menu.
		Engine.account.getIdentities().add(new MailAddress("Ann at work", "ann.work@mail.test"));
		MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
		compose.findViewById(R.id.mailcompose_from).performClick();
		ListView menu = (ListView) compose.senderMenu.getPopupWindow().getContentView().findViewById(R.id.popup_menu);
		shadowOf(menu).performItemClick(1);
		assertEquals("ann.work@mail.test", ((TextView) compose.findViewById(R.id.mailcompose_from_tv)).getText().toString());
		type(compose, R.id.mailcompose_to, "bob@other.test ");
		compose.sendButton.performClick();
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		assertEquals("Ann at work <ann.work@mail.test>", Engine.server.getReceivedMessages()[0].getFrom()[0].toString());
	}

	@Test
	public void theFirstSendAsksForTheSenderNameAndSavesItOnTheServer() throws Exception { // J40
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			// The vendor account's identity has no name, so the first send asks for one.
			VendorHttpServer.User user = vendor.addUser("ann@163.com", "secret");
			DataManager.getInstance().switchAccount(Engine.vendorAccount());
			MailComposeActivity compose = open(new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class));
			type(compose, R.id.mailcompose_to, "bob@other.test ");
			compose.sendButton.performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			// OK with the name field still empty shows a toast and leaves the prompt open.
			prompt.findViewById(R.id.alert_dialog_btnOK).performClick(); // no name yet: refused
			assertEquals(compose.getString(R.string.mailcompose_input_sendername), ShadowToast.getTextOfLatestToast());
			assertTrue(prompt.isShowing());
			((EditText) prompt.findViewById(R.id.input_name)).setText("Ann Lee");
			prompt.findViewById(R.id.alert_dialog_btnOK).performClick();
			// The name is set on the identity as soon as OK is pressed. It reaches the vendor
			// server afterwards, so the test polls for the user's trueName.
			assertEquals("Ann Lee", UICommand.getCurrentAccount().getCurrentIdentity().getDisplayName());
			Engine.await(() -> "Ann Lee".equals(user.trueName));
		} finally {
			vendor.stop();
		}
	}

	@Test
	public void scriptTextOfTheOriginalGoesIntoTheBody() throws Exception { // J41
		Engine.deliver("Lunch?", "Noon at the cafe.");
		MailMessage original = received();
		Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startReply(reading, original.getId(), false, "INBOX");
		MailComposeActivity compose = started(reading);
		Engine.await(() -> shadowOf(compose.originalWebView).getLastLoadDataWithBaseURL() != null);
		// The reply loads the original into the web view with its text.
		assertTrue(shadowOf(compose.originalWebView).getLastLoadDataWithBaseURL().data.contains("Noon at the cafe."));
		compose.findViewById(R.id.mailcompose_editoriginal_btn).performClick();
		// The edit-original button runs the page's getText script.
		assertEquals("javascript:getText()", shadowOf(compose.originalWebView).getLastLoadedUrl());
		Object page = shadowOf(compose.originalWebView).getJavascriptInterface("NETEASE_HELPER");
		page.getClass().getMethod("setText", String.class).invoke(page, "Noon at the cafe.");
		// The text the page hands back through setText is added at the end of the editor, and the
		// web view is hidden.
		Engine.await(() -> compose.contentEdit.getText().toString().endsWith("Noon at the cafe."));
		assertEquals(View.GONE, compose.originalWebView.getVisibility());
	}

}

/*
 * Drives the mail-centre screens through the shared MailCentre helper. Each test starts with
 * GreenMail holding only the HTML mail and the app open on the inbox. It acts through touches,
 * clicks, notifications, sensor events or services, then waits with MailCentre.await until the
 * list, the reading pane, the local store (read through stored) or the server folders show the
 * result. After each test MailCentre.stop lets late tasks finish and resets shared state.
 */
package com.netease.mobimail.mailcentre;

import static com.netease.mobimail.StartApp.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.IntentHandleActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.imap.folder.ImapConnectionPool;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.service.TimerService;
import com.netease.mobimail.widget.ListPopupMenu;

import jakarta.mail.Flags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The mail centre's jobs (J19–J34, J46–J53, J105, J106), driven through its screens against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class MailCentreTest {
	/**
	 * Subject of the one HTML mail that MailCentre.start always delivers; LoadMoreTest also reuses
	 * it in the set of subjects it expects.
	 */
	static final String SUBJECT = "Report attached";

	@Before
	public void setUp() throws Exception {
		// No plain mails, so the inbox holds only the HTML mail and the first page the set-up
		// waits for has exactly one row.
		MailCentre.start(0);
	}

	@After
	public void tearDown() throws Exception {
		MailCentre.stop();
	}

	@AfterClass
	public static void stopServer() {
		// The server is created once in MailCentre.start and shared by every test, so it is
		// stopped only after all of them have run.
		MailCentre.server.stop();
	}

	/**
	 * Finds SUBJECT's mail in the app's local store for the named folder rather than in the
	 * visible list, so it also sees folders not on screen; it returns null when that folder lacks
	 * the mail, which the move and delete tests use to see the mail gone.
	 */
	static MailMessageData stored(String folder) {
		MailAccount account = UICommand.getCurrentAccount();
		for (Object mail : UICommand.getMailsForFolder(account, folder)) {
			if (SUBJECT.equals(new MailMessage((MailMessageData) mail).getSubject())) {
				return (MailMessageData) mail;
			}
		}
		return null;
	}

	@Test
	public void inboxListsTheMailWithSenderSubjectAndDate() throws Exception { // J19, J21
		// The list must hold exactly the one delivered mail and nothing else.
		assertEquals(Arrays.asList(SUBJECT), MailCentre.subjects());
		MailMessage mail = new MailMessage(MailCentre.row(SUBJECT));
		assertEquals("dave@other.test", mail.getSender().getMailAddress());
		assertNotNull(mail.getReceivedDate());
	}

	@Test
	public void pullToRefreshBringsNewMailAndTheServersChanges() throws Exception { // J22
		GreenMailUser user = MailCentre.server.getUserManager().getUser(MailServers.EMAIL);
		// Flags every inbox message on the server so the refresh has a server-side change to bring
		// down along with the new mail.
		for (StoredMessage message : MailCentre.server.getManagers().getImapHostManager().getInbox(user).getMessages()) {
			message.setFlag(Flags.Flag.FLAGGED, true);
		}
		user.deliver(GreenMailUtil.createTextEmail(MailServers.EMAIL, "erin@other.test", "Fresh news", "", MailCentre.setup()));
		MailCentre.pull();
		// Newest first puts the new mail above the report, and isEncrypted is where the app keeps
		// the star.
		MailCentre.await(() -> MailCentre.subjects().equals(Arrays.asList("Fresh news", SUBJECT)) && stored("INBOX").isEncrypted());
	}

	@Test
	public void tappingARowShowsTheMailInTheReadingPane() throws Exception { // J30
		// A hold of 0 ms is a tap; the batch tests hold 1000 ms for a long press that enters
		// select mode.
		MailCentre.touch(SUBJECT, 0);
		MailCentre.await(() -> MailCentre.readingPane().contains("report"));
		// The read mark in the local store can land after the pane shows the body, so it gets its
		// own wait.
		MailCentre.await(() -> stored("INBOX").isRead());
		// J34: a mailto link opens compose, another link the browser
		WebView web = (WebView) field(MailCentre.activity.getReadFragment(), "webView");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clears earlier starts so each getNextStartedActivity below returns the activity that its
		// own link caused.
		app.clearNextStartedActivities();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:bob@other.test");
		assertEquals(MailComposeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/page");
		// A link other than mailto must start an activity whose data is that same URL.
		assertEquals(Uri.parse("http://example.test/page"), app.getNextStartedActivity().getData());
	}

	@Test
	public void rowTappedBeforeTheSyncStoredItsBodyShowsTheBodyOnceStored() throws Exception { // J30
		MailCentre.server.getUserManager().getUser(MailServers.EMAIL).deliver(GreenMailUtil.createTextEmail(MailServers.EMAIL,
				"erin@other.test", "Fresh news", "fresh body", MailCentre.setup()));
		MailCentre.pull();
		// tapped as soon as its row shows, while the refresh still fetches its body
		MailCentre.await(() -> MailCentre.row("Fresh news") != null);
		// Tapped while the refresh may still be fetching the body; the wait then requires the pane
		// to show the body once it is stored.
		MailCentre.touch("Fresh news", 0);
		MailCentre.await(() -> MailCentre.readingPane().contains("fresh body"));
	}

	@Test
	public void readingPaneTogglesDetailsShowsPicturesListsAttachmentsAndCloses() throws Exception { // J33, J30
		MailCentre.touch(SUBJECT, 0);
		MailCentre.await(() -> MailCentre.readingPane().contains("report"));
		Object pane = MailCentre.activity.getReadFragment();
		View brief = (View) field(pane, "headinfoBrief"), details = (View) field(pane, "detailHeadinfo");
		((View) field(pane, "showDetailButton")).performClick();
		// Showing details hides the brief header and shows the detailed one; the hide button below
		// must reverse both.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(brief.getVisibility(), details.getVisibility()));
		((View) field(pane, "hideHeadinfoButton")).performClick();
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(brief.getVisibility(), details.getVisibility()));
		// the remote picture stays blocked until asked for
		WebView web = (WebView) field(pane, "webView");
		View pictures = (View) field(pane, "showPicturesButton");
		// The button and the image blocking are awaited together, since both follow from the pane
		// loading a mail with a remote picture.
		MailCentre.await(() -> pictures.getVisibility() == View.VISIBLE && web.getSettings().getBlockNetworkImage());
		pictures.performClick();
		assertTrue(!web.getSettings().getBlockNetworkImage() && pictures.getVisibility() == View.GONE);
		// the page loaded: the attachment list below it (Robolectric's web view has no content height, so the list is
		// never below the fold and the button that jumps there never shows)
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		ViewGroup attachments = (ViewGroup) field(pane, "attachmentContainer");
		// report.txt is the attachment part built in MailCentre.start; the container's first row
		// must show its file name.
		assertEquals("report.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.attachment_filename)).getText().toString());
		// on a new install the first back shows the fling guide over the mail; a tap on it closes the mail
		((View) field(pane, "backButton")).performClick();
		MailCentre.await(() -> TipPopup.getInstance().isShowing(MailCentre.activity));
		// A tap on the tip must close the mail, so the wait requires both the list shown and the
		// tip gone.
		TipPopup.getInstance().performClick2();
		MailCentre.await(() -> MailCentre.activity.isListViewShown() && !TipPopup.getInstance().isShowing(MailCentre.activity));
	}

	@Test
	public void batchBarMarksReadAndStars() throws Exception { // J46, J47
		// The long press must leave the list in select mode, which shows the bottom bar the clicks
		// below use.
		MailCentre.touch(SUBJECT, 1000);
		assertTrue(MailCentre.activity.getMailListView().isSelectMode());
		MailCentre.click(R.id.mail_center_list_bottom_unread);
		MailCentre.await(() -> !stored("INBOX").isRead());
		// Each bar action gets its own long press first, which selects the row and brings the bar
		// back.
		MailCentre.touch(SUBJECT, 1000);
		MailCentre.click(R.id.mail_center_list_bottom_read);
		MailCentre.await(() -> stored("INBOX").isRead());
		MailCentre.touch(SUBJECT, 1000);
		MailCentre.click(R.id.mail_center_list_bottom_flag);
		// the star is kept in the "encrypted" field (ImapFolder maps \FLAGGED there)
		MailCentre.await(() -> stored("INBOX").isEncrypted());
	}

	@Test
	public void moveGoesToTheFolderPickedInThePicker() throws Exception { // J48
		MailCentre.touch(SUBJECT, 1000);
		MailCentre.click(R.id.mail_center_list_bottom_move);
		// The move button opens the folder picker as the latest dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView folders = picker.findViewById(R.id.alert_dialog_listview);
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// Clicks the row whose folder key is Work, one of the folders created on the server in
			// MailCentre.start.
			if ("Work".equals(((MailFolder) folders.getAdapter().getItem(i)).getKey())) {
				folders.performItemClick(null, i, i);
			}
		}
		// A move counts as done only when the local store shows the mail in Work and no longer in
		// the inbox.
		MailCentre.await(() -> stored("Work") != null && stored("INBOX") == null);
	}

	@Test
	public void deleteGoesToTrashWhichTheFolderPaneOpensAndEmpties() throws Exception { // J49, J20, J50
		MailCentre.touch(SUBJECT, 1000);
		MailCentre.click(R.id.mail_center_list_bottom_delete);
		// The trash folder's name is taken from the account by folder type instead of being
		// written out.
		String trash = UICommand.getCurrentAccount().getFolderNameByType(FolderType.TRASH_BOX);
		MailCentre.await(() -> stored(trash) != null && stored("INBOX") == null);
		MailCentre.click(R.id.mail_center_top_btnFolder);
		assertTrue(MailCentre.activity.isFolderViewShown());
		ListView folders = MailCentre.activity.findViewById(R.id.mail_folder_list);
		MailFolderAdapter adapter = (MailFolderAdapter) folders.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (trash.equals(((MailFolder) adapter.getItem(i)).getKey())) {
				folders.performItemClick(adapter.getView(i, null, folders), i, 0);
			}
		}
		// Opening trash must switch the current mailbox and list the deleted mail there.
		MailCentre.await(() -> trash.equals(MailCentre.activity.getCurrentMailboxKey())
				&& MailCentre.subjects().equals(Arrays.asList(SUBJECT)));
		MailCentre.click(R.id.mail_center_top_btnClear);
		// Confirms the empty-folder dialog with its OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		// Emptying must clear trash both in the local store and in the list.
		MailCentre.await(() -> stored(trash) == null && MailCentre.subjects().isEmpty());
	}

	@Test
	public void deleteFromTheReadingPaneSoonAfterOpeningReachesTheServersTrash() throws Exception { // J49, J24
		// Lets the start-up tasks finish before the pool is held, so only the syncs this test
		// causes are held back.
		StartApp.settle();
		MailAccount account = UICommand.getCurrentAccount();
		String trash = account.getFolderNameByType(FolderType.TRASH_BOX);
		// The per-account syncing flags, read by field name, show when a sync for this account is
		// under way.
		Map syncing = (Map) field(DBManager.getInstance(), "syncingFlags");
		// IMAP held back: opening marks the mail read, whose sync takes the change and then waits while the mail is deleted
		synchronized (ImapConnectionPool.getInstance()) {
			MailCentre.touch(SUBJECT, 0);
			// Waits until this account's sync is flagged as running, so the delete comes while
			// that sync is held back by the pool.
			MailCentre.await(() -> MailCentre.readingPane().contains("report") && Boolean.TRUE.equals(syncing.get(account.getAccountId())));
			((View) field(MailCentre.activity.getReadFragment(), "deleteButton")).performClick();
			// A wait of 2 s at most whose result is ignored, so the block always ends and the pool
			// is released.
			StartApp.idleUntil(() -> stored(trash) != null, 2000);
		}
		StartApp.settle();
		// After the held syncs run, the server must show the inbox empty and exactly one mail in
		// trash.
		assertEquals(Arrays.asList(0, 1), Arrays.asList(MailCentre.box(MailServers.EMAIL, "INBOX"), MailCentre.box(MailServers.EMAIL, trash)));
	}

	@Test
	public void newMailNotificationActionsMarkReadAndDelete() throws Exception { // J29, J105
		// the app starts its service, which registers the notification actions' receiver
		ServiceController<MobiMailService> service = Robolectric.buildService(MobiMailService.class,
				new Intent(MailCentre.activity, MobiMailService.class)).create().startCommand(0, 1);
		MailAccount account = UICommand.getCurrentAccount();
		// Marks the mail unread first so the notification is about an unread mail and the
		// mark-read action has a change to make.
		UICommand.markMailsRead(account, "INBOX", new ArrayList(Arrays.asList(stored("INBOX"))), false);
		NotificationHelper.getInstance(MailCentre.activity).showNewMail(account, Arrays.asList(new MailMessage(stored("INBOX"))));
		NotificationManager manager = (NotificationManager) MailCentre.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Two actions: the first marks read, the second deletes, in the order the sends below use
		// them.
		assertEquals(2, notification.actions.length);
		notification.actions[0].actionIntent.send();
		MailCentre.await(() -> stored("INBOX").isRead());
		notification.actions[1].actionIntent.send();
		String trash = account.getFolderNameByType(FolderType.TRASH_BOX);
		MailCentre.await(() -> stored(trash) != null && stored("INBOX") == null);
		// Destroys the service so its receiver does not outlive the test.
		service.destroy();
	}

	@Test
	public void polledMailReachesTheOpenListWithItsBody() throws Exception { // J32 (after the poll, J04)
		ServiceController<MobiMailService> service = Robolectric.buildService(MobiMailService.class,
				new Intent(MailCentre.activity, MobiMailService.class)).create().startCommand(0, 1);
		// a mail centre made while the app's service runs listens to it
		MailCentre.activity = (MailCenterActivity) StartApp.launch(new Intent(MailCentre.activity, MailCenterActivity.class), null, 3000);
		MailCentre.server.getUserManager().getUser(MailServers.EMAIL).deliver(GreenMailUtil.createTextEmail(
				MailServers.EMAIL, "erin@other.test", "Fresh news", "fresh body", MailCentre.setup()));
		Intent poll = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) MailCentre.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Picks the scheduled alarm whose saved intent carries id 1000 and keeps that intent.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == 1000) {
				poll = shadowOf(alarm.operation).getSavedIntent();
			}
		}
		// Runs the poll as the alarm would, by starting TimerService with the alarm's intent.
		Robolectric.buildService(TimerService.class, poll).create().startCommand(0, 1);
		// Requires both the row and a row state of 2, so a row shown earlier in the poll does not
		// yet pass.
		MailCentre.await(() -> MailCentre.subjects().contains("Fresh news") && MailCentre.row("Fresh news").getState() == 2);
		service.destroy();
	}

	@Test
	public void tappingTheNotificationOpensTheMailRead() throws Exception { // J106, J19 (the intent's mail)
		MailAccount account = UICommand.getCurrentAccount();
		// Unread first, so that opening from the notification has a read mark to make.
		UICommand.markMailsRead(account, "INBOX", new ArrayList(Arrays.asList(stored("INBOX"))), false);
		NotificationHelper.getInstance(MailCentre.activity).showNewMail(account, Arrays.asList(new MailMessage(stored("INBOX"))));
		NotificationManager manager = (NotificationManager) MailCentre.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		Intent handle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The notification's tap goes through the intent-handling activity with the view-mail
		// action.
		assertEquals(IntentHandleActivity.ACTION_VIEW_MAIL, handle.getAction());
		// Launches the mail centre with that intent as the system would, replacing the shared
		// activity the helpers read.
		MailCentre.activity = (MailCenterActivity) StartApp.launch(handle, null, 3000);
		MailCentre.await(() -> MailCentre.readingPane().contains("report") && stored("INBOX").isRead());
	}

	@Test
	public void fastFilterFromTheReadingPaneThenAShakeArchives() throws Exception { // J52, J53, J33 (menu)
		MailCentre.touch(SUBJECT, 0);
		MailCentre.await(() -> MailCentre.readingPane().contains("report"));
		// the reading pane's top bar rides in its web view
		((View) field(MailCentre.activity.getReadFragment(), "moreButton")).performClick();
		ListView items = (ListView) ((ListPopupMenu) field(MailCentre.activity.getReadFragment(), "popupMenu"))
				.getPopupWindow().getContentView().findViewById(R.id.popup_menu);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Chooses the menu entry by item id 7 rather than by position in the list.
			if (items.getAdapter().getItemId(i) == 7) {
				items.performItemClick(null, i, 7);
			}
		}
		// Confirms the fast-filter dialog, which must bring back the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		MailCentre.await(() -> MailCentre.activity.isListViewShown());
		// The filter's effect is checked through isArchivable for the mail before any shake.
		assertTrue(UICommand.isArchivable(UICommand.getCurrentAccount().getAccountId(), stored("INBOX")));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Two accelerometer readings with x of 30 then -30, y 10 and z 0, form the shake that
		// onSensorChanged handles.
		for (float x : new float[] {30, -30}) {
			MailCentre.activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {x, 10, 0}).build());
		}
		// Archived means the mail is in the local store under that folder key and gone from the
		// inbox.
		MailCentre.await(() -> stored("归档") != null && stored("INBOX") == null);
	}

	@Test
	public void searchFindsBySubjectAndNothingForAnUnknownWord() throws Exception { // J28
		MailCentre.click(R.id.mail_center_list_header_rlsearch);
		EditText search = MailCentre.activity.findViewById(R.id.mail_center_list_search_indp).findViewById(R.id.mail_center_list_header_searchedit);
		search.setText("Report");
		// The search animation must already be running right after the text is set, before any
		// result arrives.
		assertTrue(((AnimationDrawable) MailCentre.activity.findViewById(R.id.img_search_more).getBackground()).isRunning());
		MailCentre.await(() -> MailCentre.subjects().equals(Arrays.asList(SUBJECT)));
		search.setText("zebra");
		// A word matching nothing must empty the list instead of keeping the earlier result.
		MailCentre.await(() -> MailCentre.subjects().isEmpty());
	}
}

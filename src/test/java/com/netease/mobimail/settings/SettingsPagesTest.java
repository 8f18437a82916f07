/*
 * Drives the settings screen from the folder pane against the GreenMail account that
 * Settings.start sets up before each test, then checks what each setting changes elsewhere: which
 * notifications a poll raises, the drafts folder stored on the account, the update check's replies
 * from a local vendor HTTP server, and the per-account sync and deleted-mail choices. Notification
 * tests send a mail with deliver and then call poll. poll starts the mail service once, finds the
 * scheduled alarm that carries the checked id extra, and runs TimerService with that alarm's
 * intent until the service stops itself. The service controller is kept in a field so tearDown can
 * destroy it.
 */
package com.netease.mobimail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Time;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.NotifyConfigActivity;
import com.netease.mobimail.activity.PrefAutoSyncMailActivity;
import com.netease.mobimail.activity.PrefDeletedMailsConfigActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.service.TimerService;
import com.netease.mobimail.util.MailUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.VendorHttpServer;

/** Notifications, quiet hours, folders, update check and the sync pages (J66–J68, J70, J71). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	/**
	 * Application context, used to build the service intents and to reach the alarm and
	 * notification system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null until the first poll in a test creates it, so only tests that polled have a
	 * service to destroy.
	 */
	private ServiceController<MobiMailService> service;

	@Before
	public void setUp() throws Exception {
		Settings.start();
	}

	@After
	public void tearDown() throws Exception {
		// The null check is needed because tests that never call poll never start the service.
		if (service != null) {
			service.destroy();
		}
		// Runs after the service is destroyed; it stops GreenMail and resets the data and activity
		// list, so the next test's Settings.start begins from a clean state.
		Settings.stop();
	}

	/** The account's page (1) of the settings opened from the folder pane. */
	private MailPreferenceExActivity accountPage() throws Exception {
		// The first child of the account list is the one account that Settings.start saved; idling
		// the main looper lets the page switch finish, after which the screen is on page index 1.
		MailPreferenceExActivity settings = Settings.open();
		((ViewGroup) Settings.page(settings).findViewById(R.id.pref_accounts)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		return settings;
	}

	/** A timed poll of the mail service, as its alarm fires; returns the notifications shown. */
	private List<Notification> poll() throws Exception {
		// Created and started only once per test, so a second poll reuses the running service
		// rather than starting another.
		if (service == null) {
			service = Robolectric.buildService(MobiMailService.class, new Intent(app, MobiMailService.class)).create()
					.startCommand(0, 1);
		}
		// Every scheduled alarm is scanned, and the last one whose saved intent has an "id" extra
		// equal to 1000 is kept; -1 is the default when the extra is missing, so alarms without it
		// never match.
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == 1000) {
				fired = shadowOf(alarm.operation).getSavedIntent();
			}
		}
		// Starting TimerService directly with the alarm's saved intent does what the alarm would
		// do when it goes off, without waiting for real time to pass.
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, fired).create().startCommand(0, 1);
		// Settings.await keeps idling until the service has called stopSelf, which marks the poll
		// as finished; it gives up with an AssertionError after 10000 ms.
		Settings.await(() -> shadowOf(timer.get()).isStoppedBySelf());
		timer.destroy();
		// Returns every notification posted so far in this test, so a size of 0 means this poll,
		// and any earlier one, showed nothing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The setting is flipped by clicking the first child inside the row's switch_ctrl container,
	 * not the row itself.
	 */
	private void toggle(android.view.View prefSwitchItem) {
		((ViewGroup) prefSwitchItem.findViewById(R.id.switch_ctrl)).getChildAt(0).performClick();
	}

	/**
	 * Opens the row's time picker, sets the given hour with minute 0, and presses the positive
	 * button; idling afterwards lets the chosen time be saved before the next step.
	 */
	private void pickTime(MailPreferenceExActivity settings, int row, int hour) {
		Settings.click(settings, row);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNewMailInsideTheQuietHoursIsNotifiedSilently() throws Exception { // J67
		MailPreferenceExActivity settings = Settings.open();
		// The sound page holds the do-not-disturb switch; switching it on comes before the config
		// row opens the page that has the start and end times.
		Settings.click(settings, R.id.pref_sound);
		toggle(Settings.page(settings).findViewById(R.id.pref_disturb_switch));
		Settings.click(settings, R.id.pref_disturb_config);
		Time now = new Time();
		now.setToNow();
		// The window starts one hour before the current hour and ends one hour after it, and % 24
		// wraps it around midnight. At 23:40 that gives 22:00 to 0:00; at 0:10 it gives 23:00 to
		// 1:00. Either way the current time lies inside the window.
		pickTime(settings, R.id.pref_disturb_start, (now.hour + 23) % 24);
		pickTime(settings, R.id.pref_disturb_end, (now.hour + 1) % 24);
		settings.onBackPressed();
		deliver("late");
		List<Notification> shown = poll();
		// One notification is still shown, but with defaults 0 and no sound, so it neither plays a
		// tone nor asks for vibration or lights.
		assertEquals(1, shown.size());
		assertEquals(0, shown.get(0).defaults);
		assertNull(shown.get(0).sound);
	}

	@Test
	public void aMutedNewMailVibratesWhenAsked() throws Exception { // J67
		// the tone of an unmuted mail, R.raw.beep unless another is chosen
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.beep, UICommand.getNotificationSound(app));
		MailPreferenceExActivity settings = Settings.open();
		Settings.click(settings, R.id.pref_sound);
		// Both switches are flipped from their starting states; the asserts below expect the sound
		// to end up off and vibration on.
		toggle(Settings.page(settings).findViewById(R.id.pref_sound_config_sound));
		toggle(Settings.page(settings).findViewById(R.id.pref_sound_config_shake));
		deliver("muted");
		Notification muted = poll().get(0);
		assertNull(muted.sound);
		// The defaults hold exactly the lights and vibrate bits and no DEFAULT_SOUND bit.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, muted.defaults);
	}

	private void deliver(String subject) {
		GreenMailUtil.sendTextEmail(MailServers.EMAIL, "bob@other.test", subject, "body",
				new ServerSetup(Settings.server.getSmtp().getPort(), "127.0.0.1", "smtp"));
	}

	@Test
	public void notificationsAreTurnedOffForAFolder() throws Exception { // J66
		// the first-run dialog of the mail centre: the user's own folders to watch
		Dialog first = ShadowDialog.getLatestDialog();
		// The latest dialog at this point is the one the mail centre showed on first run; its
		// first item is the Work folder that Settings.start created.
		ListView folders = (ListView) first.findViewById(R.id.listview);
		assertEquals("Work", ((MailFolder) folders.getAdapter().getItem(0)).getDisplayName());
		MailPreferenceExActivity settings = accountPage();
		Settings.click(settings, R.id.pref_account_notification);
		// The account's notification page is page index 3.
		assertEquals(3, settings.getCurrentIndex());
		ViewGroup rows = (ViewGroup) Settings.page(settings).findViewById(R.id.pref_notification_folders);
		// The first folder row is the inbox, shown under its localized display name.
		assertEquals("收件箱", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());
		// Clicking the inbox row removes INBOX from the account's folder names, and after that a
		// new mail produces no notification.
		rows.getChildAt(0).performClick();
		assertFalse(UICommand.getCurrentAccount().getFolderNames().contains("INBOX"));
		deliver("quiet");
		assertEquals(0, poll().size());
	}

	@Test
	public void noNotificationWhileTheNotificationScreenShowsTheAccount() throws Exception { // J66
		// The notification screen is set up with no extras; while it is open, the poll is expected
		// to raise nothing.
		Robolectric.buildActivity(NotifyConfigActivity.class).setup();
		deliver("held back");
		assertEquals(0, poll().size());
	}

	@Test
	public void anotherFolderIsChosenForTheDrafts() throws Exception { // J70
		MailPreferenceExActivity settings = accountPage();
		Settings.click(settings, R.id.pref_account_folder);
		// The folder page is index 11 and the draft-folder chooser is index 12.
		assertEquals(11, settings.getCurrentIndex());
		Settings.click(settings, R.id.pref_folder_config_draft);
		assertEquals(12, settings.getCurrentIndex());
		ListView list = (ListView) Settings.page(settings).findViewById(R.id.pref_folder_list);
		// Finds the adapter position of the Work folder; if several items match, the last one
		// wins.
		int work = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Work".equals(((MailFolder) list.getAdapter().getItem(i)).getDisplayName())) {
				work = i;
			}
		}
		shadowOf(list).performItemClick(work);
		// Back leaves the chooser; the choice is then checked both on the stored account and in
		// the subtitle of the draft row.
		settings.onBackPressed();
		MailAccount account = UICommand.getCurrentAccount();
		assertEquals("Work", account.getFolderNameByType(FolderType.DRAFT_BOX));
		assertEquals("Work", ((TextView) Settings.page(settings).findViewById(R.id.pref_folder_config_draft)
				.findViewById(R.id.subTitle)).getText().toString());
	}

	@Test
	public void theUpdateCheckOffersOnlyANewerVersion() throws Exception { // J68
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			VendorHttpServer.Release release = new VendorHttpServer.Release();
			// The first release has the app's own version code, so the check should report that
			// the current version is the newest, shown as a toast.
			release.versionCode = MailUtils.getAppVersionCode();
			release.versionName = "same";
			release.description = "nothing new";
			release.apk = "apk".getBytes();
			vendor.publish(release);
			MailPreferenceExActivity settings = Settings.open();
			Settings.click(settings, R.id.pref_others_about);
			Settings.click(settings, R.id.pref_about_check_update);
			// The toast appears after the check completes in the background, so the test polls its
			// text instead of reading it at once.
			Settings.await(() -> settings.getString(R.string.update_current_version_newest).equals(ShadowToast.getTextOfLatestToast()));
			release = new VendorHttpServer.Release();
			// A version code one higher counts as newer, so the second check should offer an
			// update dialog.
			release.versionCode = MailUtils.getAppVersionCode() + 1;
			release.versionName = "next";
			release.description = "a new look";
			release.apk = "apk".getBytes();
			vendor.publish(release);
			// Keeping the dialog shown before the click lets the wait require a different dialog,
			// one that is showing and has a message view.
			Dialog before = ShadowDialog.getLatestDialog();
			Settings.click(settings, R.id.pref_about_check_update);
			Settings.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content_msg) != null);
			assertEquals("a new look", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content_msg))
					.getText().toString());
		} finally {
			// The vendor server is stopped in finally so its port is released even when an
			// assertion fails.
			vendor.stop();
		}
	}

	@Test
	public void autoSyncAndDeletedMailRetentionAreKeptPerAccount() throws Exception { // J71
		MailPreferenceExActivity settings = Settings.open();
		MailAccount account = UICommand.getCurrentAccount();
		// launch only records a start intent; Settings.started builds and shows the activity from
		// that intent.
		PrefAutoSyncMailActivity.launch(settings, account.getEmail());
		PrefAutoSyncMailActivity sync = (PrefAutoSyncMailActivity) Settings.started(settings);
		ViewGroup options = (ViewGroup) sync.findViewById(R.id.auto_sync_mail_list);
		options.getChildAt(4).performClick(); // the second option row (rows and lines alternate): three days -> one week
		assertEquals(R.string.pref_auto_sync_1_week, SyncUtils.getSyncPolicyResId(account));
		// The account email is passed under the extra key shown here.
		PrefDeletedMailsConfigActivity deleted = (PrefDeletedMailsConfigActivity) Robolectric.buildActivity(
				PrefDeletedMailsConfigActivity.class, new Intent(app, PrefDeletedMailsConfigActivity.class)
						.putExtra("", account.getEmail())).setup().get();
		// The click handler is called directly with a null view, which opens the list dialog of
		// retention choices.
		deleted.autoRemove(null);
		ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview);
		// The item at index 2 is expected to store 7 days on the account and show the 7-day label
		// in the row's subtitle.
		shadowOf(days).performItemClick(2);
		assertEquals(7, SyncUtils.getAutoRemoveDays(account));
		assertEquals(deleted.getString(R.string.pref_deleted_mails_7), ((TextView) deleted.findViewById(R.id.auto_delete_item)
				.findViewById(R.id.subTitle)).getText().toString());
	}
}

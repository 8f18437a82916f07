/*
 * Posts and updates status-bar notifications through one NotificationManager: progress for mail
 * sending (id 1), the update download (id 2) and automatic sending (id 3), and one new-mail notice
 * per email address with ids from 256 up. Each progress stream makes a NotificationCompat.Builder
 * and turns it into notifications with buildProgress, throttled by the shared lastProgress and
 * lastUpdateTime fields. New-mail notices collect each address's mails in pendingMails until
 * cleared, so each post lists every kept mail since the last clear. A successful send result and
 * each auto-send result are removed 1.5 seconds after posting.
 */
package com.netease.mobimail.module.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.IntentHandleActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.TimeSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NotificationHelper {
	/**
	 * Taken from MobiMailApplication; every string, resource, system service and PendingIntent
	 * here is built from it.
	 */
	private final Context appContext;
	/**
	 * Package-private so the two hide tasks can cancel ids 1 and 3 through it.
	 */
	final NotificationManager notifier;
	/**
	 * New-mail ids start at FIRST_NOTIFICATION_ID (256), above these three fixed ids.
	 */
	private static final int SENDING_NOTIFY_ID = 1;
	private static final int UPDATE_NOTIFY_ID = 2;
	private static final int AUTOSEND_NOTIFY_ID = 3;
	/**
	 * Throttle state shared by the sending, auto-send and update progress calls: a post on any
	 * stream sets both fields, so it moves the 200 ms window and the compared value for the other
	 * streams too.
	 */
	private int lastProgress;
	private long lastUpdateTime;
	private final TimeSource clock;
	/**
	 * Made by the latest buildSendingBuilder call below API 14; buildProgress attaches it below
	 * API 11, so a builder must exist before its progress is posted.
	 */
	private RemoteViews remoteViews;
	/**
	 * sendBuilder is cleared after each send result, autoSendBuilder is rebuilt on every post, and
	 * updateBuilder is replaced only by showUpdating.
	 */
	private NotificationCompat.Builder sendBuilder;
	private NotificationCompat.Builder autoSendBuilder;
	private NotificationCompat.Builder updateBuilder;
	private Bitmap largeIcon;
	private static NotificationHelper instance = null;

	/**
	 * Email address to notification id; entries are only ever added, so an address keeps its id
	 * for the helper's life.
	 */
	private HashMap notificationIds = new HashMap();

	/**
	 * Email address to the mails listed in its new-mail notice; an entry goes only through
	 * clearMailNotification or cancelNotification.
	 */
	private HashMap pendingMails = new HashMap();
	private static final int FIRST_NOTIFICATION_ID = 256;

	/**
	 * Synchronized so concurrent first calls still create one helper, with TimeSource.instance as
	 * its clock.
	 */
	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context, TimeSource.instance);
		}
		return instance;
	}

	private NotificationHelper(Context context, TimeSource clock) {
		this.appContext = MobiMailApplication.getInstance()
				.getApplicationContext();
		this.notifier = ((NotificationManager) this.appContext
				.getSystemService("notification"));
		this.clock = clock;
		this.largeIcon = BitmapFactory.decodeResource(
				this.appContext.getResources(), R.drawable.ic_notification_large);
	}

	/**
	 * Posts a fresh sending notice at 0 percent without the throttle and without touching its
	 * fields.
	 */
	public void showSending() {
		this.sendBuilder = buildSendingBuilder(
				this.appContext.getString(R.string.mailcompose_sending),
				this.appContext.getString(R.string.mailcompose_sending));
		this.notifier.notify(SENDING_NOTIFY_ID,
				buildProgress(sendBuilder, 0));
	}

	/**
	 * Builds a default sending builder first if showSending was never called or a send result
	 * cleared it.
	 */
	public void updateSendProgress(int progress) {
		if (this.sendBuilder == null) {
			this.sendBuilder = buildSendingBuilder(
					this.appContext.getString(R.string.mailcompose_sending),
					this.appContext.getString(R.string.mailcompose_sending));
		}
		// Throttle updates to at most one every 200 ms, except for completion
		if ((progress == 100)
				|| ((this.lastProgress != progress) && (this.clock.now()
						- this.lastUpdateTime >= 200L))) {
			this.notifier.notify(SENDING_NOTIFY_ID,
					buildProgress(sendBuilder, progress));

			// Example: after 40 is posted at t=1000, 45 at t=1150 is dropped, 45 at t=1210 is
			// posted, and 100 is posted at once whatever the timing.
			this.lastProgress = progress;
			this.lastUpdateTime = this.clock.now();
		}
	}

	public void cancelSending() {
		this.notifier.cancel(SENDING_NOTIFY_ID);
	}

	/**
	 * Success posts a full bar with the success text and removes it 1.5 seconds later; failure
	 * posts an auto-cancelling notice that opens the account's outbox when tapped.
	 */
	public void showSendResult(MailAccount account, boolean success,
			String nls_failed) {
		if (success) {
			this.sendBuilder = buildSendingBuilder(
					this.appContext.getString(R.string.mailcompose_send_success),
					this.appContext.getString(R.string.mailcompose_send_success));
			this.notifier.notify(SENDING_NOTIFY_ID,
					buildProgress(sendBuilder, 100));
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread.
			new Handler().postDelayed(new HideSendNotificationTask(this),
					1500L);
		} else {
			// A null message falls back to the generic send-failed text.
			if (nls_failed == null)
				nls_failed = this.appContext
						.getString(R.string.mailcompose_send_failed_msg);
			this.sendBuilder = buildSendFailure(account, this.appContext
					.getString(R.string.mailcompose_send_failed),
					this.appContext
							.getString(R.string.mailcompose_send_failed),
					nls_failed);
			// Cancelling first makes the failure a newly posted notice rather than an in-place
			// update of the progress one.
			this.notifier.cancel(SENDING_NOTIFY_ID);
			this.notifier.notify(SENDING_NOTIFY_ID,
					this.sendBuilder.build());
		}
		// Cleared on both paths so the next sending progress makes a new sending builder instead
		// of reusing this result's.
		this.sendBuilder = null;
	}

	public void showSendResult(MailAccount account, boolean success) {
		this.showSendResult(account, success, null);
	}

	/**
	 * Same throttle as updateSendProgress under id 3, but each post builds a new builder, so the
	 * counts in the text change with the bar.
	 */
	public void showAutoSending(int sending, int total, int progress) {
		if ((progress == 100)
				|| ((this.lastProgress != progress) && (this.clock.now()
						- this.lastUpdateTime >= 200L))) {
			String msg;
			// Exactly one mail in flight gets the single-mail text; otherwise the text is
			// formatted with total, then sending.
			if (sending == 1) {
				msg = this.appContext
						.getString(R.string.notification_autosend_single);
			} else {
				msg = this.appContext.getString(
						R.string.notification_autosend_multi, total, sending);
			}

			this.autoSendBuilder = buildSendingBuilder(msg, msg);

			this.notifier.notify(AUTOSEND_NOTIFY_ID,
					buildProgress(autoSendBuilder, progress));

			this.lastProgress = progress;
			this.lastUpdateTime = this.clock.now();
		}
	}

	/**
	 * Examples: success 1 and failed 0 give the single-success text; success 3 and failed 0 the
	 * multi-success text with 3; failed 1 and success 0 the single-failure text; failed 1 and
	 * success 2 the multi-failure text with 1.
	 */
	public void showAutoSendResult(int success, int failed) {
		String msg;
		if (failed == 0) {
			if (success == 1)
				msg = this.appContext
						.getString(R.string.notification_autosend_suc_single);
			else
				msg = this.appContext.getString(
						R.string.notification_autosend_suc_multi, success);
		} else {
			if ((failed == 1) && (success == 0)) {
				msg = this.appContext
						.getString(R.string.notification_autosend_fail_single);
			} else
				msg = this.appContext.getString(
						R.string.notification_autosend_fail_multi, failed);
		}
		this.autoSendBuilder = buildSendingBuilder(msg, msg);
		this.notifier.notify(AUTOSEND_NOTIFY_ID,
				buildProgress(autoSendBuilder, 100));
		new Handler().postDelayed(new HideAutoSendNotificationTask(this), 1500L);
	}

	public void showUpdating() {
		this.updateBuilder = buildSendingBuilder(
				this.appContext.getString(R.string.update_updating),
				this.appContext.getString(R.string.update_updating));
		this.notifier.notify(UPDATE_NOTIFY_ID,
				buildProgress(updateBuilder, 0));
	}

	/**
	 * Same rules as updateSendProgress, under id 2 with the update builder.
	 */
	public void updateUpdateProgress(int progress) {
		if (this.updateBuilder == null) {
			this.updateBuilder = buildSendingBuilder(
					this.appContext.getString(R.string.update_updating),
					this.appContext.getString(R.string.update_updating));
		}
		if ((progress == 100)
				|| ((this.lastProgress != progress) && (this.clock.now()
						- this.lastUpdateTime >= 200L))) {
			this.notifier.notify(UPDATE_NOTIFY_ID,
					buildProgress(updateBuilder, progress));
			this.lastProgress = progress;
			this.lastUpdateTime = this.clock.now();
		}
	}

	/**
	 * Replaces the progress notice under id 2 with an auto-cancelling result; a success opens the
	 * downloaded APK for install when tapped, if a path is found.
	 */
	public void showUpdateResult(boolean success) {
		this.notifier.cancel(UPDATE_NOTIFY_ID);
		if (success) {
			Notification notification = buildUpdateSuccess(this.appContext
					.getString(R.string.update_success));
			this.notifier.notify(UPDATE_NOTIFY_ID, notification);
		} else {
			Notification notification = buildUpdateFailure(
					this.appContext.getString(R.string.update_failed), "", "");
			this.notifier.notify(UPDATE_NOTIFY_ID, notification);
		}
	}

	/**
	 * One more than the highest id in use: with 256 and 257 assigned it returns 258, and with an
	 * empty map 256.
	 */
	private int nextNotificationId() {
		int result = FIRST_NOTIFICATION_ID;
		if (this.notificationIds.size() > 0) {
			int max = FIRST_NOTIFICATION_ID;
			for (Iterator localIterator = this.notificationIds.entrySet()
					.iterator(); localIterator.hasNext();) {
				Map.Entry entry = (Map.Entry) localIterator.next();
				max = (((Integer) entry.getValue()).intValue() > max) ? ((Integer) entry
						.getValue()).intValue() : max;
			}
			result = max + 1;
		}
		return result;
	}

	// Returns the notification id assigned to the address, assigning a new one if needed.
	private int notificationIdFor(String emailAddress) {
		int result = FIRST_NOTIFICATION_ID;
		// The first address ever seen gets 256; later new addresses get nextNotificationId, and
		// known ones reuse their stored id.
		if (this.notificationIds.size() <= 0)
			this.notificationIds.put(emailAddress,
					Integer.valueOf(FIRST_NOTIFICATION_ID));
		else {
			if (this.notificationIds.containsKey(emailAddress)) {
				result = ((Integer) this.notificationIds.get(emailAddress))
						.intValue();
			} else {
				result = nextNotificationId();
				this.notificationIds.put(emailAddress,
						Integer.valueOf(result));
			}
		}
		return result;
	}

	/**
	 * The first list for an address is stored as given, and later lists for it are appended into
	 * that list.
	 */
	private void addPendingMails(String emailAddress, List pendingMails) {
		if (this.pendingMails.size() <= 0)
			this.pendingMails.put(emailAddress, pendingMails);
		else if (this.pendingMails.containsKey(emailAddress))
			((List) this.pendingMails.get(emailAddress)).addAll(pendingMails);
		else
			this.pendingMails.put(emailAddress, pendingMails);
	}

	/**
	 * Null or empty input, or nothing left after filterNewMails (which can return null), posts
	 * nothing. Example: two unread mails, then one more before any clear, give a notice built from
	 * all three.
	 */
	public void showNewMail(MailAccount account, List newMails) {
		if ((account == null) || (newMails == null) || (newMails.size() <= 0)) {
			return;
		}
		newMails = filterNewMails(account, newMails);
		if ((newMails == null) || (newMails.size() <= 0)) {
			return;
		}
		StatisticsManager.getInstance().recordCount("new-mail-notification",
				newMails.size(), new Object[] { account.getEmail() });

		int notificationId = notificationIdFor(account.getEmail());
		addPendingMails(account.getEmail(), newMails);
		// Built from the whole accumulated list for the address, not only this batch.
		Notification notification = buildNewMail(account,
				(List) this.pendingMails.get(account.getEmail()),
				notificationId);

		this.notifier.notify(notificationId, notification);
	}

	public void cancelAll() {
		this.notifier.cancelAll();
	}

	/**
	 * The cancel runs only once some id exists; for an unseen address, notificationIdFor then
	 * assigns it a new id.
	 */
	public void clearMailNotification(MailAccount account) {
		if (this.notificationIds.size() > 0) {
			this.notifier.cancel(notificationIdFor(account.getEmail()));
		}
		if (this.pendingMails.size() > 0)
			this.pendingMails.remove(account.getEmail());
	}

	/**
	 * hasPendingMail searches the pending mails of every address, but only this account's notice
	 * is cleared.
	 */
	public void clearIfPending(MailAccount account, String mailboxKey) {
		if (hasPendingMail(mailboxKey))
			clearMailNotification(account);
	}

	private boolean hasPendingMail(String mailboxKey) {
		for (Iterator localIterator1 = this.pendingMails.entrySet().iterator(); localIterator1
				.hasNext();) {
			Map.Entry kv = (Map.Entry) localIterator1.next();
			for (Iterator localIterator2 = ((List) kv.getValue()).iterator(); localIterator2
					.hasNext();) {
				MailMessage mail = (MailMessage) localIterator2.next();
				if (mailboxKey.equals(mail.getMailboxKey())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * notificationIds keeps its entry, so the address keeps the same id for later notices.
	 */
	public void cancelNotification(int notificationId, String emailAddress,
			Long timestamp) {
		this.notifier.cancel(notificationId);
		this.pendingMails.remove(emailAddress);
	}

	/**
	 * Below API 14 the bar lives in the custom view: the built contentView, swapped for the shared
	 * remoteViews below API 11, has its bar set directly. From API 14 the builder's own bar is set
	 * before building.
	 */
	private Notification buildProgress(NotificationCompat.Builder builder, int progress) {
		Notification result = null;
		if (android.os.Build.VERSION.SDK_INT < 14) {
			result = builder.build();
			if (android.os.Build.VERSION.SDK_INT < 11) {
				result.contentView = this.remoteViews;
			}
			result.contentView.setProgressBar(R.id.notification_pb,
					100, progress, false);
		} else {
			builder.setProgress(100, progress, false);
			result = builder.build();
		}
		return result;
	}

	/**
	 * title becomes the ticker and text the visible title, with a 0 percent bar; below API 14 this
	 * is a custom layout stored in remoteViews for buildProgress.
	 */
	private NotificationCompat.Builder buildSendingBuilder(
			String title, CharSequence text) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.appContext)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setWhen(this.clock.now()).setTicker(title);

		if (android.os.Build.VERSION.SDK_INT < 14) {
			this.remoteViews = new RemoteViews(
					this.appContext.getPackageName(),
					R.layout.notification_mail_send);
			this.remoteViews.setTextViewText(R.id.notification_title,
					text);
			this.remoteViews.setProgressBar(R.id.notification_pb, 100,
					0, false);
			builder.setContent(this.remoteViews);
		} else {
			builder.setLargeIcon(this.largeIcon)
					.setContentTitle(text).setProgress(100, 0, false);
		}
		// The content intent wraps an empty Intent with request code 0 and no flags.
		PendingIntent pi = PendingIntent.getActivity(
				this.appContext, 0, new Intent(), 0);
		builder.setContentIntent(pi);
		return builder;
	}

	/**
	 * Titled with the app name and showing title as text; if the APK path lookup throws, the error
	 * is printed and the notice gets no content intent.
	 */
	private Notification buildUpdateSuccess(String title) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.appContext).setLargeIcon(this.largeIcon)
				.setSmallIcon(R.drawable.ic_notification_small).setTicker(title);
		String ticker = this.appContext.getResources().getString(
				R.string.app_name);
		builder.setContentTitle(ticker);
		builder.setContentText(title);
		builder.setAutoCancel(true);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String filePath = null;
		try {
			filePath = FileManager.getUpdateApkPath();
		} catch (MailException e) {
			e.printStackTrace();
		}
		if ((filePath != null) && (!filePath.equals(""))) {
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			PendingIntent pi = PendingIntent.getActivity(
					this.appContext, 0, intent, 0);
			builder.setContentIntent(pi);
		}
		return builder.build();
	}

	private Notification buildUpdateFailure(String title,
			CharSequence text, String proc) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.appContext).setLargeIcon(this.largeIcon)
				.setSmallIcon(R.drawable.ic_notification_small).setTicker(title);
		String ticker = this.appContext.getResources().getString(
				R.string.app_name);
		builder.setContentTitle(ticker);
		builder.setContentText(title);
		builder.setAutoCancel(true);
		Intent viewIntent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(
				this.appContext, 0, viewIntent, 0);
		builder.setContentIntent(pi);
		return builder.build();
	}

	/**
	 * text becomes the title and proc the body, and a tap opens the account's outbox.
	 */
	private NotificationCompat.Builder buildSendFailure(MailAccount acc,
			String title, CharSequence text, String proc) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.appContext).setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(this.largeIcon).setContentTitle(text).setContentText(proc)
				.setWhen(this.clock.now()).setTicker(title).setAutoCancel(true);

		Intent intent = IntentHandleActivity.createOutboxIntent(
				this.appContext, acc);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
		// exists is reused and takes this intent's extras.
		PendingIntent pi = PendingIntent.getActivity(
				this.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi);
		return builder;
	}

	/**
	 * More than one mail gives a count title and the distinct sender names; one mail gives its
	 * sender and subject, and on API 16 and up also expanded text plus mark-read and delete
	 * actions.
	 */
	private Notification buildNewMail(MailAccount account, List newMails,
			int notificationId) {
		String mailboxKey = null;
		MailMessage singleMail = null;
		String ticker = null;
		String title = null;
		String text = null;
		int nMails = newMails.size();

		if (nMails > 1) {
			ticker = this.appContext.getString(
					R.string.notification_newmail_received, nMails);

			Set addressList = new HashSet();
			StringBuilder sb = new StringBuilder();
			// Counts mails that are null or have no sender; they raise the shown sender count but
			// add no name.
			int errMail = 0;
			for (int i = 0; i < nMails; i++) {
				singleMail = (MailMessage) newMails.get(i);
				if ((singleMail == null) || (singleMail.getSender() == null)) {
					errMail++;
				} else {
					String sender = singleMail.getSender().getMailAddress();
					if (!addressList.contains(sender)) {
						if (addressList.size() > 0) {
							sb.append(this.appContext
									.getString(R.string.notification_content_sender_seperator));
						}
						sb.append(singleMail.getSender().getDisplayName());
						addressList.add(sender);
					}
				}
			}

			title = this.appContext.getString(
					R.string.notification_title_newmails, nMails);
			// Example: mails from A, A and B plus one with no sender give nMails 4, names A and B
			// joined by the separator, and a count of 2 + 1 = 3; with no named sender the text is
			// empty.
			text = addressList.size() == 0 ? "" : this.appContext.getString(
					R.string.notification_content_newmails, sb,
					addressList.size() + errMail);

			// The mailbox key comes from the last mail in the list.
			mailboxKey = singleMail.getMailboxKey();
			// Several mails: no single message is attached to the intents
			singleMail = null;
		} else {
			singleMail = (MailMessage) newMails.get(0);
			if ((singleMail == null) || (singleMail.getSender() == null))
				title = this.appContext.getString(R.string.mailcenter_no_from);
			else {
				title = singleMail.getSender().getDisplayName();
			}

			text = singleMail.getSubject();

			if (TextUtils.isEmpty(text)) {
				text = this.appContext.getString(R.string.mail_subject_empty_def);
			}

			ticker = this.appContext.getString(
					R.string.notification_status_newmail_one, title, text);
			mailboxKey = singleMail.getMailboxKey();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.appContext);
		// Older API levels and multi-mail notices use the plain style; a single mail on API 16 and
		// up gets BigTextStyle with the account email as summary.
		if ((Build.VERSION.SDK_INT < 16) || (nMails > 1)) {
			builder.setLargeIcon(this.largeIcon)
					.setSmallIcon(R.drawable.ic_notification_small)
					.setContentTitle(title).setContentText(text).setWhen(this.clock.now())
					.setTicker(ticker).setAutoCancel(true);
		} else {
			builder.setContentTitle(title).setContentText(text)
					.setSmallIcon(R.drawable.ic_notification_small)
					.setLargeIcon(this.largeIcon)
					.setWhen(this.clock.now())
					.setTicker(ticker).setAutoCancel(true);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title)
					.setSummaryText(account.getEmail());
			builder.setStyle(style);
		}

		// Inside the quiet period no defaults are set. Otherwise, with the Notification default
		// flags (6 is vibrate plus lights, 4 is lights): ring on and vibrate off set none; both on
		// set vibrate and lights with a null sound; both off set lights with the configured tone;
		// ring off and vibrate on set vibrate, lights and the tone.
		String alertToneUri = UICommand.getNotificationSound(this.appContext);
		if (isInQuietPeriod()) {
			builder.setDefaults(0);
		} else if ((isRingOn()) && (!isVibrateOn())) {
			builder.setDefaults(0);
		} else if ((isRingOn()) && (isVibrateOn())) {
			builder.setDefaults(6);
			builder.setSound((Uri) null);
		} else if ((!isRingOn()) && (!isVibrateOn())) {
			builder.setDefaults(4);
			builder.setSound(Uri.parse(alertToneUri));
		} else if ((!isRingOn()) && (isVibrateOn())) {
			builder.setDefaults(6);
			builder.setSound(Uri.parse(alertToneUri));
		}

		// Mark-read and delete actions only for a single mail on API 16+
		if ((Build.VERSION.SDK_INT >= 16) && (nMails == 1)) {
			// Broadcast request codes come from combineKey(operation, account id): operations 1
			// and 5 for account 7 give 10007 and 50007, so each operation of each account keeps
			// its own PendingIntent while account ids stay below 10000.
			Intent readIntent = MailCenterActivity.createOperationIntent(
					this.appContext, account, mailboxKey, singleMail, 1,
					notificationId);
			builder.addAction(
					R.drawable.ic_notification_mark_read,
					"标为已读",
					PendingIntent.getBroadcast(
							this.appContext,
							combineKey(
									1,
									account.getAccountId().intValue()),
							readIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			Intent deleteIntent = MailCenterActivity.createOperationIntent(
					this.appContext, account, mailboxKey, singleMail, 5,
					notificationId);
			builder.addAction(
					R.drawable.ic_notification_delete,
					"删除",
					PendingIntent.getBroadcast(
							this.appContext,
							combineKey(
									5,
									account.getAccountId().intValue()),
							deleteIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}

		Intent intent = IntentHandleActivity.createMailIntent(
				this.appContext, account, mailboxKey, singleMail);

		// The notification id as request code gives each address's tap intent its own
		// PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes on every post.
		PendingIntent pi = PendingIntent.getActivity(
				this.appContext, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi);
		return builder.build();
	}

	/**
	 * combineKey(5, 42) is 50042; results stay distinct while j is from 0 to 9999.
	 */
	public static int combineKey(int i, int j) {
		return i * 10000 + j;
	}

	/**
	 * Keeps, in order, unread mails whose mailbox key is among the account's folder names; returns
	 * null when the account is disabled or has no folder names.
	 */
	private List filterNewMails(MailAccount account, List allNewMails) {
		List result = null;
		if (account.isEnabled()) {
			List focusedFolders = account.getFolderNames();
			if (focusedFolders != null) {
				result = new ArrayList();
				for (int i = 0; i < allNewMails.size(); i++) {
					MailMessage mail = (MailMessage) allNewMails.get(i);
					if ((focusedFolders.contains(mail.getMailboxKey()))
							&& (!mail.isRead())) {
						result.add(mail);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Quiet only when UICommand.isOfflineMode() is true. The getPollInterval and getSyncInterval
	 * values are read as start and end times in millis, and only their local hour and minute are
	 * compared with the current local time.
	 */
	private boolean isInQuietPeriod() {
		boolean quiet = false;
		if (UICommand.isOfflineMode()) {
			long start = UICommand.getPollInterval();
			long end = UICommand.getSyncInterval();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(start);
			int startHour = calendar.get(Calendar.HOUR_OF_DAY);
			int startMinute = calendar.get(Calendar.MINUTE);

			calendar.setTimeInMillis(end);
			int endHour = calendar.get(Calendar.HOUR_OF_DAY);
			int endMinute = calendar.get(Calendar.MINUTE);

			Time nowTime = new Time();
			nowTime.setToNow();
			int nowHour = nowTime.hour;
			int nowMinute = nowTime.minute;

			// Start after end means the window crosses midnight: with 22:00 to 07:00, 23:30 and
			// 06:59 are quiet and 07:00 is not. Otherwise it is start inclusive to end exclusive,
			// so 13:00 to 14:00 holds 13:00 but not 14:00, and equal start and end are never
			// quiet.
			if ((startHour > endHour)
					|| ((startHour == endHour) && (startMinute > endMinute))) {
				// Period spans midnight
				if ((nowHour > startHour)
						|| ((nowHour == startHour) && (nowMinute >= startMinute))
						|| (nowHour < endHour)
						|| ((nowHour == endHour) && (nowMinute < endMinute)))
					quiet = true;
			} else if (((nowHour > startHour) || ((nowHour == startHour) && (nowMinute >= startMinute)))
					&& ((nowHour < endHour) || ((nowHour == endHour) && (nowMinute < endMinute)))) {
				quiet = true;
			}
		}

		return quiet;
	}

	private boolean isRingOn() {
		return UICommand.isSoundEnabled();
	}

	private boolean isVibrateOn() {
		return UICommand.isVibrateEnabled();
	}
}

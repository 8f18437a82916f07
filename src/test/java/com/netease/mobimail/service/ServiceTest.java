/*
 * Checks the mail service against Robolectric's shadows: the receivers and alarms it registers,
 * the timed poll, exit, network and screen-off broadcasts, the SMS code listener, push restarts
 * and the reconnect back-off. Engine is started before every test and stopped after it, and a
 * service built through startService is destroyed in tearDown, so each test begins without a
 * running service. The helpers read state back from the shadows: alarms by their "id" extra,
 * receivers by class simple name, notifications by count.
 */
package com.netease.mobimail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Telephony;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.RegisterActivity;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.policy.PolicyProvider;
import com.netease.mobimail.util.UiUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import standin.PushServer;

/**
 * Start-up, the mail service with its alarms, receivers and push restarts (J02–J05, J29, J105's registration,
 * J107–J111), and the poll schedule and reconnect back-off they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The Robolectric application shared by every test here; its shadow records started services,
	 * registered receivers and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MobiMailService> service;

	@Before
	public void setUp() throws Exception {
		Engine.start();
	}

	@After
	public void tearDown() throws Exception {
		// Only set once startService ran; a test that destroys the service itself sets it to null
		// so it is not destroyed twice.
		if (service != null) {
			service.destroy();
		}
		Engine.stop();
	}

	/**
	 * Creates the service and delivers one start command with start id 1, as Android does for a
	 * started service.
	 */
	private MobiMailService startService() {
		service = Robolectric.buildService(MobiMailService.class, new Intent(app, MobiMailService.class)).create()
				.startCommand(0, 1);
		return service.get();
	}

	/** The alarm the app set for this timer id, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
		// Scans every alarm the shadow AlarmManager holds and matches on the "id" int extra of the
		// intent saved in its PendingIntent; -1 stands for an alarm without that extra, so a
		// lookup never matches it.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Registered receivers by class simple name, duplicates kept, so a test can count how many of
	 * one kind are registered.
	 */
	private List<String> receivers() {
		List<String> names = new ArrayList<String>();
		for (Object wrapper : shadowOf(app).getRegisteredReceivers()) {
			names.add(((org.robolectric.shadows.ShadowApplication.Wrapper) wrapper).getBroadcastReceiver().getClass()
					.getSimpleName());
		}
		return names;
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.size();
	}

	@Test
	public void startUpOpensTheStoreAndStartsTheService() throws Exception { // J02
		// Only Engine.start runs first, so waiting for a started service shows the start-up itself
		// asks for MobiMailService.
		Engine.await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(MobiMailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(UICommand.isSessionActive());
	}

	@Test
	public void serviceRegistersTheReceiversAndSchedulesThePoll() throws Exception { // J03
		List<String> before = receivers();
		MobiMailService mailService = startService();
		List<String> registered = receivers();
		// List.remove drops one occurrence per name, so receivers the manifest declared are taken
		// out and only those the service added remain, in the order it registered them.
		for (String declared : before) { // the manifest's receivers
			registered.remove(declared);
		}
		assertEquals("[NetChangeReceiver, MailOperationReceiver, ScreenOffReceiver]", registered.toString());
		assertTrue(alarm(1000) != null);
		// A second start command must return START_STICKY.
		assertEquals(Service.START_STICKY, mailService.onStartCommand(new Intent(), 0, 2));
		// a push failure still queued when the service stops goes with it
		((Handler) StartApp.field(BackgroundManager.getInstance(), "handler")).obtainMessage(2, 1).sendToTarget();
		// Destroying the service must unregister its three receivers and cancel the poll alarm, so
		// the lists match the state before it started.
		service.destroy();
		service = null;
		assertEquals(before, receivers());
		assertNull(alarm(1000));
	}

	@Test
	public void timedPollNotifiesReschedulesAndLetsTheDeviceSleep() throws Exception { // J04, J29
		startService();
		Engine.deliver("first", "body one");
		// Fires the poll by building TimerService with the intent the poll alarm would deliver.
		Intent fired = shadowOf(alarm(1000).operation).getSavedIntent();
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, fired).create()
				.startCommand(0, 1);
		// A wake lock is held while the timer service works and released once it has stopped
		// itself and been destroyed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Engine.await(() -> shadowOf(timer.get()).isStoppedBySelf());
		timer.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, notifications());
		assertEquals("first", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		// The poll is rescheduled one pollInterval ahead of now, within a 1000 ms tolerance.
		assertEquals(SystemClock.elapsedRealtime() + BackgroundManager.pollInterval(), alarm(1000).getTriggerAtMs(), 1000);
	}

	@Test
	public void pollIsHalfHourlyByDayAndTwoHourlyAtNight() { // poll schedule
		TimeZone zone = TimeZone.getDefault();
		try {
			// The current UTC hour is the base for choosing a zone whose local hour is the wanted
			// one.
			int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
			for (int[] localHour : new int[][] {{8, 1800000}, {18, 1800000}, {19, 7200000}, {3, 7200000}}) {
				// Offset is the wanted local hour minus the UTC hour, folded into -12..+14: with
				// UTC hour 22 and local 8 it is -14, which gets 24 added to become +10, and GMT+10
				// makes 22 UTC read as 8.
				int offset = localHour[0] - hour;
				offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
				// %+d always writes a sign, giving ids such as GMT+10 or GMT-5.
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
				// 1800000 ms is half an hour at 8 and 18; 7200000 ms is two hours at 19 and 3.
				assertEquals(localHour[1], BackgroundManager.pollInterval());
			}
		} finally {
			// The default zone is put back even on failure, so later tests do not run in a shifted
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void exitConfirmStopsEverything() throws Exception { // J05
		MobiMailService mailService = startService();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The plain activity is registered with the application so the exit has a screen to
		// finish.
		MobiMailApplication.addActivity(screen);
		UICommand.showExitConfirm(screen);
		// Pressing OK in the exit dialog must stop the service itself, clear its instance and
		// finish every registered activity.
		UiUtils.getCurrentDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		assertTrue(shadowOf(mailService).isStoppedBySelf());
		assertNull(MobiMailService.getInstance());
		assertTrue(screen.isFinishing());
		assertFalse(MobiMailApplication.hasActivities());
	}

	@Test
	public void networkReturnRestartsPushAndPollsFiveMinutesLater() throws Exception { // J107
		startService();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network that is connected, then the connectivity broadcast, stands for
		// the network returning.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// The network-return poll alarm is set 300000 ms, five minutes, from now.
		assertEquals(SystemClock.elapsedRealtime() + 300000, alarm(1001).getTriggerAtMs());
		assertEquals(PollState.SCHEDULING, BackgroundManager.getInstance().pollState);
		// the restarted push fails here (no push server): its report must reach the service before it stops
		((Thread) StartApp.field(StartApp.field(BackgroundManager.getInstance(), "pushClient"), "thread")).join(10000);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void screenOffShowsTheAppLockAgain() { // J108
		startService();
		// Starting with the lock hidden lets the broadcast be the only thing that can show it.
		LockManager.getInstance().setLockVisible(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertTrue(LockManager.getInstance().isLockVisible());
	}

	/** An SMS-DELIVER PDU from 10086 with the text in UCS-2. */
	static byte[] smsPdu(String text) throws Exception {
		// The text becomes UTF-16BE bytes, two per character, appended after the fixed header.
		byte[] body = text.getBytes("UTF-16BE");
		// The header's final byte is the body's byte count, so a 10-character text gives 20.
		byte[] head = {0, 4, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0, 8, 0x62, 0x21, 0x61, 0x21, 0x43, 0, 0x23,
				(byte) body.length};
		byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}

	@Test
	public void smsCodeFillsTheRegistrationPageAndTheListenerTimesOut() throws Exception { // J109
		startService();
		// The manifest may already register SmsReceivers, so counts are taken relative to this
		// number.
		int declared = Collections.frequency(receivers(), "SmsReceiver");
		RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Pausing the registration page registers one more SmsReceiver.
		page.pauseSync();
		assertEquals(declared + 1, Collections.frequency(receivers(), "SmsReceiver"));
		app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION) // a code cut short is passed over
				.putExtra("pdus", new Object[] {smsPdu("欢迎使用示例邮箱服务，您的验证码是1234")}));
		app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {smsPdu("欢迎使用示例邮箱服务，您的验证码是123456，请勿告诉他人")}));
		ShadowLooper.idleMainLooper();
		String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.register_webview)).getLastLoadedUrl();
		// Only the 6-digit code reaches the page, passed to its WebView as a fillVerifyCode call.
		assertTrue(loaded, loaded.contains("'fillVerifyCode', '{\"code\":\"123456\"}'"));
		// Once a code is delivered, the extra receiver is unregistered.
		assertEquals(declared, Collections.frequency(receivers(), "SmsReceiver"));
		page.pauseSync();
		assertEquals(declared + 1, Collections.frequency(receivers(), "SmsReceiver"));
		// Without any SMS, 31 seconds of looper time are enough for the listener to unregister
		// itself.
		ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(declared, Collections.frequency(receivers(), "SmsReceiver"));
	}

	@Test
	public void accountChangeRestartsPushAndSyncsItTenSecondsLater() throws Exception { // J111
		startService();
		Engine.deliver("first", "body one");
		MailAccount changed = DataManager.getInstance().getCurrentAccount();
		changed.setEnabled(true);
		// After the account's enabled state changes, no sync runs straight away.
		UICommand.setAccountEnabled(changed, false);
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications());
		// Ten seconds later a sync runs and produces the one notification for the delivered mail.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		Engine.await(() -> notifications() == 1);
	}

	@Test
	public void pushedMailboxIsSyncedAndNotified() throws Exception { // J110
		PushServer push = new PushServer();
		push.addUser("ann@163.com", "secret");
		push.start();
		try {
			// The vendor account is set up before the service starts, so its push session signs in
			// as ann.
			Engine.vendorAccount();
			startService();
			assertTrue(push.awaitSignIn(10000));
			Engine.deliver("ann@163.com", "pushed", "body");
			String acked = null;
			for (int tries = 0; tries < 5 && acked == null; tries++) { // a push session may restart once signed in
				acked = push.awaitAck(push.push("ann@163.com"), 2000);
			}
			assertEquals("ann@163.com", acked);
			Engine.await(() -> notifications() == 1);
		} finally {
			push.stop();
		}
	}

	@Test
	public void pushErrorsBackOffByTenSecondsAndCode23GivesUp() { // reconnect back-off
		BackgroundManager manager = BackgroundManager.getInstance();
		// onPushAction drives the schedule here and PolicyProvider is called directly.
		manager.init(app); // as the service does, without a push session whose errors would advance the policy too
		PolicyProvider.getPushPolicy(0);
		manager.onPushAction(22);
		// Each code-22 error sets the restart alarm 10 seconds later than the last: 10000 ms, then
		// 20000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 10000, alarm(1002).getTriggerAtMs());
		manager.onPushAction(22);
		assertEquals(SystemClock.elapsedRealtime() + 20000, alarm(1002).getTriggerAtMs());
		// With restarting cleared, code 23 must not set it again: this code stops the
		// reconnecting.
		manager.restarting = false;
		manager.onPushAction(23);
		assertFalse(manager.restarting);
		// After 116 further advances of the code-22 policy, the next one has a delay of 0.
		for (int i = 0; i < 116; i++) {
			PolicyProvider.getPushPolicy(22);
		}
		assertEquals(0, PolicyProvider.getPushPolicy(22).getDelayMillis()); // wraps at 20 minutes
	}
}

package com.netease.mobimail.command;

import android.os.Environment;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailOperationListener;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.receiver.NetworkMonitor;
import com.netease.mobimail.service.BackgroundManager;
import com.netease.mobimail.service.DoneCallback;
import com.netease.mobimail.sync.TaskQueue;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the engine tests: GreenMail on dynamic loopback ports with the app's account made current, a
 * wait that runs the main looper while the tasks work, and one recorder for the callback shapes the screens pass.
 */
public final class Engine {
	public static GreenMail server;
	public static MailAccount account;

	public static MailAccount start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: no engine singleton, listener or queued task of an earlier test's application is left
		Field manager = BackgroundManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		if (manager.get(null) != null) {
			((BackgroundManager) manager.get(null)).stopPushInstance();
		}
		manager.set(null, null);
		set(NetworkMonitor.class, null, "appContext", null);
		set(NetworkMonitor.class, null, "listeners", new ArrayList());
		set(NetworkTypeHelper.class, null, "instance", null);
		UICommand.listeners.clear();
		set(TaskQueue.class, TaskQueue.getInstance(), "queue", new LinkedList());
		set(TaskQueue.class, TaskQueue.getInstance(), "idle", true);
		// the app's own start-up loads the stored accounts first; an account added before it ends is lost
		for (int i = 0; i < 200 && !UICommand.isSessionActive(); i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		server = MailServers.startGreenMail();
		account = MailServers.account(MailServers.PASSWORD, server);
		DataManager.getInstance().switchAccount(account);
		account = DataManager.getInstance().getCurrentAccount();
		// signed in: the folder list is known (J26)
		UICommand.loadMailsByFolder(account.getEmail(), null).get();
		return account;
	}

	static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** A vendor-domain account (ann@163.com, enabled) whose mail is on this GreenMail too. */
	public static MailAccount vendorAccount() throws Exception {
		GreenMailUser user = server.setUser("ann@163.com", "ann@163.com", "secret");
		server.getManagers().getImapHostManager().createMailbox(user, "已删除");
		server.getManagers().getImapHostManager().createMailbox(user, "草稿箱");
		MailAccount vendor = new MailAccount("ann@163.com", "secret");
		vendor.setDisplayName("127.0.0.1");
		vendor.setImapPort(server.getImap().getPort());
		vendor.setEnabled(true);
		DataManager.getInstance().addAccount(vendor);
		return vendor;
	}

	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
		// the next test opens its own store, without this test's accounts
		set(DBManager.class, null, "instance", null);
		set(DataManager.class, null, "instance", null);
	}

	/** A mail from bob to the account, through GreenMail's SMTP. */
	public static void deliver(String subject, String body) {
		deliver(MailServers.EMAIL, subject, body);
	}

	public static void deliver(String to, String subject, String body) {
		GreenMailUtil.sendTextEmail(to, "bob@other.test", subject, body,
				new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp"));
	}

	public static MailFolder box(String name) throws Exception {
		GreenMailUser user = server.getManagers().getUserManager().getUser(MailServers.EMAIL);
		return server.getManagers().getImapHostManager().getFolder(user, name);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Records what a task reports: results, previews and list events, in order. */
	public static class Recorder implements PickerCallback, ResultCallback, MailOperationListener, DoneCallback {
		public final List<Object> results = new ArrayList<Object>();
		public final List<Object> previews = new ArrayList<Object>();
		public final List<Integer> events = new ArrayList<Integer>();
		public Integer code;

		public void onResult(int requestId, Object result) {
			code = requestId;
			results.add(result);
		}

		public void onPreview(Object item) {
			previews.add(item);
		}

		public void onCancel() {
		}

		public void onEvent(Object to) {
			results.add(to);
			code = 0;
		}

		public void onMailAdded(MailEvent event) {
			code = event.getType();
		}

		public void onMailRemoved(MailEvent event) {
			events.add(event.getType());
		}

		public void onDone() {
			code = 0;
		}

		public Recorder done() throws Exception {
			await(() -> code != null);
			return this;
		}
	}
}

package com.netease.mobimail.mailcentre;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.imap.folder.ImapConnectionPool;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.widget.MailListItemCtrl;

import standin.UidStarGreenMail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Shared set-up of the mail-centre tests: GreenMail (one for all of them) with one HTML mail in the inbox, the
 * account added as the manual server settings do, and the app started to the mail centre.
 */
public final class MailCentre {
	static GreenMail server;
	static MailCenterActivity activity;

	/** GreenMail with the given number of plain mails, then one HTML mail with an attachment; the app started on the account. */
	static MailCenterActivity start(int notes) throws Exception {
		// one server for all the tests: the app's late tasks of a test keep reaching it
		if (server == null) {
			// set up as MailServers does, answering the app's "SEARCH UID *" as RFC 3501 says (standin/UidStarGreenMail)
			server = new UidStarGreenMail();
			server.start();
			GreenMailUser user = server.setUser(MailServers.EMAIL, MailServers.EMAIL, MailServers.PASSWORD);
			for (String folder : new String[] {"已删除", "草稿箱", "Work"}) {
				server.getManagers().getImapHostManager().createMailbox(user, folder);
			}
		}
		server.purgeEmailFromAllMailboxes();
		GreenMailUser user = server.getUserManager().getUser(MailServers.EMAIL);
		for (int i = 1; i <= notes; i++) {
			user.deliver(GreenMailUtil.createTextEmail(MailServers.EMAIL, "carol@other.test", "Note " + i, "note", setup()));
		}
		MimeMessage mail = GreenMailUtil.createTextEmail(MailServers.EMAIL, "dave@other.test", "Report attached", "", setup());
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart html = new MimeBodyPart();
		html.setContent("<html><body><p>See the <b>report</b></p><img src=\"http://pictures.test/chart.png\"></body></html>", "text/html; charset=utf-8");
		MimeBodyPart file = new MimeBodyPart();
		file.setContent("report data", "text/plain");
		file.setFileName("report.txt");
		parts.addBodyPart(html);
		parts.addBodyPart(file);
		mail.setContent(parts);
		mail.saveChanges();
		user.deliver(mail);
		StartApp.saveAccount(server);
		// a new process holds no IMAP connections: an earlier test's late tasks may have pooled some to its server
		ImapConnectionPool.getInstance().clearPool();
		activity = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
		// the first page: the newest 50
		await(() -> subjects().size() == Math.min(notes + 1, 50));
		return activity;
	}

	public static void stop() throws Exception {
		// as a process ends only after its tasks: a late task would write this test's mails into the next test's
		// store, or leave UICommand's running-task fields set so that the next list skips its loads
		StartApp.settle();
		DataManagerTest.reset();
		// a new process would hold no pooled connections
		ImapConnectionPool.getInstance().clearPool();
		LockManager.getInstance().setLocked(false);
		// nor the reading pane that this test's mail centre still holds
		Field readPane = MailReadFragment.class.getDeclaredField("instance");
		readPane.setAccessible(true);
		readPane.set(null, null);
	}

	static ServerSetup setup() {
		return new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp");
	}

	/** The subjects of the list's rows, top first. */
	static List<String> subjects() {
		List<String> subjects = new ArrayList<String>();
		List mails = activity.getMailListView().getMailList();
		for (int i = 0; mails != null && i < mails.size(); i++) {
			subjects.add(new MailMessage((MailMessageData) mails.get(i)).getSubject());
		}
		return subjects;
	}

	static MailMessageData row(String subject) {
		List mails = activity.getMailListView().getMailList();
		for (Object mail : mails) {
			if (subject.equals(new MailMessage((MailMessageData) mail).getSubject())) {
				return (MailMessageData) mail;
			}
		}
		return null;
	}

	/** A finger on the row of the mail with this subject, held for the given time, then lifted. */
	static void touch(String subject, long holdMillis) throws Exception {
		MailListView list = activity.getMailListView();
		MailMessageData mail = row(subject);
		View item = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof MailListItemCtrl
					&& ((MailListItemCtrl) list.getChildAt(i)).getMailAbs() == mail) {
				item = list.getChildAt(i);
			}
		}
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** A finger pulling the list down from its top, as pull to refresh. */
	static void pull() {
		MailListView list = activity.getMailListView();
		float x = list.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 600, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The HTML the reading pane's web view last loaded, "" before any. */
	static String readingPane() throws Exception {
		if (activity.getReadFragment() == null) {
			return "";
		}
		Field field = activity.getReadFragment().getClass().getDeclaredField("webView");
		field.setAccessible(true);
		WebView web = (WebView) field.get(activity.getReadFragment());
		ShadowWebView.LoadDataWithBaseURL data = web == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	/** The number of mails in the user's folder on GreenMail. */
	static int box(String email, String folder) throws Exception {
		GreenMailUser user = server.getUserManager().getUser(email);
		return server.getManagers().getImapHostManager().getFolder(user, folder).getMessageCount();
	}

	static void click(int viewId) {
		activity.findViewById(viewId).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper while the app's tasks work, until the condition holds (60 s at most). */
	static void await(Callable<Boolean> condition) throws Exception {
		if (!StartApp.idleUntil(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		}, 60000)) {
			throw new AssertionError("timed out waiting; the list shows " + subjects());
		}
	}
}

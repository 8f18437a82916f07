package com.netease.mobimail.mailcentre;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.module.account.SendTask;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the mail-centre tests: GreenMail with a user at a 139.com address (for that domain the app finds
 * a folder's newest mail with "SEARCH 1:*", which GreenMail answers; the other domains use "SEARCH UID *", which it
 * does not), the account added as the manual server settings do, and the app started to the mail centre.
 */
public final class MailCentre {
	static final String EMAIL = "ann@139.com";
	static GreenMail server;
	static MailCenterActivity activity;

	/** GreenMail with three mails (plain, HTML, with an attachment), the app started on the account. */
	static MailCenterActivity start() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "imap"),
				new ServerSetup(0, "127.0.0.1", "smtp")});
		server.start();
		GreenMailUser user = server.setUser(EMAIL, EMAIL, MailServers.PASSWORD);
		server.getManagers().getImapHostManager().createMailbox(user, "已删除");
		server.getManagers().getImapHostManager().createMailbox(user, "草稿箱");
		server.getManagers().getImapHostManager().createMailbox(user, "Work");
		deliver("bob@other.test", "Plain hello", "Plain body text");
		MimeMessage html = GreenMailUtil.createTextEmail(EMAIL, "carol@other.test", "Html news", "", setup());
		html.setContent("<html><body><p>Html <b>body</b> text</p></body></html>", "text/html; charset=utf-8");
		html.saveChanges();
		user.deliver(html);
		MimeMessage attached = GreenMailUtil.createTextEmail(EMAIL, "dave@other.test", "Report attached", "", setup());
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("See the report");
		MimeBodyPart file = new MimeBodyPart();
		file.setContent("report data", "text/plain");
		file.setFileName("report.txt");
		parts.addBodyPart(text);
		parts.addBodyPart(file);
		attached.setContent(parts);
		attached.saveChanges();
		user.deliver(attached);

		StartApp.idleUntil(UICommand::isSessionActive, 10000);
		MailAccount account = new MailAccount(EMAIL, MailServers.PASSWORD);
		account.setLoginFailed();
		account.setDisplayName("127.0.0.1");
		account.setUsername(EMAIL);
		account.setSsl(false);
		account.setIncomingServer("127.0.0.1");
		account.setServerDomain(EMAIL);
		account.setStartTls(false);
		account.setProtocolType(server.getImap().getPort());
		account.setPort(server.getSmtp().getPort());
		new SendTask(account, false).send();
		UICommand.setAccountEnabled(account, true);
		UICommand.deleteAccountByName(account.getEmail());
		activity = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
		await(() -> subjects().size() == 3);
		return activity;
	}

	static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
		DataManagerTest.reset();
	}

	static ServerSetup setup() {
		return new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp");
	}

	static void deliver(String from, String subject, String body) {
		GreenMailUtil.sendTextEmail(EMAIL, from, subject, body, setup());
	}

	/** The subjects of the list's rows, top first. */
	static List<String> subjects() {
		List<String> subjects = new ArrayList<String>();
		List mails = activity.getMailListView().getMailList();
		for (int i = 0; mails != null && i < mails.size(); i++) {
			subjects.add(new MailMessage((MailMessageData) mails.get(i)).getSnippet());
		}
		return subjects;
	}

	static MailMessageData row(String subject) {
		List mails = activity.getMailListView().getMailList();
		for (Object mail : mails) {
			if (subject.equals(new MailMessage((MailMessageData) mail).getSnippet())) {
				return (MailMessageData) mail;
			}
		}
		return null;
	}

	/** Runs the main looper while the app's tasks work, until the condition holds (10 s at most). */
	static void await(Callable<Boolean> condition) throws Exception {
		if (!StartApp.idleUntil(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		}, 10000)) {
			throw new AssertionError("timed out waiting");
		}
	}
}

/*
 * Runs the refuse-sender flow for an account of the vendor mail domain. A local HTTP server plays
 * the vendor's settings API with one user, and a new GreenMail server holds the account's mail
 * with a Junk folder. The app is launched onto that inbox, the mail is opened, and the reading
 * pane's more menu refuses its sender. The sender must then be on that user's black list while the
 * mail moves from the server inbox to Junk and leaves the list.
 */
package com.netease.mobimail.mailcentre;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.ListPopupMenu;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UidStarGreenMail;
import standin.VendorHttpServer;

/** J51: refuse a sender from the reading pane of a vendor-domain account (163.com), its settings API the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RefuseSenderTest {
	static final String EMAIL = "ann@163.com";
	/**
	 * A new settings server for each test instance, stopped in tearDown.
	 */
	final VendorHttpServer settings = new VendorHttpServer();

	@After
	public void tearDown() throws Exception {
		MailCentre.stop();
		settings.stop();
		// The test replaces the shared server with its own, so it stops that one after each test
		// rather than once per class.
		MailCentre.server.stop();
	}

	@Test
	public void refusedSenderJoinsTheBlackListAndTheMailGoesToSpam() throws Exception {
		VendorHttpServer.User vendorUser = settings.addUser(EMAIL, "secret");
		settings.start();
		MailCentre.server = new UidStarGreenMail();
		MailCentre.server.start();
		// the account as the vendor sign-in leaves it, made current
		StartApp.idleUntil(UICommand::isSessionActive, 20000);
		// Gives Engine the new GreenMail server before vendorAccount sets up the account.
		Engine.server = MailCentre.server;
		Engine.vendorAccount();
		UICommand.deleteAccountByName(EMAIL);
		GreenMailUser user = MailCentre.server.getUserManager().getUser(EMAIL);
		// The refusal is expected to move the mail to Junk, so the folder must exist on the server
		// first.
		MailCentre.server.getManagers().getImapHostManager().createMailbox(user, "Junk");
		user.deliver(GreenMailUtil.createTextEmail(EMAIL, "spam@a.test", "Cheap pills", "buy now", MailCentre.setup()));
		MailCentre.activity = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
		MailCentre.await(() -> MailCentre.subjects().equals(Arrays.asList("Cheap pills")));
		MailCentre.touch("Cheap pills", 0);
		MailCentre.await(() -> MailCentre.readingPane().contains("buy now"));
		// the reading pane's "more" menu: refuse (item 6), then OK in the confirmation
		((View) StartApp.field(MailCentre.activity.getReadFragment(), "moreButton")).performClick();
		ListView items = (ListView) ((ListPopupMenu) StartApp.field(MailCentre.activity.getReadFragment(), "popupMenu"))
				.getPopupWindow().getContentView().findViewById(R.id.popup_menu);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Chooses the menu entry by item id 6 rather than by position.
			if (items.getAdapter().getItemId(i) == 6) {
				items.performItemClick(null, i, 6);
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		// All four must hold in one check: the black list updated, the list emptied, and the
		// server showing one mail in Junk and none in the inbox.
		MailCentre.await(() -> vendorUser.blackList.contains("spam@a.test") && MailCentre.subjects().isEmpty()
				&& MailCentre.box(EMAIL, "Junk") == 1 && MailCentre.box(EMAIL, "INBOX") == 0);
		// Exactly one entry, so the sender was added once and nothing else was added.
		assertEquals(Arrays.asList("spam@a.test"), vendorUser.blackList);
	}
}

package com.netease.mobimail.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.CollegeShareActivity;
import com.netease.mobimail.activity.ExplorerActivity;
import com.netease.mobimail.activity.GmailAuthActivity;
import com.netease.mobimail.activity.GmailSettingsActivity;
import com.netease.mobimail.activity.GuideType;
import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.activity.MyActivityActivity;
import com.netease.mobimail.activity.QQGuideActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.fragment.PrefGmailAuthFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The vendor web screens nothing in the app starts (J17, J18, J99, J103, J113-J115), each from its own start method
 * or intent. Robolectric's WebView runs no page: the test plays the page's part through the screen's WebViewClient
 * and its script bridge (the page's prompt() calls). The intents' extras are named by hidden strings, "" under the
 * stand-in decoder, so the last extra put is the one every read gets; the test's intents carry the one that matters.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorWebPagesTest {
	private static final String HIDDEN = "";

	@After
	public void reset() throws Exception {
		DataManagerTest.reset();
	}

	/** J17: the OAuth page, started for result (request 16), hands the provider's redirect back as the token. */
	@Test
	public void oauthPageReturnsTheRedirectToItsCaller() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		GmailAuthActivity.launchForResult(caller, "ann@mail.test", "old", "https://accounts.example/auth", true, true);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(16, started.requestCode);
		GmailAuthActivity page = Robolectric.buildActivity(GmailAuthActivity.class, started.intent).setup().visible().get();
		WebView web = page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View background = page.findViewById(R.id.iv_background);
		client.onPageFinished(web, "https://accounts.example/auth");
		assertTrue(StartApp.idleUntil(() -> background.getVisibility() == View.GONE, 5000));

		String redirect = "https://mail.example/oauth?code=4-abc";
		assertTrue(client.shouldOverrideUrlLoading(web, redirect));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(redirect, shadowOf(page).getResultIntent().getStringExtra(HIDDEN));
	}

	/** J18: the re-check page shows the account; a sign-in result (request 17) for another address is refused. */
	@Test
	public void reauthPageChecksTheReturnedAddress() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerConfigActivity.class)
				.putExtra("mailaddress", "ann@mail.test").putExtra("password", "secret");
		ServerConfigActivity host = Robolectric.buildActivity(ServerConfigActivity.class, intent).setup().visible().get();
		PrefGmailAuthFragment page = PrefGmailAuthFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertEquals("ann@mail.test", ((TextView) page.getView().findViewById(R.id.content)).getText().toString());

		page.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra(HIDDEN, "bob@mail.test"));
		StartApp.idleUntil(() -> false, 200);
		assertEquals(host.getString(R.string.pref_verify_inconsistent, "ann@mail.test"), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.alert_dialog_content_msg)).getText().toString());
		assertTrue(!host.isFinishing());
		page.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra(HIDDEN, "ann@mail.test"));
		assertEquals(host.getString(R.string.pref_verify_success), ShadowToast.getTextOfLatestToast());
		assertTrue(host.isFinishing());
	}

	/** J115: the settings page loads its link with a loading animation, keeps links inside and ends the animation. */
	@Test
	public void settingsPageLoadsInsideItsWebView() throws Exception {
		String url = "https://mail.example/settings";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GmailSettingsActivity.class).putExtra(HIDDEN, url);
		GmailSettingsActivity page = Robolectric.buildActivity(GmailSettingsActivity.class, intent).setup().visible().get();
		WebView web = page.findViewById(R.id.webview);
		View loading = page.findViewById(R.id.iv_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(StartApp.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 10000));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "/imap"));
		assertEquals(url + "/imap", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, url + "/imap");
		assertEquals(View.GONE, loading.getVisibility());
	}

	/** J103: the IMAP help page opens its link; once loaded its Done button answers RESULT_OK. */
	@Test
	public void imapGuideAnswersDoneOnceLoaded() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "https://mail.example/help/imap";
		QQGuideActivity.start(caller, url, "IMAP", GuideType.ENABLE_IMAP);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		QQGuideActivity page = Robolectric.buildActivity(QQGuideActivity.class, intent).setup().visible().get();
		WebView web = page.findViewById(R.id.webview_instruction);
		View done = page.findViewById(R.id.btn_finish);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, done.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	/** J113: Share sends the account's promo text to the share sheet; back from it the mail centre opens. */
	@Test
	public void sharesThePromoTextThenOpensTheMailCentre() throws Exception {
		MailServers.stored(new MailAccount(MailServers.EMAIL, MailServers.PASSWORD));
		UICommand.deleteAccountByName(MailServers.EMAIL);
		RuntimeEnvironment.getApplication().getSharedPreferences("share_results", 0).edit()
				.putString(MailServers.EMAIL, new JSONObject().put("content", "Mail for students").toString()).commit();
		ActivityController<CollegeShareActivity> controller = Robolectric.buildActivity(CollegeShareActivity.class).setup()
				.visible();
		CollegeShareActivity page = controller.get();
		button(page, "Share").performClick();
		Intent sheet = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		assertEquals("Mail for students",
				((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(!page.isFinishing());
		controller.pause().resume();
		assertEquals(MailCenterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	/** J114: the browser keeps links inside; the page's login call returns the token; "open" stacks a window over it. */
	@Test
	public void browserBridgeSignsInAndOpensWindows() throws Exception {
		String url = "https://www.example/files";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExplorerActivity.class).putExtra(HIDDEN, url);
		ExplorerActivity page = Robolectric.buildActivity(ExplorerActivity.class, intent).setup().visible().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "/2");
		assertEquals(url + "/2", shadowOf(web).getLastLoadedUrl());

		call(web, 1, "login", new JSONObject());
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(HIDDEN, "token-1"));
		StartApp.idleUntil(() -> false, 200);
		assertEquals("javascript:window.onBridgeResult&&window.onBridgeResult(1,{\"success\":true,\"token\":\"token-1\"})",
				shadowOf(web).getLastLoadedUrl());

		// a second window over the first; once it is closed, the first page's calls reach the first window again
		call(web, 2, "open", new JSONObject().put("url", url + "/new").put("title", "New"));
		Intent window = shadowOf(page).getNextStartedActivity();
		assertEquals(ExplorerActivity.class.getName(), window.getComponent().getClassName());
		Robolectric.buildActivity(ExplorerActivity.class, window).setup().pause().stop().destroy();
		call(web, 3, "close", new JSONObject());
		assertTrue(page.isFinishing());
	}

	/**
	 * J99: the promotions page's bridge sends its SMS, shares a text (telling the page) and keeps a text as a mail; a
	 * protected open replaces the promotions windows, the new one too once the old one is gone.
	 */
	@Test
	public void promotionsBridgeSendsSmsSharesAndCopies() throws Exception {
		String url = "https://promo.example/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyActivityActivity.class).putExtra(HIDDEN, url);
		ActivityController<MyActivityActivity> first = Robolectric.buildActivity(MyActivityActivity.class, intent).setup().visible();
		MyActivityActivity page = first.get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		call(web, 1, "sms", new JSONObject().put("number", "10690000").put("message", "JOIN"));
		assertEquals("10690000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("JOIN", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("javascript:window.onBridgeResult&&window.onBridgeResult(1,{\"success\":true})",
				shadowOf(web).getLastLoadedUrl());

		call(web, 2, "share", new JSONObject().put("text", "Join the event").put("callback", "shared"));
		Intent sheet = shadowOf(page).getNextStartedActivity();
		assertEquals("Join the event", ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("javascript:shared(true)", shadowOf(web).getLastLoadedUrl());

		call(web, 3, "copy", new JSONObject().put("message", "Code 42").put("title", "Promo"));
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("mailto:?subject=Promo&body=Code%2042", mail.getDataString());

		call(web, 4, "open", new JSONObject().put("url", url + "next").put("protected", true));
		assertTrue(page.isFinishing());
		MyActivityActivity next = Robolectric.buildActivity(MyActivityActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		first.pause().stop().destroy();
		call((WebView) ((ViewGroup) next.findViewById(R.id.webview_container)).getChildAt(0), 5, "open",
				new JSONObject().put("url", url + "last").put("protected", true));
		assertTrue(next.isFinishing());
	}

	/** The page's prompt(JSON) call, as the web view hands it to the screen's chrome client. */
	private static void call(WebView web, int id, String method, JSONObject params) throws Exception {
		String message = new JSONObject().put("id", id).put("method", method).put("params", params).toString();
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", new JsPromptResult(r -> { })));
		StartApp.idleUntil(() -> false, 200);
	}

	private static View button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertNotNull(found.isEmpty() ? null : found.get(0));
		return found.get(0);
	}
}

package com.netease.mobimail.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Telephony;
import android.webkit.WebView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.ADActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.RegisterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.service.MobiMailService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.VendorHttpServer;

/** The vendor web screens as the app joins them, against the vendor stand-in and GreenMail on loopback. */
@RunWith(RobolectricTestRunner.class)
public class VendorScreensTest {
	@After
	public void reset() throws Exception {
		DataManagerTest.reset();
	}

	/**
	 * J84 + J109: from the login screen's register button the bundled page opens; the test plays the page's script
	 * (Robolectric's WebView runs none): it calls the app's "mail" bridge and the page origin's registration
	 * service. The code arrives as an SMS broadcast and SmsReceiver fills it in; the secret is signed with the
	 * native stand-in's key; the account is created and the mail centre opens. The same name again is refused.
	 */
	@Test
	public void registersThroughThePageWithTheSmsCode() throws Exception {
		GreenMail greenMail = MailServers.startGreenMail();
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.onRegistered = user -> greenMail.setUser(user.email, user.email, user.password);
		start(vendor);
		try {
			Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
			login.findViewById(R.id.btn_cancel).performClick();
			RegisterActivity register = open(RegisterActivity.class, next(1000));
			if (MobiMailService.getInstance() == null) {
				Robolectric.buildService(MobiMailService.class).create();
			}
			WebView page = (WebView) register.findViewById(R.id.register_webview);
			Object bridge = shadowOf(page).getJavascriptInterface("mail");
			assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("getSessionSecret"));
			action(bridge, new JSONObject().put("action", "pageload"));

			// "get code": the service keeps a code for the mobile, the app listens for the SMS
			post("/register/sms", "mobile=13800000000");
			action(bridge, new JSONObject().put("action", "requestSms"));
			StartApp.idleUntil(() -> false, 200);
			sms("欢迎使用示例邮箱服务，您的验证码是" + vendor.smsCodes.get("13800000000") + "。");
			String filled = shadowOf(page).getLastLoadedUrl();
			assertTrue(filled, filled.startsWith("javascript:$Interface.onAction('fillVerifyCode', '{"));
			String code = new JSONObject(filled.substring(filled.indexOf('{'), filled.lastIndexOf('}') + 1)).getString("code");
			assertEquals(vendor.smsCodes.get("13800000000"), code);

			JSONObject created = create(bridge, "newbie", code);
			assertEquals("ok", created.getString("result"));
			action(bridge, new JSONObject().put("action", "addUser").put("email", created.getString("email"))
					.put("password", "secret"));
			Intent center = next(15000);
			assertEquals(MailCenterActivity.class.getName(), center.getComponent().getClassName());
			assertTrue(register.isFinishing());
			assertNotNull(UICommand.getAccountByName("newbie@163.com"));
			assertEquals("newbie@163.com", UICommand.getCurrentAccount().getEmail());

			// the name is taken now: the service's refusal is shown by the page through the bridge's alert
			post("/register/sms", "mobile=13800000000");
			JSONObject taken = create(bridge, "newbie", vendor.smsCodes.get("13800000000"));
			assertEquals("该邮箱名已被注册", taken.getString("message"));
			action(bridge, new JSONObject().put("action", "alert").put("text", taken.getString("message")));
			StartApp.idleUntil(() -> false, 300);
			assertTrue(dialogText().contains("该邮箱名已被注册"));
		} finally {
			vendor.stop();
			greenMail.stop();
		}
	}

	/** J109 rules: an SMS without the code's text fills nothing; 30 s after the request the app stops listening. */
	@Test
	public void smsListeningIgnoresOtherTextAndEndsAfterItsTimeout() throws Exception {
		Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
		login.findViewById(R.id.btn_cancel).performClick();
		RegisterActivity register = open(RegisterActivity.class, next(1000));
		if (MobiMailService.getInstance() == null) {
			Robolectric.buildService(MobiMailService.class).create();
		}
		WebView page = (WebView) register.findViewById(R.id.register_webview);
		Object bridge = shadowOf(page).getJavascriptInterface("mail");
		action(bridge, new JSONObject().put("action", "requestSms"));
		String before = shadowOf(page).getLastLoadedUrl();
		sms("您的验证码是123456");
		assertEquals(before, shadowOf(page).getLastLoadedUrl());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
		sms("欢迎使用示例邮箱服务，您的验证码是123456");
		assertEquals(before, shadowOf(page).getLastLoadedUrl());
	}

	/** J94: the full-screen ad page shows the ad file its intent names and its timer closes it after 5 s. */
	@Test
	public void adPageClosesByItsTimer() throws Exception {
		File ad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "17");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		java.nio.file.Files.write(ad.toPath(), png.toByteArray());
		// the extra's name is a hidden string ("" under the stand-in decoder): the intent carries it under that name
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class).putExtra("", ad.getPath());
		ADActivity page = Robolectric.buildActivity(ADActivity.class, intent).setup().visible().get();
		assertTrue(!page.isFinishing());
		StartApp.idleUntil(() -> false, 2000);
		assertTrue(!page.isFinishing());
		assertTrue(StartApp.idleUntil(page::isFinishing, 8000));
	}

	// ---- the page's side ----

	private static JSONObject create(Object bridge, String name, String code) throws Exception {
		String params = "name=" + name + "&password=secret&mobile=13800000000&code=" + code;
		String secret = action(bridge, new JSONObject().put("action", "getSessionSecret").put("params", params));
		return post("/register/create", params + "&secret=" + secret);
	}

	private static String action(Object bridge, JSONObject action) throws Exception {
		Method onAction = bridge.getClass().getMethod("onAction", String.class);
		onAction.setAccessible(true);
		String result = (String) onAction.invoke(bridge, action.toString());
		StartApp.idleUntil(() -> false, 100);
		return result;
	}

	/** The page's XMLHttpRequest to its origin (over the stand-in's plain port). */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://ssl.mail.example" + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	// ---- the device's side ----

	/** An SMS_RECEIVED broadcast holding one GSM deliver PDU (UCS-2 text). */
	private static void sms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0x00, 0x04, 0x0b, (byte) 0x91, 0x31, 0x08, 0x00, 0x00, 0x00, (byte) 0xf0, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x02, 0x00, 0x00, 0x00});
		byte[] data = text.getBytes("UTF-16BE");
		pdu.write(data.length);
		pdu.write(data);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus",
				new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		StartApp.idleUntil(() -> false, 300);
	}

	/** Starts the stand-in on its fixed ports 80/443, waiting while another test run on this machine holds them. */
	public static void start(VendorHttpServer vendor) throws Exception {
		for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(500)) {
			try {
				vendor.start();
				return;
			} catch (java.net.BindException e) {
				vendor.stop();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	private static Intent next(long millis) throws Exception {
		Intent[] next = new Intent[1];
		StartApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_dialog_content_msg);
		return message == null ? "" : message.getText().toString();
	}
}

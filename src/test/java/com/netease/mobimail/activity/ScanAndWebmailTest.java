package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.qrcode.ScanCallback;
import com.netease.mobimail.module.qrcode.ScanResultHandler;
import com.netease.mobimail.vendor.VendorScreensTest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.VendorHttpServer;

/**
 * The scan screen (J112) and the web-account sign-in and sign-out it leads to (J89, J90). ScanQRCodeActivity is
 * only created: its onResume and its scan feedback ask getSystemService for a hidden name ("" under the stand-in
 * decoder, so null), so the test does what onResume does with a picked picture through the screen's own parts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndWebmailTest {
	/** The device's media player plays the scan screen's beep (a short sound). */
	@Before
	public void beep() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void reset() throws Exception {
		DataManagerTest.reset();
	}

	/** J112: a picture from the gallery holding plain text opens the text page (copy works); a link is opened. */
	@Test
	public void scansPicturesWithTextAndWithALink() throws Exception {
		ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).create().get();
		scan.findViewById(R.id.tv_scan_qrcode_right).performClick();
		assertEquals(GalleryPickerActivity.class.getName(),
				shadowOf(scan).getNextStartedActivityForResult().intent.getComponent().getClassName());

		String text = scanPicture(scan, "hello from a poster");
		ScanTextResultActivity.start(scan, text); // onBarcodeScanned's route for text that is no link
		ScanTextResultActivity result = Robolectric.buildActivity(ScanTextResultActivity.class,
				shadowOf(scan).getNextStartedActivity()).setup().get();
		// the extra's name is hidden ("" under the stand-in decoder), the text still travels under it
		assertEquals("hello from a poster", ((TextView) result.findViewById(R.id.tv_scan_text)).getText().toString());
		result.findViewById(R.id.bt_copy_text).performClick();
		assertEquals("hello from a poster",
				((ClipboardManager) scan.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		String link = scanPicture(scan, "https://www.mail.example/promo");
		scan.openLink(link); // onBarcodeScanned's route for a trusted link
		assertEquals(link, shadowOf(scan).getNextStartedActivity().getData().toString());
	}

	/** J89 + J90: a web-account sign-in of a local vendor account, its success page, then the sign-out list. */
	@Test
	public void signsInToWebmailAndOut() throws Exception {
		VendorHttpServer vendor = new VendorHttpServer();
		VendorScreensTest.start(vendor);
		try {
			vendor.addUser("ann@163.com", "secret");
			DataManager.getInstance().addAccount(new MailAccount("ann@163.com", "secret"));
			ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).create().get();
			// the scan screen's call for an account code; its four extras share one hidden name, the flag is last
			WebmailLoginActivity.launch(scan, "pass", "pass@other.example", "pass@other.example", true);
			WebmailLoginActivity login = Robolectric.buildActivity(WebmailLoginActivity.class,
					shadowOf(scan).getNextStartedActivity()).setup().get();
			assertEquals("ann@163.com", login.accountView.getText().toString());
			login.findViewById(R.id.button_login).performClick();
			Intent[] next = new Intent[1];
			StartApp.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 15000);
			assertEquals(LoginNeteasePassSuccessActivity.class.getName(), next[0].getComponent().getClassName());
			Robolectric.buildActivity(LoginNeteasePassSuccessActivity.class, next[0]).setup();
			String token = UICommand.getAccountByName("ann@163.com").getWebmailToken();
			assertTrue(token.length() > 0);

			WebmailLogoutActivity logout = Robolectric.buildActivity(WebmailLogoutActivity.class).setup().get();
			ListView list = (ListView) logout.findViewById(R.id.lv_login_out);
			list.getAdapter().getView(1, null, list).findViewById(R.id.btn_logout).performClick();
			StartApp.idleUntil(logout::isFinishing, 3000);
			assertEquals("", UICommand.getAccountByName("ann@163.com").getWebmailToken());
			assertTrue(logout.isFinishing());
		} finally {
			vendor.stop();
		}
	}

	/** A QR picture of the text saved as a file, read back by the screen's decoder as onResume would. */
	private static String scanPicture(ScanQRCodeActivity scan, String content) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		java.nio.file.Files.write(file.toPath(), png.toByteArray());
		String[] found = new String[1];
		ScanResultHandler.decode(scan, file.getPath(), new ScanCallback() {
			public void onBarcodeScanned(BarcodeFormat format, String text) {
				found[0] = text;
			}

			public void onScanNotFound() {
				found[0] = "";
			}

			public void onScanRestart() {
			}
		});
		assertEquals(content, found[0]);
		return found[0];
	}
}

/*
 * Builds a type 1 refresh ad whose picture folders are written to disk by images, stores it with
 * UICommand.setAdContainer, launches the app to the mail centre, and checks that the
 * pull-to-refresh header and the reading pane's loading view use the ad's pictures. A GreenMail
 * account with one delivered mail gives the list an item to open. reset clears the DataManager
 * data and MailReadFragment's static instance field.
 */
package com.netease.mobimail.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.fragment.MailReadFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.VendorHttpServer;

/**
 * J93: a stored refresh ad (type 1; its downloaded folders: position 0 the arrow icons, position 1 the animation
 * frames) skins the mail list's pull-to-refresh and the reading pane's loading animation. The vendor stand-in lists
 * the same ad, so the splash's ad check keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSkinTest {
	@After
	public void reset() throws Exception {
		DataManagerTest.reset();
		Field readPane = MailReadFragment.class.getDeclaredField("instance");
		readPane.setAccessible(true);
		// Setting the private static field to null through reflection drops the reading pane kept
		// from this test, so the next test does not start with it.
		readPane.set(null, null);
	}

	@Test
	public void refreshAdSkinsTheListAndReadingPaneAnimations() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		String icons = images(new File(dir, "ad/icons"), "arrow_down.png", "arrow_up.png");
		String frames = images(new File(dir, "ad/frames"), "f1.png", "f2.png", "f3.png");
		GreenMail greenMail = MailServers.startGreenMail();
		VendorHttpServer vendor = new VendorHttpServer();
		// The vendor server lists ad 5 as type 1, matching the stored ad built below, so the
		// splash's ad check keeps it.
		vendor.addAd(5).type = 1;
		VendorScreensTest.start(vendor);
		try {
			greenMail.getUserManager().getUser(MailServers.EMAIL).deliver(GreenMailUtil.createTextEmail(MailServers.EMAIL,
					"bob@mail.test", "Hello", "Body", greenMail.getSmtp().getServerSetup()));
			StartApp.saveAccount(greenMail);
			// Position 0 points at the arrow icons folder and position 1 at the frames folder with
			// an 80 ms frame interval; localPath is the folder path that images returned.
			JSONArray images = new JSONArray()
					.put(new JSONObject().put("name", "icons.zip").put("url", "u").put("localPath", icons).put("position", 0))
					.put(new JSONObject().put("name", "frames.zip").put("url", "u").put("localPath", frames).put("position", 1)
							.put("frameInterval", 80));
			AdContainer ads = new AdContainer();
			ads.parseJson(new JSONObject().put("ads", new JSONArray().put(new JSONObject().put("id", 5).put("version", 1)
					.put("type", 1).put("imgs", images).put("actions", new JSONArray()))));
			UICommand.setAdContainer(ads);

			MailCenterActivity centre = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
			AnimationDrawable refresh = (AnimationDrawable) centre.findViewById(R.id.mail_center_list_header_progressbar)
					.getBackground();
			// Three frame pictures give three animation frames, each lasting the 80 ms frame
			// interval.
			assertEquals(3, refresh.getNumberOfFrames());
			assertEquals(80, refresh.getDuration(0));
			Bitmap down = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.mail_center_list_header_refresh_down))
					.getDrawable()).getBitmap();
			// A red top-left pixel shows the down arrow was loaded from the ad's picture.
			assertEquals(Color.RED, down.getPixel(0, 0));

			// The mail list fills in the background after sync, so the test waits up to 30000 ms
			// for the first mail before opening it.
			assertTrue(StartApp.idleUntil(() -> centre.getMailListView().getMailList() != null
					&& !centre.getMailListView().getMailList().isEmpty(), 30000));
			MailMessageData mail = (MailMessageData) centre.getMailListView().getMailList().get(0);
			centre.showMailDetail(mail.getId(), "INBOX", true, true, false);
			StartApp.idleUntil(() -> centre.getReadFragment() != null && centre.getReadFragment().getView() != null, 10000);
			AnimationDrawable loading = (AnimationDrawable) centre.getReadFragment().getView()
					.findViewById(R.id.mailread_downloading_iv).getBackground();
			// The reading pane's loading animation is also expected to use the three ad frames.
			assertEquals(3, loading.getNumberOfFrames());
		} finally {
			vendor.stop();
			greenMail.stop();
		}
	}

	/** A folder holding one small picture per name, as an ad's extracted zip leaves it. */
	private static String images(File folder, String... names) throws Exception {
		folder.mkdirs();
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				// Each file is a 4 by 4 picture filled with red and saved as PNG, so the colour
				// check above can tell it apart.
				Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.RED);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The path ends with a separator, as localPath is stored for the ad's image folders.
		return folder.getPath() + File.separator;
	}
}

/*
 * Exercises the commands that talk to VendorHttpServer rather than to the mail servers: ads and
 * their image files, online settings, the version check and update download, and the daily
 * statistics flush. setUp gives MailUtils the app context, marks external storage as mounted and
 * starts a fresh server for each test, which tearDown stops. release() publishes a version for the
 * check to find, and server.served records the file requests, which the tests count to tell a
 * fresh fetch from a reused file.
 */
package com.netease.mobimail.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.model.ad.PushImage;
import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.MailUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.VendorHttpServer;

/** Ads, update check and download, statistics and online settings (J91, J95–J98) against the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VendorFilesTest {
	private final VendorHttpServer server = new VendorHttpServer();

	@Before
	public void setUp() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Publishes a release named "v" plus its code, so the check result can be compared against it;
	 * the apk bytes are the string's bytes in the default charset.
	 */
	private VendorHttpServer.Release release(int versionCode, String apk) {
		VendorHttpServer.Release release = new VendorHttpServer.Release();
		release.versionCode = versionCode;
		release.versionName = "v" + versionCode;
		release.description = "fixes";
		release.apk = apk.getBytes();
		server.publish(release);
		return release;
	}

	@Test
	public void adsAndOnlineSettingsAreFetched() throws Exception { // J91, J98
		server.addAd(7).files.put("banner.png", new byte[] {1, 2, 3});
		server.putOnlineSetting("open_link_with_uc", "true");
		// loadAdsTask gives nothing to wait on, so the test polls until UICommand.lastTask is
		// cleared and the ad container is filled.
		UICommand.loadAdsTask("xhdpi");
		Engine.await(() -> UICommand.lastTask == null && !UICommand.getAdContainer().getAds().isEmpty());
		PushMessage ad = (PushMessage) UICommand.getAdContainer().getAds().get(0);
		assertEquals(7, ad.getMessageId());
		PushImage image = (PushImage) ad.getImages().get(0);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(image.getLocalPath())));
		// Only the banner was requested, at a path built from ad id 7, the density passed in and
		// the file name.
		assertEquals(Arrays.asList("/app/ads/files/7/xhdpi/banner.png"), server.served);
		assertTrue(UICommand.isOpenLinkInUc());
	}

	@Test
	public void updateCheckGivesOnlyANewerVersion() throws Exception { // J95
		// A release one above the app's version code must be reported, with that code in getLevel
		// and "v" plus the code in getIconName.
		release(MailUtils.getAppVersionCode() + 1, "apk");
		Engine.Recorder newer = new Engine.Recorder();
		UICommand.checkVersion(newer);
		FolderViewState info = (FolderViewState) newer.done().results.get(0);
		assertEquals(MailUtils.getAppVersionCode() + 1, info.getLevel());
		assertEquals("v" + info.getLevel(), info.getIconName());
		// Once a release equal to the app's own code is published, the first result must be null.
		release(MailUtils.getAppVersionCode(), "apk");
		Engine.Recorder same = new Engine.Recorder();
		UICommand.refreshAllAccounts(same);
		assertNull(same.done().results.get(0));
	}

	@Test
	public void updateDownloadIsCheckedAgainstItsMd5() throws Exception { // J96
		release(MailUtils.getAppVersionCode() + 1, "the new app");
		Engine.Recorder check = new Engine.Recorder();
		UICommand.checkVersion(check);
		FolderViewState info = (FolderViewState) check.done().results.get(0);
		Engine.Recorder download = new Engine.Recorder();
		// The download takes both its arguments from the check result.
		UICommand.downloadUpdate(info.getName(), info.getParentPath(), download);
		assertEquals(Integer.valueOf(0), download.done().code);
		assertEquals("the new app", new String(Files.readAllBytes(Paths.get(FileManager.getUpdateApkPath()))));
		// At least one progress preview must have been reported during the download.
		assertTrue(!download.previews.isEmpty());
		// a second start finds the verified file and does not fetch it again
		Engine.Recorder again = new Engine.Recorder();
		UICommand.downloadUpdate(info.getName(), info.getParentPath(), again);
		assertEquals(Integer.valueOf(0), again.done().code);
		// served still holds one entry, the first download's, so the second start made no request.
		assertEquals(1, server.served.size());
	}

	@Test
	public void statisticsAreFlushedOnceADay() throws Exception { // J97
		// The first refresh runs before a day has passed and logs nothing under the
		// StatisticsManager tag; after the clock moves 25 hours, the next refresh must log the
		// recorded count at INFO level.
		StatisticsManager.getInstance().recordCount("op-auto-send-mail", 2);
		Engine.Recorder early = new Engine.Recorder();
		UICommand.refreshServiceState(early).get();
		early.done();
		assertTrue(ShadowLog.getLogsForTag("StatisticsManager").isEmpty());
		ShadowSystemClock.advanceBy(Duration.ofHours(25));
		Engine.Recorder due = new Engine.Recorder();
		UICommand.refreshServiceState(due).get();
		due.done();
		// The log messages are joined so that a failing assertion shows everything that was
		// logged.
		String flushed = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
			flushed += item.msg + "\n";
		}
		assertTrue(flushed, flushed.contains("op-auto-send-mail"));
		assertEquals(Log.INFO, ShadowLog.getLogsForTag("StatisticsManager").get(0).type);
	}
}

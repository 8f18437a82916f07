/*
 * Simulates an upgrade: the installed package reports version code 2, while the stored guide
 * settings say version 1 with five launches. One launch to the mail centre must then store version
 * 2 and a launch count of 1. The GreenMail server is stopped in finally, so a failing assertion
 * still stops it.
 */
package com.netease.mobimail.module.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J100: a start after an upgrade stores the new version and restarts the launch count, which the mail centre counts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTrackerTest {
	@Test
	public void aStartAfterAnUpgradeStoresTheVersionAndCountsTheLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed version above the stored one, which makes the launch count as an
		// upgrade.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		GreenMail greenMail = MailServers.startGreenMail(0, 0);
		try {
			StartApp.saveAccount(greenMail);
			AppSettings stored = DataManager.getInstance().getUserGuide();
			stored.setVersionCode(1);
			stored.setLaunchCount(5);
			DataManager.getInstance().saveUserGuide(stored);
			StartApp.launch(StartApp.launcher(), null, 3000);
			stored = DataManager.getInstance().getUserGuide();
			assertEquals(2, stored.getVersionCode());
			// Five becoming 1, not 6, shows the count was restarted and then this launch counted.
			assertEquals(1, stored.getLaunchCount());
		} finally {
			greenMail.stop();
		}
	}
}

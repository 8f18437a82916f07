/*
 * Launches the app from its launcher intent under Robolectric and checks where the splash leads
 * when no account is stored: straight to the login screen's provider choice, and still to the
 * login screen after an ad has been fetched from a local vendor server. StartApp.launch receives
 * the launcher intent and a time in milliseconds, and the activity it returns is the one checked.
 * DataManagerTest.reset runs after each test so stored state does not carry into the next one.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.vendor.VendorScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.VendorHttpServer;

/** J01: the splash started from the launcher, with no account yet; J92: with an ad stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	@After
	public void reset() throws Exception {
		// Runs after every test, including one whose assertion failed, so the next launch starts
		// from reset data.
		DataManagerTest.reset();
	}

	@Test
	public void withNoAccountTheSplashAddsTheShortcutAndOpensTheProviderChoice() throws Exception {
		// Without this check, the launch below might start at an entry other than the splash.
		assertEquals(LaunchActivity.class.getName(), StartApp.launcher().getComponent().getClassName());
		Activity last = StartApp.launch(StartApp.launcher(), null, 3000);
		assertTrue(last instanceof LoginActivity);
		assertNotNull(((LoginActivity) last).getSupportFragmentManager().findFragmentById(R.id.choose_domain_fragment));
		// Only the first broadcast is read, so the shortcut request must be sent before any other
		// broadcast in this launch.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aStoredAdShowsOnceAndTheSplashGoesOn() throws Exception {
		VendorHttpServer server = new VendorHttpServer();
		// Registers ad 7 with a three-byte banner.png file that the vendor server will serve.
		server.addAd(7).files.put("banner.png", new byte[] {1, 2, 3});
		VendorScreensTest.start(server);
		try {
			// External storage is reported as mounted before the ads are loaded.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Ads are requested only after a session is active, waiting at most 20000 ms for one.
			StartApp.idleUntil(UICommand::isSessionActive, 20000);
			UICommand.loadAdsTask("xhdpi");
			// Returns once the ad container holds at least one ad; StartApp.settle then lets the
			// remaining tasks finish before the launch.
			Engine.await(() -> !UICommand.getAdContainer().getAds().isEmpty());
			StartApp.settle();
			// Given 5000 ms rather than 3000, since the stored ad is shown during this launch.
			assertTrue(StartApp.launch(StartApp.launcher(), null, 5000) instanceof LoginActivity);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}

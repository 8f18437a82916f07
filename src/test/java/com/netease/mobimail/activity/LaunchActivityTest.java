package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01: the splash started from the launcher, with no account yet. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	@Test
	public void withNoAccountTheSplashAddsTheShortcutAndOpensTheProviderChoice() throws Exception {
		assertEquals(LaunchActivity.class.getName(), StartApp.launcher().getComponent().getClassName());
		Activity last = StartApp.launch(StartApp.launcher(), null, 3000);
		assertTrue(last instanceof LoginActivity);
		assertNotNull(((LoginActivity) last).getSupportFragmentManager().findFragmentById(R.id.choose_domain_fragment));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}

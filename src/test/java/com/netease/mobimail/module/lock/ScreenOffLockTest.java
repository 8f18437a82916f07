package com.netease.mobimail.module.lock;

import static com.netease.mobimail.module.lock.LockScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.service.MobiMailService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** J108: the screen going off locks the app again, however soon it comes back on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffLockTest {
	private ServiceController<MobiMailService> service;

	@After
	public void stopServers() throws Exception {
		service.destroy();
		stopApp();
	}

	@Test
	public void theScreenGoingOffLocksTheAppAgain() throws Exception {
		lockWithPattern();
		ActivityController<?> center = startApp();
		// Android runs the service the app's start asked for; it registers the screen-off receiver
		service = Robolectric.buildService(MobiMailService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		AppLockTest.unlock(center, null);
		// back within a second without the screen going off: no lock
		leave(center);
		comeBack(center, 1);
		assertNull(next(500));
		// the screen goes off (the service registered the receiver when the app started)
		leave(center);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		comeBack(center, 1);
		Intent started = next(500);
		assertNotNull(started);
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, started.getAction());
	}
}

package com.netease.mobimail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.MailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J02: the application's start-up, as Android runs it when the process starts. */
@RunWith(RobolectricTestRunner.class)
public class MobiMailApplicationTest {
	@Test
	public void startUpLoadsTheDataAndStartsTheMailService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(StartApp.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 20000));
		assertSame(app, MobiMailApplication.getInstance());
		assertSame(app, MailUtils.getAppContext());
		assertTrue(UICommand.isSessionActive());
		assertEquals(MobiMailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

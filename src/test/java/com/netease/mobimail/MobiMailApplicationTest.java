/*
 * Checks, under Robolectric, what the application's start-up leaves behind and that the app log
 * picks up warnings from the system log. The first test polls with StartApp.idleUntil until the
 * start-up has started a service, then checks the application singletons and the session. The
 * second test builds the first screen, writes a warning, and polls the log file until that line
 * appears. It then calls LogFile.stop().
 */
package com.netease.mobimail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.netease.mobimail.activity.LockableActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.LogFile;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J02: the application's start-up, as Android runs it when the process starts; J06: the app log, which its first screen
 * starts, keeps the warnings of the system log.
 */
@RunWith(RobolectricTestRunner.class)
public class MobiMailApplicationTest {
	@Test
	public void startUpLoadsTheDataAndStartsTheMailService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application before the test body runs, but the start-up finishes
		// its work later, so the test polls for up to 20 s. Peeking leaves the started service in
		// the queue, so getNextStartedService below still finds it.
		assertTrue(StartApp.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 20000));
		assertSame(app, MobiMailApplication.getInstance());
		assertSame(app, MailUtils.getAppContext());
		assertTrue(UICommand.isSessionActive());
		assertEquals(MobiMailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theFirstScreenStartsTheAppLogOfWarnings() throws Exception {
		// The app log is written to device storage, so storage must be mounted before the first
		// screen starts the log.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LockableActivity.class).create();
		Log.w("MobiMailApplicationTest", "kept in the app log");
		File log = new File(FileManager.getAppLogPath());
		// Each copied line carries the process id just before "): ", so the expected text is built
		// from Process.myPid(). The line need not be in the file at once, so the test polls for up
		// to 10 s.
		assertTrue(StartApp.idleUntil(() -> log.exists() && read(log).contains(Process.myPid() + "): kept in the app log"),
				10000));
		LogFile.stop();
	}

	/**
	 * Reads the whole file as UTF-8. Any I/O failure becomes an AssertionError, so the method can
	 * be called inside the BooleanSupplier lambda, which cannot throw checked exceptions.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "utf-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Writes 600 lines through LogFile.writeLine, each "line i " followed by 1000 x's (about 1009
 * characters, so roughly 600 KB in all), with external storage reported as mounted. It then reads
 * the log file back. A size between 256 KB and 512 KB, a missing first line and a present last
 * line show that old lines were dropped once the cap was passed.
 */
package com.netease.mobimail.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.mobimail.data.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app log (J06): lines are appended, and past 512 KB only the newest 256 KB are kept. */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
	@Test
	public void logKeepsTheNewestLinesUnderItsCap() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		char[] filler = new char[1000];
		Arrays.fill(filler, 'x');
		for (int i = 0; i < 600; i++) {
			LogFile.writeLine("line " + i + " " + new String(filler));
		}
		String log = new String(Files.readAllBytes(new File(FileManager.getAppLogPath()).toPath()), "utf-8");
		assertTrue(log.length() < 512 * 1024 && log.length() > 256 * 1024);
		assertFalse(log.contains("line 0 "));
		assertTrue(log.contains("line 599 "));
	}
}

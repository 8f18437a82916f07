package com.netease.mobimail.error;

import android.util.Log;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.data.FileManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the mail being written as a draft, writes the stack trace of an uncaught exception to the
 * crash log (FileManager.getCrashLogPath), then hands the exception on to the handler that was installed before.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static ErrorReporter instance;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void init() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// a mail being written is kept as a draft, and the next start says so (MailCenterActivity)
		for (Object activity : MobiMailApplication.getActivities()) {
			if (activity instanceof MailComposeActivity) {
				((MailComposeActivity) activity).saveDraftOnExit();
			}
		}
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		try {
			FileManager.writeText(FileManager.getCrashLogPath(), trace.toString());
		} catch (Exception e) {
			Log.w("ErrorReporter", "write crash log failed " + e.getMessage());
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}

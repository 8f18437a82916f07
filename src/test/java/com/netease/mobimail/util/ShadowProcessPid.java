package com.netease.mobimail.util;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Plays the device's Process.myPid() under Robolectric (registered in robolectric.properties), whose own one gives 0:
 * the pid of this JVM, the app's process, which the stand-in logcat (stubs/bin/logcat) writes on the app's lines.
 */
@Implements(Process.class)
public class ShadowProcessPid extends ShadowProcess {
	@Implementation
	protected static int myPid() {
		return (int) ProcessHandle.current().pid();
	}
}

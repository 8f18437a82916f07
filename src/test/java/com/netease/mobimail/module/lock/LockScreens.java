package com.netease.mobimail.module.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.module.lock.widget.LockPatternView;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;
import com.netease.mobimail.module.lock.widget.PatternUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for the app-lock tests: starts the app on a GreenMail account and drives its screens as a user does
 * (a screen starting the next, leaving the app and coming back, a finished screen answering the one below, drawing a
 * pattern with one finger).
 */
public final class LockScreens {
	/** The right pattern: down the left column, then along the bottom row (cells numbered row * 3 + column). */
	public static final int[] PATTERN = {0, 3, 6, 7, 8};

	public static GreenMail greenMail;

	/**
	 * GreenMail with the account saved as the account screens save it, the lock state of the process as at its
	 * start, then the app started from the launcher up to the mail centre.
	 */
	public static ActivityController<?> startApp() throws Exception {
		greenMail = MailServers.startGreenMail(0, 0);
		Field prefs = LockManager.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, new LockPrefs());
		StartApp.saveAccount(greenMail);
		ActivityController<?> launch = open(StartApp.launcher());
		ActivityController<?> center = openNext(launch, 5000);
		launch.destroy();
		return center;
	}

	/** The lock on with PATTERN as its pattern, stored as the lock screen stores it. */
	public static void lockWithPattern() {
		List cells = new ArrayList();
		for (int cell : PATTERN) {
			cells.add(LockPatternView.Cell.of(cell / 3, cell % 3));
		}
		UICommand.setAutoSaveFlag(RuntimeEnvironment.getApplication(), true);
		PatternPrefs.setPattern(RuntimeEnvironment.getApplication(), PatternUtils.patternHash(cells).toCharArray());
	}

	/** The mail centre's folder button opens the folder pane, whose settings button opens the settings. */
	public static ActivityController<?> openSettings(ActivityController<?> center) throws Exception {
		// what the folder button does on a phone (its click tests isListViewShown, which only a tablet's layout sets)
		((MailCenterActivity) center.get()).refreshFolderFragment(true);
		idle(1000);
		center.get().findViewById(R.id.mail_folder_btn_config).performClick();
		return openNext(center, 1000);
	}

	/** GreenMail stopped and the stores' singletons dropped, so that the next test starts as a new process. */
	public static void stopApp() throws Exception {
		greenMail.stop();
		DataManagerTest.reset();
	}

	/** Starts the intent's activity as Android does. */
	public static ActivityController<?> open(Intent intent) throws Exception {
		ActivityController<?> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
		idle(0);
		return controller;
	}

	/** Lets the main looper run until the app starts an activity; its intent, or null if none came in time. */
	public static Intent next(long millis) throws Exception {
		Intent[] next = new Intent[1];
		return StartApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				!= null, millis) ? next[0] : null;
	}

	/** The activity the screen below starts comes on top of it: the one below pauses, the new one shows, the one below stops. */
	public static ActivityController<?> openNext(ActivityController<?> below, long millis) throws Exception {
		Intent intent = next(millis);
		return intent == null ? null : openOver(below, intent);
	}

	public static ActivityController<?> openOver(ActivityController<?> below, Intent intent) throws Exception {
		below.pause();
		ActivityController<?> top = open(intent);
		below.stop();
		return top;
	}

	/** The top screen has finished: it pauses, the one below gets its result (for the intent that started it) and resumes. */
	public static void answer(ActivityController<?> top, ActivityController<?> below, Intent started) throws Exception {
		top.pause();
		below.restart();
		shadowOf(below.get()).receiveResult(started, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		below.resume();
		top.stop().destroy();
		idle(0);
	}

	/** The user leaves the app (home, or the screen goes off) and comes back after the given seconds. */
	public static void leave(ActivityController<?> controller) throws Exception {
		controller.pause().stop();
		idle(0);
	}

	public static void comeBack(ActivityController<?> controller, int seconds) throws Exception {
		idle(seconds * 1000L);
		controller.restart().resume();
		idle(0);
	}

	/** Draws the cells on the lock screen's pattern view with one finger. */
	public static void draw(Activity lockScreen, int... cells) throws Exception {
		LockPatternView view = (LockPatternView) lockScreen.findViewById(R.id.alp_view_lock_pattern);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
			float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
			MotionEvent event = MotionEvent.obtain(down, down + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
			view.dispatchTouchEvent(event);
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle(0);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

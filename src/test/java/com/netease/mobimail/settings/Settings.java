package com.netease.mobimail.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.data.DataManagerTest;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the settings tests: GreenMail with the account added as the manual server settings do, the app
 * started to the mail centre, and the settings screen opened from the folder pane's settings button.
 */
final class Settings {
	static GreenMail server;
	static MailCenterActivity center;

	static MailCenterActivity start() throws Exception {
		server = MailServers.startGreenMail();
		server.getManagers().getImapHostManager().createMailbox(server.getUserManager().getUser(MailServers.EMAIL), "Work");
		// signed in: the folder list is known (J26)
		com.netease.mobimail.command.UICommand.loadMailsByFolder(StartApp.saveAccount(server).getEmail(), null).get();
		center = (MailCenterActivity) StartApp.launch(StartApp.launcher(), null, 3000);
		return center;
	}

	static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
		DataManagerTest.reset();
		MobiMailApplication.getActivities().clear();
	}

	/** Opens the folder pane, taps its settings button and starts the screen the app asks for. */
	static MailPreferenceExActivity open() throws Exception {
		center.findViewById(R.id.mail_center_top_btnFolder).performClick();
		StartApp.idleUntil(center::isFolderViewShown, 3000);
		center.findViewById(R.id.mail_folder_btn_config).performClick();
		ShadowLooper.idleMainLooper();
		return (MailPreferenceExActivity) started(center);
	}

	/** The activity the app started from this one, created and shown. */
	static Activity started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(next), next).setup().visible().get();
	}

	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The settings page shown now (its container is the one visible). */
	static View page(MailPreferenceExActivity settings) {
		ViewGroup children = (ViewGroup) settings.findViewById(R.id.pref_children);
		for (int i = 0; i < children.getChildCount(); i++) {
			if (children.getChildAt(i).getVisibility() == View.VISIBLE) {
				return children.getChildAt(i);
			}
		}
		return null;
	}

	static void click(MailPreferenceExActivity settings, int id) {
		page(settings).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		if (!StartApp.idleUntil(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		}, 10000)) {
			throw new AssertionError("timed out waiting");
		}
	}
}

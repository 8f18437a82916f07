package com.netease.mobimail.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.sync.NetScheduler;
import com.netease.mobimail.sync.TaskQueue;
import com.netease.mobimail.widget.PrefEditItem;
import com.netease.mobimail.widget.PrefSwitchItem;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the account screens as a user does and follows the activities the app starts. */
final class Screens {
	/**
	 * Makes the next test start as a new process: the stores' singletons, the network scheduler, whose per-account
	 * sync flags (accounts of each test get the same ids) would otherwise outlive the test, and the mail task queue and
	 * list sync slots, which a task left unfinished by an earlier test would keep busy.
	 */
	static void reset() throws Exception {
		StartApp.settle();
		DataManagerTest.reset();
		Field instance = NetScheduler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field queue = TaskQueue.class.getDeclaredField("queue"), idle = TaskQueue.class.getDeclaredField("idle");
		queue.setAccessible(true);
		idle.setAccessible(true);
		queue.set(TaskQueue.getInstance(), new LinkedList<Object>());
		idle.set(TaskQueue.getInstance(), true);
		UICommand.setSyncTask(null);
		UICommand.setContactTask(null);
	}

	/** The next activity the app starts within the wait, or null. */
	static Intent next(long millis) throws Exception {
		Intent[] next = new Intent[1];
		StartApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		return next[0];
	}

	/** Creates, starts and shows the activity of the intent. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** Types the address and password into the login form and presses its button. */
	static void signIn(Activity addAccount, String email, String password) {
		((EditText) addAccount.findViewById(R.id.editor_email)).setText(email);
		((EditText) addAccount.findViewById(R.id.editor_password)).setText(password);
		addAccount.findViewById(R.id.button_login).performClick();
	}

	/** Fills the manual server settings with GreenMail's loopback plain ports and presses Finish. */
	static void serverSettings(Activity serverConfig, GreenMail greenMail) {
		View recv = serverConfig.findViewById(R.id.pref_config_recv);
		View send = serverConfig.findViewById(R.id.pref_config_send);
		for (View block : new View[] {recv, send}) {
			if (((PrefSwitchItem) block.findViewById(R.id.item_ssl)).getSwitchState()) {
				((ViewGroup) block.findViewById(R.id.item_ssl).findViewById(R.id.switch_ctrl)).getChildAt(0).performClick();
			}
			((PrefEditItem) block.findViewById(R.id.item_server_address)).setItemContent("127.0.0.1");
		}
		((PrefEditItem) recv.findViewById(R.id.item_port)).setItemContent("" + greenMail.getImap().getPort());
		((PrefEditItem) send.findViewById(R.id.item_port)).setItemContent("" + greenMail.getSmtp().getPort());
		serverConfig.findViewById(R.id.btn_finish).performClick();
	}

	/** Opens the folder pane and its account pop-up (the account bar), and returns the pop-up's content. */
	static View accountPopup(MailCenterActivity center) throws Exception {
		center.findViewById(R.id.mail_center_top_btnFolder).performClick();
		StartApp.idleUntil(center::isFolderViewShown, 3000);
		center.findViewById(R.id.mail_folder_list_top_account).performClick();
		StartApp.idleUntil(() -> false, 300);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The message of the app's latest dialog. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_dialog_content_msg);
		return message == null ? null : message.getText().toString();
	}

	/** Presses OK on the app's latest dialog. */
	static void pressOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
	}
}

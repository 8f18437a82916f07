package com.netease.mobimail.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.activity.*;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.widget.PrefEditItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@After
	public void reset() throws Exception {
		DataManagerTest.reset();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void edit(View block, int id, String text) {
		((PrefEditItem) block.findViewById(id)).setItemContent(text);
	}

	@Test
	public void otherProvider() throws Exception {
		ShadowLog.stream = System.out;
		GreenMail greenMail = MailServers.startGreenMail();
		try {
			Activity login = StartApp.launch(StartApp.launcher(), null, 3000);
			assertTrue(login instanceof LoginActivity);
			login.findViewById(R.id.domain_others).performClick();
			Intent addIntent = next();
			Activity add = Robolectric.buildActivity(AddAccountActivity.class, addIntent).setup().get();
			((EditText) add.findViewById(R.id.editor_email)).setText(MailServers.EMAIL);
			((EditText) add.findViewById(R.id.editor_password)).setText(MailServers.PASSWORD);
			add.findViewById(R.id.button_login).performClick();
			Intent[] n = new Intent[1];
			assertTrue(StartApp.idleUntil(() -> (n[0] = next()) != null, 8000));
			System.out.println("NEXT2 " + n[0]);
			Activity server = Robolectric.buildActivity(ServerConfigActivity.class, n[0]).setup().get();
			View recv = server.findViewById(R.id.pref_config_recv), send = server.findViewById(R.id.pref_config_send);
			for (View block : new View[] {recv, send}) {
				if (((com.netease.mobimail.widget.PrefSwitchItem) block.findViewById(R.id.item_ssl)).getSwitchState()) {
					((android.view.ViewGroup) block.findViewById(R.id.item_ssl).findViewById(R.id.switch_ctrl)).getChildAt(0).performClick();
				}
			}
			edit(recv, R.id.item_server_address, "127.0.0.1");
			edit(recv, R.id.item_port, "" + greenMail.getImap().getPort());
			edit(send, R.id.item_server_address, "127.0.0.1");
			edit(send, R.id.item_port, "" + greenMail.getSmtp().getPort());
			System.out.println("FINISH enabled " + server.findViewById(R.id.btn_finish).isEnabled());
			server.findViewById(R.id.btn_finish).performClick();
			StartApp.idleUntil(() -> server.isFinishing(), 10000);
			System.out.println("RESULT " + shadowOf(server).getResultCode() + " dialog " + ShadowDialog.getLatestDialog() + " toast " + ShadowToast.getTextOfLatestToast());
			shadowOf(add).receiveResult(n[0], shadowOf(server).getResultCode(), null);
			assertTrue(StartApp.idleUntil(() -> (n[0] = next()) != null, 8000));
			System.out.println("NEXT3 " + n[0]);
			System.out.println("CURRENT " + UICommand.getCurrentAccount().getEmail() + " " + UICommand.getAllAccounts().size());
			Activity center = StartApp.launch(n[0], "/tmp/acc-screens", 3000);
			System.out.println("LAST " + center);
		} finally {
			greenMail.stop();
		}
	}
}

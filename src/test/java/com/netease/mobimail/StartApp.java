package com.netease.mobimail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.account.SendTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"), not a test of anything: `mvn -B test -Dtest=StartApp [-Daccount=true]`.
 * Robolectric creates the application as Android does (MobiMailApplication.onCreate); this host then launches the
 * manifest's MAIN/LAUNCHER activity, lets the main looper run, follows each activity the app starts and writes a PNG
 * of each screen it reaches to target/screens/. With -Daccount=true GreenMail runs on 127.0.0.1 and an account is
 * first checked and saved through the app's own classes, as the manual server settings do, so the start reaches the
 * mail centre; without, it reaches the provider choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		GreenMail greenMail = null;
		if (Boolean.getBoolean("account")) {
			greenMail = MailServers.startGreenMail(3143, 3025);
			waitFor(null, 10000);
			saveAccount(3143, 3025);
		}
		try {
			launch(RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), "target/screens");
		} finally {
			if (greenMail != null) {
				greenMail.stop();
			}
		}
	}

	/** The account as PrefServerFragment.doVerify fills it, checked against the servers and created as its callback does. */
	static MailAccount saveAccount(int imapPort, int smtpPort) throws Exception {
		MailAccount account = new MailAccount(MailServers.EMAIL, MailServers.PASSWORD);
		account.setLoginFailed();
		account.setDisplayName("127.0.0.1");
		account.setUsername(MailServers.EMAIL);
		account.setSsl(false);
		account.setIncomingServer("127.0.0.1");
		account.setServerDomain(MailServers.EMAIL);
		account.setStartTls(false);
		account.setProtocolType(imapPort);
		account.setPort(smtpPort);
		new SendTask(account, false).send();
		UICommand.setAccountEnabled(account, true);
		return account;
	}

	/** Starts the intent's activity, then each activity it starts in turn; returns the last one, with a PNG of each. */
	static Activity launch(Intent intent, String screens) throws Exception {
		new File(screens).mkdirs();
		Activity activity = null;
		for (int n = 1; intent != null; n++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
			activity = controller.get();
			shadowOf(Looper.getMainLooper()).idle();
			draw(activity, screens + "/" + n + "-" + activity.getClass().getSimpleName() + ".png");
			intent = waitFor(activity, 10000);
			if (intent == null) {
				draw(activity, screens + "/" + n + "-" + activity.getClass().getSimpleName() + ".png");
			} else if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		}
		return activity;
	}

	/** Lets the main looper run (and the app's background threads work) until an activity is started or time is up. */
	static Intent waitFor(Activity activity, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && activity != null) {
				return started;
			}
			if (activity == null && UICommand.isSessionActive()) {
				return null;
			}
			Thread.sleep(20);
		}
		return null;
	}

	static void draw(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

package com.netease.mobimail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.account.SendTask;
import com.netease.mobimail.sync.TaskQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.VendorHttpServer;

/**
 * The start command (README "Start"), not a test of anything: `mvn -B test -Dtest=StartApp [-Daccount=true]`.
 * Robolectric creates the application as Android does (MobiMailApplication.onCreate); this host then launches the
 * manifest's MAIN/LAUNCHER activity, lets the main looper run, follows each activity the app starts and writes a PNG
 * of each screen it reaches to target/screens/. The vendor HTTP stand-in (stubs/servers) answers the splash's checks
 * for ads, online settings and updates. With -Daccount=true GreenMail runs on 127.0.0.1 and an account is first
 * checked and saved through the app's own classes, as the manual server settings do, so the start reaches the mail
 * centre, which fetches the mail put in its inbox; without, it reaches the provider choice. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The device's storage, which holds the app log (util/LogFile); it is copied beside the screens at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GreenMail greenMail = Boolean.getBoolean("account") ? MailServers.startGreenMail(0, 0) : null;
		VendorHttpServer vendor = new VendorHttpServer();
		vendor.start();
		try {
			if (greenMail != null) {
				greenMail.getUserManager().getUser(MailServers.EMAIL).deliver(GreenMailUtil.createTextEmail(MailServers.EMAIL,
						"bob@mail.test", "Welcome", "A first mail, served by GreenMail.", greenMail.getSmtp().getServerSetup()));
				saveAccount(greenMail);
			}
			launch(launcher(), "target/screens", 5000);
			Files.copy(Paths.get(FileManager.getAppLogPath()), Paths.get("target/screens/app.log"),
					StandardCopyOption.REPLACE_EXISTING);
		} finally {
			vendor.stop();
			if (greenMail != null) {
				greenMail.stop();
			}
		}
	}

	/** The manifest's MAIN/LAUNCHER intent, as the home screen gets it from the package manager. */
	public static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * Once the start-up has loaded the data: the account as PrefServerFragment.doVerify fills it for GreenMail's
	 * ports, checked against the servers, created and made current as the account screens do.
	 */
	public static MailAccount saveAccount(GreenMail greenMail) throws Exception {
		idleUntil(UICommand::isSessionActive, 20000);
		MailAccount account = new MailAccount(MailServers.EMAIL, MailServers.PASSWORD);
		account.setLoginFailed();
		account.setDisplayName("127.0.0.1");
		account.setUsername(MailServers.EMAIL);
		account.setSsl(false);
		account.setSmtpServer("127.0.0.1");
		account.setServerDomain(MailServers.EMAIL);
		account.setStartTls(false);
		account.setImapPort(greenMail.getImap().getPort());
		account.setPort(greenMail.getSmtp().getPort());
		new SendTask(account, false).send();
		UICommand.setAccountEnabled(account, true);
		// Despite its name, this switches to the account.
		UICommand.deleteAccountByName(account.getEmail());
		return account;
	}

	/**
	 * Starts the intent's activity, then each activity the app starts in turn, until none comes within lastWait ms
	 * of the start-up being done; returns the last one. With a screens folder, writes a PNG of each screen there.
	 */
	public static Activity launch(Intent intent, String screens, long lastWait) throws Exception {
		Activity activity = null;
		for (int n = 1; intent != null; n++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
			activity = controller.get();
			shadowOf(Looper.getMainLooper()).idle();
			String png = screens + "/" + n + "-" + activity.getClass().getSimpleName() + ".png";
			draw(activity, screens == null ? null : png);
			idleUntil(UICommand::isSessionActive, 20000);
			Intent[] next = new Intent[1];
			intent = idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
					!= null, lastWait) ? next[0] : null;
			if (intent == null) {
				draw(activity, screens == null ? null : png);
			} else if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		}
		return activity;
	}

	/** Lets the main looper run, and the app's background threads work, until done or millis have passed on both clocks. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (long idled = 0; idled < millis || System.currentTimeMillis() < end; idled += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper until no task of the app is queued or running and nothing is due on the looper, as a
	 * process ends only after its tasks: a late one would leave its results in the next test's app. */
	public static void settle() throws Exception {
		int[] quiet = {0};
		if (!idleUntil(() -> (quiet[0] = settled() ? quiet[0] + 1 : 0) >= 3, 60000)) {
			throw new AssertionError("the app's tasks did not finish");
		}
	}

	static boolean settled() {
		for (Object executor : new Object[] {field(ThreadPoolTask.class, "THREAD_POOL_EXECUTOR"), AsyncTask.THREAD_POOL_EXECUTOR}) {
			if (((ThreadPoolExecutor) executor).getActiveCount() > 0 || !((ThreadPoolExecutor) executor).getQueue().isEmpty()) {
				return false;
			}
		}
		return (Boolean) field(TaskQueue.getInstance(), "idle") && shadowOf(Looper.getMainLooper()).isIdle();
	}

	public static Object field(Object owner, String name) {
		try {
			Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void draw(Activity activity, String png) throws Exception {
		if (png == null) {
			return;
		}
		new File(png).getParentFile().mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

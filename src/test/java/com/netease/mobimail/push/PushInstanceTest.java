/*
 * Runs PushInstance against a local PushServer and checks what it reports back to the main thread.
 * The handler bound to the main looper copies each message's what and obj into a queue, and
 * nextEvent idles the main looper and polls that queue so the push thread's messages get handled.
 * Each test stores two enabled accounts, while the server is started before and stopped after
 * every test.
 */
package com.netease.mobimail.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.MailUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

/** Push sign-in, the related accounts, a push and its ack (J110), against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushInstanceTest {
	private final PushServer server = new PushServer();
	/**
	 * Holds at most 10 events; add throws if an eleventh arrives before any is read.
	 */
	private final BlockingQueue<Object[]> events = new ArrayBlockingQueue<Object[]>(10);
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			events.add(new Object[] {message.what, message.obj});
		}
	};

	/** The next message the push thread sent to the main thread's handler, running the main looper for it. */
	private Object[] nextEvent() throws InterruptedException {
		// Up to 50 rounds of idling the looper plus a 100 ms wait, about 5 seconds in all; null if
		// nothing came.
		Object[] event = null;
		for (int i = 0; i < 50 && event == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			event = events.poll(100, TimeUnit.MILLISECONDS);
		}
		return event;
	}

	@Before
	public void startServer() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private void storeAccounts() throws Exception {
		// ann is stored through MailServers and bob through DataManager, both enabled; the server
		// is only told about ann.
		MailAccount ann = MailServers.stored(new MailAccount("ann@163.com", "secret"));
		ann.setEnabled(true);
		MailAccount bob = new MailAccount("bob@126.com", "other");
		bob.setEnabled(true);
		DataManager.getInstance().addAccount(bob);
	}

	@Test
	public void signedInAccountAcksAPushForItsRelatedAccount() throws Exception {
		server.addUser("ann@163.com", "secret");
		storeAccounts();
		PushInstance push = new PushInstance(handler);
		push.start();
		try {
			assertTrue(server.awaitSignIn(5000));
			assertEquals("ann@163.com", server.getSignedInUser());
			// Related users show up some time after sign-in, so the test polls up to 50 times at
			// 100 ms before comparing.
			for (int i = 0; i < 50 && server.getRelatedUsers().isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals("[bob@126.com]", server.getRelatedUsers().toString());
			// The push goes to bob, so the ack proves that ann's session carries pushes for the
			// related account.
			String id = server.push("bob@126.com");
			assertEquals("bob@126.com", server.awaitAck(id, 5000));
			Object[] event = nextEvent();
			// What 1 carries the address whose push was acked.
			assertEquals(1, event[0]);
			assertEquals("bob@126.com", event[1]);
		} finally {
			push.stop();
		}
	}

	@Test
	public void noAccountSigningInIsReportedAsCode23() throws Exception {
		// The server's password differs from the stored "secret" and bob is unknown to the server,
		// so no stored account can sign in.
		server.addUser("ann@163.com", "another");
		storeAccounts();
		new PushInstance(handler).start();
		Object[] event = nextEvent();
		// What 2 carries an error code, here 23.
		assertEquals(2, event[0]);
		assertEquals(23, event[1]);
	}
}

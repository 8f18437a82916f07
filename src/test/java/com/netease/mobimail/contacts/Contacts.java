package com.netease.mobimail.contacts;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.carddav.CardDavConnection;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.backup.ContactsManager;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.NetworkTypeHelper;

import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the contact tests: Debian's radicale on a free loopback port holding the account's address book,
 * the account (its CardDAV host is that radicale) stored and made current, and a look at the server's cards.
 */
final class Contacts {
	static Process radicale;
	static MailAccount account;
	static CardDavConnection dav;
	static String book;
	static PhoneContacts phone;

	static MailAccount start() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		// this test's application serves the network state
		Field helper = NetworkTypeHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		newPhone();
		// the phone contacts are read through this test's application
		Field manager = ContactsManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		int[] port = new int[1];
		radicale = MailServers.startRadicale(MailServers.EMAIL, MailServers.PASSWORD, port);
		account = new MailAccount(MailServers.EMAIL, MailServers.PASSWORD);
		account.setCarddavServer("127.0.0.1:" + port[0]);
		MailServers.stored(account);
		DataManager.getInstance().switchAccount(account);
		account = DataManager.getInstance().getCurrentAccount();
		dav = new CardDavConnection(account, "127.0.0.1:" + port[0]);
		dav.setHomeSetPath(dav.findAddressBookUrl());
		book = dav.getBaseUrl() + dav.getHomeSetPath();
		return account;
	}

	/** A phone with no contacts: the provider the contacts authority serves from now on. */
	static PhoneContacts newPhone() {
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		phone = Robolectric.buildContentProvider(PhoneContacts.class).create(contacts).get();
		return phone;
	}

	/** A card as the contact screens make one: a name and addresses. */
	static ContactCard card(String name, String... emails) {
		ContactCard card = new ContactCard(true);
		card.setPrimaryPhoneNumber(name);
		for (String email : emails) {
			card.addEmailAddress(email);
		}
		return card;
	}

	/** The two-way address-book sync the app runs after a change and with each refresh (J57). */
	static void sync() {
		MailFacade.refreshIfOnline(account);
	}

	static void stop() throws Exception {
		radicale.destroy();
		radicale.waitFor();
		DataManagerTest.reset();
	}

	/** The cards on the server. */
	static List<ContactCard> onServer() throws Exception {
		Map etags = dav.fetchEtags(book);
		return etags.isEmpty() ? new ArrayList<ContactCard>() : dav.queryContacts(book, new ArrayList(etags.keySet()));
	}

	/** Runs the main looper while the app's tasks work, until the condition holds (10 s at most). */
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}

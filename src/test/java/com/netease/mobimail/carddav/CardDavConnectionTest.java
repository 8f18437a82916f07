/*
 * Starts a radicale server for each test and drives one CardDavConnection through address-book
 * discovery, ctag and etag reads, a contact put, a query by the etag keys, a second put and a
 * delete. The before hook fills in the port that the test builds its host string from. The after
 * hook destroys the process and waits for it, so the next test can start its own.
 */
package com.netease.mobimail.carddav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mobimail.MailServers;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CardDAV discover, fetch, put and delete (J57) in the order NetScheduler's contact sync calls them, against Debian's
 * radicale started here on a free loopback port with a temporary config, htpasswd file and address book.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDavConnectionTest {
	private Process radicale;
	private int port;

	@Before
	public void startRadicale() throws Exception {
		MailUtils.setAppContext(RuntimeEnvironment.getApplication());
		// startRadicale writes the bound port into this one-element array, so the port is read
		// back after the call returns.
		int[] bound = new int[1];
		radicale = MailServers.startRadicale("ann@mail.test", "secret", bound);
		port = bound[0];
	}

	@After
	public void stopRadicale() throws Exception {
		radicale.destroy();
		radicale.waitFor();
	}

	@Test
	public void addressBookIsFoundAndCardsArePutFetchedAndDeleted() throws Exception {
		CardDavConnection dav = new CardDavConnection(new MailAccount("ann@mail.test", "secret"), "127.0.0.1:" + port);
		String book = dav.findAddressBookUrl();
		assertEquals("/ann%40mail.test/contacts/", book);
		dav.setHomeSetPath(book);
		String url = dav.getBaseUrl() + book;
		// This is the ctag of the empty book; the put below must change it, and the check after
		// the put relies on that.
		String emptyTag = dav.fetchCtag(url);

		ContactCard card = new ContactCard(true);
		TextValueProperty fullName = new TextValueProperty();
		fullName.setData("张 三");
		card.setPrimaryPhone(fullName);
		NameProperty name = new NameProperty();
		name.setFamilyName("张");
		// The given name holds a semicolon, the vCard separator between name components, so the
		// round trip checks that it is escaped and read back whole.
		name.setGivenName("三;x");
		card.setAddress(name);
		card.addEmailAddress("zhang@mail.test");
		dav.doPutContact(card);
		// After doPutContact, getDisplayName returns the value the server then reports as the
		// card's etag, as the check below shows.
		String firstTag = card.getDisplayName();

		assertNotEquals(emptyTag, dav.fetchCtag(url));
		Map etags = dav.fetchEtags(url);
		assertEquals(1, etags.size());
		assertEquals(firstTag, etags.values().iterator().next());
		List cards = dav.queryContacts(url, new ArrayList(etags.keySet()));
		ContactCard fetched = (ContactCard) cards.get(0);
		assertEquals("张 三", fetched.getPrimaryPhone().getValue());
		assertEquals("张", fetched.getAddress().getFamilyName());
		assertEquals("三;x", fetched.getAddress().getGivenName());
		assertEquals("[zhang@mail.test]", fetched.getEmailAddresses().toString());
		assertEquals(card.getFileName(), fetched.getFileName());

		// A second put of the changed card must yield a new tag, and the delete by file name must
		// leave the book with no etags.
		card.addEmailAddress("zhang@other.test");
		dav.doPutContact(card);
		assertNotEquals(firstTag, card.getDisplayName());
		dav.doDelete(card.getFileName());
		assertTrue(dav.fetchEtags(url).isEmpty());
	}
}

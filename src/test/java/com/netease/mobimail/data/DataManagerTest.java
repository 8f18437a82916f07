/*
 * Exercises the app's stores through DataManager across simulated process starts. restart drops
 * every store singleton by reflection and gets DataManager again, so whatever is read afterwards
 * was kept across the restart. The tests cover accounts and their encrypted passwords, mails with
 * their flags, moves and pending sync records, contacts found by pinyin initials, the
 * recent-recipient list and the settings. query reads the app's SQLite file directly to check what
 * was stored. closeStores runs reset after each test, and Contacts.stop calls reset too, so every
 * test starts on the same files with no store singletons set.
 */
package com.netease.mobimail.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.cache.SearchResultCache;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.AccountConfig;
import com.netease.mobimail.db.entity.AppSettings;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.db.entity.RecentContactsManager;
import com.netease.mobimail.db.entity.SettingsManager;
import com.netease.mobimail.vcard.property.NameProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account, mail, contact, recent-contact (J58) and settings stores, as the app reaches them through DataManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	/**
	 * A new process: waits for the start-up that MobiMailApplication.onCreate began to have its DataManager, then drops
	 * the stores' singletons (Robolectric keeps statics from earlier tests) and opens them again, as the next start does.
	 */
	/** Leaves no store open on this test's files: the next test starts as a new process does. */
	@After
	public void closeStores() throws Exception {
		// Only reset is needed here: nothing has to be opened once the test is done.
		reset();
	}

	public static DataManager restart() throws Exception {
		// Once reset has cleared the singleton field, getInstance has to build a new DataManager.
		reset();
		return DataManager.getInstance();
	}

	/** The first half of restart: the stores' singletons dropped, nothing opened yet. */
	public static void reset() throws Exception {
		// getInstance is called first so the DataManager singleton surely exists before the fields
		// are cleared below.
		DataManager.getInstance();
		for (Class<?> store : new Class<?>[] {DBManager.class, DataManager.class, SharedPrefsManager.class,
				SettingsManager.class, RecentContactsManager.class, SearchResultCache.class}) {
			// Each store keeps its singleton in a static field named instance; a class without one
			// would make getDeclaredField throw NoSuchFieldException and fail the test.
			Field instance = store.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** First column of each row, read straight from the app's database file. */
	public static List<String> query(String sql, String... args) {
		// The app's database file, named mmail, is opened read-only on a separate connection, so
		// the check cannot change what the app stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mmail").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		List<String> values = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// Only column 0 is read, as a string, so callers select or concatenate one value per
			// row.
			values.add(cursor.getString(0));
		}
		cursor.close();
		// Both the cursor and this connection are closed before returning; the caller gets only
		// the copied strings.
		db.close();
		return values;
	}

	/**
	 * The uid goes to setThreadId and the tests treat it as the mail's UID, -1 for a local mail;
	 * received is in milliseconds, and every mail has the same sender.
	 */
	private static MailMessage mail(String folder, long uid, String subject, long received) {
		MailMessage mail = new MailMessage();
		mail.setMailboxKey(folder);
		mail.setThreadId(uid);
		mail.setSubject(subject);
		mail.setReceivedDate(new Date(received));
		mail.setSender(new MailAddress("Bob", "bob@126.com"));
		return mail;
	}

	/**
	 * A card whose family and given names are set through NameProperty, plus one address; the
	 * initials searches below work on these name parts.
	 */
	private static ContactCard contact(String family, String given, String email) {
		ContactCard card = new ContactCard(true);
		NameProperty name = new NameProperty();
		name.setFamilyName(family);
		name.setGivenName(given);
		card.setAddress(name);
		card.addEmailAddress(email);
		return card;
	}

	private static List<String> subjects(List<?> mails) {
		List<String> subjects = new ArrayList<String>();
		for (Object mail : mails) {
			// Every item must be a MailMessageData; anything else fails the cast.
			subjects.add(((MailMessageData) mail).getSubject());
		}
		return subjects;
	}

	private static List<String> addresses(List<?> entries) {
		List<String> addresses = new ArrayList<String>();
		for (Object entry : entries) {
			// The entries' getName is expected to return the address, since the assertions compare
			// it with addresses.
			addresses.add(((ContactEntry) entry).getName());
		}
		return addresses;
	}

	@Test
	public void accountIsStoredWithEncryptedPasswordsAndReadBackAtTheNextStart() throws Exception {
		// Two accounts; the first gets an IMAP and an SMTP password, and its IMAP password is
		// changed after the second account is made current.
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "imap-secret");
		ann.setEncryptedPassword("smtp-secret");
		MailAccount bob = new MailAccount("bob@126.com", "bob-secret");
		dm.addAccount(ann);
		dm.addAccount(bob);
		dm.switchAccount(bob);
		ann.setPassword("imap-changed");
		dm.saveAccount(ann);
		// In SQLite || joins the two password columns of each row, so one check covers both;
		// neither the first nor the changed plain text may appear.
		for (String stored : query("SELECT imapVerifyPassword || smtpVerifyPassword FROM Account")) {
			assertFalse(stored, stored.contains("secret") || stored.contains("changed"));
		}

		// After a restart the passwords read back in plain text, and the second account stays
		// current because switchAccount chose it.
		dm = restart();
		ann = dm.getAccountByName("ann@163.com");
		assertEquals("imap-changed", ann.getPassword());
		assertEquals("smtp-secret", ann.getEncryptedPassword());
		assertEquals("bob-secret", dm.getAccountByName("bob@126.com").getPassword());
		assertEquals("bob@126.com", dm.getCurrentAccount().getEmail());

		// a removed account stays removed at the next start, and another account becomes current
		dm.removeAccount(dm.getCurrentAccount());
		dm = restart();
		assertEquals(1, dm.getAccounts().size());
		assertEquals("bob@126.com", ((MailAccount) dm.getDeletedAccounts().get(0)).getEmail());
		assertEquals("ann@163.com", dm.getCurrentAccount().getEmail());
	}

	@Test
	public void mailsAreStoredFlaggedMovedAndQueried() throws Exception {
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "secret");
		ann.addFolder(new MailFolder("Trash", FolderType.TRASH_BOX));
		dm.addAccount(ann);
		dm.switchAccount(ann);
		// Two INBOX mails with UIDs 7 and 8, received at 1000 and 2000 ms.
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("INBOX", 7, "Lunch plans", 1000),
				mail("INBOX", 8, "Invoice 42", 2000))));
		List<?> inbox = dm.loadMailsIfNeeded(ann, "INBOX", 50);
		// Mails list newest first: 2000 ms before 1000 ms, so index 0 is the invoice and index 1
		// is lunch.
		assertEquals(Arrays.asList("Invoice 42", "Lunch plans"), subjects(inbox));
		Long lunch = ((MailMessageData) inbox.get(1)).getId();
		Long invoice = ((MailMessageData) inbox.get(0)).getId();

		// flagging, as UICommand.markMailsFlagged does: the cached copies at once, the rows in the background
		dm.setMailsMarked(ann, "INBOX", new Long[] {lunch, invoice}, true);
		// With both mails marked and archived, getFlaggedMails returns both, newest first; the
		// search for the lowercase word matches the capitalised subject and nothing else.
		dm.setMailsArchived(ann, "INBOX", new Long[] {lunch, invoice}, true);
		assertEquals(Arrays.asList("Invoice 42", "Lunch plans"), subjects(dm.getFlaggedMails(ann)));
		assertEquals(Arrays.asList("Invoice 42"), subjects(dm.searchMails(ann.getAccountId(), 0, 20, "INBOX", "invoice")));

		// The moved invoice is then listed under Trash.
		dm.moveMails(ann, "INBOX", new Long[] {invoice}, "Trash");
		assertEquals(Arrays.asList("Invoice 42"), subjects(dm.loadMailsIfNeeded(ann, "Trash", 50)));
		// a forward kept with its web mail id and the attachments left out, as FetchMailTask records it
		FolderInfo forward = new FolderInfo();
		// The compose record holds the account id through setUidNext, the lunch mail's id through
		// setModSeq, a web mail id through setFolderName and item indexes 2 and 5 through
		// setItems.
		forward.setUidNext(ann.getAccountId());
		forward.setModSeq(lunch);
		forward.setFolderName("web-mid-1");
		forward.setItems(Arrays.asList(2, 5));
		dm.addComposeInfo(forward);

		// After a restart the folder type is kept, INBOX holds only lunch, Trash holds the moved
		// invoice, and both flags remain.
		dm = restart();
		ann = dm.getCurrentAccount();
		assertEquals(FolderType.TRASH_BOX, ann.getFolderTypeByName("Trash"));
		assertEquals(Arrays.asList("Lunch plans"), subjects(dm.getCachedMails(ann, "INBOX")));
		assertEquals(Arrays.asList("Invoice 42"), subjects(dm.getCachedMails(ann, "Trash")));
		assertEquals(Arrays.asList("Invoice 42", "Lunch plans"), subjects(dm.getFlaggedMails(ann)));
		// the body, once fetched, is stored with its text for the summary and the search
		MailMessage body = dm.getMail(ann, lunch);
		assertEquals("Lunch plans", body.getSubject());
		// updateMail stores the HTML body; the getName that follows returns its text with the tags
		// and the title dropped.
		body.setDescription("<html><title>Re</title><body><p>See you at <b>noon</b></p></body></html>");
		dm.updateMail(ann, body);
		assertEquals("See you at noon", dm.getMail(ann, lunch).getName());
		// The search now finds the mail by a word from its body text.
		assertEquals(Arrays.asList("Lunch plans"), subjects(dm.searchMails(ann.getAccountId(), 0, 20, "INBOX", "noon")));
		// getContactRecord finds the record by the lunch mail's id, with item 5 in it and item 3
		// not.
		forward = dm.getContactRecord(ann, lunch);
		assertEquals("web-mid-1", forward.getFolderName());
		assertTrue(forward.containsItem(5) && !forward.containsItem(3));

		// waiting for the next sync: two flags (the moved mail's now on its copy in Trash), the copy's move from
		// INBOX and the original's delete
		List<String> pending = new ArrayList<String>();
		for (Object record : dm.getFolderRecords(ann)) {
			MailRef op = (MailRef) record;
			// Each pending record becomes type:sourceKey; sorting makes the comparison independent
			// of the order the records come in.
			pending.add(op.getType() + ":" + op.getSourceKey());
			if (op.getType() == 1) {
				// Only type 1 records are checked for their source: INBOX and the invoice's
				// original id.
				assertEquals("INBOX", op.getSource().getSourceMailboxKey());
				assertEquals(invoice, op.getSource().getSourceMailId());
			}
		}
		Collections.sort(pending);
		assertEquals(Arrays.asList("0:INBOX", "0:INBOX", "0:Trash", "1:Trash"), pending);
		// Until clearFolder is called, a second getFolderRecords returns null; after clearFolder
		// the same call returns a list again.
		assertNull("one sync at a time", dm.getFolderRecords(ann));
		dm.clearFolder(ann);
		assertNotNull(dm.getFolderRecords(ann));
	}

	@Test
	public void mailIndexKeepsUidsPerFolderKeepsLocalMailsAndIsTrimmedAtStart() throws Exception {
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "secret");
		ann.addFolder(new MailFolder("Trash", FolderType.TRASH_BOX));
		dm.addAccount(ann);
		// UID 9 is saved once in INBOX and once in Trash; the two folders keep their UIDs apart.
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("INBOX", 9, "In inbox", 1000))));
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("Trash", 9, "In trash", 1000))));
		// the same UID fetched again for a folder is not stored twice
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("INBOX", 9, "In inbox", 1000))));
		// saveMail with the same UID adds nothing either; an empty search term lists the whole
		// folder, which holds 1 mail.
		dm.saveMail(ann, mail("INBOX", 9, "In inbox", 1000));
		assertEquals(1, dm.searchMails(ann.getAccountId(), 0, 20, "INBOX", "").size());
		// local mails have no UID (-1): each batch is kept
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("INBOX", -1, "Local 1", 2000))));
		dm.saveMails(ann, new ArrayList<Object>(Arrays.asList(mail("INBOX", -1, "Local 2", 3000))));
		// Search lists newest first: 3000 ms, then 2000 ms, then 1000 ms.
		assertEquals(Arrays.asList("Local 2", "Local 1", "In inbox"),
				subjects(dm.searchMails(ann.getAccountId(), 0, 20, "INBOX", "")));

		// flags from the server for INBOX's UID 9 leave Trash's UID 9 alone
		MailMessage seen = mail("INBOX", 9, "In inbox", 1000);
		seen.setRead(true);
		seen.setEncrypted(true);
		// The flags given for INBOX's UID 9 must land on that mail only: it becomes read and
		// encrypted, while Trash's UID 9 stays unread and unencrypted.
		dm.syncMailsState(ann, "INBOX", new ArrayList<Object>(Arrays.asList(seen)));
		MailMessageData inbox = (MailMessageData) dm.searchMails(ann.getAccountId(), 0, 20, "INBOX", "inbox").get(0);
		MailMessageData trash = (MailMessageData) dm.searchMails(ann.getAccountId(), 0, 20, "Trash", "").get(0);
		assertTrue(inbox.isRead() && inbox.isEncrypted());
		assertFalse(trash.isRead() || trash.isEncrypted());

		// the next start trims a folder of more than 300 mails to its newest 200
		List<Object> many = new ArrayList<Object>();
		// 301 mails with UIDs 100 to 400 and times 10000 to 10300 ms, plus the earlier Trash mail,
		// make 302 in the folder.
		for (int i = 0; i < 301; i++) {
			many.add(mail("Trash", 100 + i, "Mail " + i, 10000 + i));
		}
		dm.saveMails(ann, many);
		dm = restart();
		// After the restart 200 are left, newest first: Mail 300 at 10300 ms down to Mail 101 at
		// 10101 ms; Mail 0 to Mail 100 and the older mail at 1000 ms are gone.
		List<?> kept = dm.searchMails(ann.getAccountId(), 0, 400, "Trash", "");
		assertEquals(200, kept.size());
		assertEquals("Mail 300", ((MailMessageData) kept.get(0)).getSubject());
		assertEquals("Mail 101", ((MailMessageData) kept.get(199)).getSubject());
	}

	@Test
	public void contactsAreStoredUpdatedAndFoundByPinyinInitials() throws Exception {
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "secret");
		dm.addAccount(ann);
		dm.switchAccount(ann);
		ContactCard zhang = contact("张", "三丰", "zhang@163.com");
		ContactCard smith = contact("Smith", "John", "john@example.com");
		// Both cards go to deleteContacts; the lookups that follow expect both of them to be
		// stored and indexed.
		dm.deleteContacts(ann, new ArrayList<Object>(Arrays.asList(zhang, smith)), false);
		// zsf is the pinyin initials of the family name and of the two given-name characters.
		assertEquals(Arrays.asList("zhang@163.com"), addresses(dm.getGroupMembers("zsf")));
		// initials match from the family or the given name on, without gaps
		assertEquals(Arrays.asList("zhang@163.com"), addresses(dm.getGroupMembers("sf")));
		// zf skips the middle initial, so it finds nothing.
		assertEquals(0, dm.getGroupMembers("zf").size());

		// a batch update renames one card; the next start indexes the stored cards
		zhang.getAddress().setGivenName("无忌");
		// The given name changes to one read wu ji; updateContactsRecord writes both cards in a
		// single batch.
		dm.updateContactsRecord(ann, new ArrayList<Object>(Arrays.asList(zhang, smith)), false);
		dm = restart();
		// countAllMails on the current account is expected to count the two stored cards.
		assertEquals(2, dm.countAllMails(dm.getCurrentAccount()));
		// The new initials and the full pinyin both match, and the old initials no longer do.
		assertEquals(Arrays.asList("zhang@163.com"), addresses(dm.getGroupMembers("zwj")));
		assertEquals(Arrays.asList("zhang@163.com"), addresses(dm.getGroupMembers("zhangwuji")));
		assertEquals(0, dm.getGroupMembers("zsf").size());
		// A Latin name is found by its letters in lower case.
		assertEquals(Arrays.asList("john@example.com"), addresses(dm.getGroupMembers("john")));
		// getAccountMails is expected to list the renamed card first, its display name being
		// family then given name with no space between.
		assertEquals("张无忌", ((ContactCard) dm.getAccountMails(dm.getCurrentAccount(), false).get(0)).getDisplayNameOrPhone());
	}

	@Test
	public void recentContactsListTheLastRecipientsFirst() throws Exception {
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "secret");
		dm.addAccount(ann);
		dm.switchAccount(ann);
		List<Object> cards = new ArrayList<Object>();
		List<Object> recipients = new ArrayList<Object>();
		// 21 cards share the family name Lee, with given names Kim0 to Kim20, one recipient each.
		for (int i = 0; i < 21; i++) {
			cards.add(contact("Lee", "Kim" + i, "kim" + i + "@126.com"));
			recipients.add(new MailAddress("Kim" + i, "kim" + i + "@126.com"));
		}
		dm.deleteContacts(ann, cards, false);
		// Adding Kim0, Kim1 and Kim2 and then Kim0 again gives Kim0, Kim2, Kim1: within one batch
		// the later entries come first, and an entry that is added again moves to the front
		// without a duplicate.
		UICommand.addRecentContacts(recipients.subList(0, 3));
		UICommand.addRecentContacts(recipients.subList(0, 1));
		assertEquals(Arrays.asList("kim0@126.com", "kim2@126.com", "kim1@126.com"), addresses(UICommand.getRecentContacts()));
		// getLabel is expected to return the entry for Kim2, which isRecentContact then counts as
		// recent.
		assertTrue(UICommand.isRecentContact(dm.getLabel(ann, "kim2@126.com")));

		// at most 20 are kept per account, the oldest goes first; they outlast a restart
		UICommand.addRecentContacts(recipients);
		restart();
		List<String> recent = addresses(UICommand.getRecentContacts());
		assertEquals(20, recent.size());
		assertEquals("kim20@126.com", recent.get(0));
		assertFalse(recent.contains("kim0@126.com"));
	}

	@Test
	public void settingsAreReadBackUnderTheNamesTheyWereWrittenWith() throws Exception {
		// Each value set here is read back after the restart by the getter the assertions pair it
		// with, even where the names differ: setLastFolder with getAccountSignature, setFolderFlag
		// with getAccountSign(false), setFolderMark with getAccountCert(true), setAccountEnabled
		// with isAutoReply.
		DataManager dm = restart();
		MailAccount ann = new MailAccount("ann@163.com", "secret");
		dm.addAccount(ann);
		dm.setSyncEnabled(true);
		dm.setPushEnabled(false);
		dm.setSyncMode(true);
		dm.setAutoSync(false);
		dm.setCheckUpdate(true);
		dm.setSyncTime(1320L);
		dm.setServerAddress("content://sound/7");
		dm.setNotNewInstall(true);
		dm.setLastFolder(ann, "Trash");
		dm.setFolderFlag(ann, "/ann/contacts/", false);
		dm.setFolderMark(ann, "ctag-9", true);
		dm.setAccountEnabled(ann, true);
		dm.setCustomData(ann, new JSONArray("[1]"));
		// All seven fields of this FolderViewState are saved with saveUpdateInfo and compared one
		// by one after the restart.
		FolderViewState update = new FolderViewState();
		update.setName("http://downloads.example/app.apk");
		update.setParentPath("0123abcd");
		update.setLevel(42);
		update.setIconName("4.2");
		update.setIconRes(2048);
		update.setSelected(true);
		update.setPosition(40);
		dm.saveUpdateInfo(update);
		// Guide flags 5, launch count 3 and version 42 are saved with onboarded set; after the
		// restart isFirstLaunch is expected to be true and isUpgraded false.
		AppSettings guide = new AppSettings();
		guide.setGuideFlags(5);
		guide.setLaunchCount(3);
		guide.setVersionCode(42);
		guide.setOnboarded(true);
		dm.saveUserGuide(guide);
		// A record for this account under the key black-list; queryFolderIds finds it by account
		// id and key.
		AccountConfig blocked = new AccountConfig();
		blocked.setAccountId(ann.getAccountId());
		blocked.setKey("black-list");
		blocked.setValue("spam@a.test");
		dm.saveRecord(blocked);

		dm = restart();
		ann = dm.getCurrentAccount();
		assertTrue(dm.isSyncEnabled() && !dm.isPushEnabled() && dm.isSyncMode() && !dm.isAutoSync() && dm.isCheckUpdate());
		assertEquals(1320L, dm.getSyncTime());
		assertEquals("content://sound/7", dm.getServerAddress());
		assertFalse(dm.isNewInstall());
		assertEquals("Trash", dm.getAccountSignature(ann));
		assertEquals("/ann/contacts/", dm.getAccountSign(ann, false));
		assertEquals("ctag-9", dm.getAccountCert(ann, true));
		assertTrue(dm.isAccountValid(ann) && dm.isAutoReply(ann));
		update = dm.loadUpdateInfo();
		assertEquals("http://downloads.example/app.apk", update.getName());
		assertEquals("0123abcd", update.getParentPath());
		assertEquals(42, update.getLevel());
		assertEquals("4.2", update.getIconName());
		assertEquals(2048, update.getIconRes());
		assertTrue(update.isSelected());
		assertEquals(40, update.getPosition());
		guide = dm.getUserGuide();
		assertEquals(5, guide.getGuideFlags());
		assertEquals(3, guide.getLaunchCount());
		assertEquals(42, guide.getVersionCode());
		assertTrue(guide.isFirstLaunch() && !guide.isUpgraded());
		List<?> blackList = dm.queryFolderIds(ann.getAccountId(), "black-list");
		assertEquals("spam@a.test", ((AccountConfig) blackList.get(0)).getValue());
		// deleteRecords removes exactly the rows it is given, so none are left under the key.
		dm.deleteRecords(blackList);
		assertEquals(0, dm.queryFolderIds(ann.getAccountId(), "black-list").size());
	}
}

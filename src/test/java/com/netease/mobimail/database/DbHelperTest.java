/*
 * Tests the app's SQLite file "mmail" in three ways. The first store access creates the shared
 * tables, and adding an account creates tables suffixed with its id. A login address is read once
 * from an older "mobimail" file, and that file is then removed. A database set back to each of
 * versions 5 down to 1 is upgraded by DbHelper to the same schema as a fresh one. Store state is
 * reset after every test, and queries run through DataManagerTest.query.
 */
package com.netease.mobimail.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.DataManagerTest;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.SettingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database file: made at start (J02), pre-filled from an old install's file (J16), upgraded from older versions. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** As DataManagerTest: the next test starts as a new process does. */
	@After
	public void closeStores() throws Exception {
		DataManagerTest.reset();
	}

	/**
	 * Sorted table names of the open store without Android's metadata table, so assertions can
	 * compare against a TreeSet whatever the creation order.
	 */
	private static Set<String> tables() {
		return new TreeSet<String>(DataManagerTest.query("SELECT name FROM sqlite_master WHERE type='table' AND name <> 'android_metadata'"));
	}

	/** Table name to its column names, for every table in the file. */
	private static Map<String, List<String>> schema(SQLiteDatabase db) {
		Map<String, List<String>> schema = new TreeMap<String, List<String>>();
		// NOT LIKE 'android%' drops every Android-owned table, not only android_metadata.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%'", null);
		while (tables.moveToNext()) {
			List<String> columns = new ArrayList<String>();
			Cursor info = db.rawQuery("PRAGMA table_info(" + tables.getString(0) + ")", null);
			while (info.moveToNext()) {
				columns.add(info.getString(1) + " " + info.getString(2));
			}
			info.close();
			// Sorting makes the comparison ignore column order, because SQLite appends ALTER-added
			// columns at the end while a fresh CREATE declares them in its own order.
			Collections.sort(columns);
			schema.put(tables.getString(0), columns);
		}
		tables.close();
		return schema;
	}

	@Test
	public void firstOpenCreatesTheSharedTablesAndAddingAnAccountItsOwn() throws Exception {
		// The reset and the file deletion make the next getInstance find no database, so the
		// creation path runs.
		DataManagerTest.reset();
		app.deleteDatabase("mmail");
		// the first store call of the start-up (InitTask) opens it
		DataManager.getInstance();
		Set<String> shared = new TreeSet<String>(Arrays.asList("Account", "AccountConfig", "CompInfo", "DomainConfig", "MailFilter"));
		assertEquals(shared, tables());

		MailAccount ann = new MailAccount("ann@163.com", "secret");
		DataManager.getInstance().addAccount(ann);
		String id = ann.getAccountId().toString();
		// Each account gets four tables whose names end in its account id.
		shared.addAll(Arrays.asList("AutoMatchDomain_" + id, "Contact_" + id, "Mail_" + id, "Sync_" + id));
		assertEquals(shared, tables());
		// A new account's domain table starts with 20 seeded rows.
		assertEquals("20", DataManagerTest.query("SELECT count(*) FROM AutoMatchDomain_" + id).get(0));
	}

	@Test
	public void loginAddressIsTakenFromAnOldInstallsDatabaseOnce() throws Exception {
		DataManager.getInstance();
		File old = app.getDatabasePath("mobimail");
		old.getParentFile().mkdirs();
		// Builds an old-install file at version 19 with two accounts. The expected address belongs
		// to id 1 although that row is inserted second, so the pick goes by lowest id rather than
		// by insertion order.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
		db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY, emailAddress TEXT)");
		db.execSQL("INSERT INTO account VALUES (2, 'second@126.com'), (1, 'first@163.com')");
		db.setVersion(19);
		db.close();

		DataManagerTest.restart();
		// LoginFragment pre-fills its address field with this
		assertEquals("first@163.com", SettingsManager.getInstance().getCurrentMailAddress());
		// The old file is deleted after it is read, so the second restart finds nothing and the
		// address is empty.
		assertFalse(old.exists());
		DataManagerTest.restart();
		assertEquals("", SettingsManager.getInstance().getCurrentMailAddress());
	}

	@Test
	public void everyOlderVersionIsUpgradedToTheSchemaOfANewInstall() throws Exception {
		// A fresh creation gives the reference schema that every upgrade must reach.
		SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
		Map<String, List<String>> expected = schema(db);
		db.close();
		// what each version added, newest first: undone down to the version, then upgraded by opening
		String[][] added = {
				{"ALTER TABLE DomainConfig DROP COLUMN extData"},
				{"ALTER TABLE Account DROP COLUMN accountType", "ALTER TABLE Account DROP COLUMN accountConfig"},
				{"DROP TABLE AccountConfig", "DROP TABLE MailFilter"},
				{"DROP TABLE CompInfo", "DROP TABLE AutoMatchDomain_7"},
				{"DROP TABLE DomainConfig"}};
		// For version v, steps 0 through 5-v undo what later versions added. For example, v=3 runs
		// steps 0 to 2, which drop DomainConfig.extData, two Account columns, AccountConfig and
		// MailFilter. The file is then stamped with v and reopened to run the upgrade.
		for (int version = 5; version >= 1; version--) {
			app.deleteDatabase("mmail");
			db = new DbHelper(app).getWritableDatabase();
			db.execSQL("INSERT INTO Account (id, mailAddress) VALUES (7, 'old@163.com')");
			// At versions 2 and 1 this one-column table is dropped again by step 3, so the upgrade
			// recreates and seeds it. From version 3 up it stays as created here and is empty.
			db.execSQL("CREATE TABLE AutoMatchDomain_7 (id INTEGER)");
			for (int step = 0; step <= 5 - version; step++) {
				for (String sql : added[step]) {
					db.execSQL(sql);
				}
			}
			db.setVersion(version);
			db.close();

			db = new DbHelper(app).getWritableDatabase();
			Map<String, List<String>> upgraded = schema(db);
			db.close();
			// The count is read before the table is dropped from the map, because a fresh file has
			// no account and so no such table.
			List<String> seeded = DataManagerTest.query("SELECT count(*) FROM AutoMatchDomain_7");
			upgraded.remove("AutoMatchDomain_7");
			assertEquals("from version " + version, expected, upgraded);
			// The account row must survive every upgrade path.
			assertEquals(Arrays.asList("old@163.com"), DataManagerTest.query("SELECT mailAddress FROM Account"));
			// versions before the domain tables get them for their accounts
			assertEquals(version <= 2 ? "20" : "0", seeded.get(0));
		}
	}
}

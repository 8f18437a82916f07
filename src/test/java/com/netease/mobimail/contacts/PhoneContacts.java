package com.netease.mobimail.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts for the tests: raw contacts and their data rows in an in-memory database, served under the
 * contacts authority for the queries and batch inserts module/backup makes (every contact is in a visible group).
 */
public class PhoneContacts extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
				+ " data10 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts")) {
			return db.query("raw_contacts", projection, null, null, null, null, null);
		}
		String kind = path.equals("/data/phones") ? "vnd.android.cursor.item/phone_v2"
				: path.equals("/data/emails") ? "vnd.android.cursor.item/email_v2"
				: path.equals("/data/postals") ? "vnd.android.cursor.item/postal-address_v2" : null;
		String rows = "(SELECT data.*, raw_contact_id AS contact_id, CAST(1 AS INTEGER) AS in_visible_group FROM data"
				+ (kind == null ? "" : " WHERE mimetype = '" + kind + "'") + ")";
		return db.query(rows, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		boolean raw = uri.getPath().equals("/raw_contacts");
		return ContentUris.withAppendedId(uri, db.insert(raw ? "raw_contacts" : "data", raw ? "account_type" : null, values));
	}

	/** A phone contact with a name, a mobile number and an address, as the phone's contacts app adds one. */
	public long add(String name, String mobile, String email) {
		long id = db.insert("raw_contacts", "account_type", new ContentValues());
		row(id, "vnd.android.cursor.item/name", name, null);
		row(id, "vnd.android.cursor.item/phone_v2", mobile, "2");
		row(id, "vnd.android.cursor.item/email_v2", email, "1");
		return id;
	}

	private void row(long id, String kind, String value, String type) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", id);
		values.put("mimetype", kind);
		values.put("data1", value);
		values.put("data2", type);
		db.insert("data", null, values);
	}

	/** How many contacts the phone holds. */
	public int count() {
		Cursor cursor = query(Uri.parse("content://com.android.contacts/contacts"), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

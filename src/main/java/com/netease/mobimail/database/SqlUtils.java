/*
 * Runs SQLite schema statements on a database and escapes text for LIKE patterns.
 */
package com.netease.mobimail.database;

import android.database.sqlite.SQLiteDatabase;

public final class SqlUtils {
	public static void createTable(SQLiteDatabase db, String table, String proto) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + proto);
	}

	public static void dropTable(SQLiteDatabase db, String table) {
		db.execSQL("DROP TABLE " + table);
	}

	public static void createIndex(SQLiteDatabase db, String table, String proto) {
		// The index name is the table name plus "Index", so each table gets one index from here
		// and repeat calls are skipped.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "Index ON " + table + " " + proto);
	}

	public static String escapeLikePattern(String input) {
		// Backslash is doubled first so the escapes added afterwards stay single: "a_b%" becomes
		// "a\_b\%".
		return input.replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
	}

	public static void addColumn(SQLiteDatabase db, String table, String columnDesc) {
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDesc);
	}
}

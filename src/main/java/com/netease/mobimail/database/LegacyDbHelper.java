/*
 * Reads the e-mail address of the first account in an older "mobimail" database, then deletes that
 * database file. The helper never creates or upgrades a schema, because onCreate and onUpgrade do
 * nothing.
 */
package com.netease.mobimail.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobimail.util.MailUtils;

import java.io.File;

/**
 * 专门用来读取老数据库（mobimail）
 */
public class LegacyDbHelper extends SQLiteOpenHelper {
    /**
     * Opening a file older than this version calls the empty onUpgrade, so the tables stay as they
     * were.
     */
    private static final int VERSION = 19;

    private static final String NAME = "mobimail";

    public LegacyDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //ignore
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //ignore
    }

    /**
     * Returns "" when the file is missing or the account table has no rows. Otherwise it takes the
     * emailAddress of the row with the lowest id. The file is deleted after being read, so only
     * the first call can return an address.
     */
    public static String takeLegacyEmailAddress() {
        Context context = MailUtils.getAppContext();
        File dbFile = context.getDatabasePath(NAME);
        String mailAddr = "";
        if (dbFile.exists()) {
            LegacyDbHelper dbHelper = new LegacyDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("account", new String[]{"emailAddress"}, null, null, null, null, "id");
            if (cursor.moveToNext()) {
                mailAddr = cursor.getString(0);
            }
            cursor.close();
            db.close();
            dbHelper.close();
            dbFile.delete();
        }
        return mailAddr;
    }
}

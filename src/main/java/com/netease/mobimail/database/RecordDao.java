/*
 * Contract that lets callers insert, update and read any table's entity through one interface,
 * passing the entity as a plain Object.
 */
package com.netease.mobimail.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.error.MailException;

import org.json.JSONException;

public interface RecordDao {

    public void insert(SQLiteDatabase sqLiteDatabase, Object o) throws MailException;

    public void update(SQLiteDatabase sqLiteDatabase, Object o) throws MailException;

    public Object read(Cursor cursor) throws MailException, IllegalAccessException, InstantiationException, JSONException;
}

/*
 * Maps AccountConfig entities to rows of the AccountConfig table through one shared instance.
 * toValues turns an entity into column values, fromCursor rebuilds one from the current cursor
 * row, and update and delete find rows by id. The Object methods inherited from BaseTable cast
 * their argument and forward to the typed methods.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.db.entity.AccountConfig;

public final class AccountConfigTable extends BaseTable {
    
    private static AccountConfigTable instance;

    /**
     * The cast picks the typed update overload, so this changes the row with the same id rather
     * than adding one. update(Object) below does the opposite and adds a row.
     */
    @Override
    public void insert(SQLiteDatabase db, Object obj) {
        update(db, (AccountConfig) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) {
        insert(db, (AccountConfig) obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Synchronized so that two first calls from different threads still create only one instance.
     */
    public static synchronized AccountConfigTable getInstance(){
        if (instance == null){
            instance = new AccountConfigTable();
        }

        return instance;
    }

    public void insert(SQLiteDatabase db, AccountConfig config){
        db.insert(tableName(), null, toValues(config));
    }

    public void update(SQLiteDatabase db, AccountConfig config){
        super.updateByField(db, "id", String.valueOf(config.getId()), toValues(config));
    }

    public void delete(SQLiteDatabase db, AccountConfig config){
        deleteByField(db, "id", String.valueOf(config.getId()));
    }

    /**
     * No id is written here. An insert leaves the id to the table, and an update never changes it.
     */
    public ContentValues toValues(AccountConfig config){
        ContentValues values = new ContentValues();

        values.put("accId", config.getAccountId());
        values.put("key", config.getKey());
        values.put("value", config.getValue());

        return values;
    }

    public AccountConfig fromCursor(Cursor cursor){
        AccountConfig cfg = new AccountConfig();

        cfg.setId(cursor.getLong(cursor.getColumnIndex("id")));
        cfg.setAccountId(cursor.getLong(cursor.getColumnIndex("accId")));
        cfg.setKey(cursor.getString(cursor.getColumnIndex("key")));
        cfg.setValue(cursor.getString(cursor.getColumnIndex("value")));

        return cfg;
    }

    private AccountConfigTable(){
    }

    @Override
    protected String tableName() {
        return "AccountConfig";
    }
}

/*
 * Shared base for the table classes. Subclasses supply tableName and the insert, update and read
 * methods, and this class builds queries, batch writes and id allocation on top of them. Each
 * batch method runs its loop inside one transaction, and each query turns every cursor row into an
 * object through read.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class BaseTable implements RecordDao {
   
    /**
     * -1 means no id has been handed out yet. After that, it holds the last id that nextId
     * returned for this instance.
     */
    private Long lastId = -1L;

    /**
     * Consumes the cursor from its current position to the end, then closes it.
     */
    protected List readList(Cursor cursor) throws MailException, IllegalAccessException, InstantiationException, JSONException{
        List list = new ArrayList();
        while (cursor.moveToNext()){
            list.add(read(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Calls update(Object), which in each subclass shown forwards to the typed insert, so rows are
     * added. If any call throws, endTransaction runs without the success mark and the whole batch
     * is rolled back.
     */
    public void insertAll(SQLiteDatabase db, List list) throws MailException{
        db.beginTransaction();
        try {
        for (Object obj : list){
            update(db, obj);
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    public List queryAll(SQLiteDatabase db) throws MailException, IllegalAccessException, InstantiationException, JSONException{
        Cursor cursor = db.query(tableName(),null, null,null,null,null,null);
        return readList(cursor);
    }

    public List queryByField(SQLiteDatabase db, String field, String value) throws MailException, IllegalAccessException, InstantiationException, JSONException{
        // field is placed into the SQL text as is, so it must be a column name; value is passed as
        // a bound argument.
        String where = field + "=?";
        String[] args = new String[] {value};
        Cursor cursor = db.query(tableName(), null, where, args,null,null,null);
        return readList(cursor);
    }

   protected void updateByField(SQLiteDatabase db, String field, String value, ContentValues values){
        String where = field + "=?";
        String[] args = new String[] {value};
        db.update(tableName(),values, where,args);
    }
    
    /**
     * Mirror of insertAll: insert(Object) forwards to the typed update, so rows are changed by id,
     * all inside one transaction.
     */
    public void updateAll(SQLiteDatabase db, List list) throws MailException{
        db.beginTransaction();
        try {
        for (Object obj : list){
            insert(db, obj);
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }

    }

    public void deleteByField(SQLiteDatabase db, String field, String value){
        String where = field + "=?";
        String[] args = new String[] {value};
        db.delete(tableName(), where,args);
    }

    public void deleteAllByField(SQLiteDatabase db, String field, List values){
        db.beginTransaction();
        try {
        // Every element must be a String. Otherwise the cast fails inside the transaction and the
        // deletes already done are rolled back.
        for (String value : (List<String>)values){
            deleteByField(db, field, value);
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    /**
     * The first call fetches the largest value (ORDER BY field DESC, LIMIT 1) and returns it plus
     * one, or 0 for an empty table, since lastId stays -1. Later calls only increment in memory,
     * so with a top id of 41 they return 42, 43 and 44. Ids written by other means after the first
     * call are never seen.
     */
    protected synchronized Long nextId(SQLiteDatabase db, String field){
        if (this.lastId != -1){
            lastId++;
            return lastId;
        }

        Cursor cursor = db.query(tableName(), new String[] {field}, null, null, null, null,
                 field + " DESC", "1");
        if (cursor.moveToNext()){
            this.lastId = cursor.getLong(0);
        }
        cursor.close();
        this.lastId++;
        return this.lastId;
    }

    protected abstract String tableName();

    /**
     * A null where selects every row, and args fill its ? placeholders in order.
     */
    public List queryWhere(SQLiteDatabase db, String where, String[] args) throws MailException, IllegalAccessException, InstantiationException, JSONException {
        Cursor cursor = db.query(tableName(), null, where, args, null, null, null);
        return readList(cursor);
    }

}

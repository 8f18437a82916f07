/*
 * Stores SyncTask objects in a per-account table whose name ends with the account id given to the
 * constructor. Each instance keeps its own id counter from BaseTable. The Object methods cast
 * their argument and forward to the typed insert and update, and rows are matched by id.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.db.entity.SyncTask;

public final class AutoMatchDomainTable extends BaseTable {
    
    private long accountId;

    /**
     * This reaches the typed update, so it changes the row with the task's id; update(Object)
     * below inserts instead.
     */
    @Override
    public void insert(SQLiteDatabase db, Object obj) {
        update(db, (SyncTask) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) {
        insert(db, (SyncTask) obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    public AutoMatchDomainTable(long accountId){
        this.accountId = accountId;
    }

    public void insert(SQLiteDatabase db, SyncTask task) {
        db.insert(tableName(), null, toValues(task));
    }

    
    public void update(SQLiteDatabase db, SyncTask task) {
        super.updateByField(db, "id", String.valueOf(task.getId()), toValues(task));
    }

 
    public void delete(SQLiteDatabase db, SyncTask task) {
        deleteByField(db, "id", String.valueOf(task.getId()));
    }

   
    /**
     * The id is written explicitly, so an inserted row keeps the task's own id, which allocateId
     * can supply.
     */
    public ContentValues toValues(SyncTask task) {
        ContentValues values = new ContentValues();
        
        values.put("domain", task.getName());
        values.put("id", task.getId());
        values.put("flag", task.getSyncMode());
        values.put("updateTime", task.getOffset());
        
        return values;
    }

   
    public SyncTask fromCursor(Cursor cursor) {
        SyncTask task = new SyncTask();
        task.setName(cursor.getString(cursor.getColumnIndex("domain")));
        task.setId(cursor.getLong(cursor.getColumnIndex("id")));
        task.setSyncMode(cursor.getInt(cursor.getColumnIndex("flag")));
        task.setOffset(cursor.getLong(cursor.getColumnIndex("updateTime")));
        return task;
    }

    @Override
    protected String tableName() {
        // For account 7 this gives AutoMatchDomain_7, and a table with that name must already
        // exist.
        return "AutoMatchDomain_"+accountId;
    }

    public Long allocateId(SQLiteDatabase db) {
       return super.nextId(db, "id");
    }

}

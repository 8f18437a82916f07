/*
 * Persists FolderInfo objects in the CompInfo table through one lazily created instance. toValues
 * and fromCursor pair each column with one FolderInfo property and store the item list as a JSON
 * string. update and delete find rows by id. As in the other tables, the Object methods forward
 * with insert and update exchanged.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.error.MailException;

import org.json.JSONException;

public final class CompInfoTable extends BaseTable {

    private static CompInfoTable instance;

    public static CompInfoTable getInstance() {
        if (instance == null) {
            instance = new CompInfoTable();
        }

        return instance;
    }

    private CompInfoTable() {
    }

    /**
     * This resolves to the typed update and changes the row with the same id; update(Object) adds
     * a row instead.
     */
    @Override
    public void insert(SQLiteDatabase db, Object obj) {
        update(db, (FolderInfo) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) {
        insert(db, (FolderInfo) obj);
    }

    @Override
    public Object read(Cursor cursor) throws MailException, IllegalAccessException,
    InstantiationException, JSONException {
        return fromCursor(cursor);
    }

    public Long allocateId(SQLiteDatabase db) {
        return super.nextId(db, "id");
    }

    public void insert(SQLiteDatabase db, FolderInfo info) {
        db.insert(tableName(), null, toValues(info));
    }

    public void update(SQLiteDatabase db, FolderInfo info) {
        super.updateByField(db, "id", String.valueOf(info.getId()), toValues(info));
    }

    public void delete(SQLiteDatabase db, FolderInfo info) {
        deleteByField(db, "id", String.valueOf(info.getId()));
    }

    /**
     * The column each property goes into is fixed here and read back by the same name in
     * fromCursor. For example, uid-next goes to accountId, mod-seq to localMid and the folder name
     * to webMid, so both methods must change together.
     */
    public ContentValues toValues(FolderInfo info) {
        ContentValues values = new ContentValues();

        values.put("id", info.getId());
        values.put("accountId", info.getUidNext());
        values.put("localMid", info.getModSeq());
        values.put("webMid", info.getFolderName());
        values.put("opFlag", info.getFlags());
        values.put("errorFlag", info.getState());
        values.put("deletedAttachIds", JsonUtils.toJsonString(info.getItems()));

        return values;
    }

    public FolderInfo fromCursor(Cursor cursor) throws MailException, IllegalAccessException,
    InstantiationException, JSONException {
        FolderInfo info = new FolderInfo();

        info.setId(cursor.getLong(cursor.getColumnIndex("id")));
        info.setUidNext(cursor.getLong(cursor.getColumnIndex("accountId")));
        info.setModSeq(cursor.getLong(cursor.getColumnIndex("localMid")));
        info.setFlags(cursor.getInt(cursor.getColumnIndex("opFlag")));
        info.setState(cursor.getInt(cursor.getColumnIndex("errorFlag")));
        info.setFolderName(cursor.getString(cursor.getColumnIndex("webMid")));
        String items = cursor.getString(cursor.getColumnIndex("deletedAttachIds"));
        // A null or empty column leaves the items unset rather than handing an empty string to the
        // JSON parser.
        if (!TextUtils.isEmpty(items)) {
            info.setItems(JsonUtils.fromJsonString(Object.class, items));
        }

        return info;
    }

    @Override
    protected String tableName() {
        return "CompInfo";
    }
}

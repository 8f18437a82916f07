/*
 * Persists mail filter records in one MailFilter table shared by all accounts, using
 * MailFolderState as the entity: folderId carries the account id, messageCount the filter key
 * type, address the value, name the remark, flags the flag, and lastSyncUid the row's primary key
 * id. toValues and fromCursor are the two halves of that mapping, and a single instance is shared
 * through getInstance.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.db.entity.MailFolderState;

/**
 * 邮件筛选
 */
public final class MailFilterDao extends BaseTable {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls get the same
     * object.
     */
    private static MailFilterDao instance;

    private MailFilterDao() {
    }

    @Override
    public void insert(SQLiteDatabase db, Object dao) {
        updateFilter(db, (MailFolderState) dao);
    }

    @Override
    public void update(SQLiteDatabase db, Object dao) {
        insertFilter(db, (MailFolderState) dao);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    public static synchronized MailFilterDao getInstance() {
        if (instance == null) {
            instance = new MailFilterDao();
        }
        return instance;
    }

    /**
     * 入库
     *
     * @param db       由外部传进来代表一次持久化的事务态
     * @param MailFolderState 筛选数据实体
     */
    public void insertFilter(SQLiteDatabase db, MailFolderState MailFolderState) {
        db.insert(tableName(), null, toValues(MailFolderState));
    }

    /**
     * 更新具体的筛选实体
     *
     * @param db       由外部传进来代表一次持久化的事务态
     * @param MailFolderState 筛选数据实体
     */
    public void updateFilter(SQLiteDatabase db, MailFolderState MailFolderState) {
        // Matches the row whose id equals lastSyncUid; toValues leaves id out, so the key itself
        // is never rewritten.
        super.updateByField(db, "id", String.valueOf(MailFolderState.getLastSyncUid()),
                toValues(MailFolderState));
    }

    /**
     * 删除数据
     */
    public void deleteFilters(SQLiteDatabase db, String column, String[] params) {
        // column is a where clause with ? placeholders filled from params, for example "accId=?"
        // with {"3"}; a null clause deletes every row.
        db.delete(tableName(), column, params);

    }

    /**
     * 类字段与表字段的对应关系
     *
     * @param MailFolderState 筛选实体
     * @return 筛选实体对应的ContentValues
     */
    public ContentValues toValues(MailFolderState MailFolderState) {
        ContentValues contentValues = new ContentValues();
        // 所属邮箱的原始Id
        contentValues.put("accId", MailFolderState.getFolderId());
        // 筛选关键字类型
        contentValues.put("filterKey", MailFolderState.getMessageCount());
        // 关键字数据
        contentValues.put("filterValue", MailFolderState.getAddress());
        // 备注
        contentValues.put("remark", MailFolderState.getName());
        // 标记
        contentValues.put("flag", MailFolderState.getFlags());
        return contentValues;
    }

    /**
     * 查出来的游标转对应的筛选实体
     *
     * @param cursor 游标
     * @return 筛选实体
     */
    public MailFolderState fromCursor(Cursor cursor) {
        MailFolderState MailFolderState = new MailFolderState();
        // 主键值
        MailFolderState.setLastSyncUid(cursor.getLong(cursor.getColumnIndex("id")));
        // 所属邮箱的原始Id
        MailFolderState.setFolderId(cursor.getLong(cursor.getColumnIndex("accId")));
        // 筛选关键字类型
        MailFolderState.setMessageCount(cursor.getInt(cursor.getColumnIndex("filterKey")));
        // 关键字数据
        MailFolderState.setAddress(cursor.getString(cursor.getColumnIndex("filterValue")));
        // 备注
        MailFolderState.setName(cursor.getString(cursor.getColumnIndex("remark")));
        // 标记
        MailFolderState.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
        return MailFolderState;
    }

    @Override
    protected String tableName() {

        return "MailFilter";
    }
}

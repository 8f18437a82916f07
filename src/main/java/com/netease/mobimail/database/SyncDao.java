/*
 * Stores MailRef links in a per-account Sync_ table: the mail id goes to id, the parent id to
 * mailId, the source key to mailboxKey, the type to type, and the optional SourceMailInfo as JSON
 * in info. toValues and fromCursor are inverse mappings, updateSync matches rows on id, and the
 * accountId from the constructor picks the table, so it must be non-null.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.db.entity.SourceMailInfo;

import java.util.Objects;

import org.json.JSONObject;

final public class SyncDao extends BaseTable {
  private Long accountId;

  public SyncDao(Long aid) {
    accountId = aid;
  }

  @Override
  public void insert(SQLiteDatabase db, Object dao) {
    updateSync(db, (MailRef) dao);
  }

  @Override
  public void update(SQLiteDatabase db, Object dao) {
    insertSync(db, (MailRef) dao);
  }

  public void insertSync(SQLiteDatabase db, MailRef sync) {
    db.insert(tableName(), null, toValues(sync));
  }

  public void updateSync(SQLiteDatabase db, MailRef sync) {
    // The values include id itself, so the row keeps the same key it is matched on.
    ContentValues values = toValues(sync);
    super.updateByField(db, "id", sync.getMailId().toString(),
        values);
  }

  public ContentValues toValues(MailRef sync) {
    ContentValues values = new ContentValues();
    values.put("id", sync.getMailId());
    values.put("mailId", sync.getParentId());
    values.put("mailboxKey", sync.getSourceKey());
    values.put("type", sync.getType());
    SourceMailInfo source = sync.getSource();
    // info is only written when a source exists, so updating with a null source leaves the stored
    // info unchanged.
    if(source != null) {
      values.put("info", source.toJson(new JSONObject()).toString());
    }
    return values;

  }

  @Override
  public Object read(Cursor cursor) {
    return fromCursor(cursor);
  }

  public MailRef fromCursor(Cursor cursor) {
    MailRef sync = new MailRef();
    sync.setMailId(cursor.getLong(cursor.getColumnIndex("id")));

    sync.setParentId(cursor.getLong(cursor
        .getColumnIndex("mailId")));

    sync.setSourceKey(cursor.getString(cursor
        .getColumnIndex("mailboxKey")));

    sync.setType(cursor.getInt(cursor.getColumnIndex("type")));
    String info = cursor.getString(cursor.getColumnIndex("info"));
    if(info != null) {
      // The source is built around the MailRef being filled, then filled from the stored JSON.
      SourceMailInfo source = new SourceMailInfo(Objects.requireNonNull(sync));
      source.parseJson(JsonUtils.parseJsonObject(info));
      sync.setSource(source);
    }
    return sync;
  }

  @Override
  protected String tableName() {
    // One table per account; for example account id 7 gives Sync_7.
    return "Sync_" + accountId.toString();
  }

  /**
   * Hands back whatever nextId returns for the id column.
   */
  public Long getMaxId(SQLiteDatabase db) {
    return super.nextId(db, "id");
  }

}

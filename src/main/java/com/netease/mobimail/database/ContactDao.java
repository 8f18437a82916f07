/*
 * Maps ContactCard objects to and from rows of a per-account contact table, where each column
 * holds either a plain value or a JSON string. toContentValues writes each single-valued property
 * and each list through JsonUtils, and readContact parses the same columns back, so both methods
 * must change together when a column is added or renamed. insert, update and read are the
 * BaseTable entry points and route to the methods below. The remaining queries read narrower
 * projections: an href-to-etag map, a uid-to-id map, a light contact list and a count of rows that
 * have email.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.vcard.property.AddressProperty;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.StringListProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDao extends BaseTable {
    /**
     * Suffix of the table name, so each account reads and writes only its own table; subclasses
     * reuse it for their own table names.
     */
    protected Long accountId;

    @Override
    public void insert(SQLiteDatabase db, Object obj) {
        updateContact(db, (ContactCard) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) {
        insertContact(db, (ContactCard) obj);
    }

    @Override
    public Object read(Cursor cursor) throws MailException, IllegalAccessException, InstantiationException, JSONException {
        return readContact(cursor);
    }

    public ContactDao(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * A ContactCard whose optional single properties are null leaves those columns out of the
     * values, so they are stored as SQL NULL.
     */
    public void insertContact(SQLiteDatabase db, ContactCard contact) {
        db.insert(tableName(), null, this.toContentValues(contact));
    }

    /**
     * Matches the row on its id column; getId() must be non-null, because toString() is called on
     * it.
     */
    public void updateContact(SQLiteDatabase db, ContactCard contact) {
        updateByField(db, "id", contact.getId().toString(), this.toContentValues(contact));
    }

    /**
     * Sets one column to a string without touching the rest of the row, for example
     * updateColumn(db, 5L, "changeState", "2") changes only row 5's changeState.
     */
    public void updateColumn(SQLiteDatabase db, Long id, String fieldName, String value) {
        ContentValues values = new ContentValues();
        values.put(fieldName, value);
        this.updateByField(db, "id", id.toString(), values);
    }

    /**
     * Delegates to BaseTable.nextId over the id column of this account's table.
     */
    public Long queryId(SQLiteDatabase db) {
        return this.nextId(db, "id");
    }

    /**
     * Single-valued properties are put only when non-null, so on an update an absent property
     * leaves the existing column value in place rather than clearing it. The list-valued fields
     * and the ints and booleans are always put.
     */
    public ContentValues toContentValues(ContactCard contact) {
        ContentValues values = new ContentValues();
        values.put("id", contact.getId());
        values.put("etag", contact.getDisplayName());
        values.put("isDeleted", contact.isPersisted());
        values.put("isGroup", contact.isPrimaryFlag());
        values.put("serverHref", contact.getFileName());
        // tmp is reused for every TextValueProperty getter; each one is serialised to its own JSON
        // object, and readContact reads it back through parseProperty under the same column name.
        TextValueProperty tmp = contact.getPrimaryPhone();
        if (tmp != null) {
            values.put("name", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getNickname();
        if (tmp != null) {
            values.put("title", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getBirthday();
        if (tmp != null) {
            values.put("birthday", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getPrimaryEmail();
        if (tmp != null) {
            values.put("cid", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getUidProperty();
        if (tmp != null) {
            values.put("uid", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getNote();
        if (tmp != null) {
            values.put("version", tmp.toJson(new JSONObject()).toString());
        }
        tmp = contact.getJobTitle();
        if (tmp != null) {
            values.put("rev", tmp.toJson(new JSONObject()).toString());
        }
        // Lists are stored as JSON strings; readContact restores them only when the column text is
        // non-empty.
        values.put("email", JsonUtils.toJsonString(contact.getEmailEntries()));
        values.put("tels", JsonUtils.toJsonString(contact.getPhoneEntries()));
        values.put("ADRComponent", JsonUtils.toJsonString(contact.getExtensions()));
        values.put("members", JsonUtils.toJsonString(contact.getAddresses()));
        // The NameProperty goes in NameComponent and the StringListProperty goes in org;
        // readContact rebuilds each one with parseJson from the same column.
        NameProperty name = contact.getAddress();
        if (name != null) {
            values.put("NameComponent", name.toJson(new JSONObject()).toString());
        }
        StringListProperty settings = contact.getPhoto();
        if (settings != null) {
            values.put("org", settings.toJson(new JSONObject()).toString());
        }
        values.put("changeState", contact.getKind());
        values.put("extraInfo", JsonUtils.toJsonString(contact.getCategories()));
        return values;
    }

    /**
     * Needs a cursor that contains every column read here. getColumnIndex returns -1 for a missing
     * column, so a narrow projection such as the one in queryContacts cannot be passed in. Integer
     * flags become true only when they equal 1, so a NULL or any other value reads as false.
     */
    public ContactCard readContact(Cursor cursor) throws MailException, IllegalAccessException, InstantiationException, JSONException {
        ContactCard card = new ContactCard();
        card.setId(cursor.getLong(cursor.getColumnIndex("id")));
        card.setDisplayName(cursor.getString(cursor.getColumnIndex("etag")));
        card.setFileName(cursor.getString(cursor.getColumnIndex("serverHref")));
        card.setPrimaryPhone(this.parseProperty(cursor.getString(cursor.getColumnIndex("name"))));
        card.setPersisted(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
        card.setPrimary(cursor.getInt(cursor.getColumnIndex("isGroup")) == 1);
        card.setNickname(this
                .parseProperty(cursor.getString(cursor.getColumnIndex("title"))));
        card.setBirthday(this
                .parseProperty(cursor.getString(cursor.getColumnIndex("birthday"))));
        card.setPrimaryEmail(this.parseProperty(cursor.getString(cursor.getColumnIndex("cid"))));
        card.setUidProperty(this.parseProperty(cursor.getString(cursor.getColumnIndex("uid"))));
        card.setNote(this
                .parseProperty(cursor.getString(cursor.getColumnIndex("version"))));
        card.setJobTitle(this.parseProperty(cursor.getString(cursor.getColumnIndex("rev"))));
        // Empty or NULL list columns leave the card's list at its default value instead of calling
        // the setter with an empty list.
        String tmp = cursor.getString(cursor.getColumnIndex("tels"));
        if (!TextUtils.isEmpty(tmp)) {
            card.setPhoneEntries(JsonUtils.fromJsonString(TextValueProperty.class,
                    tmp));
        }
        tmp = cursor.getString(cursor.getColumnIndex("email"));
        if (!TextUtils.isEmpty(tmp)) {
            card.setEmailEntries(JsonUtils.fromJsonString(TextValueProperty.class,
                    tmp));
        }
        // This column is parsed as AddressProperty entries, unlike the other list columns, which
        // hold TextValueProperty entries (or strings for extraInfo).
        tmp = cursor.getString(cursor.getColumnIndex("ADRComponent"));
        if (!TextUtils.isEmpty(tmp)) {
            card.setExtensions(JsonUtils.fromJsonString(AddressProperty.class, tmp));
        }
        tmp = cursor.getString(cursor.getColumnIndex("members"));
        if (!TextUtils.isEmpty(tmp)) {
            card.setAddresses(JsonUtils.fromJsonString(TextValueProperty.class,
                    tmp));
        }
        tmp = cursor.getString(cursor.getColumnIndex("NameComponent"));
        if (!TextUtils.isEmpty(tmp)) {
            NameProperty name = new NameProperty();
            name.parseJson(JsonUtils.parseJsonObject(tmp));
            card.setAddress(name);
        }
        tmp = cursor.getString(cursor.getColumnIndex("org"));
        if (!TextUtils.isEmpty(tmp)) {
            StringListProperty photo = new StringListProperty();
            photo.parseJson(JsonUtils.parseJsonObject(tmp));
            card.setPhoto(photo);
        }
        card.setKind(cursor.getInt(cursor.getColumnIndex("changeState")));
        tmp = cursor.getString(cursor.getColumnIndex("extraInfo"));
        if (!TextUtils.isEmpty(tmp)) {
            card.setCategories(JsonUtils.fromJsonString(String.class, tmp));
        }
        return card;
    }

    /**
     * Returns null for a NULL or empty column, which matches the columns toContentValues leaves
     * out for null properties. Malformed JSON surfaces as MailException from parseJson or
     * parseJsonObject.
     */
    private TextValueProperty parseProperty(String str) throws MailException {
        TextValueProperty result = null;
        if (!TextUtils.isEmpty(str)) {
            result = new TextValueProperty();
            result.parseJson(JsonUtils.parseJsonObject(str));
        }
        return result;
    }

    @Override
    protected String tableName() {
        return "Contact_" + accountId;
    }

    /**
     * Keys are serverHref and values are etag. Rows with either column empty are skipped, and if
     * two rows share an href the later row read wins.
     */
    public Map loadEtagMap(SQLiteDatabase db) {
        String[] fields = { "etag", "serverHref" };
        Cursor c = db.query(this.tableName(), fields, null, null, null, null,
                null);
        Map result = new HashMap();
        while (c.moveToNext()) {
            String key = c.getString(0);
            String value = c.getString(1);
            if (!TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(value)) {
                result.put(value, key);
            }
        }
        c.close();
        return result;
    }

    /**
     * Fills only id, file name, email entries, the NameComponent property and the name-column
     * property, so the cards it returns are partial and should not be written back with
     * updateContact. Column indexes are resolved once, before the loop.
     */
    public List queryContacts(SQLiteDatabase db, String selection, String[] args) throws MailException, IllegalAccessException, InstantiationException, JSONException {
        String[] fields = { "id", "serverHref", "email", "name", "NameComponent" };
        Cursor c = db.query(this.tableName(), fields, selection, args, null, null,
                null);
        List result = new ArrayList(c.getCount());
        int idIndex = c.getColumnIndex("id");
        int hrefIndex = c.getColumnIndex("serverHref");
        int emailIndex = c.getColumnIndex("email");
        int nameStructIndex = c.getColumnIndex("NameComponent");
        int nameIndex = c.getColumnIndex("name");
        while (c.moveToNext()) {
            ContactCard contact = new ContactCard();
            contact.setId(c.getLong(idIndex));
            contact.setFileName(c.getString(hrefIndex));
            String tmp = c.getString(emailIndex);
            if (!TextUtils.isEmpty(tmp)) {
                contact.setEmailEntries(
                        JsonUtils.fromJsonString(TextValueProperty.class, tmp));
            }
            tmp = c.getString(nameStructIndex);
            if (!TextUtils.isEmpty(tmp)) {
                NameProperty name = new NameProperty();
                name.parseJson(JsonUtils.parseJsonObject(tmp));
                contact.setAddress(name);
            }
            contact.setPrimaryPhone(this.parseProperty(c.getString(nameIndex)));
            result.add(contact);
        }
        c.close();
        return result;
    }

    /**
     * Counts rows that are neither deleted nor groups and whose email JSON is longer than two
     * characters, which leaves out stored values as short as "[]". Because NULL<>'1' is not true
     * in SQL, rows with a NULL isDeleted or isGroup are not counted either.
     */
    public int countValidContacts(SQLiteDatabase db) {
        int count = 0;
        String sql = String.format("select count(*) from %s where %s", this.tableName(),
                "isDeleted<>? AND isGroup<>? AND length(email)>2");
        String[] args = { "1", "1" };
        Cursor res = db.rawQuery(sql, args);
        if (res.moveToNext()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    /**
     * The uid column holds TextValueProperty JSON, and the map key is its parsed value. Rows with
     * no uid or an empty value are skipped, duplicate uids keep the last id read, and a malformed
     * uid aborts the load with MailException before the cursor is closed.
     */
    public Map loadUidIdMap(SQLiteDatabase db) throws MailException {
        String[] fields = { "id", "uid" };
        Cursor c = db.query(this.tableName(), fields, null, null, null, null,
                null);
        Map result = new HashMap();
        while (c.moveToNext()) {
            String cid = c.getString(c.getColumnIndex("uid"));
            TextValueProperty prop = this.parseProperty(cid);
            if (prop != null && !TextUtils.isEmpty(prop.getValue())) {
                result.put(prop.getValue(), c.getLong(c.getColumnIndex("id")));
            }
        }
        c.close();
        return result;
    }

}

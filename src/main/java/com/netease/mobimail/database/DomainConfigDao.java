/*
 * Stores one MailServerConfig per mail domain in the shared DomainConfig table, keyed by the
 * domain string. toContentValues and readDomain convert between the config object and the row's
 * columns, with the free-form extra settings kept as JSON text in extData. A single instance is
 * shared through getInstance, and BaseTable's insert, update and read are routed to the
 * domain-specific methods.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailServerConfig;

import org.json.JSONObject;

public final class DomainConfigDao extends BaseTable {
    /**
     * Created on the first getInstance call and reused after that; the class has no state of its
     * own beyond this reference.
     */
    private static DomainConfigDao instance;

    @Override
    public void insert(SQLiteDatabase db, Object obj) {
        updateDomain(db, (MailServerConfig) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) {
        insertDomain(db, (MailServerConfig) obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return readDomain(cursor);
    }

    public static DomainConfigDao getInstance() {
        if (instance == null) {
            instance = new DomainConfigDao();
        }
        return instance;
    }

    private DomainConfigDao() {
    }

    public void insertDomain(SQLiteDatabase db, MailServerConfig config) {
        db.insert(tableName(), null, this.toContentValues(config));
    }

    /**
     * Matches the row by its domain column, so updating a config whose domain has no row yet
     * changes nothing.
     */
    public void updateDomain(SQLiteDatabase db, MailServerConfig config) {
        updateByField(db, "domain", config.getDomain(), this.toContentValues(config));
    }

    /**
     * useSSL is stored from a boolean, and readDomain treats 1 as true. extData is put only when
     * getExtra() is non-null, so an update with no extra data keeps the stored JSON.
     */
    public ContentValues toContentValues(MailServerConfig config) {
        final ContentValues values = new ContentValues();
        values.put("domain", config.getDomain());
        values.put("imapServer", config.getImapHost());
        values.put("imapPort", config.getImapPort());
        values.put("imapSSLPort", config.getImapSslPort());
        values.put("smtpServer", config.getSmtpHost());
        values.put("smtpPort", config.getSmtpPort());
        values.put("smtpSSLPort", config.getSmtpSslPort());
        values.put("carddavServer", config.getContactsHost());
        values.put("entCarddavServer", config.getQiyeHost());
        values.put("useSSL", config.isSslEnabled());
        JSONObject extData = config.getExtra();
        if (extData != null) {
            values.put("extData", extData.toString());
        }
        return values;
    }

    /**
     * Ports come back as ints through getInt, so a NULL port column reads as 0.
     */
    public MailServerConfig readDomain(Cursor cursor) {
        final MailServerConfig config = new MailServerConfig();

        config.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
        config.setImapHost(cursor.getString(cursor.getColumnIndex("imapServer")));
        config.setImapPort(cursor.getInt(cursor.getColumnIndex("imapPort")));
        config.setImapSslPort(cursor.getInt(cursor.getColumnIndex("imapSSLPort")));
        config.setSmtpHost(cursor.getString(cursor.getColumnIndex("smtpServer")));
        config.setSmtpPort(cursor.getInt(cursor.getColumnIndex("smtpPort")));
        config.setSmtpSslPort(cursor.getInt(cursor.getColumnIndex("smtpSSLPort")));
        config.setContactsHost(cursor.getString(cursor.getColumnIndex("carddavServer")));
        config.setQiyeHost(cursor.getString(cursor.getColumnIndex("entCarddavServer")));
        config.setSslEnabled(cursor.getInt(cursor.getColumnIndex("useSSL")) == 1);
        // setExtra is called only when parsing gives an object, so a NULL or unparsable extData
        // leaves the config's default extra value.
        JSONObject extData = JsonUtils.parseJsonObject(cursor.getString(cursor.getColumnIndex("extData")));
        if (extData != null) {
            config.setExtra(extData);
        }
        return config;
    }

    @Override
    protected String tableName() {
        return "DomainConfig";
    }

}

/*
 * Persists MailAccount objects in the Account table, one row per account, keyed by id. toValues
 * flattens an account into columns: it writes the identity list, folders, folder names, current
 * sender, flags and remote signature as JSON, and encrypts both passwords with AES. fromCursor
 * reverses each step for the current cursor row. The Object methods from BaseTable cast their
 * argument and forward to the typed insert and update. allocateId hands out ids from BaseTable's
 * counter, and listIds returns every stored id.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.db.entity.AccountFlags;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailTemplate;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountTable extends BaseTable {

    private static AccountTable instance;

    /**
     * Creates the instance on the first call. Every later caller gets the same object, and with it
     * the same id counter that allocateId uses.
     */
    public static AccountTable getInstance() {
        if (instance == null) {
            instance = new AccountTable();
        }

        return instance;
    }

    private AccountTable() {
    }

    /**
     * Casting selects the typed update overload, so this rewrites the row with the account's id.
     * update(Object) below adds a row instead, which is how BaseTable.insertAll ends up inserting.
     */
    @Override
    public void insert(SQLiteDatabase db, Object obj) throws MailException {
        update(db, (MailAccount) obj);
    }

    @Override
    public void update(SQLiteDatabase db, Object obj) throws MailException {
        insert(db, (MailAccount) obj);
    }

    @Override
    public Object read(Cursor cursor) throws MailException, IllegalAccessException,
    InstantiationException, JSONException {
        return fromCursor(cursor);
    }

    public void insert(SQLiteDatabase db, MailAccount account) throws MailException {
        db.insert(tableName(), null, toValues(account));
    }

    /**
     * Each column written here is read back by the same name in fromCursor, so adding or renaming
     * a column means changing both methods. Which getter feeds which column is set by this code,
     * not by the column names.
     */
    public ContentValues toValues(MailAccount account) throws MailException {
        ContentValues values = new ContentValues();

        values.put("id", account.getAccountId());
        values.put("mailAddress", account.getEmail());
        values.put("accountDescribe", account.getSenderName());
        values.put("availableSenders", JsonUtils.toJsonString(account.getIdentities()));
        // toJson is called directly on the current identity, so it must not be null; only the
        // signature below is checked.
        values.put("currentSender", account.getCurrentIdentity().toJson(new JSONObject()).toString());
        // Booleans are stored as 1 or 0, which is why fromCursor compares the integer with 1.
        values.put("needNotification", account.isEnabled());
        values.put("imapPort", account.getImapPort());
        values.put("imapServer", account.getDisplayName());
        values.put("imapVerifyName", account.getUsername());
        values.put("mailboxSplitChar", account.getFolderSeparator());
        values.put("mailboxes", JsonUtils.toJsonString(account.getFolders()));
        values.put("accountConfig", account.getFlags().toJson(new JSONObject()).toString());
        values.put("phoneAccount", account.getOwnerName());
        values.put("remindMailBoxKeys", JsonUtils.toJsonString(account.getFolderNames()));
        values.put("localSignature", account.getLocalSignature());
        MailTemplate template = account.getSignature();
        // The column is left out when there is no signature. An update then keeps the signature
        // the row already held, and an insert leaves the column at its default.
        if (template != null) {
            values.put("remoteSignature", template.toJson(new JSONObject()).toString());
        }
        values.put("useRemoteSignature", account.isDefaultAccount());
        values.put("smtpPort", account.getPort());
        values.put("smtpServer", account.getSmtpServer());
        values.put("smtpVerifyName", account.getServerDomain());
        values.put("carddavServer", account.getCarddavServer());
        values.put("isDeleted", account.isPushEnabled());
        values.put("accountType", account.getLoginState());

        // Both ciphertexts are computed before either is put. On any failure the method throws
        // MailException and returns no partial values.
        try {
            // decryptAes in fromCursor uses the same literal key. Changing it in only one place
            // makes stored passwords unreadable.
            String imapPasswd = CryptoUtils.encryptAes("PLACEHOLDER_AES!",
                    account.getPassword());
            String smtPassword = CryptoUtils.encryptAes("PLACEHOLDER_AES!",
                    account.getEncryptedPassword());
            values.put("imapVerifyPassword", imapPasswd);
            values.put("smtpVerifyPassword", smtPassword);
        } catch (Exception e) {
            Log.w("AccountTable", "encode password error");
            throw new MailException(12);
        }

        return values;
    }

    /**
     * Reads only the row the cursor is already on and never moves it. The caller positions the
     * cursor, as BaseTable.readList does with moveToNext.
     */
    public MailAccount fromCursor(Cursor cursor) throws MailException, IllegalAccessException,
    InstantiationException, JSONException {
        MailAccount account = new MailAccount();

        account.setAccountId(cursor.getLong(cursor.getColumnIndex("id")));
        account.setSenderName(cursor.getString(cursor.getColumnIndex("accountDescribe")));
        account.setIdentities(JsonUtils.fromJsonString(MailAddress.class,
                cursor.getString(cursor.getColumnIndex("availableSenders"))));
        MailAddress address = new MailAddress();
        address.parseJson(JsonUtils.parseJsonObject(cursor.getString(cursor
                .getColumnIndex("currentSender"))));
        account.setCurrentIdentity(address);
        AccountFlags flags = new AccountFlags();
        flags.parseJson(JsonUtils.parseJsonObject(cursor.getString(cursor
                .getColumnIndex("accountConfig"))));
        account.setFlags(flags);
        // Any stored value other than 1 gives false.
        account.setEnabled(cursor.getInt(cursor.getColumnIndex("needNotification")) == 1);
        account.setImapPort(cursor.getInt(cursor.getColumnIndex("imapPort")));
        account.setDisplayName(cursor.getString(cursor.getColumnIndex("imapServer")));
        account.setUsername(cursor.getString(cursor.getColumnIndex("imapVerifyName")));
        account.setEmail(cursor.getString(cursor.getColumnIndex("mailAddress")));
        account.setFolders(JsonUtils.fromJsonString(MailFolder.class,
                cursor.getString(cursor.getColumnIndex("mailboxes"))));
        account.setFolderSeparator(cursor.getString(cursor.getColumnIndex("mailboxSplitChar")));
        account.setOwnerName(cursor.getString(cursor.getColumnIndex("phoneAccount")));
        account.setFolderNames(JsonUtils.fromJsonString(String.class,
                cursor.getString(cursor.getColumnIndex("remindMailBoxKeys"))));
        account.setLocalSignature(cursor.getString(cursor.getColumnIndex("localSignature")));
        String template = cursor.getString(cursor.getColumnIndex("remoteSignature"));
        // An empty or missing value means no remote signature was saved, and the account's
        // signature is then left untouched.
        if (!TextUtils.isEmpty(template)) {
            MailTemplate signature = new MailTemplate();
            signature.parseJson(JsonUtils.parseJsonObject(template));
            account.setSignature(signature);
        }
        account.setDefaultAccount(cursor.getInt(cursor.getColumnIndex("useRemoteSignature")) == 1);
        account.setPort(cursor.getInt(cursor.getColumnIndex("smtpPort")));
        account.setSmtpServer(cursor.getString(cursor.getColumnIndex("smtpServer")));
        account.setServerDomain(cursor.getString(cursor.getColumnIndex("smtpVerifyName")));
        account.setCarddavServer(cursor.getString(cursor.getColumnIndex("carddavServer")));
        account.setPushEnabled(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1);
        account.setLoginState(cursor.getInt(cursor.getColumnIndex("accountType")));

        // If decrypting either column fails, the error becomes MailException, the same type
        // toValues throws when encrypting fails.
        try {
            String imapPasswd = CryptoUtils.decryptAes("PLACEHOLDER_AES!",
                    cursor.getString(cursor.getColumnIndex("imapVerifyPassword")));
            String smtPassword = CryptoUtils.decryptAes("PLACEHOLDER_AES!",
                    cursor.getString(cursor.getColumnIndex("smtpVerifyPassword")));
            account.setPassword(imapPasswd);
            account.setEncryptedPassword(smtPassword);
        } catch (Exception e) {
            Log.w("AccountTable", "decode password error");
            throw new MailException(12);
        }

        return account;
    }

    public void update(SQLiteDatabase db, MailAccount account) throws MailException {
        // getAccountId() is dereferenced, so the account must already carry an id, such as one
        // from allocateId.
        super.updateByField(db, "id", account.getAccountId().toString(), toValues(account));
    }

    public Long allocateId(SQLiteDatabase db) {
        return super.nextId(db, "id");
    }

    /**
     * Queries only the id column of every row and collects the values as Long in a raw List. The
     * cursor is closed before returning.
     */
    public List listIds(SQLiteDatabase db) {
        Cursor cursor = db.query(tableName(), new String[] {
            "id"
        }, null, null, null, null, null);
        List ids = new ArrayList();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("id")));
        }
        cursor.close();
        return ids;
    }

    @Override
    protected String tableName() {
        return "Account";
    }

}

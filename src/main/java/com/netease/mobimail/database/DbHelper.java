/*
 * Opens the "mmail" SQLite database and maintains its schema. onCreate builds the
 * account-independent tables, and onUpgrade brings versions 1 to 5 up to version 6 by running only
 * the steps each old version lacks. createAccountTables and dropAccountTables manage the tables
 * named with an account id suffix, which ContactDao, EntContactDao and AutoMatchDomainTable read
 * and write. Every AutoMatchDomain table is seeded with the fixed commonDomains list, both for new
 * accounts and for existing accounts during an upgrade from version 1 or 2.
 */
package com.netease.mobimail.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Seed rows for each AutoMatchDomain table: the 20 domains get syncMode 1 and offset 0, so
     * AutoMatchDomainComparator orders them by name until their offsets change.
     */
    private static final String[] commonDomains = {
        "163.com","126.com","yeah.net","qq.com",
        "gmail.com","yahoo.com","hotmail.com","aol.com",
        "live.com","msn.com","sina.com","sohu.com",
        "189.com","139.com","vip.163.com","188.com",
        "vip.126.com","outlook.com","foxmail.com","vip.qq.com"
    };
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, and onUpgrade only handles
     * newVersion equal to this value.
     */
    private static final int VERSION = 6;
    private static final String NAME = "mmail";

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Builds only the shared tables; the per-account Mail, Sync, Contact and AutoMatchDomain
     * tables are created later through createAccountTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // This schema already has accountType and accountConfig, which addAccountColumns adds only
        // to databases upgraded from version 4 or lower.
        SqlUtils.createTable(db, "Account", "("
                + "id UNSIGNED BIG INT PRIMARY KEY"
                + ", mailAddress TEXT"
                + ", accountDescribe TEXT"
                + ", imapVerifyName TEXT"
                + ", imapVerifyPassword TEXT"
                + ", imapServer TEXT"
                + ", imapPort INTEGER"
                + ", smtpVerifyName TEXT"
                + ", smtpVerifyPassword TEXT"
                + ", smtpServer TEXT"
                + ", smtpPort INTEGER"
                + ", useSSL INTEGER"
                + ", localSignature TEXT"
                + ", remoteSignature TEXT"
                + ", useRemoteSignature INTEGER"
                + ", carddavServer TEXT"
                + ", mailboxSplitChar TEXT"
                + ", mailboxes TEXT"
                + ", remindMailBoxKeys TEXT"
                + ", phoneAccount TEXT"
                + ", availableSenders TEXT"
                + ", needNotification INTEGER"
                + ", isDeleted INTEGER"
                + ", accountType INTEGER"
                + ", accountConfig TEXT"
                + ", currentSender TEXT"
                + ")"
        );
        // Same columns as createDomainConfigTable, including extData; the two definitions must be
        // kept identical.
        SqlUtils.createTable(db, "DomainConfig", "("
                + "domain TEXT PRIMARY KEY"
                + ", imapServer TEXT"
                + ", imapPort INTEGER"
                + ", imapSSLPort INTEGER"
                + ", smtpServer TEXT"
                + ", smtpPort INTEGER"
                + ", smtpSSLPort INTEGER"
                + ", carddavServer TEXT"
                + ", entCarddavServer TEXT"
                + ", extData TEXT"
                + ", useSSL INTEGER"
                + ")"
        );
        SqlUtils.createTable(db, "CompInfo", "("
                + "id UNSIGNED BIG INT PRIMARY KEY"
                + ", accountId UNSIGNED BIG INT"
                + ", localMid UNSIGNED BIG INT"
                + ", webMid TEXT"
                + ", deletedAttachIds TEXT"
                + ", opFlag INTEGER"
                + ", errorFlag INTEGER"
                + ")"
        );
        SqlUtils.createTable(db, "AccountConfig", "("
                        + "id INTEGER PRIMARY KEY"
                        + ", key TEXT"
                        + ", value TEXT"
                        + ", accId UNSIGNED BIG INT"
                        + ")"
        );
        SqlUtils.createTable(db, "MailFilter", "(" +
                        "id INTEGER PRIMARY KEY" +
                        ", filterKey INTEGER" +
                        ", filterValue TEXT" +
                        ", remark TEXT" +
                        ", accId UNSIGNED BIG INT" +
                        ", flag INTEGER" +
                        ")"
        );
        Log.v("DBHelper", "Database Create Done");
    }

    /**
     * Each branch runs the steps added after that old version, in order. For example, from version
     * 3 it creates AccountConfig and MailFilter, adds the Account columns, then adds
     * DomainConfig.extData. From version 1 it skips addDomainExtDataColumn because
     * createDomainConfigTable already defines extData. Any other version pair does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == VERSION && oldVersion == 1) {
            createDomainConfigTable(db);
            createCompInfoTable(db);
            createAccountConfigTables(db);
            addAccountColumns(db);
        } else if (newVersion == VERSION && oldVersion == 2) {
            createCompInfoTable(db);
            createAccountConfigTables(db);
            addAccountColumns(db);
            addDomainExtDataColumn(db);
        } else if (newVersion == VERSION && oldVersion == 3) {
            createAccountConfigTables(db);
            addAccountColumns(db);
            addDomainExtDataColumn(db);
        } else if (newVersion == VERSION && oldVersion == 4) {
            addAccountColumns(db);
            addDomainExtDataColumn(db);
        } else if (newVersion == VERSION && oldVersion == 5) {
            addDomainExtDataColumn(db);
        }
    }

    /**
     * Drops this account's tables before recreating them, so calling it for an existing account
     * deletes its mail, sync records, contacts and domain statistics. The Contact_ prefix must
     * match ContactDao.tableName and Ent_Contact_ must match EntContactDao.tableName.
     */
    public void createAccountTables(SQLiteDatabase db, MailAccount account) {
        // 创建邮件存储表
        final Long accountId = account.getAccountId();
        dropAccountTables(db, account);
        SqlUtils.createTable(db, "Mail_" + accountId.toString(),
                "(localId UNSIGNED BIG INT PRIMARY KEY,"
                        + "serverId UNSIGNED BIG INT, "
                        + "mailboxKey TEXT, "
                        + "messageId TEXT, "
                        + "referenceIds TEXT, "
                        + "inReplyTo TEXT, "
                        + "sendDate UNSIGNED BIG INT, "
                        + "recvDate UNSIGNED BIG INT, "
                        + "mailSize UNSIGNED BIG INT, "
                        + "xHeader TEXT, "
                        + "mailFrom TEXT, "
                        + "mailTo TEXT, "
                        + "mailBCC TEXT, "
                        + "mailCC TEXT, "
                        + "replyTo TEXT, "
                        + "subject TEXT, "
                        + "summary TEXT, "
                        + "textContent TEXT, "
                        + "htmlContent TEXT, "
                        + "contentCharset TEXT, "
                        + "priority INTEGER, "
                        + "isRead INTEGER, "
                        + "isReplied INTEGER, "
                        + "isForwarded INTEGER, "
                        + "isDeleted INTEGER, "
                        + "isLocalOnly INTEGER, "
                        + "isMarked INTEGER, "
                        + "isShowImage INTEGER, "
                        + "contentDownloadState INTEGER, "
                        + "notificationTo TEXT, "
                        + "needRequestReceipt INTEGER, "
                        + "hasAttach INTEGER, "
                        + "allParts TEXT"
                        + ")"
        );
        //创建同步记录表
        SqlUtils.createTable(db, "Sync_" + accountId.toString(),
                "(id UNSIGNED BIG INT PRIMARY KEY, "
                        + "mailId UNSIGNED BIG INT, "
                        + "mailboxKey TEXT, "
                        + "type INTEGER, "
                        + "info TEXT"
                        + ")"
        );
        //创建联系人表
        SqlUtils
                .createTable(
                        db,
                        "Contact_" + accountId.toString(),
                        "(id UNSIGNED BIG INT PRIMARY KEY, "
                                + "etag TEXT, "
                                + "serverHref TEXT, "
                                + "name TEXT, "
                                + "isDeleted INTEGER, "
                                + "title TEXT, "
                                + "org TEXT, "
                                + "birthday TEXT, "
                                + "NameComponent TEXT, "
                                + "ADRComponent TEXT, "
                                + "tels TEXT, "
                                + "isGroup INTEGER, "
                                + "members TEXT, "
                                + "cid TEXT, "
                                + "changeState INTEGER, "
                                + "uid TEXT, "
                                + "rev TEXT, "
                                + "version TEXT, "
                                + "email TEXT,"
                                + "extraInfo TEXT"
                                + ")"
                );
        // 自动匹配数据结构
        createAutoMatchDomainTable(db, accountId);
        // 创建 Ent_Contact 表
        if (account.isLoginPending()) {
            // Created only when account.isLoginPending() is true; the columns mirror the Contact
            // table, so EntContactDao can reuse the ContactDao mapping.
            SqlUtils.createTable(db, "Ent_Contact_" + accountId.toString(),
                    "(id UNSIGNED BIG INT PRIMARY KEY, "
                            + "etag TEXT, "
                            + "serverHref TEXT, "
                            + "name TEXT, "
                            + "isDeleted INTEGER, "
                            + "title TEXT, "
                            + "org TEXT, "
                            + "birthday TEXT, "
                            + "NameComponent TEXT, "
                            + "ADRComponent TEXT, "
                            + "tels TEXT, "
                            + "isGroup INTEGER, "
                            + "members TEXT, "
                            + "cid TEXT, "
                            + "changeState INTEGER, "
                            + "uid TEXT, "
                            + "rev TEXT, "
                            + "version TEXT, "
                            + "email TEXT,"
                            + "extraInfo TEXT"
                            + ")"
            );
        }
        // 创建索引
        SqlUtils.createIndex(db, "Mail_" + accountId.toString(),
                "(localId,serverId,mailboxKey,recvDate,mailFrom,mailTo,mailCC,subject,textContent,isDeleted,isRead,isMarked)");
        // Indexes the Sync table on id, mailId, mailboxKey and type, after the Mail table's index.
        SqlUtils.createIndex(db, "Sync_" + accountId.toString(),
                "(id, mailId,mailboxKey,type)"
        );
    }

    /**
     * The first exception from any drop ends the sequence without being thrown, so the tables
     * after it stay. Ent_Contact is dropped only if isLoginPending() is true at the time of the
     * call.
     */
    public void dropAccountTables(SQLiteDatabase db, MailAccount account) {
        try {
            final Long accountId = account.getAccountId();
            SqlUtils.dropTable(db, "Mail_" + accountId.toString());
            SqlUtils.dropTable(db, "Sync_" + accountId.toString());
            SqlUtils.dropTable(db, "Contact_" + accountId.toString());
            SqlUtils.dropTable(db, "AutoMatchDomain_" + accountId.toString());
            if (account.isLoginPending()) {
                SqlUtils.dropTable(db, "Ent_Contact_" + accountId.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used on upgrade from version 1; the definition must match the DomainConfig schema in
     * onCreate.
     */
    private void createDomainConfigTable(SQLiteDatabase db) {
        SqlUtils.createTable(db, "DomainConfig", "("
                + "domain TEXT PRIMARY KEY"
                + ", imapServer TEXT"
                + ", imapPort INTEGER"
                + ", imapSSLPort INTEGER"
                + ", smtpServer TEXT"
                + ", smtpPort INTEGER"
                + ", smtpSSLPort INTEGER"
                + ", carddavServer TEXT"
                + ", entCarddavServer TEXT"
                + ", extData TEXT"
                + ", useSSL INTEGER"
                + ")"
        );
    }

    /**
     * Besides CompInfo, this seeds an AutoMatchDomain table for every account id that AccountTable
     * lists, which is how upgrades from versions 1 and 2 give existing accounts their domain
     * tables. A failure while listing or seeding is printed and does not undo the CompInfo table.
     */
    private void createCompInfoTable(SQLiteDatabase db) {
        SqlUtils.createTable(db, "CompInfo", "("
                + "id UNSIGNED BIG INT PRIMARY KEY"
                + ", accountId UNSIGNED BIG INT"
                + ", localMid UNSIGNED BIG INT"
                + ", webMid TEXT"
                + ", deletedAttachIds TEXT"
                + ", opFlag INTEGER"
                + ", errorFlag INTEGER"
                + ")"
        );
        AccountTable accountTable = AccountTable.getInstance();
        try {
            @SuppressWarnings("unchecked")
            List<Long> ids = (List<Long>) accountTable.listIds(db);
            for (Long accountId : ids) {
                createAutoMatchDomainTable(db, accountId.longValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same definitions as in onCreate; used for upgrades from versions 1 to 3.
     */
    private void createAccountConfigTables(SQLiteDatabase db) {
        SqlUtils.createTable(db, "AccountConfig", "("
                        + "id INTEGER PRIMARY KEY"
                        + ", key TEXT"
                        + ", value TEXT"
                        + ", accId UNSIGNED BIG INT"
                        + ")"
        );
        SqlUtils.createTable(db, "MailFilter", "(" +
                        "id INTEGER PRIMARY KEY" +
                        ", filterKey INTEGER" +
                        ", filterValue TEXT" +
                        ", remark TEXT" +
                        ", accId UNSIGNED BIG INT" +
                        ", flag INTEGER" +
                        ")"
        );
    }

    /**
     * DEFAULT 0 gives every existing Account row accountType 0; accountConfig stays NULL.
     */
    private void addAccountColumns(SQLiteDatabase db) {
        //Add Account Type
        SqlUtils.addColumn(db, "Account", "accountType INTEGER DEFAULT 0");
        SqlUtils.addColumn(db, "Account", "accountConfig TEXT");
    }

    /**
     * Each seed row takes its id from allocateId before the batch insert, so ids are assigned in
     * commonDomains order. If insertAll fails, only a warning is logged and the table is left
     * empty.
     */
    private void createAutoMatchDomainTable(SQLiteDatabase db,
                                            long accountId) {
        SqlUtils.createTable(db, "AutoMatchDomain_" + accountId, "("
                + "id UNSIGNED BIG INT PRIMARY KEY"
                + ", domain TEXT"
                + ", flag INTEGER"
                + ", updateTime UNSIGNED BIG INT"
                + ")"
        );
        AutoMatchDomainTable autoMatchDomainTable = new AutoMatchDomainTable(accountId);
        List list = new ArrayList<>();
        for (String domain : commonDomains) {
            SyncTask autoMatchField = new SyncTask();
            autoMatchField.setName(domain);
            autoMatchField.setSyncMode(1);
            autoMatchField.setOffset(0L);
            autoMatchField.setId(autoMatchDomainTable.allocateId(db).longValue());
            list.add(autoMatchField);
        }
        try {
            autoMatchDomainTable.insertAll(db, list);
        } catch (Exception e) {
            Log.w("DBHelper", "init auto match domain table failed " + e.getMessage());
        }
    }

    /**
     * Needed only for databases created at versions 2 to 5.
     */
    private void addDomainExtDataColumn(SQLiteDatabase db) {
        SqlUtils.addColumn(db, "DomainConfig", "extData TEXT");
    }
}

/*
 * Gives the app one access point to its SQLite store. One lazily built instance opens a single
 * writable database and sends accounts, server configs, compose info, mails, sync operations,
 * contacts, key-value settings and filters to table objects. Per-account tables are reached
 * through DAOs cached by account id. Most add methods allocate an id only for entities whose id is
 * -1 and log the rest. Mail flag changes can queue sync operations: a sync claims the queue with
 * takeSyncOperations and releases it with endSync, which wakes updateMailStates callers waiting on
 * the instance monitor.
 */
package com.netease.mobimail.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.AccountConfig;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailFolderState;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.db.entity.MailServerConfig;
import com.netease.mobimail.db.entity.SourceMailInfo;
import com.netease.mobimail.db.entity.SyncTask;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public final class DBManager {
  /**
   * Opens the database in the constructor, and addAccount uses it to create each new account's own
   * tables.
   */
  private DbHelper dbHelper;
  /**
   * The one writable connection passed to every DAO call, so a transaction begun on it here covers
   * writes to all tables.
   */
  private SQLiteDatabase database;
  private AccountTable accountDao;
  private DomainConfigDao folderDao;
  private AccountConfigTable keyValueDao;
  private MailFilterDao filterDao;
  private CompInfoTable composeInfoDao;
  /**
   * Per-account DAO caches keyed by Long account id. Each is filled on first use by its
   * synchronized getter, and no entry is removed in this class.
   */
  private HashMap domainDaos;
  private HashMap mailDaos;
  private HashMap syncDaos;
  private HashMap contactDaos;
  private HashMap localContactDaos;
  /**
   * Maps account id to a Boolean sync-running flag, read and written only under this object's
   * monitor. A missing entry counts as false.
   */
  private HashMap syncingFlags;
  private static DBManager instance;

  /**
   * Builds the instance on first call. The class lock keeps two threads from each creating an
   * instance and opening the database.
   */
  public static synchronized DBManager getInstance() {
    if (instance == null) {
      instance = new DBManager();
    }
    return instance;
  }

  /**
   * Opens the writable database at once, so the first getInstance call does disk work and uses the
   * app context from MailUtils.
   */
  private DBManager() {
    this.domainDaos = new HashMap();
    this.mailDaos = new HashMap();
    this.syncDaos = new HashMap();
    this.contactDaos = new HashMap();
    this.localContactDaos = new HashMap();
    this.syncingFlags = new HashMap();
    this.dbHelper = new DbHelper(MailUtils.getAppContext());
    this.database = dbHelper.getWritableDatabase();
    this.accountDao = AccountTable.getInstance();
    this.keyValueDao = AccountConfigTable.getInstance();
    this.filterDao = MailFilterDao.getInstance();
    this.folderDao = DomainConfigDao.getInstance();
    this.composeInfoDao = CompInfoTable.getInstance();
  }

  /**
   * Returns whatever LegacyDbHelper.takeLegacyEmailAddress yields. No state of this object is
   * read.
   */
  public String getDatabaseName() {
    return LegacyDbHelper.takeLegacyEmailAddress();
  }

  /**
   * Only an account with id -1 is stored. It gets an id from the account table, is inserted, and
   * then its per-account tables are created after the id is set. An account that already has an id
   * only causes a warning.
   */
  public void addAccount(MailAccount account) throws MailException {
    if (account.getAccountId() != -1L) {
      Log.w("DBManager", "the account will not added because of the id was assigned");
    } else {
      account.setAccountId(this.accountDao.allocateId(this.database));
      this.accountDao.insert(this.database, account);
      this.dbHelper.createAccountTables(this.database, account);
    }

  }

  /**
   * JSON and reflection failures from the DAO become a MailException with code 2 through
   * wrapDbException. The query methods below repeat this pattern.
   */
  public List getAccounts() throws MailException {
    try {
      return this.accountDao.queryAll(this.database);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * A MailException from the DAO is rethrown without being declared, so callers receive it as if
   * it were unchecked.
   */
  public void updateAccount(MailAccount account) {
    try {
      this.accountDao.update(this.database, account);
    } catch (MailException e) {
      throw sneakyThrow(e);
    }
  }

  public List getFolders() throws MailException {
    try {
      return this.folderDao.queryAll(this.database);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public void addFolder(MailServerConfig folder) throws MailException {
    this.folderDao.insertDomain(this.database, folder);
  }

  public void updateFolder(MailServerConfig folder) throws MailException {
    this.folderDao.updateDomain(this.database, folder);
  }

  /**
   * Returns the first row matching both the account id and localMid, or null when none matches.
   * Further matches are ignored.
   */
  public FolderInfo getComposeInfo(long accountId, long localMid) throws MailException {
    String whereClause = "accountId = ? AND localMid = ?";
    String[] whereArgs = new String[]{String.valueOf(accountId), String.valueOf(localMid)};
    try {
      List tableList = this.composeInfoDao.queryWhere(this.database, whereClause, whereArgs);
      return tableList.size() > 0?(FolderInfo) tableList.get(0):null;
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public List getComposeInfos(long accountId) throws MailException {
    String whereClause = "accountId = ?";
    String[] whereArgs = new String[]{String.valueOf(accountId)};

    try {
      return this.composeInfoDao.queryWhere(this.database, whereClause, whereArgs);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public List getDomainInfos(long accId) throws MailException {
    try {
      return this.getDomainDao(Long.valueOf(accId)).queryAll(this.database);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * The id is allocated from this account's table and set on the object before insert, so the
   * caller's instance carries it afterwards.
   */
  public void addDomainInfo(long accId, SyncTask domainInfo) throws MailException {
    if (domainInfo.getId() != -1L) {
      Log.w("DBManager", "the domain info will not added because of the id was assigned");
    } else {
      AutoMatchDomainTable tableList = this.getDomainDao(Long.valueOf(accId));
      domainInfo.setId(tableList.allocateId(this.database).longValue());
      tableList.insert(this.database, domainInfo);
    }

  }

  /**
   * Ids are allocated one at a time before a single insertAll. Elements that already had an id
   * keep it, are logged, and are still in the list passed to insertAll.
   */
  public void addDomainInfos(long accId, List domainInfos) throws MailException {
    AutoMatchDomainTable tableList = this.getDomainDao(Long.valueOf(accId));
    Iterator itr = domainInfos.iterator();

    while (itr.hasNext()) {
      SyncTask domainInfo = (SyncTask) itr.next();
      if (domainInfo.getId() != -1L) {
        Log.w("DBManager", "the domain info will not added because of the local id was assigned");
      } else {
        domainInfo.setId(tableList.allocateId(this.database).longValue());
      }
    }

    tableList.insertAll(this.database, domainInfos);

  }

  public void updateDomainInfo(long accountId, SyncTask domainInfo) throws MailException {
    AutoMatchDomainTable tableList = this.getDomainDao(Long.valueOf(accountId));
    tableList.update(this.database, domainInfo);
  }

  public void deleteDomainInfo(long accountId, SyncTask domainInfo) {
    AutoMatchDomainTable tableList = this.getDomainDao(Long.valueOf(accountId));
    tableList.delete(this.database, domainInfo);
  }

  public void addComposeInfo(FolderInfo composeInfo) throws MailException {
    if (composeInfo.getId() != -1L) {
      Log.w("DBManager", "the compose additional info will not added because of the id was assigned");
    } else {
      composeInfo.setId(this.composeInfoDao.allocateId(this.database).longValue());
      this.composeInfoDao.insert(this.database, composeInfo);
    }
  }

  public void updateComposeInfo(FolderInfo composeInfo) throws MailException {
    this.composeInfoDao.update(this.database, composeInfo);
  }

  public void deleteComposeInfo(FolderInfo composeInfo) {
    this.composeInfoDao.delete(this.database, composeInfo);
  }

  /**
   * The local id comes from getMaxLocalId and is set on the mail before insertion, so the caller's
   * object holds the new id afterwards. updateMailState relies on this to read the copy's id.
   */
  public void addMail(Long accountId, MailMessage mail) throws MailException {
    if (mail.getId().longValue() != -1L) {
      Log.w("DBManager", "the Mail will not added because of the local id was assigned");
    } else {
      MailDao dao = this.getMailDao(accountId);
      mail.setId(dao.getMaxLocalId(this.database));
      dao.insertMail(this.database, mail);
    }

  }

  /**
   * Same id rule as addDomainInfos: elements with an id keep it and are still inserted by
   * insertAll.
   */
  public void addMails(Long accountId, List mails) throws MailException {
    MailDao dao = this.getMailDao(accountId);
    Iterator itr = mails.iterator();

    while (itr.hasNext()) {
      MailMessage mail = (MailMessage) itr.next();
      if (mail.getId().longValue() != -1L) {
        Log.w("DBManager", "the Mail will not added because of the local id was assigned");
      } else {
        mail.setId(dao.getMaxLocalId(this.database));
      }
    }

    dao.insertAll(this.database, mails);

  }

  /**
   * Looks up by localId and returns the first hit or null. DAO and parsing failures leave as
   * undeclared exceptions.
   */
  public MailMessage getMailByLocalId(Long accountId, Long localId) {
    MailDao dao = this.getMailDao(accountId);

    try {
      List mails = dao.queryByField(this.database, "localId", localId.toString());
      return mails != null && mails.size() > 0?(MailMessage) mails.get(0):null;
    } catch (MailException e) {
      throw sneakyThrow(e);
    } catch (JSONException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (InstantiationException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (IllegalAccessException e) {
      throw sneakyThrow(this.wrapDbException(e));
    }
  }

  /**
   * Only rows whose serverId is -1 match, so a mail that already has a server id is left out even
   * when it is in the box.
   */
  public List getMailsByMailboxKey(Long accountId, String mailboxKey) {
    MailDao dao = this.getMailDao(accountId);
    String where = "serverId = -1 AND mailboxKey = ?";
    String[] whereArgs = new String[]{String.valueOf(mailboxKey)};

    try {
      return dao.queryWhere(this.database, where, whereArgs);
    } catch (MailException e) {
      throw sneakyThrow(e);
    } catch (JSONException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (InstantiationException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (IllegalAccessException e) {
      throw sneakyThrow(this.wrapDbException(e));
    }
  }

  /**
   * Selects mails whose keyName column holds one of the dataList values, ordered by recvDate with
   * the DAO's order flag set to true.
   */
  public List getMailsWhereIn(Long accountId, String keyName, List dataList) throws MailException {
    MailDao dao = this.getMailDao(accountId);

    try {
      return dao.queryMailsByIds(this.database, keyName, dataList, "recvDate", true);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * The DAO receives totality before startIndex, the reverse of this method's parameter order.
   */
  public List getMailPage(Long accountId, int startIndex, int totality, String mailbox)
      throws MailException {
    MailDao dao = this.getMailDao(accountId);

    try {
      return dao
          .queryMailsByBox(this.database, mailbox, "recvDate", true, totality, startIndex);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Passes the box, recvDate ordering and totality to listServerIdsAbove. Unlike the paged
   * queries, this declares no checked exception.
   */
  public List getLatestMails(Long accountId, int totality, String mailboxKey) {
    MailDao dao = this.getMailDao(accountId);
    return dao
        .listServerIdsAbove(this.database, mailboxKey, "recvDate", true, totality);
  }

  /**
   * The filter is the last DAO argument, after totality and startIndex.
   */
  public List getMailPageFiltered(Long accountId, int startIndex, int totality,
      String mailbox, String filter) throws MailException {
    MailDao dao = this.getMailDao(accountId);

    try {
      return dao
          .searchMails(this.database, mailbox, "recvDate", true, totality, startIndex, filter);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Here the box key comes last in the DAO call, after the paging values.
   */
  public List getMailPageOrdered(Long accountId, int startIndex, int totality, String mailBox)
      throws MailException {
    MailDao dao = this.getMailDao(accountId);

    try {
      return dao
          .searchMarkedMails(this.database, "recvDate", true, totality, startIndex, mailBox);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Orders by the literal "recvDate DESC", newest first. trimMailsOverLimit relies on this order
   * to decide which mails survive.
   */
  public List getMailsSorted(Long accountId, String mailboxKey, boolean showMarked) {
    MailDao dao = this.getMailDao(accountId);
    return dao
        .listLocalIds(this.database, mailboxKey, "recvDate DESC", showMarked);
  }

  public List getMailsByIdList(Long accountId, List localIds) {
    MailDao dao = this.getMailDao(accountId);
    return dao.listServerIdsByLocalIds(this.database, localIds);
  }

  /**
   * Once the sorted list for the box has more than 300 entries, every entry from position 200 on
   * is purged. For example, 350 entries keep the first 200 and purge 150. At 300 or fewer nothing
   * happens, so a box can grow by up to 100 between trims.
   */
  public void trimMailsOverLimit(Long accountId, String mailboxKey) {
    List mailList = this.getMailsSorted(accountId, mailboxKey, false);
    if (mailList.size() > 300) {
      List trimList = mailList.subList(200, mailList.size());
      Long[] trimArray = new Long[trimList.size()];
      trimList.toArray(trimArray);
      // With isServerIds false the elements are taken as local ids. With keepFiles false,
      // downloaded attachment files are deleted as well.
      this.purgeMails(accountId, trimArray, false, false);
    }

  }

  /**
   * Reports whether the account's sync-operation table is empty, not whether any mail is stored.
   */
  public boolean isMailboxEmpty(Long accountId) {
    List syncedList = this.getAllSyncOperations(accountId);
    return syncedList.size() == 0;
  }

  /**
   * Only entries whose flag is not 1 are counted and trimmed, so flag-1 entries are never removed
   * here. Above 80 such entries, the list is sorted and every entry after the first 80 is deleted.
   * For example, 95 entries lose the 15 that sort last.
   */
  public void trimDomainInfos(Long accountId) throws MailException {
    AutoMatchDomainTable tableList = this.getDomainDao(accountId);
    String whereClause = "flag<>?";
    String[] whereArgs = new String[]{String.valueOf(1)};

    try {
      List domainList = tableList.queryWhere(this.database, whereClause, whereArgs);
      if (domainList.size() <= 80) {
        return;
      }

      // The comparator alone decides which 80 entries survive, so changing it changes what gets
      // deleted.
      Collections.sort(domainList, new AutoMatchDomainComparator(this));

      for (int index = 80; index < domainList.size(); ++index) {
        this.deleteDomainInfo(accountId.longValue(), (SyncTask) domainList.get(index));
      }
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    } catch (MailException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Writes the whole mail through the account's DAO. No sync operation is queued.
   */
  public void updateMail(Long accountId, MailMessage mail) throws MailException {
    MailDao dao = this.getMailDao(accountId);

    dao.updateMail(this.database, mail);

  }

  /**
   * Writes the mail through the DAO's updateContent. This method does not remove a row itself.
   */
  public void deleteMail(Long accountId, MailMessage mail) {
    try {
      MailDao dao = this.getMailDao(accountId);
      dao.updateContent(this.database, mail);
    } catch (MailException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Passes the box key to the DAO's updateMailbox. Nothing is queued for sync.
   */
  public void deleteMailByKey(Long accountId, String mailboxKey) {
    MailDao dao = this.getMailDao(accountId);
    dao.updateMailbox(this.database, mailboxKey);
  }

  /**
   * Hands the mail to updateAllParts. Unlike purgeMails, it does not touch attachment files or
   * sync operations.
   */
  public void purgeMail(Long accountId, MailMessage mail) throws MailException {
    MailDao dao = this.getMailDao(accountId);
    dao.updateAllParts(this.database, mail);
  }

  public List getMailIdsByKey(Long accountId, String mailboxKey) {
    MailDao dao = this.getMailDao(accountId);
    return dao.listServerIds(this.database, mailboxKey);
  }

  /**
   * Booleans are stored as the strings "1" and "0". The flag is written before queueing, so an
   * exception while queueing makes setMailFlags roll back both.
   */
  private void setMailFlag(MailDao dao, Long accountId, Long localId,
      String mailboxKey, String key, boolean value, boolean syncOPs)
      throws MailException {
    dao.updateField(this.database, localId, key, value?"1":"0");
    if (syncOPs) {
      this.enqueueSyncOperation(accountId, localId, mailboxKey);
    }

  }

  /**
   * Adds a type-0 operation for the mail unless one already exists. While a sync runs, one is
   * added even if another exists, because the existing one may already be in the list
   * takeSyncOperations handed to that sync. The operation points at the mail through its parent id
   * and keeps the box key.
   */
  private synchronized void enqueueSyncOperation(Long accountId, Long localId,
      String mailboxKey) throws MailException {
    List syncedList = this
        .getSyncOperations(accountId, localId, Integer.valueOf(0));
    if (this.isSyncing(accountId) || syncedList.size() == 0) {
      MailRef delStatus = new MailRef();
      delStatus.setType(0);
      delStatus.setParentId(localId);
      delStatus.setSourceKey(mailboxKey);
      this.addSyncOperation(accountId, delStatus);
    }

  }

  /**
   * Writes all ids in one transaction under this object's lock. Either every flag and queued
   * operation is committed, or an exception leaves none of them.
   */
  private synchronized void setMailFlags(Long accountId, Long[] localIds,
      String mailboxKey, String keyName, boolean value, boolean syncOPs)
      throws MailException {
    MailDao dao = this.getMailDao(accountId);
    this.database.beginTransaction();

    try {
      for (Long mailId : localIds) {
        this.setMailFlag(dao, accountId, mailId, mailboxKey, keyName, value, syncOPs);
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  public void setMailsRead(Long accountId, Long[] localIds, String mailboxKey,
      boolean value, boolean syncOPs) throws MailException {
    this.setMailFlags(accountId, localIds, mailboxKey, "isRead", value, syncOPs);
  }

  public void setMailsForwarded(Long accountId, Long[] localIds, String mailboxKey,
      boolean value, boolean syncOPs) throws MailException {
    this.setMailFlags(accountId, localIds, mailboxKey, "isForwarded", value, syncOPs);
  }

  public void setMailsMarked(Long accountId, Long[] localIds, String mailboxKey,
      boolean value, boolean syncOPs) throws MailException {
    this.setMailFlags(accountId, localIds, mailboxKey, "isMarked", value, syncOPs);
  }

  public void setMailsReplied(Long accountId, Long[] localIds, String mailboxKey,
      boolean value, boolean syncOPs) throws MailException {
    this.setMailFlags(accountId, localIds, mailboxKey, "isReplied", value, syncOPs);
  }

  /**
   * With syncOPs the mails are only flagged and queued. Without it they are purged at once with
   * their downloaded files, and value is ignored.
   */
  public void setMailsDeleted(Long accountId, Long[] localIds, String mailboxKey,
      boolean value, boolean syncOPs) throws MailException {
    if (syncOPs) {
      this.setMailFlags(accountId, localIds, mailboxKey, "isDeleted", value, syncOPs);
    } else {
      this.purgeMails(accountId, localIds, false, false);
    }

  }

  /**
   * isSyncing is read once, before the loop. With syncOPs, a mail whose thread id is -1 is purged
   * outright when no sync runs, and every other mail is flagged deleted and queued. For example,
   * with no sync running, mails with thread ids -1 and 5 go one to each list. The purge and the
   * flagging run as two separate transactions. Without syncOPs every mail is purged.
   */
  public synchronized void applyMailDeletion(Long accountId, List mails,
      String mailboxKey, boolean value, boolean syncOPs) throws MailException {
    if (syncOPs) {
      List purgeList = new ArrayList();
      List deleteList = new ArrayList();
      boolean syncing = this.isSyncing(accountId);
      Iterator itr = mails.iterator();

      while (itr.hasNext()) {
        MailMessageData mail = (MailMessageData) itr.next();
        if (-1L == mail.getThreadId() && !syncing) {
          purgeList.add(mail.getId());
        } else {
          deleteList.add(mail.getId());
        }
      }

      Long[] purgeArray = new Long[purgeList.size()];
      purgeList.toArray(purgeArray);
      Long[] deleteArray = new Long[deleteList.size()];
      deleteList.toArray(deleteArray);
      // Empty groups are skipped, so no empty transaction is opened for them.
      if (purgeArray.length > 0) {
        this.purgeMails(accountId, purgeArray, false, false);
      }

      if (deleteArray.length > 0) {
        this.setMailFlags(accountId, deleteArray, mailboxKey, "isDeleted", value, syncOPs);
      }
    } else {
      ArrayList idList = new ArrayList(mails.size());
      Iterator itr = mails.iterator();

      while (itr.hasNext()) {
        MailMessageData mail = (MailMessageData) itr.next();
        idList.add(mail.getId());
      }

      Long[] idArray = new Long[idList.size()];
      idList.toArray(idArray);
      this.purgeMails(accountId, idArray, false, false);
    }

  }

  /**
   * Changes only this display flag. Nothing is queued for sync, unlike setMailsRead.
   */
  public void setMailShowImage(Long accountId, Long localId, boolean value) {
    MailDao dao = this.getMailDao(accountId);
    dao.updateField(this.database, localId, "isShowImage", value?"1":"0");
  }

  /**
   * Stores the server id as a decimal string. Unless it is -1, getMailsByMailboxKey no longer
   * returns the mail afterwards.
   */
  public void setMailServerId(Long accountId, Long localId, Long serverId) {
    MailDao dao = this.getMailDao(accountId);
    dao.updateField(this.database, localId, "serverId", serverId.toString());
  }

  /**
   * Calls updateFlags for each element inside one transaction, so the updates commit together or
   * not at all.
   */
  public synchronized void deleteMails(Long accountId, List digestList) {
    this.database.beginTransaction();
    MailDao dao = this.getMailDao(accountId);
    Iterator itr = digestList.iterator();

    try {
      while (itr.hasNext()) {
        MailMessage digest = (MailMessage) itr.next();
        dao.updateFlags(this.database, digest);
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Moves one mail to box draftUid. With syncState, when a sync runs or the mail has no type-1
   * operation yet, the loaded object becomes a new copy: its id and thread id are reset to -1, its
   * box is set, and addMail gives it a fresh local id. The original is then flagged deleted, and a
   * type-1 operation on the copy records the original as source. Otherwise only keys are
   * retargeted. Returns null for an unknown local id.
   */
  private synchronized MailMessage updateMailState(Long accountId, Long localId,
      String mailboxKey, String draftUid, boolean syncState) throws MailException {
    List syncedList = this
        .getSyncOperations(accountId, localId, Integer.valueOf(1));
    MailMessage mail = this.getMailByLocalId(accountId, localId);
    if (mail == null) {
      return null;
    } else {
      boolean syncing = this.isSyncing(accountId);
      // Example: mail 7 in box A, moved to B with no type-1 operation pending. A copy with a new
      // local id is inserted in B, its type-0 operations move to the copy, a type-1 operation on
      // the copy names 7 and A as source, and 7 is flagged deleted with a new type-0 operation.
      if (syncState && (syncing || syncedList.size() == 0)) {
        mail.setId(Long.valueOf(-1L));
        mail.setThreadId(Long.valueOf(-1L));
        mail.setMailboxKey(draftUid);
        this.addMail(accountId, mail);
        if (!syncing) {
          // re-point pending operations of the old mail to the new copy
          List pendingOps = this.getSyncOperations(accountId, localId, Integer.valueOf(0));
          Iterator itr = pendingOps.iterator();

          while (itr.hasNext()) {
            MailRef pendingOp = (MailRef) itr.next();
            pendingOp.setParentId(mail.getId());
            pendingOp.setSourceKey(draftUid);
          }

          // The loop only changed the in-memory objects. One updateAll call writes them back.
          this.updateSyncOperations(accountId, pendingOps);
        }

        MailRef moveOp = new MailRef();
        moveOp.setType(1);
        moveOp.setParentId(mail.getId());
        moveOp.setSourceKey(draftUid);
        // The source records where the copy came from. The original id and box come from the
        // parameters, because mail now holds the copy's id and box.
        SourceMailInfo source = new SourceMailInfo(Objects.requireNonNull(moveOp));
        source.setSourceMailId(localId);
        source.setSourceMailboxKey(mailboxKey);
        moveOp.setSource(source);
        this.addSyncOperation(accountId, moveOp);
        // On this branch syncState is true, so the original is flagged isDeleted and queued rather
        // than purged. This runs after the move operation is added.
        this.setMailsDeleted(accountId, new Long[]{localId},
            mailboxKey, true, syncState);
      } else {
        // Reached when syncState is false, or when type-1 operations exist and no sync runs. Those
        // operations get the new target key and the row keeps its local id, so no second copy is
        // made.
        Iterator itr = syncedList.iterator();

        while (itr.hasNext()) {
          MailRef syncOp = (MailRef) itr.next();
          syncOp.setSourceKey(draftUid);
        }

        this.updateSyncOperations(accountId, syncedList);
        mail.setMailboxKey(draftUid);
        this.updateMail(accountId, mail);
      }

      return mail;
    }
  }

  /**
   * All ids are handled in one transaction under this object's lock. The returned list has one
   * entry per id, in order, with null where no mail had that local id. A move waits for the
   * account's running sync to end: that sync re-reads the mails of the operations it took, and
   * would expunge a source flagged deleted here before the move copies it to its target.
   */
  public synchronized List updateMailStates(Long accountId, Long[] localIds,
      String mailboxKey, String draftUid, boolean syncState) throws MailException {
    // wait releases this object's monitor so endSync can run and call notifyAll. The loop checks
    // the flag again after every wake-up. An interrupt does not stop the wait: it is remembered
    // and the thread's interrupt status is restored once the sync has ended.
    boolean interrupted = false;
    while (this.isSyncing(accountId)) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    // The lock is held from here to the end, so takeSyncOperations cannot start a sync for this
    // account until the transaction is over. isSyncing therefore reads false inside these
    // updateMailState calls.
    this.database.beginTransaction();
    ArrayList mails = new ArrayList();

    try {
      for (Long localId : localIds) {
        MailMessage mail = this
            .updateMailState(accountId, localId, mailboxKey, draftUid, syncState);
        mails.add(mail);
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
    return mails;
  }

  /**
   * Finds the mail by server id or local id and acts only on the first match, so an unknown id
   * does nothing. Unless keepFiles is set, the local files of downloaded attachments and inline
   * parts are deleted first. Then the row is deleted, along with the sync operations whose mailId
   * equals its local id.
   */
  private void purgeLocalMail(Long accountId, Long mailId, boolean isServerId,
      boolean keepFiles) {
    MailDao dao = this.getMailDao(accountId);

    try {
      List mails = dao.queryByField(this.database, isServerId?"serverId":"localId",
          mailId.toString());
      if (mails != null && mails.size() > 0) {
        MailMessage mail = (MailMessage) mails.get(0);
        if (!keepFiles) {
          ArrayList fileNames = new ArrayList();
          List extras = mail.getExtras();
          Iterator itr = extras.iterator();

          while (itr.hasNext()) {
            MailAttachment attInfo = (MailAttachment) itr.next();
            if ((attInfo.isAttachment() || attInfo.isInline())
                && attInfo.isDownloaded()) {
              fileNames.add(attInfo.getLocalFileName());
            }
          }

          // File deletion is outside the database transaction in purgeMails, so a rollback
          // restores the rows but not these files.
          FileManager.deleteFiles(fileNames);
        }

        dao.deleteMail(this.database, mail);
        this.deleteSyncOperationByMailId(accountId, mail.getId());
      }

    } catch (MailException e) {
      throw sneakyThrow(e);
    } catch (JSONException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (InstantiationException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (IllegalAccessException e) {
      throw sneakyThrow(this.wrapDbException(e));
    }
  }

  /**
   * Wraps all ids in one transaction. A failure in purgeLocalMail escapes unchecked and ends the
   * transaction without marking it successful, so rows deleted earlier in the call are rolled
   * back.
   */
  public synchronized void purgeMails(Long accountId, Long[] mailIdList,
      boolean isServerIds, boolean keepFiles) {
    this.database.beginTransaction();

    try {
      for (Long mailId : mailIdList) {
        this.purgeLocalMail(accountId, mailId, isServerIds, keepFiles);
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Matches operations by mailId and, when type is given, also by type. Type 0 is what
   * enqueueSyncOperation adds, and type 1 is what updateMailState adds.
   */
  private List getSyncOperations(Long accountId, Long mailId, Integer type)
      throws MailException {
    SyncDao dao = this.getSyncDao(accountId);
    String whereClause = "mailId=?";
    if (type != null) {
      whereClause = whereClause + " AND type=?";
    }

    String[] whereArgs = new String[]{mailId.toString(), String.valueOf(type)};

    try {
      return dao.queryWhere(this.database, whereClause, whereArgs);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public List getAllSyncOperations(Long accountId) {
    SyncDao dao = this.getSyncDao(accountId);

    try {
      return dao.queryAll(this.database);
    } catch (MailException e) {
      throw sneakyThrow(e);
    } catch (JSONException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (InstantiationException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (IllegalAccessException e) {
      throw sneakyThrow(this.wrapDbException(e));
    }
  }

  /**
   * Writes every operation in the list through one updateAll call.
   */
  private void updateSyncOperations(Long accountId, List syncOps) throws MailException {
    SyncDao dao = this.getSyncDao(accountId);

    dao.updateAll(this.database, syncOps);
  }

  /**
   * The operation's own key is getMailId, not its parent id. It must be -1 and is then filled from
   * the DAO's getMaxId before insertSync. Callers set the parent id and source key beforehand.
   */
  public void addSyncOperation(Long accountId, MailRef delStatus) throws MailException {
    if (delStatus.getMailId() != -1L) {
      Log.w("DBManager", "the sync operation will not added because of the id was assigned");
    } else {
      SyncDao dao = this.getSyncDao(accountId);
      delStatus.setMailId(dao.getMaxId(this.database));
      dao.insertSync(this.database, delStatus);
    }

  }

  public void deleteSyncOperationById(Long accountId, Long id) {
    SyncDao dao = this.getSyncDao(accountId);
    dao.deleteByField(this.database, "id", id.toString());
  }

  /**
   * Removes every operation whose mailId column equals the given value. purgeLocalMail calls this
   * after deleting a mail row.
   */
  public void deleteSyncOperationByMailId(Long accountId, Long mailId) {
    SyncDao dao = this.getSyncDao(accountId);
    dao.deleteByField(this.database, "mailId", mailId.toString());
  }

  /**
   * Claims the account's queue. Returns null when a sync already runs; otherwise it sets the flag
   * and returns all operations. Every non-null result must be followed by endSync, or
   * updateMailStates waits indefinitely.
   */
  public synchronized List takeSyncOperations(Long accountId) {
    List syncOperations = null;
    if (!this.isSyncing(accountId)) {
      this.setSyncing(accountId, true);
      syncOperations = this.getAllSyncOperations(accountId);
    }

    return syncOperations;
  }

  /**
   * Clears the flag and wakes every thread waiting on this object, including those in
   * updateMailStates.
   */
  public synchronized void endSync(Long accountId) {
    this.setSyncing(accountId, false);
    this.notifyAll();
  }

  public int countContacts(Long accountId, boolean isLocal) {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    return dao.countValidContacts(this.database);
  }

  /**
   * Returns contacts that are neither deleted nor groups. getGroupContacts uses the same deleted
   * test but keeps only groups.
   */
  public List getActiveContacts(Long accountId, boolean isLocal)
      throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    String whereClause = "isDeleted<>? AND isGroup<>?";
    String[] whereArgs = new String[]{"1", "1"};

    try {
      return dao.queryContacts(this.database, whereClause, whereArgs);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public List getGroupContacts(Long accountId, boolean isLocal) throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    String whereClause = "isDeleted<>? AND isGroup=?";
    String[] whereArgs = new String[]{"1", "1"};

    try {
      return dao.queryWhere(this.database, whereClause, whereArgs);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public Map getContactMap(Long accountId, boolean isLocal) {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    return dao.loadEtagMap(this.database);
  }

  /**
   * Builds the IN list as literal SQL text and passes null arguments to queryWhere. For example,
   * hrefs a'b and c give serverHref in ('a''b','c'). A null element becomes the quoted text null.
   */
  public List getContactsByHrefs(Long accountId, List vCardUrls, boolean isLocal) throws MailException {
    StringBuilder hrefList = new StringBuilder();
    hrefList.append("(");
    boolean first = true;
    Iterator itr = vCardUrls.iterator();

    while (itr.hasNext()) {
      String uri = (String) itr.next();
      if (!first) {
        hrefList.append(",");
      }

      // quotes are doubled so the value stays inside the SQL string literal
      hrefList.append("'");
      hrefList.append(String.valueOf(uri).replace("'", "''"));
      hrefList.append("'");
      first = false;
    }

    hrefList.append(")");
    StringBuilder whereBuffer = new StringBuilder();
    whereBuffer.append("serverHref").append(" in ").append(hrefList);

    try {
      ContactDao dao = this.getContactDao(accountId, isLocal);
      return dao.queryWhere(this.database, whereBuffer.toString(), (String[]) null);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public Map getContactLookup(Long accountId, boolean isLocal) throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    return dao.loadUidIdMap(this.database);
  }

  /**
   * Selects contacts whose changeState is 0, the value markContactsDeleted writes together with
   * isDeleted.
   */
  public List getChangedContacts(Long accountId, boolean isLocal) throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);

    try {
      return dao.queryByField(this.database, "changeState", String.valueOf(0));
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  public void updateContact(Long accountId, ContactCard contact, boolean isLocal)
      throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    dao.updateContact(this.database, contact);
  }

  public void updateContacts(Long accountId, List contacts, boolean isLocal)
      throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    dao.updateAll(this.database, contacts);
  }

  /**
   * Removes the row carrying newCont's id. This method inserts nothing.
   */
  public void replaceContact(Long accountId, ContactCard newCont, boolean isLocal) {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    dao.deleteByField(this.database, "id", newCont.getId().toString());
  }

  /**
   * Soft delete: each id gets isDeleted 1 and changeState 0 in one transaction. The contacts then
   * drop out of getActiveContacts and getGroupContacts and appear in getChangedContacts.
   */
  public void markContactsDeleted(Long accountId, List contactIds, boolean isLocal) {
    this.database.beginTransaction();
    ContactDao dao = this.getContactDao(accountId, isLocal);
    Iterator itr = contactIds.iterator();

    try {
      while (itr.hasNext()) {
        Long localId = (Long) itr.next();
        dao.updateColumn(this.database, localId, "isDeleted", "1");
        dao.updateColumn(this.database, localId, "changeState", String.valueOf(0));
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Hard delete by id, with the ids passed to the DAO as strings, unlike the flag-only
   * markContactsDeleted.
   */
  public void deleteContacts(Long accountId, List contacts, boolean isLocal) {
    ArrayList ids = new ArrayList();
    Iterator itr = contacts.iterator();

    while (itr.hasNext()) {
      ContactCard contact = (ContactCard) itr.next();
      ids.add(contact.getId().toString());
    }

    ContactDao dao = this.getContactDao(accountId, isLocal);
    dao.deleteAllByField(this.database, "id", ids);
  }

  public void deleteContactsByHref(Long accountId, List vCardFiles, boolean isLocal) {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    dao.deleteAllByField(this.database, "serverHref", vCardFiles);
  }

  /**
   * The id comes from the DAO's queryId and is set on the object before insertContact.
   */
  public void addContact(Long accountId, ContactCard newCont, boolean isLocal) throws MailException {
    if (newCont.getId() != -1L) {
      Log.w("DBManager", "the contact will not added because of the id was assigned");
    } else {
      ContactDao dao = this.getContactDao(accountId, isLocal);
      newCont.setId(dao.queryId(this.database));
      dao.insertContact(this.database, newCont);
    }

  }

  /**
   * Same id rule as addMails: contacts that already had an id keep it and are still inserted.
   */
  public void addContacts(Long accountId, List contacts, boolean isLocal) throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);
    Iterator itr = contacts.iterator();

    while (itr.hasNext()) {
      ContactCard contact = (ContactCard) itr.next();
      if (contact.getId() != -1L) {
        Log.w("DBManager", "the contact will not added because of the local id was assigned");
      } else {
        contact.setId(dao.queryId(this.database));
      }
    }

    dao.insertAll(this.database, contacts);
  }

  public ContactCard getContact(Long accountId, Long contactId, boolean isLocal)
      throws MailException {
    ContactDao dao = this.getContactDao(accountId, isLocal);

    try {
      List contacts = dao.queryByField(this.database, "id", contactId.toString());
      return contacts != null && contacts.size() > 0? (ContactCard) contacts.get(0): null;
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Runs one query per id. Unknown ids are skipped, so the result can be shorter than contactIds
   * but keeps their order.
   */
  public List getContacts(Long accountId, List contactIds, boolean isLocal) throws MailException {
    ArrayList contacts = new ArrayList();
    Iterator itr = contactIds.iterator();

    while (itr.hasNext()) {
      Long contId = (Long) itr.next();
      ContactCard contact = this.getContact(accountId, contId, isLocal);
      if (contact != null) {
        contacts.add(contact);
      }
    }

    return contacts;
  }

  /**
   * Inserts only an entry whose id is -1. An entry with an id is dropped without a log, and no id
   * is allocated here.
   */
  public void addKeyValue(AccountConfig keyValue) throws MailException {
    if (-1L == keyValue.getId()) {
      this.keyValueDao.insert(this.database, keyValue);
    }

  }

  public List getKeyValues(long accountId, String key) {
    String whereClause = "accId=? AND key=?";
    String[] whereArgs = new String[]{String.valueOf(accountId), key};

    try {
      return this.keyValueDao.queryWhere(this.database, whereClause, whereArgs);
    } catch (MailException e) {
      throw sneakyThrow(e);
    } catch (JSONException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (InstantiationException e) {
      throw sneakyThrow(this.wrapDbException(e));
    } catch (IllegalAccessException e) {
      throw sneakyThrow(this.wrapDbException(e));
    }
  }

  public void deleteKeyValue(AccountConfig keyValue) {
    this.keyValueDao.delete(this.database, keyValue);
  }

  /**
   * Deletes all entries in one transaction, so either all are removed or none are.
   */
  public void deleteKeyValues(List keyValues) {
    this.database.beginTransaction();
    Iterator itr = keyValues.iterator();

    try {
      while (itr.hasNext()) {
        AccountConfig keyValue = (AccountConfig) itr.next();
        this.deleteKeyValue(keyValue);
      }

      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Inserts only when getLastSyncUid is -1; otherwise the call does nothing and logs nothing.
   */
  public void addFilter(MailFolderState filter) throws MailException {
    if (-1L == filter.getLastSyncUid()) {
      this.filterDao.insertFilter(this.database, filter);
    }

  }

  /**
   * A filter is removed only when the account, key and value all match.
   */
  public void deleteFilter(long accountId, int key, String value) {
    String whereClause = "accId=? AND filterKey=? AND filterValue=?";
    String[] whereArgs = new String[]{String.valueOf(accountId), String.valueOf(key), value};
    this.filterDao.deleteFilters(this.database, whereClause, whereArgs);
  }

  public List getFilters() throws MailException {
    try {
      return this.filterDao.queryAll(this.database);
    } catch (JSONException e) {
      throw this.wrapDbException(e);
    } catch (InstantiationException e) {
      throw this.wrapDbException(e);
    } catch (IllegalAccessException e) {
      throw this.wrapDbException(e);
    }
  }

  /**
   * Creates the account's MailDao on first request and caches it. The lock keeps two threads from
   * creating two DAOs for the same account.
   */
  private synchronized MailDao getMailDao(Long accountId) {
    if (this.mailDaos.containsKey(accountId)) {
      return (MailDao) this.mailDaos.get(accountId);
    } else {
      MailDao mailDao = new MailDao(accountId);
      this.mailDaos.put(accountId, mailDao);
      return mailDao;
    }
  }

  private synchronized AutoMatchDomainTable getDomainDao(Long accountId) {
    if (this.domainDaos.containsKey(accountId)) {
      return (AutoMatchDomainTable) this.domainDaos.get(accountId);
    } else {
      AutoMatchDomainTable domainDao = new AutoMatchDomainTable(accountId);
      this.domainDaos.put(accountId, domainDao);
      return domainDao;
    }
  }

  private synchronized SyncDao getSyncDao(Long accountId) {
    if (this.syncDaos.containsKey(accountId)) {
      return (SyncDao) this.syncDaos.get(accountId);
    } else {
      SyncDao syncDao = new SyncDao(accountId);
      this.syncDaos.put(accountId, syncDao);
      return syncDao;
    }
  }

  /**
   * Needs no lock of its own, because both getters it can pick are synchronized. isLocal selects
   * the EntContactDao cache.
   */
  private ContactDao getContactDao(Long accountId, boolean isLocal) {
    return isLocal? this.getLocalContactDao(accountId): this.getNormalContactDao(accountId);
  }

  private synchronized ContactDao getNormalContactDao(Long accountId) {
    if (this.contactDaos.containsKey(accountId)) {
      return (ContactDao) this.contactDaos.get(accountId);
    } else {
      ContactDao contactDao = new ContactDao(accountId);
      this.contactDaos.put(accountId, contactDao);
      return contactDao;
    }
  }

  private synchronized EntContactDao getLocalContactDao(Long accountId) {
    if (this.localContactDaos.containsKey(accountId)) {
      return (EntContactDao) this.localContactDaos.get(accountId);
    } else {
      EntContactDao contactDao = new EntContactDao(accountId);
      this.localContactDaos.put(accountId, contactDao);
      return contactDao;
    }
  }

  /**
   * An unknown account counts as not syncing, and a false entry is stored for it on first query.
   */
  private synchronized boolean isSyncing(Long accountId) {
    boolean value = false;
    if (this.syncingFlags.containsKey(accountId)) {
      value = ((Boolean) this.syncingFlags.get(accountId)).booleanValue();
    } else {
      this.syncingFlags.put(accountId, Boolean.valueOf(false));
    }

    return value;
  }

  private synchronized void setSyncing(Long accountId, boolean value) {
    this.syncingFlags.put(accountId, value);
  }

  /**
   * Every wrapped failure gets error code 2 and the same message whatever its cause. The original
   * exception is kept as the cause.
   */
  private MailException wrapDbException(Throwable e) {
    return new MailException(2, "JSON transform failed", e);
  }

  // Rethrows a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the checked exception is thrown unchanged. The
    // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler sees
    // that branch end.
    throw (T) thrown;
  }
}

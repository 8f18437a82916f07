/*
 * Keeps one shared instance that, when first built, loads accounts, per-domain server settings,
 * the first page of mails for each folder and the contact indexes, and then stands between callers
 * and the database. Most mail operations write through dbManager first and then patch the
 * in-memory folder pages held by SearchResultCache and the id lists from getMailCacheIndex,
 * holding lock so that the two stay in step. An account with push enabled is kept out of accounts:
 * init moves such accounts to deletedAccounts, and removeAccount and restoreAccount set or clear
 * that flag as they move an account between the two lists. Contact changes reach the global
 * ContactIndexFacade only when they concern currentAccount, which switchAccount replaces before
 * rebuilding flagged mails and contact indexes. The remaining methods read and write preferences
 * through SettingsManager and prefs.
 */
package com.netease.mobimail.data;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.cache.ActionRecordCache;
import com.netease.mobimail.cache.ContactCache;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.cache.ContactIndex;
import com.netease.mobimail.cache.ContactIndexFacade;
import com.netease.mobimail.cache.SearchResultCache;
import com.netease.mobimail.cache.SortedIdList;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.db.entity.AccountConfig;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.AppSettings;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailFolderState;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.db.entity.MailServerConfig;
import com.netease.mobimail.db.entity.RecentContactsManager;
import com.netease.mobimail.db.entity.SettingsManager;
import com.netease.mobimail.db.entity.SyncTask;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.cache.MessageFlagCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataManager {
    private static final String TAG = "DataManager";
    private static DataManager instance;
    /**
     * Set to true only as the last step of init, so it stays false if any loading step throws.
     */
    private static boolean initialized = false;
    /**
     * getUserGuide creates this once and then refills it from prefs on each call, so every caller
     * gets the same object.
     */
    AppSettings userGuide;
    List cachedItems;
    private DBManager dbManager;
    private SharedPrefsManager prefs;
    private MailAccount currentAccount;
    private List<MailAccount> accounts;
    /**
     * Accounts taken out of accounts, kept in memory so that restoreAccount can put them back.
     */
    private List<MailAccount> deletedAccounts;
    // guards the account list and the mail caches
    private byte[] lock = new byte[0];
    // guards switching the current account
    private byte[] switchLock = new byte[0];
    /**
     * Shared working list that getFlaggedMails clears and refills; countFlagged and
     * countFlaggedUnread read whatever it last held.
     */
    List flaggedMails = new ArrayList();
    /**
     * Maps a domain to its MailServerConfig. It starts with the built-in configs, and stored rows
     * or saveAccountSetting entries for the same domain replace them.
     */
    HashMap serverConfigs = new HashMap();
    /**
     * Created lazily by getLabelStore, because it must be initialized with prefs first.
     */
    private RecentContactsManager recentContactsManager;

    private DataManager() throws MailException {
        init();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. A MailException becomes a
     * RuntimeException that carries no cause; instance stays null, so the next call tries to build
     * it again.
     */
    public synchronized static DataManager getInstance() {
        if (instance == null) {
            try {
                instance = new DataManager();
            } catch (MailException e) {
                Log.e(TAG, "data manager instance created failed. the error code is : " + e.getMessage());
                throw new RuntimeException();
            }
        }
        return instance;
    }

    /**
     * The order matters: accounts must be filtered and sorted before the current account is
     * chosen, mails must be trimmed before pages are loaded, and pages must be loaded before
     * flagged mails and contacts are built from them.
     */
    private void init() throws MailException {
        Log.i(TAG, "data manager init begin.");
        dbManager = DBManager.getInstance();
        prefs = SharedPrefsManager.getInstance();
        // The built-in configs go in first so that the database rows put in the loop below replace
        // them for the same domain.
        serverConfigs.putAll(MailServerConfig.domainConfigs);
        List<MailServerConfig> folders = dbManager.getFolders();
        for (MailServerConfig accountSetting : folders) {
            // Each stored config is switched to SSL before it is mapped, so applyAccountSettings
            // later picks the SSL ports for these domains.
            accountSetting.setSslEnabled(true);
            serverConfigs.put(accountSetting.getDomain(), accountSetting);
        }
        accounts = Collections.synchronizedList(dbManager.getAccounts());
        deletedAccounts = new ArrayList<MailAccount>();

        SettingsManager sm = SettingsManager.getInstance();
        sm.load(prefs);
        sm.setCurrentMailAddress(dbManager.getDatabaseName());

        // Accounts with the push flag set are collected here and removed after the loop, because
        // removing them from accounts while the for-each runs would throw
        // ConcurrentModificationException.
        for (MailAccount ma : accounts) {
            if (ma.isPushEnabled()) {
                deletedAccounts.add(ma);
                continue;
            } else {
                applyAccountSettings(ma);
                cacheFolderList(ma);
            }
        }
        accounts.removeAll(deletedAccounts);
        // Sorting before the fallback below means an unknown stored id selects the first account
        // in PriorityComparator order.
        sortAccounts();

        // The stored id can be -1 (see setCurrentAccount) or belong to an account filtered out
        // above; either way the lookup yields null and the first remaining account is used.
        currentAccount = getAccountById(sm.getCurrentAccountId());
        if (currentAccount == null && accounts.size() > 0) {
            currentAccount = accounts.get(0);
        }
        compressAllMails();
        for (MailAccount ma : accounts) {
            List<MailFolder> folders2 = ma.getFolders();
            for (MailFolder folder : folders2) {
                String key = folder.getKey();
                // Every folder gets a first page of 50 mails, except the local draft box.
                int count = 50;
                // the local draft box is loaded completely
                if ("163ANDROID-LOCAL-DRAFT-BOX".equals(key)) {
                    // Passing the full stored count as the page size loads every mail in that
                    // folder into the cache.
                    count = countCachedMails(ma, key);
                }
                loadMailsIfNeeded(ma, key, count);
            }
        }
        if (currentAccount != null) {
            // Called here only for its side effect of filling flaggedMails from the pages loaded
            // above; the returned copy is discarded.
            getFlaggedMails(currentAccount);
        }
        initContacts();
        initStarredContacts();
        // Pending tasks from the database are loaded into ActionRecordCache once, so checkMail can
        // answer from memory from then on.
        ActionRecordCache.getInstance().addRecords(getPendingTasks());
        initialized = true;
        Log.i(TAG, "data manager init done.");
    }

    private void sortAccounts() {
        Collections.sort(accounts, new PriorityComparator(this));
    }

    /**
     * Returns true only when the account's domain has a config and the account is not marked as
     * failed login; otherwise the account is left unchanged. One SSL flag drives three settings
     * and chooses the port pair: with SSL on, the IMAP port comes from getImapSslPort and the SMTP
     * port from getSmtpSslPort, and with SSL off from the plain getters.
     */
    public boolean applyAccountSettings(MailAccount ma) {
        MailServerConfig as = (MailServerConfig) serverConfigs.get(ma.getDomain());
        boolean r = false;
        if (as != null && !ma.isLoginFailed()) {
            ma.setDisplayName(as.getImapHost());
            ma.setSmtpServer(as.getSmtpHost());
            ma.setCarddavServer(as.getContactsHost());
            boolean ssl = as.isSslEnabled();
            ma.setPgpEnabled(ssl);
            ma.setSsl(ssl);
            ma.setStartTls(ssl);
            ma.setImapPort(ssl ? as.getImapSslPort() : as.getImapPort());
            ma.setPort(ssl ? as.getSmtpSslPort() : as.getSmtpPort());
            r = true;
        }
        return r;
    }

    public MailServerConfig getAccountSetting(String domain) {
        return (MailServerConfig) serverConfigs.get(domain);
    }

    /**
     * Loads the folder's whole sorted list only to count it; init uses the count as the page size
     * for the local draft box.
     */
    private int countCachedMails(MailAccount ma, String key) {
        List<MailMessage> mails = dbManager.getMailsSorted(ma.getAccountId(), key, false);
        return mails.size();
    }

    /**
     * Rebuilds the global contact index for currentAccount. It clears the index first so entries
     * from the previous account do not remain. The regular contact set is always loaded; when the
     * account's login is pending, the set read with isEnt true is added as well.
     */
    private void initContacts() throws MailException {
        if (currentAccount != null) {
            ContactIndexFacade.clear();
            Log.i(TAG, "init contacts start.");
            if (!currentAccount.isLoginPending()) {
                List<MailMessageData> senderList = getAccountMails(currentAccount, false);
                ContactIndexFacade.addContacts(senderList, false);
            } else {
                Log.i(TAG, "get contacts from db start.");
                List<MailMessageData> senderList = getAccountMails(currentAccount, false);
                Log.i(TAG, "get contacts from db end.");
                ContactIndexFacade.addContacts(senderList, false);
                Log.i(TAG, "build contacts cache end.");
                List<MailMessageData> entSenderList = getAccountMails(currentAccount, true);
                Log.i(TAG, "get ent contacts from db end.");
                ContactIndexFacade.addContacts(entSenderList, true);
            }
            Log.i(TAG, "init contacts cache.");
        }
    }

    /**
     * Adds the getModSeq value of each compose record of the current account that has state one to
     * MessageFlagCache. addComposeInfo, updateContact and removeContact keep the cache in step
     * with later changes.
     */
    private void initStarredContacts() throws MailException {
        if (currentAccount != null) {
            MessageFlagCache flagCache = MessageFlagCache.getInstance();
            List<FolderInfo> contactLists = getContactList(currentAccount);
            List<Long> starredContacts = new ArrayList<Long>();
            for (FolderInfo cl : contactLists) {
                if (cl.hasStateOne()) {
                    starredContacts.add(cl.getModSeq());
                }
            }
            flagCache.addIds(starredContacts);
        }
    }

    /**
     * Follows initContacts but fills the index the caller passes in, for any account, and does not
     * clear that index first.
     */
    public void loadContacts(MailAccount ma, ContactIndex ci) throws MailException {
        if (!ma.isLoginPending()) {
            List<MailMessageData> senderList = getAccountMails(ma, false);
            ci.addContacts(senderList, false);
        } else {
            List<MailMessageData> senderList = getAccountMails(ma, false);
            ci.addContacts(senderList, false);
            List<MailMessageData> entSenderList = getAccountMails(ma, true);
            ci.addContacts(entSenderList, true);
        }
    }

    /**
     * Loads the account's stored domain records into ContactCache, where removeAddresses and
     * addAddressFromEmail check them before writing new ones.
     */
    private void cacheFolderList(MailAccount ma) throws MailException {
        List<SyncTask> addrs = getAddressList(ma);
        ContactCache.addContacts(ma.getAccountId(), addrs);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the live synchronized list rather than a copy, so callers see later adds and
     * removes.
     */
    public List getAccounts() {
        return accounts;
    }

    public List getDeletedAccounts() {
        return deletedAccounts;
    }

    /**
     * Reverses removeAccount in memory: clears the push flag, places the account after the last
     * one and moves it between the lists. Nothing here writes to dbManager, so the change is only
     * persisted if saveAccount or another update follows.
     */
    public void restoreAccount(MailAccount ma) throws MailException {
        synchronized (lock) {
            ma.setPushEnabled(false);
            ma.setPosition(nextAccountIndex());
            deletedAccounts.remove(ma);
            accounts.add(ma);
            cacheFolderList(ma);
        }
    }

    public MailAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Compares addresses case-insensitively and returns the first match, or null when nothing
     * matches.
     */
    public MailAccount getAccountByName(String email) {
        MailAccount result = null;
        for (MailAccount ma : accounts) {
            if (ma.getEmail().equalsIgnoreCase(email)) {
                result = ma;
                break;
            }
        }
        return result;
    }

    /**
     * The long argument is boxed to Long for equals. An id that matches no account, such as -1,
     * returns null.
     */
    public MailAccount getAccountById(long id) {
        MailAccount result = null;
        for (MailAccount ma : accounts) {
            if (ma.getAccountId().equals(id)) {
                result = ma;
                break;
            }
        }
        return result;
    }

    /**
     * Relies on accounts being in position order and takes the last element's position plus one.
     * For example, positions 1, 2 and 5 give 6; an empty list gives 1.
     */
    private int nextAccountIndex() {
        int r = 1;
        if (accounts.size() > 0) {
            r = accounts.get(accounts.size() - 1).getPosition() + 1;
        }
        return r;
    }

    /**
     * Does nothing for null or for an address already present; this check is case-sensitive,
     * unlike getAccountByName. The database insert comes before the list add, so if that insert
     * throws, the account never enters accounts.
     */
    public void addAccount(MailAccount ma) throws MailException {
        synchronized (lock) {
            if (ma == null) {
                return;
            }

            for (MailAccount a : accounts) {
                if (a.getEmail().equals(ma.getEmail())) {
                    return;
                }
            }

            int pos = nextAccountIndex();
            ma.setPosition(pos);
            dbManager.addAccount(ma);
            accounts.add(ma);
            cacheFolderList(ma);
        }
    }

    /**
     * A soft removal: position -1 and the push flag set to true are persisted, and init uses that
     * flag to keep the account out of accounts on the next start. The account's cached mail pages
     * and domain cache are dropped.
     */
    public void removeAccount(MailAccount ma) {
        synchronized (lock) {
            accounts.remove(ma);
            deletedAccounts.add(ma);
            ma.setPosition(-1);
            ma.setPushEnabled(true);
            SearchResultCache.getInstance().removeAccount(ma);
            ContactCache.removeAccount(ma.getAccountId());
            dbManager.updateAccount(ma);
        }
    }

    public void saveAccount(MailAccount ma) {
        dbManager.updateAccount(ma);
    }

    /**
     * Reads one page of the folder: size rows starting at offset. loadMailsIfNeeded and
     * updateCachedCount use it to build the cached pages.
     */
    private List queryMails(Long accountId, int offset, int size, String key)
            throws MailException {
        List res = dbManager.getMailPage(accountId, offset, size, key);
        return res;
    }

    public List searchMails(Long accountId, int offset, int size, String key,
                            String query) throws MailException {
        List res = dbManager.getMailPageFiltered(accountId, offset, size, key, query);
        return res;
    }

    public List loadMails(Long accountId, int offset, int size, String key)
            throws MailException {
        List res = dbManager.getMailPageOrdered(accountId, offset, size, key);
        return res;
    }

    public List loadMailsByIds(Long accountId, String key, List mailIds)
            throws MailException {
        List mails = dbManager.getMailsWhereIn(accountId, key, mailIds);
        return mails;
    }

    /**
     * Returns the live list held by SearchResultCache, so changing it changes the cache. Callers
     * in this class treat null as no page loaded for that folder.
     */
    public List getCachedMails(MailAccount ma, String key) {
        return SearchResultCache.getInstance().getResults(ma, key);
    }

    /**
     * Copies the page while holding lock, so the caller can iterate without interference from
     * other writers; it returns an empty list rather than null.
     */
    public List copyCachedMails(MailAccount ma, String key) {
        synchronized (lock) {
            List r = new ArrayList();
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                r.addAll(cached);
            }
            return r;
        }
    }

    public void putCachedMails(MailAccount ma, String key, List mails) {
        SearchResultCache.getInstance().putResults(ma, key, mails);
    }

    /**
     * Grows the folder's cached page by the next page from the database, using the current length
     * as the offset. For example, with 50 cached and size 50, rows 50 to 99 are appended to the
     * same list. When nothing is cached yet, the first page is stored. A size of 0 or less only
     * returns what is cached, which may be null.
     */
    public List loadMailsIfNeeded(MailAccount ma, String key, int size)
            throws MailException {
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (size > 0) {
                if (cached != null) {
                    List mails = queryMails(ma.getAccountId(), cached.size(),
                            size, key);
                    cached.addAll(mails);
                } else {
                    cached = queryMails(ma.getAccountId(), 0, size, key);
                    putCachedMails(ma, key, cached);
                }
            }
            return cached;
        }
    }

    /**
     * Reads a fresh row from the database and, when the mail is also in its folder's cached page,
     * attaches that cached object as its delegate.
     */
    public MailMessage getMail(MailAccount ma, Long id) {
        MailMessage mail = dbManager.getMailByLocalId(ma.getAccountId(), id);
        if (mail != null) {
            MailMessageData data = getCachedMail(ma, mail.getMailboxKey(), mail.getId());
            if (data != null) {
                mail.setDelegate(data);
            }
        }

        return mail;
    }

    /**
     * Scans the folder's cached page in order and skips null entries. It returns the first entry
     * whose local id equals id, or null; id itself must not be null.
     */
    public MailMessageData getCachedMail(MailAccount ma, String key, Long id) {
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                MailMessageData mail;
                for (Iterator it = cached.iterator(); it.hasNext(); ) {
                    mail = (MailMessageData) it.next();
                    if (mail == null) {
                        continue;
                    }
                    if (id.equals(mail.getId())) {
                        return mail;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Thread ids above 0 serve as the dedupe key: a mail whose thread id is already in the
     * folder's index is not stored again. Mails with a thread id of 0 or less are always stored
     * and never indexed.
     */
    public void saveMail(MailAccount ma, MailMessage mp) throws MailException {
        if ((ma == null) || (mp == null)) {
            return;
        }
        synchronized (lock) {
            Long tid = mp.getThreadId();
            String key = mp.getMailboxKey();
            if (tid > 0L && getMailCacheIndex(ma, key).containsId(tid)) {
                return;
            }
            dbManager.addMail(ma.getAccountId(), mp);
            // Reloads the first page one row longer, so the new mail shows up in the cache if it
            // sorts into that range.
            updateCachedCount(ma, key, 1);
            if (tid > 0L) {
                getMailCacheIndex(ma, key).addId(tid);
            }
        }
    }

    /**
     * All mails are stored under the folder key of the first mail. Mails whose thread id is
     * already indexed are removed from the caller's list itself. Two mails with the same new id in
     * one batch are both kept, because new ids are added to the index only after the loop. As in
     * saveMail, only thread ids above 0 are recorded.
     */
    public void saveMails(MailAccount ma, List mails) throws MailException {
        if ((ma == null) || (mails == null) || (mails.size() <= 0)) {
            return;
        }
        synchronized (lock) {
            List duplicates = new ArrayList();
            List newIds = new ArrayList();
            String key = ((MailMessage) mails.get(0)).getMailboxKey();
            SortedIdList idPager = getMailCacheIndex(ma, key);
            for (int i = 0; i < mails.size(); i++) {
                MailMessage mail = (MailMessage) mails.get(i);
                if (idPager.containsId(mail.getThreadId())) {
                    duplicates.add(mail);
                } else if (mail.getThreadId() > 0L) {
                    newIds.add(mail.getThreadId());
                }
            }
            mails.removeAll(duplicates);
            dbManager.addMails(ma.getAccountId(), mails);
            // The page grows by the number of mails actually inserted. For example, 10 mails with
            // 3 already indexed insert 7 and reload a page 7 rows longer.
            updateCachedCount(ma, key, mails.size());
            idPager.addIds(newIds);
        }
    }

    /**
     * Same dedupe and insert as saveMails, but the cached page is not reloaded, so a cached list
     * stays as it was; only the id index learns the new thread ids.
     */
    public void saveMailsKeepCache(MailAccount ma, List mails)
            throws MailException {
        if ((ma == null) || (mails == null) || (mails.size() <= 0)) {
            return;
        }
        synchronized (lock) {
            List duplicates = new ArrayList();
            List newIds = new ArrayList();
            String key = ((MailMessage) mails.get(0)).getMailboxKey();
            SortedIdList idPager = getMailCacheIndex(ma, key);
            for (int i = 0; i < mails.size(); i++) {
                MailMessage mail = (MailMessage) mails.get(i);
                if (idPager.containsId(mail.getThreadId())) {
                    duplicates.add(mail);
                } else if (mail.getThreadId() > 0L) {
                    newIds.add(mail.getThreadId());
                }
            }
            mails.removeAll(duplicates);
            dbManager.addMails(ma.getAccountId(), mails);
            getMailCacheIndex(ma, key).addIds(newIds);
        }
    }

    /**
     * Reads straight from the database without touching the cached page.
     */
    public List getFolderMails(MailAccount ma, String key) {
        return dbManager.getMailsByMailboxKey(ma.getAccountId(), key);
    }

    // reloads the cached page of the folder, grown by the given count
    private void updateCachedCount(MailAccount ma, String key, int count)
            throws MailException {
        List cached = getCachedMails(ma, key);
        if (cached == null) {
            cached = new ArrayList();
            putCachedMails(ma, key, cached);
        }
        int size = cached.size() + count;
        List mails = queryMails(ma.getAccountId(), 0, size, key);
        cached.clear();
        cached.addAll(mails);
    }

    /**
     * The database call runs outside lock. Afterwards every cached entry in the mail's folder with
     * the same local id gets its summary, hidden flag and state copied from mp.
     */
    public void updateMail(MailAccount ma, MailMessage mp) {
        if ((ma != null) && (mp != null)) {
            dbManager.deleteMail(ma.getAccountId(), mp);
            synchronized (lock) {
                List cached = getCachedMails(ma, mp.getMailboxKey());
                if (cached != null) {
                    MailMessageData ed;
                    for (Iterator it = cached.iterator(); it.hasNext(); ) {
                        ed = (MailMessageData) it.next();
                        if (!ed.getId().equals(mp.getId()))
                            continue;
                        ed.setSummary(mp.getSummary());
                        ed.setHidden(mp.isHidden());
                        ed.setState(mp.getState());
                    }
                }
            }
        }
    }

    public void purgeMail(MailAccount ma, MailMessage mp) throws MailException {
        if ((ma != null) && (mp != null)) {
            dbManager.purgeMail(ma.getAccountId(), mp);
        }
    }

    /**
     * Writes the flag to the database first, then copies isSigned onto the cached copy if that
     * folder's page holds the mail.
     */
    public void updateMailFlag(MailAccount ma, MailMessage mp) {
        if ((ma != null) && (mp != null)) {
            dbManager.setMailShowImage(ma.getAccountId(), mp.getId(), mp.isSigned());
            MailMessageData mail = getCachedMail(ma, mp.getMailboxKey(), mp.getId());
            if (mail != null) {
                mail.setSigned(mp.isSigned());
            }
        }
    }

    /**
     * The last argument tells the database layer whether the folder is a known, non-outbox folder
     * (see isNotOutbox).
     */
    public void setMailsRead(MailAccount ma, String key, Long[] ids, boolean read)
            throws MailException {
        dbManager.setMailsRead(ma.getAccountId(), ids, key, read, isNotOutbox(ma, key));
    }

    /**
     * Changes only cached copies; nothing is written to the database. Ids missing from the page
     * are skipped.
     */
    public void setMailsStarred(MailAccount ma, String key, Long[] ids,
                                boolean starred) {
        synchronized (lock) {
            for (int i = 0; i < ids.length; i++) {
                MailMessageData mail = getCachedMail(ma, key, ids[i]);
                if (mail == null) {
                    continue;
                }
                mail.setRead(starred);
            }
        }
    }

    public void setMailsDeleted(MailAccount ma, String key, Long[] ids,
                                boolean deleted) throws MailException {
        dbManager.setMailsForwarded(ma.getAccountId(), ids, key, deleted, isNotOutbox(ma, key));
    }

    /**
     * Only cached copies change; ids missing from the folder's page are skipped.
     */
    public void setMailsAnswered(MailAccount ma, String key, Long[] ids,
                                 boolean answered) {
        synchronized (lock) {
            for (int i = 0; i < ids.length; i++) {
                MailMessageData mail = getCachedMail(ma, key, ids[i]);
                if (mail == null) {
                    continue;
                }
                mail.setAnswered(answered);
            }
        }
    }

    public void setMailsFlagged(MailAccount ma, String key, Long[] ids,
                                boolean flagged) throws MailException {
        dbManager.setMailsReplied(ma.getAccountId(), ids, key, flagged, isNotOutbox(ma, key));
    }

    /**
     * Only cached copies change; ids missing from the folder's page are skipped.
     */
    public void setMailsTop(MailAccount ma, String key, Long[] ids, boolean top) {
        synchronized (lock) {
            for (int i = 0; i < ids.length; i++) {
                MailMessageData mail = getCachedMail(ma, key, ids[i]);
                if (mail == null) {
                    continue;
                }
                mail.setStarred(top);
            }
        }
    }

    public void setMailsArchived(MailAccount ma, String key, Long[] ids,
                                 boolean marked) throws MailException {
        dbManager.setMailsMarked(ma.getAccountId(), ids, key, marked, isNotOutbox(ma, key));
    }

    /**
     * Only cached copies change; ids missing from the folder's page are skipped.
     */
    public void setMailsMarked(MailAccount ma, String key, Long[] ids,
                               boolean marked) {
        synchronized (lock) {
            for (int i = 0; i < ids.length; i++) {
                MailMessageData mail = getCachedMail(ma, key, ids[i]);
                if (mail == null) {
                    continue;
                }
                mail.setEncrypted(marked);
            }
        }
    }

    /**
     * After the database write, cached copies are marked deleted but stay in the page list. The
     * loop itself holds no lock; each lookup takes it briefly.
     */
    public void deleteMails(MailAccount ma, String key, Long[] ids)
            throws MailException {
        dbManager.setMailsDeleted(ma.getAccountId(), ids, key, true, isNotOutbox(ma, key));
        for (int i = 0; i < ids.length; i++) {
            MailMessageData mail = getCachedMail(ma, key, ids[i]);
            if (mail != null) {
                mail.setDeleted(true);
            }
        }
    }

    public void markMailsAsRead(MailAccount ma, String key, List mails)
            throws MailException {
        dbManager.applyMailDeletion(ma.getAccountId(), mails, key, true, isNotOutbox(ma, key));
    }

    /**
     * Collects the folder's ids from the database into an array and marks them all through
     * deleteMails.
     */
    public void deleteFolderMails(MailAccount ma, String skey)
            throws MailException {
        List ids = dbManager.getMailsSorted(ma.getAccountId(), skey, false);
        Long[] idsArray = new Long[ids.size()];
        ids.toArray(idsArray);
        deleteMails(ma, skey, idsArray);
    }

    /**
     * Whether the source folder is an outbox is decided before the move. Afterwards only the
     * destination page is reloaded, one row longer per moved id; the source page is left as it
     * was.
     */
    public List moveMails(MailAccount ma, String skey, Long[] ids, String dkey)
            throws MailException {
        boolean notOutbox = isNotOutbox(ma, skey);
        List moved = dbManager.updateMailStates(ma.getAccountId(), ids, skey, dkey, notOutbox);
        synchronized (lock) {
            updateCachedCount(ma, dkey, ids.length);
        }
        return moved;
    }

    /**
     * Trims each folder except the outbox and the draft box, and only when
     * dbManager.isMailboxEmpty returns true for the account.
     */
    private void compressMails(MailAccount account) {
        if (dbManager.isMailboxEmpty(account.getAccountId())) {
            List<MailFolder> folders = account.getFolders();
            for (MailFolder folder : folders) {
                if (FolderType.OUT_BOX.equals(folder.getType())) {
                    continue;
                }
                if (FolderType.DRAFT_BOX.equals(folder.getType())) {
                    continue;
                }
                dbManager.trimMailsOverLimit(account.getAccountId(), folder.getKey());
            }
        }
    }

    /**
     * Each account has its own try block, so a failure on one account is logged and neither stops
     * the others nor aborts init.
     */
    private void compressAllMails() {
        if (accounts != null) {
            for (MailAccount account : accounts) {
                try {
                    compressMails(account);
                    dbManager.trimDomainInfos(account.getAccountId());
                } catch (Exception e) {
                    Log.w(TAG, "compress mails failed, "
                            + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true only for a folder whose type is known and is not the outbox. A key with no
     * matching folder type gives false, the same result as the outbox.
     */
    private boolean isNotOutbox(MailAccount ma, String key) {
        boolean r = false;
        FolderType type = ma.getFolderTypeByName(key);
        if ((type != null) && (!type.equals(FolderType.OUT_BOX))) {
            r = true;
        }
        return r;
    }

    /**
     * Removes entries that equal members of ids according to the elements' equals; the database is
     * not touched.
     */
    public void removeCachedMails(MailAccount ma, String key, List ids) {
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                cached.removeAll(ids);
            }
        }
    }

    public void removeCachedMail(MailAccount ma, String key,
                                 MailMessageData mail) {
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                cached.remove(mail);
            }
        }
    }

    public void clearCachedMails(MailAccount ma, String key) {
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                cached.clear();
            }
        }
    }

    /**
     * After the database purge, cached entries whose thread id (when threadFlag is set) or local
     * id (otherwise) matches any given id are collected and then removed. Removing them inside the
     * iteration would throw ConcurrentModificationException. Dropping the id index group makes
     * getMailCacheIndex rebuild it from the database on the next call.
     */
    public void setMailsLocalFlag(MailAccount ma, String key, Long[] idsArray,
                                  boolean threadFlag, boolean tmpFlag) {
        dbManager.purgeMails(ma.getAccountId(), idsArray, threadFlag, tmpFlag);
        synchronized (lock) {
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                List removedMails = new ArrayList();
                for (Iterator it = cached.iterator(); it.hasNext(); ) {
                    MailMessageData mail = (MailMessageData) it.next();
                    Long id = null;
                    if (threadFlag) {
                        id = mail.getThreadId();
                    } else {
                        id = mail.getId();
                    }
                    for (Long removeId : idsArray) {
                        if (id.equals(removeId)) {
                            removedMails.add(mail);
                            break;
                        }
                    }
                }
                cached.removeAll(removedMails);
            }
            SearchResultCache.getInstance().removeGroup(ma, key);
        }
    }

    /**
     * Fetches the folder's ids with the true flag, purges them, and drops the folder's id index.
     * The cached page is not changed here.
     */
    public void clearUnreadMails(MailAccount ma, String key) {
        List ids = dbManager.getMailsSorted(ma.getAccountId(), key, true);
        Long[] idsArray = new Long[ids.size()];
        ids.toArray(idsArray);
        dbManager.purgeMails(ma.getAccountId(), idsArray, false, false);
        synchronized (lock) {
            SearchResultCache.getInstance().removeGroup(ma, key);
        }
    }

    /**
     * Gives the mail with local id oldId the thread id newId. If newId is already indexed, the
     * cached mails carrying it are first removed through setMailsLocalFlag, which also drops the
     * index group; otherwise newId is added to the index. Finally every cached entry with local id
     * oldId gets newId as its thread id.
     */
    public void moveMail(MailAccount ma, String key, Long oldId, Long newId) {
        synchronized (lock) {
            SortedIdList idPager = getMailCacheIndex(ma, key);
            if (idPager != null) {
                if (idPager.containsId(newId)) {
                    setMailsLocalFlag(ma, key, new Long[]{newId}, true, false);
                    dbManager.setMailServerId(ma.getAccountId(), oldId, newId);
                } else {
                    dbManager.setMailServerId(ma.getAccountId(), oldId, newId);
                    idPager.addId(newId);
                }
            }

            List cached = getCachedMails(ma, key);
            if (cached != null) {
                MailMessageData ed;
                for (Iterator it = cached.iterator(); it.hasNext(); ) {
                    ed = (MailMessageData) it.next();
                    if (!ed.getId().equals(oldId)) {
                        continue;
                    }
                    ed.setThreadId(newId);
                }
            }
        }
    }

    /**
     * Only acts on the cache when a local draft page is loaded. It then rewrites each cached
     * draft's mailbox key to skey, stores that same list object as skey's page, and drops the
     * local draft box's id index.
     */
    public void updateLocalDrafts(MailAccount ma, String skey) {
        dbManager.deleteMailByKey(ma.getAccountId(), skey);
        synchronized (lock) {
            List cached = getCachedMails(ma, "163ANDROID-LOCAL-DRAFT-BOX");
            if (cached != null) {
                for (Iterator it = cached.iterator(); it.hasNext(); ) {
                    MailMessageData mail = (MailMessageData) it.next();
                    mail.setMailboxKey(skey);
                }
                putCachedMails(ma, skey, cached);
                SearchResultCache.getInstance().removeGroup(ma, "163ANDROID-LOCAL-DRAFT-BOX");
            }
        }
    }

    /**
     * Collects the parent ids of the pending sync records and asks the database for the matching
     * mails. Incoming mails whose thread id appears in that result are dropped before the write,
     * so they change neither those rows nor the cache. The cached copies of the remaining mails,
     * matched by thread id, then take the read, encrypted and starred flags of the incoming ones.
     */
    public void syncMailsState(MailAccount ma, String key, List mails) {
        synchronized (lock) {
            List srIds = dbManager.getAllSyncOperations(ma.getAccountId());
            List ids = new ArrayList();
            for (Iterator it = srIds.iterator(); it.hasNext(); ) {
                MailRef r = (MailRef) it.next();
                ids.add(r.getParentId());
            }
            List localMails = dbManager.getMailsByIdList(ma.getAccountId(), ids);
            if (localMails.size() > 0) {
                List removedMails = new ArrayList();
                for (Iterator it = mails.iterator(); it.hasNext(); ) {
                    MailMessage mail = (MailMessage) it.next();
                    if (localMails.contains(mail.getThreadId())) {
                        removedMails.add(mail);
                    }
                }
                mails.removeAll(removedMails);
            }
            dbManager.deleteMails(ma.getAccountId(), mails);
            List cached = getCachedMails(ma, key);
            if (cached != null) {
                for (Iterator ie = cached.iterator(); ie.hasNext(); ) {
                    MailMessageData mail = (MailMessageData) ie.next();
                    for (Iterator im = mails.iterator(); im.hasNext(); ) {
                        MailMessage m = (MailMessage) im.next();
                        if (!mail.getThreadId().equals(m.getThreadId())) {
                            continue;
                        }
                        mail.setRead(m.isRead());
                        mail.setEncrypted(m.isEncrypted());
                        mail.setStarred(m.isStarred());
                    }
                }
            }
        }
    }

    /**
     * Does nothing when ma has the same id as currentAccount. Otherwise, including when ma is null
     * or nothing is current, currentAccount is set first, because getFlaggedMails, initContacts
     * and initStarredContacts all work from it. With null, flaggedMails ends up empty.
     */
    public void switchAccount(MailAccount ma) throws MailException {
        synchronized (switchLock) {
            if ((ma == null)
                    || (currentAccount == null)
                    || (!currentAccount.getAccountId().equals(ma.getAccountId()))) {
                setCurrentAccount(ma);
                getFlaggedMails(ma);
                initContacts();
                initStarredContacts();
            }
        }
    }

    /**
     * Builds the folder's id index from the database on first use and stores it in
     * SearchResultCache, so it never returns null. Later calls return the same object, which
     * callers change in place.
     */
    public SortedIdList getMailCacheIndex(MailAccount ma, String key) {
        synchronized (lock) {
            SearchResultCache cache = SearchResultCache.getInstance();
            SortedIdList idPager = cache.getGroup(ma, key);
            if (idPager == null) {
                List ids = dbManager.getMailIdsByKey(ma.getAccountId(), key);
                idPager = SearchResultCache.getInstance().createGroup();
                idPager.addIds(ids);
                cache.putGroup(ma, key, idPager);
            }
            return idPager;
        }
    }

    public List getMailsLimited(MailAccount ma, String key, int size) {
        List mails = dbManager.getLatestMails(ma.getAccountId(), size, key);
        return mails;
    }

    /**
     * Returns the last element of the index's id list, or -1 when the folder has no indexed ids.
     */
    public Long getLastMailId(MailAccount ma, String key) {
        List ids = getMailCacheIndex(ma, key).getIds();
        Long id = Long.valueOf(-1L);
        if (ids.size() > 0) {
            id = (Long) ids.get(ids.size() - 1);
        }
        return id;
    }

    /**
     * Returns the first element of the index's id list, or -1 when the folder has no indexed ids.
     */
    public Long getFirstMailId(MailAccount ma, String key) {
        List ids = getMailCacheIndex(ma, key).getIds();
        Long id = Long.valueOf(-1L);
        if (ids.size() > 0) {
            id = (Long) ids.get(0);
        }
        return id;
    }

    /**
     * The account is looked up by id, so currentAccount is always the instance held in accounts.
     * The account must be in that list. Null stores -1, which init then cannot match and replaces
     * with the first account.
     */
    private void setCurrentAccount(MailAccount ma) {
        if (ma == null) {
            currentAccount = null;
            SettingsManager.getInstance().setCurrentAccountId(Long.valueOf(-1L));
        } else {
            currentAccount = getAccountById(ma.getAccountId());
            SettingsManager.getInstance().setCurrentAccountId(currentAccount.getAccountId());
        }
    }

    public void setLastFolder(MailAccount ma, String key) {
        SettingsManager.getInstance().setCurrentMailboxKey(ma, key);
    }

    public String getAccountSignature(MailAccount ma) {
        return SettingsManager.getInstance().getCurrentMailboxKey(ma);
    }

    /**
     * Settings flags for an account are changed while holding lock.
     */
    public void setAccountFlag(MailAccount ma, String flag, boolean value) {
        synchronized (lock) {
            SettingsManager.getInstance().setInternalMailKey(ma, flag, value);
        }
    }

    public boolean isAccountFlagSet(MailAccount ma, String flag) {
        synchronized (lock) {
            return SettingsManager.getInstance().hasInternalMailKey(ma, flag);
        }
    }

    public String getDeviceInfo() throws MailException {
        return FileManager.getMailDir();
    }

    public String getAccountSign(MailAccount ma, boolean provider) {
        return SettingsManager.getInstance().getAddressBookHomePath(ma, provider);
    }

    public String getAccountCert(MailAccount ma, boolean provider) {
        return SettingsManager.getInstance().getAddressBookCTag(ma, provider);
    }

    public void setFolderFlag(MailAccount ma, String key, boolean value) {
        SettingsManager.getInstance().setAddressBookHomePath(ma, key, value);
    }

    public void setFolderMark(MailAccount ma, String key, boolean bOnlineSearch) {
        SettingsManager.getInstance().setAddressBookCTag(ma, key, bOnlineSearch);
    }

    public boolean isAccountValid(MailAccount ma) {
        return SettingsManager.getInstance().isFlagOneSet(ma);
    }

    public void setAccountEnabled(MailAccount ma, boolean enabled) {
        SettingsManager.getInstance().setFlagOne(ma, enabled);
    }

    public List getFolderRecords(MailAccount ma) {
        List records = dbManager.takeSyncOperations(ma.getAccountId());
        return records;
    }

    public void clearFolder(MailAccount ma) {
        dbManager.endSync(ma.getAccountId());
    }

    public void removeFolderRecord(MailAccount ma, MailRef record) {
        dbManager.deleteSyncOperationById(ma.getAccountId(), record.getMailId());
    }

    /**
     * Counts only the cached page, not the whole folder. For example, a 50-row page with 7 unread
     * mails gives 7 however many unread mails the database holds beyond it.
     */
    public int countUnreadMails(MailAccount ma, String skey) {
        int unread = 0;
        List cached = getCachedMails(ma, skey);
        if (cached != null) {
            for (Iterator it = cached.iterator(); it.hasNext(); ) {
                MailMessageData m = (MailMessageData) it.next();
                if (!m.isRead())
                    unread++;
            }
        }
        return unread;
    }

    /**
     * Equals the cached page's length, and 0 when no page is loaded.
     */
    public int countMails(MailAccount ma, String skey) {
        int count = 0;
        List cached = getCachedMails(ma, skey);
        if (cached != null) {
            for (Iterator it = cached.iterator(); it.hasNext(); ) {
                MailMessageData m = (MailMessageData) it.next();
                count++;
            }
        }
        return count;
    }

    /**
     * Counts over flaggedMails as last rebuilt by getFlaggedMails.
     */
    public int countFlaggedUnread(MailAccount ma) {
        synchronized (lock) {
            int unread = 0;
            if (flaggedMails != null) {
                for (Iterator it = flaggedMails.iterator(); it.hasNext(); ) {
                    MailMessageData m = (MailMessageData) it.next();
                    if (!m.isRead())
                        unread++;
                }
            }
            return unread;
        }
    }

    public int countFlagged(MailAccount ma) {
        synchronized (lock) {
            int count = 0;
            if (flaggedMails != null) {
                for (Iterator it = flaggedMails.iterator(); it.hasNext(); ) {
                    MailMessageData m = (MailMessageData) it.next();
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Attachments that are not downloaded, have no local file, or whose base name is "." or "..",
     * are dropped from the caller's list. Regular attachments are copied into the account's
     * attachments directory and inline ones into its inlines directory, and their local file name
     * then points at the copy. Attachments that are neither keep their old path. Dropped items are
     * removed after the loop to avoid ConcurrentModificationException.
     */
    public void prepareAttachments(MailAccount ma, List attachments)
            throws MailException {
        String attDir = FileManager.getAttachmentsDir(ma.getAccountId());
        String inlineDir = FileManager.getInlinesDir(ma.getAccountId());
        List invalidAttachments = new ArrayList();
        for (Iterator it = attachments.iterator(); it.hasNext(); ) {
            MailAttachment attachment = (MailAttachment) it.next();
            if ((!attachment.isDownloaded())
                    || (TextUtils.isEmpty(attachment.getLocalFileName()))) {
                invalidAttachments.add(attachment);
            } else if (isDirectoryName(baseFileName(attachment.getFileName()))) {
                invalidAttachments.add(attachment);
            } else if (attachment.isAttachment()) {
                // Only the base name is joined to the directory, so "docs\\..\\report.pdf" becomes
                // attDir plus "report.pdf", and FileManager.uniqueFilePath then settles the final
                // path.
                String path = FileManager.uniqueFilePath(attDir + baseFileName(attachment.getFileName()));
                FileManager.copyFileTo(attachment.getLocalFileName(), path);
                attachment.setLocalFileName(path);
            } else if (attachment.isInline()) {
                String path = FileManager.uniqueFilePath(inlineDir + baseFileName(attachment.getFileName()));
                FileManager.copyFileTo(attachment.getLocalFileName(), path);
                attachment.setLocalFileName(path);
            }
        }
        if (invalidAttachments.size() > 0) {
            attachments.removeAll(invalidAttachments);
        }
    }

    // keeps only the last path component of a file name
    private static String baseFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Takes whichever separator comes last, '/' or '\\'. For example, "x/y\\z.png" gives
        // "z.png". With neither separator, sep is -1 and substring(0) returns the whole name.
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(sep + 1);
    }

    /**
     * Matches exactly "." or ".."; an empty base name does not match.
     */
    private static boolean isDirectoryName(String name) {
        return ".".equals(name) || "..".equals(name);
    }

    /**
     * Rebuilds flaggedMails from every cached folder page of the account, keeping entries whose
     * isEncrypted is true. It returns a sorted copy, so callers cannot disturb the shared list.
     * When ma is null the list is simply emptied.
     */
    public List getFlaggedMails(MailAccount ma) {
        synchronized (lock) {
            flaggedMails.clear();
            if (ma != null) {
                Map mails = SearchResultCache.getInstance().getResultsMap(ma);
                if (mails != null) {
                    Set groups = mails.keySet();
                    for (Iterator it = groups.iterator(); it.hasNext(); ) {
                        String skey = (String) it.next();
                        List mgroup = (List) mails.get(skey);
                        for (Iterator im = mgroup.iterator(); im.hasNext(); ) {
                            MailMessageData m = (MailMessageData) im.next();
                            if (m.isEncrypted()) {
                                flaggedMails.add(m);
                            }
                        }
                    }
                }
            }

            List r = new ArrayList();
            r.addAll(flaggedMails);
            Collections.sort(r, new DateComparator(this));
            return r;
        }
    }

    private int countMailsOfFolder(MailAccount ma, boolean typeEntMail) {
        return dbManager.countContacts(ma.getAccountId(), typeEntMail);
    }

    /**
     * The contact count with isEnt true is added only while the account's login is pending, as in
     * initContacts.
     */
    public int countAllMails(MailAccount ma) {
        int total = 0;

        if (!ma.isLoginPending()) {
            total = countMailsOfFolder(ma, false);
        } else {
            total = countMailsOfFolder(ma, false);
            total += countMailsOfFolder(ma, true);
        }

        return total;
    }

    /**
     * Thin pass-through to dbManager.getContactsByHrefs, keyed by the account's id.
     */
    public List addRecipients(MailAccount ma, List senders, boolean isEnt)
            throws MailException {
        return dbManager.getContactsByHrefs(ma.getAccountId(), senders, isEnt);
    }

    public List getAccountMails(MailAccount ma, boolean isEnt)
            throws MailException {
        List mails = dbManager.getActiveContacts(ma.getAccountId(), isEnt);
        return mails;
    }

    public Map getMailMap(MailAccount ma, boolean isEnt) {
        return dbManager.getContactMap(ma.getAccountId(), isEnt);
    }

    public List getDrafts(MailAccount ma, boolean isEnt) throws MailException {
        return dbManager.getChangedContacts(ma.getAccountId(), isEnt);
    }

    /**
     * Writes to the database first and updates the global index only for the current account,
     * because initContacts fills that index for currentAccount alone. Each card's e-mail domains
     * are then collected once across all cards, and removeAddresses stores those not yet in
     * ContactCache.
     */
    public void deleteContacts(MailAccount ma, List senders, boolean deleted)
            throws MailException {
        dbManager.addContacts(ma.getAccountId(), senders, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.addContacts(senders, deleted);
        }

        List<SyncTask> addrs = new ArrayList<SyncTask>();
        List<String> recordedDomains = new ArrayList<String>();
        for (Iterator it = senders.iterator(); it.hasNext(); ) {
            ContactCard card = (ContactCard) it.next();
            collectAddresses(addrs, card, recordedDomains);
        }
        removeAddresses(ma, addrs);
    }

    /**
     * Single-card form of deleteContacts: database write, then the index for the current account,
     * then the card's new domains.
     */
    public void deleteContact(MailAccount ma, ContactCard card, boolean deleted)
            throws MailException {
        dbManager.addContact(ma.getAccountId(), card, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.addContact(card, deleted);
        }

        List<SyncTask> addrs = new ArrayList<SyncTask>();
        List<String> recordedDomains = new ArrayList<String>();
        collectAddresses(addrs, card, recordedDomains);
        removeAddresses(ma, addrs);
    }

    public void markContactsDeleted(MailAccount ma, List groups, boolean deleted) {
        dbManager.markContactsDeleted(ma.getAccountId(), groups, deleted);
    }

    /**
     * The database rows go first; the global index drops matching names only when ma is the
     * current account.
     */
    public void updateContactsGroup(MailAccount ma, List ids, boolean entGroups) {
        dbManager.deleteContactsByHref(ma.getAccountId(), ids, entGroups);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.removeEntriesByName(ids, entGroups);
        }
    }

    /**
     * Database first; the global index changes only when ma is the current account, since it holds
     * only that account's contacts.
     */
    public void updateContactFlag(MailAccount ma, ContactCard card, boolean deleted) {
        dbManager.replaceContact(ma.getAccountId(), card, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.removeContact(card, deleted);
        }
    }

    /**
     * Database first; the global index changes only when ma is the current account, since it holds
     * only that account's contacts.
     */
    public void updateContactFlags(MailAccount ma, List cards, boolean deleted) {
        dbManager.deleteContacts(ma.getAccountId(), cards, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.removeContacts(cards, deleted);
        }
    }

    /**
     * Database first; the global index changes only when ma is the current account, since it holds
     * only that account's contacts.
     */
    public void updateContactsRecord(MailAccount ma, List cards, boolean deleted)
            throws MailException {
        dbManager.updateContacts(ma.getAccountId(), cards, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.replaceContacts(cards, deleted);
        }
    }

    /**
     * Database update, index update for the current account, then the card's e-mail domains
     * recorded through removeAddresses.
     */
    public void deleteContactRecord(MailAccount ma, ContactCard card,
                                    boolean deleted) throws MailException {
        dbManager.updateContact(ma.getAccountId(), card, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.replaceContact(card, deleted);
        }

        List<SyncTask> addrs = new ArrayList<SyncTask>();
        List<String> recorderDomains = new ArrayList<String>();
        collectAddresses(addrs, card, recorderDomains);
        removeAddresses(ma, addrs);
    }

    /**
     * Same as deleteContactRecord without recording e-mail domains.
     */
    public void updateContactRecord(MailAccount ma, ContactCard card,
                                    boolean deleted) throws MailException {
        dbManager.updateContact(ma.getAccountId(), card, deleted);
        if ((currentAccount != null)
                && (currentAccount.getAccountId().equals(ma.getAccountId()))) {
            ContactIndexFacade.replaceContact(card, deleted);
        }
    }

    /**
     * Persists the config and then maps it under its domain; it takes no lock unless called from
     * updateAccountSetting.
     */
    public void saveAccountSetting(MailServerConfig as) throws MailException {
        dbManager.addFolder(as);
        serverConfigs.put(as.getDomain(), as);
    }

    /**
     * Holding the map's monitor keeps the contains check and the write together: a domain already
     * in the map is updated, any other is inserted.
     */
    public void updateAccountSetting(MailServerConfig as) throws MailException {
        synchronized (serverConfigs) {
            if (serverConfigs.containsKey(as.getDomain())) {
                saveAccountSettingRecord(as);
            } else {
                saveAccountSetting(as);
            }
        }
    }

    public void saveAccountSettingRecord(MailServerConfig as)
            throws MailException {
        dbManager.updateFolder(as);
        serverConfigs.put(as.getDomain(), as);
    }

    /**
     * Only the current account can be looked up, since the global index holds only its contacts;
     * any other account throws a MailException.
     */
    public ContactEntry getLabel(MailAccount ma, String gid) throws MailException {
        if ((currentAccount == null)
                || (!currentAccount.getAccountId().equals(ma.getAccountId()))) {
            throw new MailException(35);
        }

        return ContactIndexFacade.findEntry(gid);
    }

    public List getGroupMembers(String ids) {
        return ContactIndexFacade.search(ids);
    }

    public int getGroupCount() {
        return ContactIndexFacade.size();
    }

    public List getMailRecords(MailAccount ma) throws MailException {
        return dbManager.getGroupContacts(ma.getAccountId(), false);
    }

    public Map getMailRecordMap(MailAccount ma) throws MailException {
        return dbManager.getContactLookup(ma.getAccountId(), false);
    }

    public void setSyncEnabled(boolean enable) {
        SettingsManager.getInstance().setSettingFlagOne(enable);
    }

    public boolean isSyncEnabled() {
        return SettingsManager.getInstance().isSettingFlagOne();
    }

    public void setSyncMode(boolean bigData) {
        SettingsManager.getInstance().setSettingFlagFour(bigData);
    }

    public boolean isSyncMode() {
        return SettingsManager.getInstance().isSettingFlagFour();
    }

    public void setSyncTime(long syncTime) {
        SettingsManager.getInstance().setNonDisturbStartTime(syncTime);
    }

    public void setSyncInterval(long syncInterval) {
        SettingsManager.getInstance().setNonDisturbEndTime(syncInterval);
    }

    public long getSyncTime() throws MailException {
        return SettingsManager.getInstance().getNonDisturbStartTime();
    }

    public long getSyncInterval() throws MailException {
        return SettingsManager.getInstance().getNonDisturbEndTime();
    }

    public void setPushEnabled(boolean enable) {
        SettingsManager.getInstance().setSettingFlagTwo(enable);
    }

    public boolean isPushEnabled() {
        return SettingsManager.getInstance().isSettingFlagTwo();
    }

    public void setAutoSync(boolean enable) {
        SettingsManager.getInstance().setFlagEightDisabled(enable);
    }

    public boolean isAutoSync() {
        return SettingsManager.getInstance().isFlagEightEnabled();
    }

    public void setServerAddress(String address) {
        SettingsManager.getInstance().setNotificationSoundPath(address);
    }

    public String getServerAddress() throws MailException {
        return SettingsManager.getInstance().getNotificationSoundPath();
    }

    public void clearServerData() {
        SettingsManager.getInstance().setFlag16();
    }

    public boolean hasServerData() {
        return SettingsManager.getInstance().isFlag16();
    }

    public void setCheckUpdate(boolean bCheck) {
        SettingsManager.getInstance().setFlag32(bCheck);
    }

    public boolean isCheckUpdate() {
        return SettingsManager.getInstance().isFlag32();
    }

    public void setDeviceToken(String token) {
        SettingsManager.getInstance().setLastExitMailAddress(
                token);
    }

    public ContactCard getContact(MailAccount ma, Long id, boolean isEnt)
            throws MailException {
        return dbManager.getContact(ma.getAccountId(), id, isEnt);
    }

    public List queryContacts(MailAccount ma, List ids, boolean isEnt)
            throws MailException {
        return dbManager.getContacts(ma.getAccountId(), ids, isEnt);
    }

    public int getShakeTipCount() throws MailException {
        return prefs.getInt("MAIL-LIST-SHAKE-TIP-COUNT");
    }

    /**
     * A failed read counts as 0, so the stored value becomes 1.
     */
    public void increaseShakeTipCount() {
        int count = 0;
        try {
            count = getShakeTipCount();
        } catch (MailException e) {
            e.printStackTrace();
        }
        count++;
        prefs.putInt2("MAIL-LIST-SHAKE-TIP-COUNT", count);
    }

    public String getDeviceId() throws MailException {
        return prefs.getString("deviceId");
    }

    public void setDeviceId(String deviceId) {
        prefs.putString2("deviceId", deviceId);
    }

    public String getLastAttachmentFolder() throws MailException {
        return prefs.getString("LAST-ADD-ATTACHMENT-FOLDER");
    }

    public void setLastAttachmentFolder(String folder) {
        prefs.putString2("LAST-ADD-ATTACHMENT-FOLDER", folder);
    }

    /**
     * Each getter is stored under the key that loadUpdateInfo reads back into the matching setter;
     * the two methods must change together.
     */
    public void saveUpdateInfo(FolderViewState info) {
        prefs.putString2("downloadURL", info.getName());
        prefs.putBoolean2("forceNotify", info.isHidden());
        prefs.putString2("md5", info.getParentPath());
        prefs.putInt2("versionCode", info.getLevel());
        prefs.putString2("versionName", info.getIconName());
        prefs.putBoolean2("tipToUser", info.isVisible());
        prefs.putString2("description", info.getColorTag());
        prefs.putBoolean2("canCancel", info.isSyncable());
        prefs.putBoolean2("forceUpdate", info.isSelected());
        prefs.putInt2("forceUpdateVersionLimit", info.getPosition());
        prefs.putInt2("apkSize", info.getIconRes());
    }

    /**
     * Mirrors saveUpdateInfo key for key; each read may throw a MailException, and that ends the
     * whole load.
     */
    public FolderViewState loadUpdateInfo() throws MailException {
        FolderViewState info = new FolderViewState();
        info.setName(prefs.getString("downloadURL"));
        info.setHidden(prefs.getBoolean("forceNotify"));
        info.setParentPath(prefs.getString("md5"));
        info.setLevel(prefs.getInt("versionCode"));
        info.setIconName(prefs.getString("versionName"));
        info.setVisible(prefs.getBoolean("tipToUser"));
        info.setColorTag(prefs.getString("description"));
        info.setSyncable(prefs.getBoolean("canCancel"));
        info.setSelected(prefs.getBoolean("forceUpdate"));
        info.setPosition(prefs.getInt("forceUpdateVersionLimit"));
        info.setIconRes(prefs.getInt("apkSize"));
        return info;
    }

    /**
     * Returns a default AdContainer when nothing is stored or when parseJsonObject returns null,
     * so callers never get null.
     */
    public AdContainer loadAdInfo() throws MailException {
        String str = prefs.getString("AD-INFO-ITEM-NEW");
        AdContainer config = new AdContainer();
        if (!TextUtils.isEmpty(str)) {
            JSONObject json = JsonUtils.parseJsonObject(str);
            if (json != null) {
                config.parseJson(json);
            }
        }
        return config;
    }

    public void saveAdInfo(AdContainer info) {
        JSONObject json = new JSONObject();
        info.toJson(json);
        prefs.putString2("AD-INFO-ITEM-NEW", json.toString());
    }

    /**
     * A new install is reported only when the stored tag reads false. If reading throws, the
     * result is false.
     */
    public boolean isNewInstall() {
        boolean newInstall = false;
        try {
            boolean installTag = prefs.getBoolean("NOT-NEW-INSTALL-TAG");
            if (!installTag) {
                newInstall = true;
            }
        } catch (MailException e) {
            e.printStackTrace();
        }
        return newInstall;
    }

    /**
     * The argument is stored, and that stored value is what isNewInstall reads.
     */
    public void setNotNewInstall(boolean notNew) {
        prefs.putBoolean2("NOT-NEW-INSTALL-TAG", notNew);
    }

    /**
     * The key is per account, built by appending the id: account 7 uses
     * "NOTIFY_FOLDER_LIST_SHOULD_SHOW_TAG7". A failed read gives false.
     */
    public boolean shouldShowNotifyTag(MailAccount ma) {
        boolean shouldShow = false;
        try {
            shouldShow = prefs.getBoolean("NOTIFY_FOLDER_LIST_SHOULD_SHOW_TAG" + ma.getAccountId());
        } catch (MailException e) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    public void setNotifyTag(MailAccount ma, boolean shouldShow) {
        prefs.putBoolean2("NOTIFY_FOLDER_LIST_SHOULD_SHOW_TAG" + ma.getAccountId(), shouldShow);
    }

    /**
     * A failed read returns 0.
     */
    public Long getStatisticsSendTime() {
        Long time = 0L;
        try {
            time = prefs.getLong("STATISTICS-SEND-INTERNAL");
        } catch (MailException e) {
            e.printStackTrace();
        }
        return time;
    }

    public void setStatisticsSendTime(Long time) {
        prefs.putLong2("STATISTICS-SEND-INTERNAL", time);
    }

    /**
     * Each getter is stored under the key that getUserGuide reads back into the matching setter;
     * the two methods must change together.
     */
    public void saveUserGuide(AppSettings guide) {
        prefs.putInt2("userguide", guide.getGuideFlags());
        prefs.putInt2("usercount", guide.getLaunchCount());
        prefs.putInt2("userguideversion", guide.getVersionCode());
        prefs.putInt2("userguidefilter", guide.getFlags());

        prefs.putBoolean2("hasshownmultiseltip", guide.isFirstLaunch());
        prefs.putBoolean2("hasshownmailtooltip", guide.isUpgraded());
    }

    public AppSettings getUserGuide() throws MailException {
        if (userGuide == null) {
            userGuide = new AppSettings();
        }

        userGuide.setGuideFlags(prefs.getInt("userguide"));
        userGuide.setLaunchCount(prefs.getInt("usercount"));
        userGuide.setVersionCode(prefs.getInt("userguideversion"));
        userGuide.setFlags(prefs.getInt("userguidefilter"));

        userGuide.setOnboarded(prefs.getBoolean("hasshownmultiseltip"));
        userGuide.setPromoSeen(prefs.getBoolean("hasshownmailtooltip"));

        return userGuide;
    }

    public List getCachedItems() {
        return cachedItems;
    }

    public void setCachedItems(List items) {
        cachedItems = items;
    }

    /**
     * Synchronized on this instance, so initialize runs once, with prefs, before the store is
     * first used.
     */
    private synchronized RecentContactsManager getLabelStore() {
        if (recentContactsManager == null) {
            recentContactsManager = RecentContactsManager.getInstance();
            recentContactsManager.initialize(prefs);
        }
        return recentContactsManager;
    }

    public boolean hasLabel(MailAccount ma, ContactEntry entry)
            throws MailException {
        return getLabelStore().isRecent(ma.getAccountId(), entry.getName());
    }

    /**
     * Adds each address to the account's recent store and saves the store once at the end, all
     * while holding lock.
     */
    public void removeLabels(MailAccount ma, List labels) throws MailException {
        synchronized (lock) {
            for (Iterator it = labels.iterator(); it.hasNext(); ) {
                MailAddress ml = (MailAddress) it.next();
                getLabelStore().addRecentContact(ma.getAccountId(), ml.getMailAddress());
            }

            getLabelStore().saveRecent(ma.getAccountId());
        }
    }

    /**
     * Walks the stored records from the end to the start. For example, records [a, b, c] give
     * entries for c, b, a, and addresses with no index entry are skipped. Because it goes through
     * getLabel, it throws unless ma is the current account.
     */
    public List getLabels(MailAccount ma) throws MailException {
        List records = getLabelStore().getRecentContacts(ma.getAccountId());
        List labels = new ArrayList();
        for (int i = records.size(); i > 0; ) {
            String addr = (String) records.get(i - 1);
            ContactEntry cs = getLabel(ma, addr);
            if (cs != null) {
                labels.add(cs);
            }
            i--;
        }

        return labels;
    }

    /**
     * After the database insert, a record with state one whose getUidNext equals the current
     * account's id adds its getModSeq value to MessageFlagCache. currentAccount must not be null
     * when the record has state one.
     */
    public void addComposeInfo(FolderInfo compose) throws MailException {
        dbManager.addComposeInfo(compose);
        if ((compose.hasStateOne()) && (currentAccount.getAccountId().equals(compose.getUidNext()))) {
            MessageFlagCache.getInstance().addId(compose.getModSeq());
        }
    }

    public FolderInfo getContactRecord(MailAccount ma, long id) throws MailException {
        return dbManager.getComposeInfo(ma.getAccountId(), id);
    }

    private List getContactList(MailAccount ma) throws MailException {
        return dbManager.getComposeInfos(ma.getAccountId());
    }

    /**
     * Same cache rule as addComposeInfo, applied after the update.
     */
    public void updateContact(FolderInfo compose) throws MailException {
        dbManager.updateComposeInfo(compose);
        if ((compose.hasStateOne()) && (currentAccount.getAccountId().equals(compose.getUidNext()))) {
            MessageFlagCache.getInstance().addId(compose.getModSeq());
        }
    }

    /**
     * The record's id leaves MessageFlagCache whenever it has state one, whatever account it
     * belongs to.
     */
    public void removeContact(FolderInfo compose) {
        dbManager.deleteComposeInfo(compose);
        if (compose.hasStateOne()) {
            MessageFlagCache.getInstance().removeId(compose.getModSeq());
        }
    }

    public List getAddressList(MailAccount ma) throws MailException {
        List addrs = dbManager.getDomainInfos(ma.getAccountId());
        return addrs;
    }

    /**
     * Takes domains already in ContactCache out of the caller's own list and stores only the rest,
     * in the database and then in the cache, while holding lock.
     */
    public void removeAddresses(MailAccount ma, List addrs) throws MailException {
        synchronized (lock) {
            List recorded = new ArrayList();
            for (Iterator it = addrs.iterator(); it.hasNext(); ) {
                SyncTask ad = (SyncTask) it.next();
                if (ContactCache.containsName(ma.getAccountId(), ad.getName())) {
                    recorded.add(ad);
                }
            }

            addrs.removeAll(recorded);

            dbManager.addDomainInfos(ma.getAccountId(), addrs);
            ContactCache.addContacts(ma.getAccountId(), addrs);
        }
    }

    public void addAddressFromEmail(MailAccount ma, String address)
            throws MailException {
        synchronized (lock) {
            int index = address.indexOf("@");
            if ((index <= 0) || (index >= address.length() - 1)) {
                return;
            }

            String domain = address.substring(index + 1);
            if (!ContactCache.containsName(ma.getAccountId(), domain)) {
                SyncTask ad = new SyncTask();
                ad.setName(domain);
                dbManager.addDomainInfo(ma.getAccountId(), ad);
                ContactCache.addContact(ma.getAccountId(), ad);
            } else {
                SyncTask ad = ContactCache.findByName(ma.getAccountId(), domain);
                ad.setOffset(System.currentTimeMillis());
                saveAddress(ma, ad);
            }
        }
    }

    /**
     * Persists the domain record and re-sorts the account's cached list, so the changed offset
     * takes effect.
     */
    public void saveAddress(MailAccount ma, SyncTask ad) throws MailException {
        dbManager.updateDomainInfo(ma.getAccountId(), ad);
        ContactCache.sortContacts(ma.getAccountId());
    }

    /**
     * Splits at the first '@' only; addresses without one are skipped. recorderDomains is shared
     * across calls, so a domain is added once per batch. For example, "x@y@z" gives the domain
     * "y@z".
     */
    private void collectAddresses(List<SyncTask> addrs, ContactCard card,
                                  List<String> recorderDomains) {
        List<String> emails = card.getEmailAddresses();
        for (String email : emails) {
            String[] parts = email.split("@", 2);
            if ((parts.length > 1) && (!recorderDomains.contains(parts[1]))) {
                recorderDomains.add(parts[1]);
                SyncTask ad = new SyncTask();
                ad.setName(parts[1]);
                addrs.add(ad);
            }
        }
    }

    public List getAddressesOf(long id, String pattern) {
        return ContactCache.filterByPrefix(id, pattern);
    }

    public boolean isUpdating() {
        return SettingsManager.getInstance().isFlag64();
    }

    public void stopUpdating() {
        SettingsManager.getInstance().setFlag64();
    }

    public void setJsonConfig(JSONObject jObj) {
        SettingsManager.getInstance().setOnlineSettings(jObj);
    }

    public String getConfigValue(String key) {
        return SettingsManager.getInstance().getOnlineSetting(key);
    }

    private List getPendingTasks() throws MailException {
        List tasks = dbManager.getFilters();
        return tasks;
    }

    /**
     * Written to the database and to ActionRecordCache, which checkMail reads.
     */
    public void saveTask(MailFolderState state) throws MailException {
        dbManager.addFilter(state);
        ActionRecordCache.getInstance().addRecord(state);
    }

    /**
     * Removes the matching entries from both the database and ActionRecordCache, keeping them in
     * step.
     */
    public void saveMailStatus(long timestamp, int op, String skey) {
        dbManager.deleteFilter(timestamp, op, skey);
        ActionRecordCache.getInstance().removeRecords(timestamp, op, skey);
    }

    public boolean checkMail(long accountId, MailMessageData mail) {
        return ActionRecordCache.getInstance().hasMatchingRecord(accountId, mail);
    }

    public List queryFolderIds(long id, String type) {
        return dbManager.getKeyValues(id, type);
    }

    public void saveRecord(AccountConfig record) throws MailException {
        dbManager.addKeyValue(record);
    }

    public void deleteRecords(List records) {
        dbManager.deleteKeyValues(records);
    }

    public void setWorkspaceHeight(int height) {
        prefs.putInt2("MAIL_CENTER_WORKSPACE-HEIGHT", height);
    }

    public int getWorkspaceHeight() throws MailException {
        int height = prefs.getInt("MAIL_CENTER_WORKSPACE-HEIGHT");
        return height;
    }

    /**
     * Lets callers tell an unset height from a stored one before calling getWorkspaceHeight.
     */
    public boolean hasWorkspaceHeight() {
        return prefs.contains("MAIL_CENTER_WORKSPACE-HEIGHT");
    }

    public boolean isPendingSync() {
        return SettingsManager.getInstance().isFlag256();
    }

    public void resetSync() {
        SettingsManager.getInstance().setFlag256();
    }

    /**
     * Empties SearchResultCache, so getCachedMails finds nothing until loadMailsIfNeeded or
     * updateCachedCount refill a folder.
     */
    public void clearCache() {
        synchronized (lock) {
            SearchResultCache.getInstance().clear();
        }
    }

    public boolean isAutoReply(MailAccount ma) {
        return SettingsManager.getInstance().hasPop3Config(ma);
    }

    public boolean isAccountExpired(MailAccount ma) {
        return SettingsManager.getInstance().hasFilterConfig(ma);
    }

    /**
     * True when either the POP3 config or the filter config is present for the account.
     */
    public boolean isAccountEnabled(MailAccount ma) {
        return (isAutoReply(ma)) || (isAccountExpired(ma));
    }

    public void setCustomData(MailAccount ma, JSONArray config) {
        SettingsManager.getInstance().setPop3Config(ma, config);
    }

    public void saveCustomData(MailAccount ma, JSONArray config) {
        SettingsManager.getInstance().setFilterConfig(ma, config);
    }
}

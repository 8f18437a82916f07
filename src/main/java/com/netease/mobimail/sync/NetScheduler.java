/*
 * Handles an account's network work: IMAP folder and message calls, SMTP sending, CardDAV contact
 * sync with backup and restore, web-mail compose, settings sync, and app-update, ads and
 * online-settings fetches with file download over HTTP. Most public methods build a fresh IMAP,
 * SMTP, CardDAV or web-mail client per call and report failures as MailException. performSync is
 * the batch entry point: its syncMask bits pick which steps run, in a fixed order, over the
 * pending folder records from DataManager, and DataManager.clearFolder runs afterwards. The only
 * shared state is a per-account bit word in syncFlags, guarded by the instance lock. Bit 2 keeps
 * folder-list refreshes from overlapping, bit 4 serializes contact sync, backup and restore, and
 * bit 1 gates the account-settings step.
 */
package com.netease.mobimail.sync;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.config.FolderSorter;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.AccountConfig;
import com.netease.mobimail.db.entity.AccountServerSettings;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.db.entity.MailServerConfig;
import com.netease.mobimail.vcard.property.TextValueProperty;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.backup.GroupManager;
import com.netease.mobimail.module.backup.MemberLoader;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.carddav.CardDavConnection;
import com.netease.mobimail.carddav.vcard.VCardUtils;
import com.netease.mobimail.compose.Attachment;
import com.netease.mobimail.compose.MailApi;
import com.netease.mobimail.compose.MailDraft;
import com.netease.mobimail.compose.ProtocolResponse;
import com.netease.mobimail.compose.SettingsSync;
import com.netease.mobimail.http.client.HttpUtil;
import com.netease.mobimail.imap.folder.ImapFolder;
import com.netease.mobimail.imap.folder.ImapFolderClient;
import com.netease.mobimail.smtp.SmtpConnection;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose only state is the per-account sync flag map, so callers share one instance
 * through getInstance.
 */
public final class NetScheduler {
    private static final String TAG = "NetScheduler";

    /**
     * Created lazily by getInstance and only touched while holding the class lock.
     */
    private static NetScheduler instance = null;
    /**
     * Matches one HTML tag that contains composeId=, case-insensitive after the opening bracket;
     * group 1 is the value up to the next &, single quote or double quote. For <img
     * src="a?composeId=X1&y=2"> group 1 is X1.
     */
    private static final Pattern composeIdPattern;
    /**
     * Same shape as composeIdPattern but captures the value after sid= inside a tag.
     */
    private static final Pattern sidPattern;
    // Per-account bit mask of sync operations that are currently running
    private HashMap syncFlags = new HashMap();

    static {
        composeIdPattern = Pattern.compile("<(?i)[^>]+composeId=([^&'\"]+)[^>]+>");
        sidPattern = Pattern.compile("<(?i)[^>]+sid=([^&'\"]+)[^>]+>");
    }

    private NetScheduler() {
    }

    /**
     * Lazy singleton; synchronized on the class so two threads can't each create an instance.
     */
    public static synchronized NetScheduler getInstance() {
        if (instance == null) {
            instance = new NetScheduler();
        }
        return instance;
    }

    /**
     * Only opens an IMAP connection for the account, so a connect or login failure surfaces as
     * MailException and nothing else happens.
     */
    public void syncFolders(MailAccount account) throws MailException {
        new ImapFolderClient(account).openConnection();
    }

    /**
     * Runs an SMTP handshake, authentication and QUIT without sending mail; on failure the
     * connection is closed before the exception is rethrown, on success QUIT ends the session.
     */
    public void syncAllFolders(MailAccount account) throws MailException {
        SmtpConnection smtpConnection = new SmtpConnection(account);
        try {
            smtpConnection.handshake();
            smtpConnection.authenticate();
            smtpConnection.quit();
        } catch (MailException e) {
            smtpConnection.close();
            throw e;
        }
    }

    /**
     * Refreshes the account's folder list through deleteTrashItems with no listener; returns at
     * once if another folder refresh holds flag bit 2.
     */
    public void syncPending(MailAccount account) throws MailException {
        deleteTrashItems(new ImapFolderClient(account), null);
    }

    /**
     * Lists the server folders into a new list and returns them ordered by FolderSorter for the
     * account; the sorted result is what deleteTrashItems merges into the account.
     */
    private List loadSortedFolders(ImapFolderClient imapReader) throws MailException {
        List imapFolders = new ArrayList();
        imapReader.listFolders(imapFolders);
        return new FolderSorter(imapReader.getAccount(), imapFolders).sortFolders();
    }

    /**
     * Loads message references from the folder between startIndex and endIndex; how the bounds are
     * read is up to loadRecentMessages.
     */
    public List listMessages(MailAccount account, String folderKey, int startIndex, int endIndex) throws MailException {
        List imapRefs = new ArrayList();
        new ImapFolderClient(account).openFolder(folderKey).loadRecentMessages(imapRefs, startIndex, endIndex);
        return imapRefs;
    }

    /**
     * Loads references only for the given UIDs in the folder.
     */
    public List searchMessages(MailAccount account, String folderKey, List uids) throws MailException {
        List imapRefs = new ArrayList();
        new ImapFolderClient(account).openFolder(folderKey).loadMessagesByUid(imapRefs, uids);
        return imapRefs;
    }

    /**
     * An empty refs list skips the network entirely; refs must not be null, since size() is called
     * on it.
     */
    public void markMessages(MailAccount account, List refs, String folderKey, FetchCallback callback) throws MailException {
        if (refs.size() > 0) {
            new ImapFolderClient(account).openFolder(folderKey).syncMessages(refs, callback);
        }
    }

    /**
     * Fetches the listed parts of the message from the folder named by the message's mailbox key.
     */
    public void uploadMessage(MailAccount account, MailMessage message, List parts) throws MailException {
        new ImapFolderClient(account).openFolder(message.getMailboxKey()).fetchMessageParts(message, parts);
    }

    /**
     * Fetches one attachment part, wrapping the callback in a ProgressForwarder so part-download
     * progress reaches fetchCallback.
     */
    public void uploadMessageWithAttachment(MailAccount account, MailMessage message, MailAttachment attachment, FetchCallback fetchCallback) throws MailException {
        new ImapFolderClient(account).openFolder(message.getMailboxKey()).fetchPart(message, attachment, new ProgressForwarder(this, fetchCallback));
    }

    /**
     * Flags every message in the folder as deleted on the server.
     */
    public void clearFolder(MailAccount account, String folderKey) throws MailException {
        new ImapFolderClient(account).openFolder(folderKey).markAllDeleted();
    }

    /**
     * Returns the UIDs the folder reports between start and end.
     */
    public List loadMessagesInRange(MailAccount account, String folderKey, Long start, Long end) throws MailException {
        return new ImapFolderClient(account).openFolder(folderKey).getUidRange(start, end);
    }

    /**
     * Sends the message over SMTP in order: handshake, login, MAIL FROM the server domain, one
     * RCPT list, the message data, then QUIT.
     */
    public void fullSyncMessage(MailAccount account, MailMessage message, ProgressCallback progressCallback) throws MailException {
        SmtpConnection smtpConnection = new SmtpConnection(account);
        try {
            smtpConnection.handshake();
            smtpConnection.authenticate();
            smtpConnection.mailFrom(account.getServerDomain());
            // The three address lists read here (attachments, links, labels) are the ones
            // composeAndSend maps to To, Cc and Bcc; they are merged into one RCPT list and a null
            // list is skipped.
            List rcptList = new ArrayList();
            List attachments = message.getAttachments();
            if (attachments != null) {
                rcptList.addAll(attachments);
            }
            attachments = message.getLinks();
            if (attachments != null) {
                rcptList.addAll(attachments);
            }
            attachments = message.getLabels();
            if (attachments != null) {
                rcptList.addAll(attachments);
            }
            smtpConnection.rcptTo(rcptList);
            smtpConnection.sendMessage(account, message, progressCallback);
            smtpConnection.quit();
        } catch (MailException e) {
            // On any failure the connection is closed before rethrowing, so it isn't left open.
            smtpConnection.close();
            throw e;
        }
    }

    /**
     * Runs the steps selected by syncMask over the pending folder records; when DataManager
     * returns null, nothing runs. Order: bit 1 settings, contacts and folder refresh; any of bits
     * 2, 4, 16 (mask 22) the account-settings check; bit 8 drafts; bit 2 folder creation, moves,
     * marks and black list; bit 4 remote changes. For syncMask 6, 6 & 22 = 6, so the settings
     * check runs, then the bit 2 and bit 4 steps; bits 1 and 8 are skipped.
     */
    public void performSync(MailAccount account, int syncMask, String folderKey, MailActionListener actionListener) throws MailException {
        ImapFolderClient imapReader = new ImapFolderClient(account);
        DataManager dataManager = DataManager.getInstance();
        List folderRecords = dataManager.getFolderRecords(account);
        if (folderRecords != null) {
            try {
                if ((syncMask & 1) != 0) {
                    syncSenderAndSignature(account);
                    syncContacts(account, null);
                    deleteTrashItems(imapReader, actionListener);
                }
                // trySetSyncFlag with bit 1 succeeds only when bit 1 is clear for the account, and
                // sets it in the same locked step.
                if ((syncMask & 22) != 0 && trySetSyncFlag(account, 1, false, true)) {
                    syncAccountSettingsIfNeeded(account);
                }
                if ((syncMask & 8) != 0) {
                    appendDrafts(imapReader, account.getDraftFolderName(), folderRecords);
                }
                if ((syncMask & 2) != 0) {
                    applyLocalReadState(imapReader);
                    syncMoveAndMark(imapReader, folderRecords, actionListener);
                    syncBlackList(account);
                }
                if ((syncMask & 4) != 0) {
                    syncRemoteChange(imapReader, folderKey, actionListener);
                }
            } finally {
                // Runs in finally, so DataManager.clearFolder is reached even when a step throws.
                dataManager.clearFolder(account);
            }
        }
    }

    /**
     * Triggers the folder settings sync only while the account reports isLoggedOut.
     */
    private void syncAccountSettingsIfNeeded(MailAccount account) {
        if (account.isLoggedOut()) {
            SettingsSync.syncFolders(account);
        }
    }

    /**
     * Sets or clears the mask bits in the account's flag word, starting from 0 for an account not
     * yet seen. With flags 6 (binary 110), clearing mask 2 gives 6 & ~2 = 4; setting mask 1 gives
     * 7.
     */
    private synchronized void setSyncFlag(MailAccount account, long mask, boolean set) {
        Long flags = (Long) this.syncFlags.get(account.getAccountId());
        if (flags == null) {
            flags = Long.valueOf(0);
        }
        flags = set ? Long.valueOf(flags.longValue() | mask) : Long.valueOf(flags.longValue() & (-1 ^ mask));
        this.syncFlags.put(account.getAccountId(), flags);
    }

    /**
     * Compare-and-set under the instance lock: if the mask's current state (any bit set) equals
     * expected, it is switched to newValue and true is returned; otherwise nothing changes.
     * Callers pass (mask, false, true) to claim an operation for the account, so a second caller
     * gets false while the first holds the bit.
     */
    private synchronized boolean trySetSyncFlag(MailAccount account, long mask, boolean expected, boolean newValue) {
        boolean result = false;
        synchronized (this) {
            if (isSyncFlagSet(account, mask) == expected) {
                setSyncFlag(account, mask, newValue);
                result = true;
            }
        }
        return result;
    }

    /**
     * True when any bit of mask is set for the account; an account with no entry counts as all
     * clear.
     */
    private synchronized boolean isSyncFlagSet(MailAccount account, long mask) {
        boolean result = false;
        synchronized (this) {
            Long flags = (Long) this.syncFlags.get(account.getAccountId());
            if (flags != null) {
                if (0 != (flags.longValue() & mask)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Appends messages of the local draft folder to the same-named server folder; performSync
     * calls it before moves and marks.
     */
    private void appendDrafts(ImapFolderClient imapReader, String folderName, List refs) throws MailException {
        Log.i(TAG, "append draft start");
        List draftList = DataManager.getInstance().getFolderMails(imapReader.getAccount(), folderName);
        ImapFolder folder = imapReader.openFolder(folderName);
        for (Object obj : draftList) {
            MailMessage message = (MailMessage) obj;
            // A message is appended when a type 1 reference names it as source mail or when it
            // isn't flagged deleted; its body text is filled through UICommand before the append.
            if (containsDraftCopy(message, refs) || !message.isDeleted()) {
                UICommand.setMailBodyText(imapReader.getAccount(), message, false);
                folder.appendDraft(message);
            }
        }
    }

    /**
     * True when any type 1 reference's source mail id equals this message's id; the id must not be
     * null, since equals is called on it.
     */
    private boolean containsDraftCopy(MailMessage message, List refs) {
        Long msgId = message.getId();
        for (Object obj : refs) {
            MailRef ref = (MailRef) obj;
            if (ref.getType() == 1 && msgId.equals(ref.getSource().getSourceMailId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups pending references, then replays moves (type 1, per source mailbox) before marks
     * (group 0, per source key), opening each folder once per key; a missing group is skipped.
     */
    private void syncMoveAndMark(ImapFolderClient imapReader, List refs, MailActionListener actionListener) throws MailException {
        SparseArray groupedRefs = groupChangesByType(refs);
        Log.i(TAG, "sync move action");
        HashMap moveMap = (HashMap) groupedRefs.get(1);
        if (moveMap != null) {
            for (String folderKey : (Set<String>) moveMap.keySet()) {
                imapReader.openFolder(folderKey).reportMessageIds((List) moveMap.get(folderKey), actionListener);
            }
        }
        Log.i(TAG, "sync mark action");
        HashMap markMap = (HashMap) groupedRefs.get(0);
        if (markMap != null) {
            for (String folderKey : (Set<String>) markMap.keySet()) {
                imapReader.openFolder(folderKey).updateFlags((List) markMap.get(folderKey), actionListener);
            }
        }
    }

    /**
     * Looks the folder up by name and syncs its UIDs; unknown names and the outbox are skipped.
     */
    private void syncRemoteChange(ImapFolderClient imapReader, String folderKey, MailActionListener actionListener) throws MailException {
        Log.i(TAG, "sync remote changes");
        MailAccount account = imapReader.getAccount();
        MailFolder folder = account.findFolderByName(folderKey);
        if (folder != null && folder.getType() != FolderType.OUT_BOX) {
            imapReader.openFolder(folder.getKey()).syncUids(actionListener);
        }
    }

    /**
     * Refreshes the folder list under flag bit 2, returning at once if another refresh holds it.
     * The server list is merged into the account, trash and draft folders are ensured with fixed
     * display names, and the local draft folder is removed; only if that removal happened are
     * local drafts updated to the draft folder name. The listener gets onError with each folder
     * key from the merge result, then the account is saved.
     */
    private void deleteTrashItems(ImapFolderClient imapReader, MailActionListener actionListener) throws MailException {
        MailAccount account = imapReader.getAccount();
        if (trySetSyncFlag(account, 2, false, true)) {
            try {
                List folders = account.mergeFolders(loadSortedFolders(imapReader));
                account.ensureFolder(FolderType.TRASH_BOX, "已删除");
                boolean localDraftRemoved = account.removeFolder("163ANDROID-LOCAL-DRAFT-BOX");
                account.ensureFolder(FolderType.DRAFT_BOX, "草稿箱");
                if (localDraftRemoved) {
                    DataManager.getInstance().updateLocalDrafts(account, account.getDraftFolderName());
                }
                if (actionListener != null) {
                    for (Object obj : folders) {
                        MailFolder folder = (MailFolder) obj;
                        actionListener.onError(folder.getKey());
                    }
                }
                DataManager.getInstance().saveAccount(account);
            } finally {
                // Cleared in finally so a failed refresh doesn't block later ones.
                setSyncFlag(account, 2, false);
            }
        }
    }

    /**
     * For each account folder whose flags are empty, asks the server to create it; a successful
     * create clears its flags. The account is saved once, and only if at least one folder changed.
     */
    private void applyLocalReadState(ImapFolderClient imapReader) throws MailException {
        boolean hasChanged = false;
        for (MailFolder folder : (List<MailFolder>) imapReader.getAccount().getFolders()) {
            if (folder.isFlagsEmpty()) {
                if (imapReader.createFolder(folder.getKey())) {
                    folder.clearFlags();
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            DataManager.getInstance().saveAccount(imapReader.getAccount());
        }
    }

    /**
     * Builds {1: moves keyed by source mailbox key, 0: every other type keyed by source key}. For
     * refs [move A from INBOX, mark B on INBOX, move C from Sent] the result is {1: {INBOX: [A],
     * Sent: [C]}, 0: {INBOX: [B]}}.
     */
    private SparseArray groupChangesByType(List refs) {
        SparseArray groupedRefs = new SparseArray();
        for (Object obj : refs) {
            MailRef ref = (MailRef) obj;
            if (ref.getType() == 1) {
                // A negative indexOfKey means the group doesn't exist yet, so its map is created
                // around this first reference.
                if (groupedRefs.indexOfKey(1) < 0) {
                    HashMap refMap = new HashMap();
                    addChangeToMap(refMap, ref.getSource().getSourceMailboxKey(), ref);
                    groupedRefs.append(1, refMap);
                } else {
                    addChangeToMap((HashMap) groupedRefs.get(1), ref.getSource().getSourceMailboxKey(), ref);
                }
            } else if (groupedRefs.indexOfKey(0) < 0) {
                HashMap refMap2 = new HashMap();
                addChangeToMap(refMap2, ref.getSourceKey(), ref);
                groupedRefs.append(0, refMap2);
            } else {
                addChangeToMap((HashMap) groupedRefs.get(0), ref.getSourceKey(), ref);
            }
        }
        return groupedRefs;
    }

    /**
     * Appends the ref to the list for key, creating the list on first use without any check. For a
     * type 0 ref, it is dropped when the list already holds one with the same parent id, so two
     * marks of one parent under a key yield one entry; other types are always appended.
     */
    private void addChangeToMap(HashMap refMap, String key, MailRef ref) {
        if (refMap.containsKey(key)) {
            List refs = (List) refMap.get(key);
            boolean canAdd = true;
            if (ref.getType() == 0) {
                for (Object obj : refs) {
                    if (((MailRef) obj).getParentId().equals(ref.getParentId())) {
                        canAdd = false;
                        break;
                    }
                }
            }
            if (canAdd) {
                refs.add(ref);
            }
        } else {
            List refs2 = new ArrayList();
            refs2.add(ref);
            refMap.put(key, refs2);
        }
    }

    /**
     * Skipped when the account's login has failed; MailException is logged and swallowed, so a
     * settings failure doesn't stop performSync. The account is saved only after a successful
     * sync.
     */
    public void syncSenderAndSignature(MailAccount account) {
        try {
            if (!account.isLoginFailed()) {
                Log.i(TAG, "doSyncSenderAndSignature start");
                SettingsSync.syncSettings(account, account.isLoginPending());
                DataManager.getInstance().saveAccount(account);
            }
        } catch (MailException e) {
            Log.w(TAG, "doSyncSenderAndSignature error, " + e.getMessage());
        }
    }

    /**
     * While login is pending, the qiye address book is synced before the regular one; otherwise
     * only the regular one. Each goes through the bit-4 guard, so a call made while another
     * contact sync runs does nothing.
     */
    public void syncContacts(MailAccount account, SyncProgressListener listener) {
        if (account.isLoginPending()) {
            syncContactsGuarded(account, true, listener);
            syncContactsGuarded(account, false, listener);
            return;
        }
        syncContactsGuarded(account, false, listener);
    }

    /**
     * Builds a CardDAV client or returns null when no address-book path is known or found. The
     * host comes from the domain's server settings (qiye or contacts host) or, without settings,
     * from the account's CardDAV server.
     */
    private CardDavConnection createContactClient(MailAccount account, boolean isQiye) throws MailException {
        DataManager dataManager = DataManager.getInstance();
        MailServerConfig config = dataManager.getAccountSetting(account.getDomain());
        String host;
        if (config != null) {
            host = isQiye ? config.getQiyeHost() : config.getContactsHost();
        } else {
            host = account.getCarddavServer();
        }
        String path = dataManager.getAccountSign(account, isQiye);
        CardDavConnection connection = new CardDavConnection(account, host);
        // With no stored path, the address book URL is discovered over the connection and the host
        // read back from it; both are stored only when neither is empty, the host only if server
        // settings exist.
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(connection.getHost())) {
            path = connection.findAddressBookUrl();
            host = connection.getHost();
            if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(host))) {
                if (config != null) {
                    if (isQiye) {
                        config.setQiyeHost(host);
                    } else {
                        config.setContactsHost(host);
                    }
                    dataManager.saveAccountSettingRecord(config);
                }
                dataManager.setFolderFlag(account, path, isQiye);
            }
        }
        // Callers treat a null client as nothing to sync.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        connection.setHost(host);
        connection.setHomeSetPath(path);
        return connection;
    }

    /**
     * Runs doSyncContacts only if it can claim flag bit 4; MailException is logged rather than
     * thrown, and the bit is released in finally.
     */
    public void syncContactsGuarded(MailAccount account, boolean isQiye, SyncProgressListener listener) {
        if (trySetSyncFlag(account, 4, false, true)) {
            try {
                doSyncContacts(account, isQiye, listener);
            } catch (MailException e) {
                Log.w(TAG, "sync contacts failed, " + e.getMessage());
            } finally {
                setSyncFlag(account, 4, false);
            }
        }
    }

    /**
     * Pushes local contact changes first, then pulls server changes when the ctag shows the book
     * may have changed.
     */
    private void doSyncContacts(MailAccount account, boolean isQiye, SyncProgressListener listener) throws MailException {
        Log.i(TAG, "doSyncContacts start");
        DataManager dataManager = DataManager.getInstance();
        CardDavConnection connection = createContactClient(account, isQiye);
        if (connection != null) {
            String baseUrl = connection.getBaseUrl() + connection.getHomeSetPath();
            // Pending local cards: persisted ones are deleted on the server and re-flagged
            // locally, the others are uploaded and their records updated.
            for (ContactCard contactCard : (List<ContactCard>) dataManager.getDrafts(account, isQiye)) {
                if (contactCard.isPersisted()) {
                    connection.deleteResource(contactCard.getFileName());
                    dataManager.updateContactFlag(account, contactCard, isQiye);
                } else {
                    connection.putContact(contactCard);
                    dataManager.updateContactRecord(account, contactCard, isQiye);
                }
            }
            String oldCtag = dataManager.getAccountCert(account, isQiye);
            String newCtag = connection.fetchCtag(baseUrl);
            // The etag comparison is skipped only when a non-empty new ctag equals the stored one;
            // an empty server ctag or no stored ctag always forces it.
            if (TextUtils.isEmpty(newCtag) || oldCtag == null || !oldCtag.equals(newCtag)) {
                Map serverEtags = connection.fetchEtags(baseUrl);
                Map localEtags = dataManager.getMailMap(account, isQiye);
                Set localHrefs = localEtags.keySet();
                Set serverHrefs = serverEtags.keySet();
                List refetchHrefs = new ArrayList();
                List refreshHrefs = new ArrayList();
                List deleteHrefs = new ArrayList();
                // Hrefs only on the server are refetched, hrefs on both with different etags are
                // refreshed, non-null hrefs only held locally are deleted. With local {a:1, b:1,
                // c:1} and server {a:1, b:2, d:1}: refetch [d], refresh [b], delete [c].
                for (String href : (Set<String>) serverHrefs) {
                    if (!localHrefs.contains(href)) {
                        refetchHrefs.add(href);
                    } else if (!((String) localEtags.get(href)).equals(serverEtags.get(href))) {
                        refreshHrefs.add(href);
                    }
                }
                for (String href2 : (Set<String>) localHrefs) {
                    if (!serverHrefs.contains(href2) && href2 != null) {
                        deleteHrefs.add(href2);
                    }
                }
                dataManager.updateContactsGroup(account, deleteHrefs, isQiye);
                int expectedCount = refetchHrefs.size() + refreshHrefs.size();
                int count = 0 + uploadContactBatches(account, connection, baseUrl, refetchHrefs, isQiye, listener);
                List localList = dataManager.addRecipients(account, refreshHrefs, isQiye);
                List<ContactCard> refreshList = fetchContactsBatch(connection, baseUrl, refreshHrefs, isQiye, null, 0, refreshHrefs.size());
                List oldList = new ArrayList();
                // Each refreshed server card takes the id of the local card with the same file
                // name; matches whose local kind isn't 1 go to oldList and are left out of the
                // save below, though they still add to count.
                for (ContactCard serverCard : refreshList) {
                    for (ContactCard localCard : (List<ContactCard>) localList) {
                        if (localCard.getFileName().equals(serverCard.getFileName())) {
                            serverCard.setId(localCard.getId());
                            if (localCard.getKind() != 1) {
                                oldList.add(serverCard);
                            }
                            break;
                        }
                    }
                }
                count += refreshList.size();
                refreshList.removeAll(oldList);
                dataManager.updateContactsRecord(account, refreshList, isQiye);
                // The new ctag is stored only when every expected card came back, so a short fetch
                // forces a full comparison next time. With 3 new and 2 changed hrefs expectedCount
                // is 5; if only 4 cards return, the ctag stays unchanged.
                if (expectedCount == count) {
                    dataManager.setFolderMark(account, newCtag, isQiye);
                }
            }
        }
    }

    /**
     * Waits for flag bit 4 by polling every 2 seconds; an interrupt restores the interrupt status
     * and returns without restoring anything.
     */
    public void restoreContacts(MailAccount account, GroupManager groupManager, ProgressCallback progressCallback) throws MailException {
        while (!trySetSyncFlag(account, 4, false, true)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        try {
            // Pending local changes are pushed and the book pulled before any remote contact is
            // deleted.
            Log.v(TAG, "sync contact at first");
            doSyncContacts(account, false, null);
            CardDavConnection connection = createContactClient(account, false);
            if (connection == null) {
                return;
            }
            Log.v(TAG, "delete local backup contacts");
            groupManager.refreshMembers(account);
            Log.v(TAG, "delete remote backup contacts");
            DataManager dataManager = DataManager.getInstance();
            List localList = dataManager.getDrafts(account, false);
            List processedList = new ArrayList();
            // The finally records whichever remote deletions succeeded, even if a later delete
            // throws.
            try {
                for (ContactCard contactCard : (List<ContactCard>) localList) {
                    if (contactCard.isPersisted()) {
                        connection.doDelete(contactCard.getFileName());
                        processedList.add(contactCard);
                    }
                }
            } finally {
                dataManager.updateContactFlags(account, processedList, false);
            }
            processedList.clear();
            // The default group card is uploaded first, then each group card; each card's uid,
            // with its URN prefix stripped, is added to the group as a member and the group's kind
            // set to 0. Progress is reported before each upload, so 3 cards give (1,3), (2,3),
            // (3,3).
            ContactCard groupCard = groupManager.createDefaultGroup();
            try {
                connection.doPutContact(groupCard);
                Log.v(TAG, "put backup contacts");
                List cardList = groupManager.listAllGroups();
                long progress = 0;
                long totalCount = cardList.size();
                for (ContactCard contactCard2 : (List<ContactCard>) cardList) {
                    if (progressCallback != null) {
                        progress++;
                        progressCallback.onProgress(progress, totalCount);
                    }
                    connection.doPutContact(contactCard2);
                    processedList.add(contactCard2);
                    String uid = VCardUtils.stripUrnPrefix(contactCard2.getUidProperty().getValue());
                    if (!TextUtils.isEmpty(uid)) {
                        TextValueProperty member = new TextValueProperty();
                        member.setData(uid);
                        groupCard.addAddress(member);
                        groupCard.setKind(0);
                    }
                }
            } finally {
                // Runs even after a failed upload: the uploaded cards and the group go to
                // deleteContacts, and the group, holding the members added so far, is uploaded
                // again and its record updated.
                processedList.add(groupCard);
                dataManager.deleteContacts(account, processedList, false);
                Log.v(TAG, "put group");
                connection.doPutContact(groupCard);
                dataManager.updateContactRecord(account, groupCard, false);
            }
        } catch (MailException e2) {
            Log.w(TAG, "" + e2.getMessage());
            throw e2;
        } finally {
            // Bit 4 is released on every exit, including the early return when no client could be
            // built.
            setSyncFlag(account, 4, false);
        }
    }

    /**
     * Same bit-4 wait as restoreContacts, returning 0 on interrupt; after a contact sync it
     * returns what memberLoader.fetchMembers reports.
     */
    public int backupContacts(MailAccount account, MemberLoader memberLoader, ProgressCallback progressCallback) throws MailException {
        while (!trySetSyncFlag(account, 4, false, true)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        try {
            doSyncContacts(account, false, null);
            int fetchMembers = memberLoader.fetchMembers(account, progressCallback);
            return fetchMembers;
        } finally {
            setSyncFlag(account, 4, false);
        }
    }

    /**
     * Queries the server in slices of at most 50 hrefs, reporting progress before each slice as
     * offset plus progressOffset out of totalCount. For 120 hrefs the slices are 0-49, 50-99 and
     * 100-119 with progress 0, 50, 100; an empty list makes no query and returns an empty list.
     */
    private List fetchContactsBatch(CardDavConnection connection, String baseUrl, List etags, boolean isQiye, SyncProgressListener listener, int progressOffset, int totalCount) {
        List cardList = new ArrayList();
        int size = etags.size();
        List subEtags;
        for (int offset = 0; offset < size; offset = subEtags.size() + offset) {
            subEtags = etags.subList(offset, Math.min(50, size - offset) + offset);
            if (listener != null) {
                listener.onSyncProgress(isQiye, offset + progressOffset, totalCount);
            }
            cardList.addAll(connection.queryContacts(baseUrl, subEtags));
        }
        return cardList;
    }

    /**
     * Walks the hrefs in windows of at most 1000, fetching each through fetchContactsBatch with
     * the cards received so far as progress offset; 2500 hrefs give windows of 1000, 1000 and 500.
     * Each window's cards go to DataManager.deleteContacts before the next window, and the total
     * counts cards actually received, which doSyncContacts compares with the expected count.
     */
    private int uploadContactBatches(MailAccount account, CardDavConnection connection, String baseUrl, List etags, boolean isQiye, SyncProgressListener listener) throws MailException {
        int totalCount = 0;
        int size = etags.size();
        int offset = 0;
        while (offset < size) {
            List subEtags = etags.subList(offset, Math.min(1000, size - offset) + offset);
            List cardList = fetchContactsBatch(connection, baseUrl, subEtags, isQiye, listener, totalCount, size);
            DataManager.getInstance().deleteContacts(account, cardList, isQiye);
            offset = subEtags.size() + offset;
            totalCount += cardList.size();
        }
        return totalCount;
    }

    /**
     * POP3 settings sync whose MailException is ignored.
     */
    public void cleanupSync(MailAccount account) {
        try {
            SettingsSync.syncPop3Settings(account);
        } catch (MailException e) {
        }
    }

    /**
     * A null result becomes MailException 34; the catch rethrows any MailException unchanged, that
     * one included, and wraps other exceptions as code 34 with their message.
     */
    public AccountServerSettings getEnterpriseConfig(MailAccount account) throws MailException {
        try {
            AccountServerSettings settings = SettingsSync.fetchQiyeConfig(account);
            if (settings != null) {
                return settings;
            }
            throw new MailException(34);
        } catch (Exception e) {
            if (e instanceof MailException) {
                throw (MailException) e;
            }
            Log.w(TAG, "get enterprise config failed : " + e.getMessage());
            throw new MailException(34, e.getMessage(), e);
        }
    }

    /**
     * Collects the values of pending black-list config records, pushes them when there are any,
     * then deletes the records in every case.
     */
    private void syncBlackList(MailAccount account) {
        DataManager dataManager = DataManager.getInstance();
        List deleteList = dataManager.queryFolderIds(account.getAccountId().longValue(), "black-list");
        List emailList = new ArrayList();
        for (Object obj : deleteList) {
            emailList.add(((AccountConfig) obj).getValue());
        }
        if (emailList.size() > 0) {
            pushBlackList(account, emailList);
        }
        dataManager.deleteRecords(deleteList);
    }

    /**
     * Skipped when the account's login has failed.
     */
    private void pushBlackList(MailAccount account, List emailList) {
        if (!account.isLoginFailed()) {
            SettingsSync.updateBlackList(account, emailList, account.isLoginPending());
        }
    }

    /**
     * Uses a fresh web-mail client per call; results are as in fetchComposeResult.
     */
    public MailDraft loadComposeResult(MailAccount account, String composeId) throws MailException {
        return fetchComposeResult(newWmClient(account), composeId);
    }

    /**
     * Logs in, then asks for the compose state of composeId. Login failure throws 38,
     * FA_ID_NOT_FOUND throws 37, S_OK returns the draft, and any other result or no response
     * returns null.
     */
    private MailDraft fetchComposeResult(MailApi mailWmClient, String composeId) throws MailException {
        MailDraft mailDraft = null;
        if (mailWmClient.login()) {
            ProtocolResponse response = mailWmClient.sendExtendedRequest(composeId, null, null, null, null, null);
            if (response == null || !response.isResult("S_OK")) {
                if (response != null && response.isResult("FA_ID_NOT_FOUND")) {
                    throw new MailException(37);
                }
            } else {
                mailDraft = (MailDraft) response.getObject();
            }
            return mailDraft;
        }
        throw new MailException(38);
    }

    private MailApi newWmClient(MailAccount account) {
        return new MailApi(account);
    }

    /**
     * Sends through web-mail compose with request source deliver.
     */
    public boolean deliverMessage(MailAccount account, MailMessage message, FolderInfo folderInfo) throws MailException {
        return composeAndSend(account, message, folderInfo, "deliver");
    }

    /**
     * Same path as deliverMessage with request source save.
     */
    public boolean saveMessage(MailAccount account, MailMessage message, FolderInfo folderInfo) throws MailException {
        return composeAndSend(account, message, folderInfo, "save");
    }

    /**
     * Fetches the compose state using folderInfo's folder name as compose id; a null state returns
     * false. Otherwise it uploads the message's attachment parts, marks server attachments listed
     * in folderInfo's items as deleted, copies sender, To, Cc, Bcc, subject and HTML body, and
     * sends; only S_OK returns true, any other result throws 40.
     */
    private boolean composeAndSend(MailAccount account, MailMessage message, FolderInfo folderInfo, String requestSource) throws MailException {
        MailApi mailWmClient = newWmClient(account);
        MailDraft composeDraft = fetchComposeResult(mailWmClient, folderInfo.getFolderName());
        if (composeDraft != null) {
            List attachmentList;
            MailDraft mailDraft = new MailDraft();
            List refAttachments = message.getExtras();
            List cacheAttachments = new ArrayList();
            for (Object obj : refAttachments) {
                MailAttachment part = (MailAttachment) obj;
                if (part.isAttachment()) {
                    cacheAttachments.add(part);
                }
            }
            // The upload call is skipped when no extra part is an attachment.
            if (cacheAttachments.size() > 0) {
                mailWmClient.uploadAttachments(composeDraft.getDraftId(), cacheAttachments, null);
            }
            if (folderInfo != null) {
                attachmentList = composeDraft.getAttachments();
                List refAttachmentIds = folderInfo.getItems();
                for (Object obj2 : attachmentList) {
                    Attachment attachment = (Attachment) obj2;
                    if (refAttachmentIds.contains(attachment.getId())) {
                        attachment.setDeleted(true);
                    }
                }
                mailDraft.setAttachments(attachmentList);
            }
            mailDraft.setAccount(message.getSender().toString());
            List<String> recipientList = toStringList(message.getAttachments());
            if (recipientList != null) {
                mailDraft.setTo(recipientList);
            }
            recipientList = toStringList(message.getLinks());
            if (recipientList != null) {
                mailDraft.setCc(recipientList);
            }
            recipientList = toStringList(message.getLabels());
            if (recipientList != null) {
                mailDraft.setBcc(recipientList);
            }
            mailDraft.setSubject(message.getSubject());
            String body = message.getDescription();
            // Unless folderInfo has flag one, tags in the body carrying composeId or sid are
            // rewritten to this session's sid and the draft id.
            if (folderInfo != null && !folderInfo.hasFlagOne()) {
                body = rewriteMailLinks(body, mailWmClient.getSession().getSid(), composeDraft.getDraftId());
            }
            mailDraft.setContent(body);
            mailDraft.setHtml(true);
            ProtocolResponse response = mailWmClient.sendRequest(composeDraft.getDraftId(), requestSource, mailDraft);
            if ("S_OK".equals(response.getResult())) {
                return true;
            }
            Log.w(TAG, "compose from wmsvr failed : " + response.getResult());
            throw new MailException(40);
        }
        return false;
    }

    /**
     * Returns null for null or empty input so callers skip setting that recipient field.
     */
    private List<String> toStringList(List values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        List<String> stringList = new ArrayList();
        for (Object obj : values) {
            stringList.add(obj.toString());
        }
        return stringList;
    }

    /**
     * Opens the folder and returns what getServerMessageId gives for messageId.
     */
    public String getMessageBodyHtml(MailAccount account, String folderName, long messageId) throws MailException {
        ImapFolderClient imapReader = new ImapFolderClient(account);
        return imapReader.openFolder(folderName).getServerMessageId(messageId);
    }

    // Puts the current composeId and sid into the tags of the message body that carry them
    private String rewriteMailLinks(String source, String sid, String composeId) {
        // The matcher keeps scanning the string it was created on while source is replaced; each
        // tag found is located in the updated string by its full text and every occurrence
        // replaced. For <a href="x?composeId=old"> and composeId new, the tag becomes <a
        // href="x?composeId=new">.
        Matcher composeIdMatcher = composeIdPattern.matcher(source);
        while (composeIdMatcher.find()) {
            if (composeIdMatcher.groupCount() > 0) {
                String rawString = composeIdMatcher.group(0);
                String targetString = rawString.replaceAll(composeIdMatcher.group(1), composeId);
                source = source.replace(composeIdMatcher.group(0), targetString);
            }
        }
        // The sid pass runs on the result of the composeId pass.
        Matcher sidMatcher = sidPattern.matcher(source);
        while (sidMatcher.find()) {
            if (sidMatcher.groupCount() > 0) {
                String rawString = sidMatcher.group(0);
                String targetString = rawString.replaceAll(sidMatcher.group(1), sid);
                source = source.replace(sidMatcher.group(0), targetString);
            }
        }
        return source;
    }

    public void updateAccountSetting(MailAccount account, String name) throws MailException {
        SettingsSync.updateTrueName(account, name);
    }

    /**
     * Fixed address of the update descriptor read by checkAppUpdate.
     */
    private String getUpdateUrl() {
        return "http://updates.example/update.json";
    }

    /**
     * Fetches the update descriptor, with 200 as the only accepted status, and returns a
     * FolderViewState only when its versionCode exceeds the installed one, else null. Fields map
     * as: md5 to parentPath, downloadUrl to name, versionCode to level, forceNotify to hidden,
     * versionName to iconName, description to colorTag, canCancel to syncable, forceUpdate to
     * selected, forceUpdateVersionLimit to position, apkSize to iconRes. JSON errors are printed,
     * not thrown.
     */
    public FolderViewState checkAppUpdate() throws MailException {
        HttpResponse httpResponse = HttpUtil.get(getUpdateUrl(), null);
        HttpUtil.checkResponse(httpResponse, new int[]{200});
        String responseBody = HttpUtil.readBody(httpResponse);
        int versionCode = getCurrentVersionCode();
        FolderViewState status = null;
        try {
            JSONObject versionInfo = new JSONObject(responseBody);
            int latestVersion = versionInfo.getInt("versionCode");
            if (latestVersion > versionCode) {
                status = new FolderViewState();
                status.setParentPath(versionInfo.getString("md5").toString());
                status.setName(versionInfo.getString("downloadUrl"));
                boolean forceNotify = versionInfo.getBoolean("forceNotify");
                status.setLevel(latestVersion);
                status.setHidden(forceNotify);
                status.setIconName(versionInfo.getString("versionName"));
                status.setColorTag(versionInfo.getString("description"));
                status.setSyncable(versionInfo.getBoolean("canCancel"));
                status.setSelected(versionInfo.getBoolean("forceUpdate"));
                status.setPosition(versionInfo.getInt("forceUpdateVersionLimit"));
                status.setIconRes(versionInfo.getInt("apkSize"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * An empty body, or one for which parseJsonObject returns null, yields an empty AdContainer
     * rather than an error.
     */
    public AdContainer fetchAds() throws MailException {
        HttpResponse httpResponse = HttpUtil.get("http://downloads.example/app/ads/ads.json", null);
        HttpUtil.checkResponse(httpResponse, new int[]{200});
        String jsonData = HttpUtil.readBody(httpResponse);
        AdContainer container = new AdContainer();
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject adInfo = JsonUtils.parseJsonObject(jsonData);
            if (adInfo != null) {
                container.parseJson(adInfo);
            }
        }
        return container;
    }

    /**
     * Returns the online settings as parsed by JsonUtils, after the same 200-only status check.
     */
    public JSONObject fetchOnlineSettings() throws MailException {
        HttpResponse httpResponse = HttpUtil.get("http://downloads.example/app/misc/online_setting.json", null);
        HttpUtil.checkResponse(httpResponse, new int[]{200});
        String responseBody = HttpUtil.readBody(httpResponse);
        return JsonUtils.parseJsonObject(responseBody);
    }

    private int getCurrentVersionCode() {
        return MailUtils.getAppVersionCode();
    }

    /**
     * With a callback, an existing file whose checksum matches md5 is reported as done (1 of 1)
     * and reused; a mismatching file is deleted first. A downloaded file failing the checksum is
     * deleted. Every failure ends as MailException 32, and a verified download is counted in
     * statistics.
     */
    public void downloadUpdateApk(String downloadUrl, String md5, ProgressCallback progressCallback) throws MailException {
        try {
            String savePath = FileManager.getUpdateApkPath();
            File saveFile = new File(savePath);
            if (saveFile.exists()) {
                if (FileManager.verifyChecksum(savePath, md5)) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(1, 1);
                        return;
                    }
                } else {
                    saveFile.delete();
                }
            }
            downloadFile(downloadUrl, savePath, progressCallback);
            if (!FileManager.verifyChecksum(savePath, md5)) {
                saveFile.delete();
                throw new MailException(32);
            }
            StatisticsManager.getInstance().recordCount("op-download-update-apk", 1, new Object[0]);
        } catch (Exception e) {
            throw new MailException(32);
        }
    }

    /**
     * Streams the URL to saveFilePath with a 3 s connect and 2 s read timeout, 1 KB at a time,
     * reporting cumulative bytes against the content length, which URLConnection gives as -1 when
     * unknown. Failures other than MailException become code 32; the streams are closed again in
     * finally and close errors are ignored.
     */
    public void downloadFile(String downloadUrl, String saveFilePath, ProgressCallback progressCallback) throws MailException {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        int totalReceived = 0;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(2000);
            conn.connect();
            inputStream = conn.getInputStream();
            int totalBytes = conn.getContentLength();
            outputStream = new FileOutputStream(saveFilePath);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
                totalReceived += bytesRead;
                if (progressCallback != null) {
                    progressCallback.onProgress(totalReceived, totalBytes);
                }
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            if (e instanceof MailException) {
                throw (MailException) e;
            }
            throw new MailException(32);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}

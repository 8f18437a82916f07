/*
 * Static facade that the UI layer calls for mail, account, contact, settings, app-lock and update
 * work. Many methods only delegate a read or a write to the DataManager singleton. Background work
 * is done by building a ThreadPoolTask subclass and either starting it with executeTask or giving
 * it the shared TaskQueue and calling executor.start(); the task is then returned to the caller.
 * Methods that change mail state usually update the local cache or store on the calling thread
 * first and start the task afterwards. The listener list, task slots, pending count, lock flag and
 * picked addresses are static fields read and written without synchronization. The name "flaged"
 * marks a pseudo folder of starred mail that spans real folders, and several methods branch on it.
 */
package com.netease.mobimail.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.activity.LockPatternActivity;
import com.netease.mobimail.activity.LockableActivity;
import com.netease.mobimail.activity.LockAwareActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailPasswordAuthActivity;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.listener.MailOperationListener;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.listener.RangeChangeListener;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.listener.ItemSelectListener;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.data.SharedPrefsManager;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.db.entity.AccountServerSettings;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailFolderState;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.db.entity.MailServerConfig;
import com.netease.mobimail.db.entity.ServerEndpoint;
import com.netease.mobimail.db.entity.SyncTask;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.model.ad.PushImage;
import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.error.ErrorReporter;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.attachdownload.DownloadManager;
import com.netease.mobimail.module.backup.ContactMapFacade;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;
import com.netease.mobimail.module.cache.MessageFlagCache;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.policy.PolicyProvider;
import com.netease.mobimail.policy.ReadMailPolicy;
import com.netease.mobimail.service.DoneCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.ProgressCallback;
import com.netease.mobimail.sync.TaskQueue;
import com.netease.mobimail.task.TaskExecutor;
import com.netease.mobimail.task.CallableTask;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.HtmlTextUtils;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every field and method is static, so the class holds no per-instance state.
 */
public final class UICommand {
    static PickerCallback callbackHolder;

    private static Long lastTimestamp = 0l;

    /**
     * The (?i) after '<' makes 'img' case-insensitive, and \s+ requires whitespace after the tag
     * name, so '<IMG src=...' matches while '<img>' or '<image' does not.
     */
    private static final Pattern IMG_TAG_PATTERN = Pattern.compile("<(?i)img\\s+");
    /**
     * Matches 'background' or 'background-image' followed by one of ':', '|' or '=' and at least
     * one more character, case-insensitively; for example 'style="background-image:url(a)"'
     * matches.
     */
    private static final Pattern BACKGROUND_STYLE_PATTERN = Pattern.compile("(?i)background(-image)?[:|=].+");

    /**
     * The shared queue is passed to the queued task kinds: batch header fetches, page loads, list
     * loads and queued syncs. Those methods call executor.start() after constructing the task
     * instead of calling executeTask.
     */
    private static TaskQueue executor = TaskQueue.getInstance();

    /**
     * Set and read only through setPendingRefresh and isPendingRefresh.
     */
    private static boolean pendingRefresh = false;

    /**
     * Slots the UI uses to hold running load, sync and contact tasks; hasPendingContactSync
     * reports a non-null contactTask as pending work.
     */
    private static ThreadPoolTask loadTask;
    private static ThreadPoolTask syncTask;
    private static ThreadPoolTask contactTask;

    private static DownloadManager attachDownloadManager = DownloadManager.getInstance();

    /**
     * Memo for loadAdsTask: while it is non-null, that method returns it instead of starting a new
     * OnlineSettingTask.
     */
    static ThreadPoolTask lastTask;
    /**
     * Exposed through getPendingCount and setPendingCount; resetInbox sets it back to 0.
     */
    private static int pendingCount = 0;

    private static String cachedValue = null;

    /**
     * 监听列表
     */
    static List listeners = new ArrayList();

    static String pendingText = "";

    /**
     * 添加listener
     *
     * @param listener listener
     */
    public static void addListener(ItemSelectListener listener) {
        // contains compares with equals, so a listener, or one equal to it, is added at most once;
        // the check and the add are not atomic.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除listener
     *
     * @param listener listener
     */
    public static void removeListener(ItemSelectListener listener) {
        // Only the first equal element is removed, and addListener keeps at most one.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 异步初始化
     *
     * @param context  context
     * @param callback callback
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask startInitialization(Context context, PickerCallback callback) {
        // The application context is registered before screen metrics and error reporting are
        // initialised. All three steps run on the calling thread before InitTask is created.
        MailUtils.setAppContext(context.getApplicationContext());
        UiUtils.initScreenMetrics();
        ErrorReporter.getInstance().init();

        // InitTask receives the callback and the original context, and the task is returned after
        // it has been started.
        ThreadPoolTask task = new InitTask(callback, context);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 保存account
     *
     * @param account 账号
     * @throws MailException 配置查找失败时错误代码为34
     */
    public static void saveAccount(MailAccount account) throws MailException {
        DataManager dataManager = DataManager.getInstance();
        // Server settings are looked up only while a login is pending; otherwise the account's
        // existing settings are applied directly.
        if (account.isLoginPending()) {
            boolean findFailed = false;
            ServerEndpoint tricomServerConfig = null;
            ServerEndpoint contactServerConfig = null;
            ServerEndpoint imapServerConfig = null;
            ServerEndpoint smtpServerConfig = null;
            ServerEndpoint setting = null;

            // Five endpoints are read from the summary. The two contact endpoints give a host
            // each, IMAP and SMTP give host, port and SSL port, and the settings endpoint's server
            // goes into the 'qiyesetting' extra.
            AccountServerSettings summary = MailFacade.getSummary(account);
            tricomServerConfig = summary.getQiyeCarddav();
            MailServerConfig serverConfig = new MailServerConfig();
            serverConfig.setDomain(account.getDomain());
            // A missing endpoint only sets findFailed, so every endpoint that is present is still
            // copied into serverConfig before the single check below.
            if (tricomServerConfig != null) {
                serverConfig.setQiyeHost(tricomServerConfig.getServer());
            } else {
                findFailed = true;
            }
            contactServerConfig = summary.getCarddav();
            if (contactServerConfig != null) {
                serverConfig.setContactsHost(contactServerConfig.getServer());
            } else {
                findFailed = true;
            }
            imapServerConfig = summary.getImap();
            if (imapServerConfig != null) {
                serverConfig.setImapPort(imapServerConfig.getPort());
                serverConfig.setImapSslPort(imapServerConfig.getSslPort());
                serverConfig.setImapHost(imapServerConfig.getServer());
            } else {
                findFailed = true;
            }
            smtpServerConfig = summary.getSmtp();
            if (smtpServerConfig != null) {
                serverConfig.setSmtpPort(smtpServerConfig.getPort());
                serverConfig.setSmtpSslPort(smtpServerConfig.getSslPort());
                serverConfig.setSmtpHost(smtpServerConfig.getServer());
            } else {
                findFailed = true;
            }
            setting = summary.getSetting();
            if (setting != null) {
                serverConfig.putExtra("qiyesetting", setting.getServer());
            } else {
                findFailed = true;
            }

            // If any of the five endpoints is null, MailException 34 is thrown before
            // updateAccountSetting runs. No partial configuration is stored, and
            // applyAccountSettings is not reached.
            if (findFailed) {
                throw new MailException(34);
            }
            dataManager.updateAccountSetting(serverConfig);
        }
        // Reached for accounts without a pending login, and for pending ones only after the
        // looked-up settings have been saved.
        dataManager.applyAccountSettings(account);
    }

    /**
     * MobiMail 正常初始化
     *
     * @return True - 初始化成功
     */
    public static boolean isSessionActive() {
        // Reads DataManager's static initialised state without calling getInstance().
        return DataManager.isInitialized();
    }

    /**
     * 插入/更新账号设置
     *
     * @param account acount
     * @param isNew   true - 新建账号
     */
    public static void setAccountEnabled(final MailAccount account, boolean isNew) throws MailException {
        // If an account with this email is in the deleted-accounts list, deleteAccountByEmail
        // restores it and isNew is forced to false. Re-adding a removed address therefore goes
        // through saveAccount instead of addAccount.
        if (deleteAccountByEmail(account.getEmail())) {
            isNew = false;
        }

        if (isNew) {
            DataManager.getInstance().addAccount(account);
        } else {
            DataManager.getInstance().saveAccount(account);
        }

        // Listener notification is handed to MobiMailApplication.runOnMainThread after the store
        // call returns, and the posted task receives the final isNew value.
        MobiMailApplication.runOnMainThread(new NotifyListenersTask(account, isNew));
    }

    /**
     * 获取邮件列表
     *
     * @param folder   文件夹
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailsByFolder(String folder, PickerCallback callback) {
        // ClearCacheTask receives the folder name and the callback and is started right away.
        ThreadPoolTask task = new ClearCacheTask(folder, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 在任务队列中处理一批邮件
     *
     * @param account  账号
     * @param mails    邮件
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask processMailBatch(MailAccount account, List mails, PickerCallback callback) {
        // Unlike the executeTask-based methods, this one constructs the task with the shared queue
        // and then only calls executor.start().
        ThreadPoolTask task = new FetchPushHeadersTask(executor, account, mails, callback);
        executor.start();

        return task;
    }

    /**
     * 获取下个页面的邮件列表
     *
     * @param folder   文件夹
     * @param page     页面
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailPage(String folder, int page, MailOperationListener callback) {
        // The current account is resolved at call time and passed to the full overload.
        return loadMailPage(getCurrentAccount(), folder, page, callback);
    }

    /**
     * 获取下个页面的邮件列表
     *
     * @param account  账号
     * @param folder   文件夹
     * @param page     页面
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailPage(MailAccount account, String folder, int page,
                                              MailOperationListener callback) {
        // Same queued pattern: the task is given the shared queue, and executor.start() is called
        // instead of executeTask.
        ThreadPoolTask task = new FolderPageSyncTask(executor, account, folder, page, callback);
        executor.start();

        return task;
    }

    /**
     * 由mailcenter 调用加载 邮件列表
     *
     * @param folder 文件夹名称
     * @return 就绪的邮件列表
     */
    public static List getMailsForFolder(MailAccount account, String folder) {
        DataManager dataManager = DataManager.getInstance();
        // "flaged" is the pseudo folder of starred mail from all folders, so it is served by
        // getFlaggedMails. Any other name reads that folder's cached list through copyCachedMails.
        if ("flaged".equals(folder)) {
            return dataManager.getFlaggedMails(account);
        }
        return dataManager.copyCachedMails(account, folder);
    }

    /**
     * 加载邮件详情
     *
     * @param mail     邮件
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailDetail(
            MailAccount account, MailMessageData mail, PickerCallback callback) {
        // FetchMailBodyTask receives the account, the mail data and the callback and is started
        // before being returned.
        ThreadPoolTask task = new FetchMailBodyTask(account, mail, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 在线加载邮件
     *
     * @param mail     邮件
     * @param callback 回调
     * @return ThreadPoolTask
     */
    static ThreadPoolTask loadMailOnlineTask(
            MailAccount account,
            MailMessage mail,
            MailOperationListener callback) {
        // Package-private variant that starts SaveMailTask with the account, the message and the
        // listener.
        ThreadPoolTask task = new SaveMailTask(account, mail, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    public static ThreadPoolTask syncMailProperties(MailAccount account, Map properties, PickerCallback callback) {
        // StoreMailsTask receives the account, the property map and the callback.
        ThreadPoolTask task = new StoreMailsTask(account, properties, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 获取服务器设置
     *
     * @param address  地址
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask fetchServerSettings(String address, DoneCallback callback) {
        // SyncAccountTask receives the address and the DoneCallback.
        ThreadPoolTask task = new SyncAccountTask(address, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 将邮件从本地缓存中移除后启动后台任务.
     *
     * @param sourceFolder 文件夹
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask moveMailsToFolder(
            MailAccount account, String sourceFolder, List mails) {
        DataManager dataManager = DataManager.getInstance();
        // For a real folder, all mails leave the source cache in one call. In "flaged", each
        // starred mail lives in its own folder, so each one is removed from the cache of
        // mail.getMailboxKey() individually. A one-element list is reused and cleared before each
        // mail.
        if (!sourceFolder.equals("flaged")) {
            dataManager.removeCachedMails(account, sourceFolder, mails);
        } else {
            List single = new ArrayList();
            for (Iterator iterator = mails.iterator(); iterator.hasNext(); ) {
                single.clear();
                MailMessageData mail = (MailMessageData) iterator.next();
                single.add(mail);
                dataManager.removeCachedMails(account, mail.getMailboxKey(), single);
            }
        }
        // Ids are collected in the list's order after the cache update; the task receives both the
        // id array and the mail objects.
        List ids = new ArrayList();
        for (MailMessageData mail : (List<MailMessageData>) mails) {
            ids.add(mail.getId());
        }
        Long[] mailIds = new Long[ids.size()];
        ids.toArray(mailIds);
        // The cache has already been updated on the calling thread when MoveMailsTask starts, and
        // the task receives the original sourceFolder, which may be "flaged".
        ThreadPoolTask task = new MoveMailsTask(account, sourceFolder, dataManager, mailIds, mails);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 激活 name 出来的账号
     *
     * @param name account寻找key
     * @return 错误代码
     */
    public static int deleteAccountByName(String name) {
        try {
            // Looks up the account by name and makes it current through switchAccount. On success
            // the current folder is reset to INBOX when name is non-null, and 0 is returned. A
            // MailException from the lookup or the switch returns its error code instead.
            MailAccount account = DataManager.getInstance().getAccountByName(name);
            final DataManager mailManager = DataManager.getInstance();
            mailManager.switchAccount(account);
            if (name != null) {
                setCurrentFolder("INBOX");
            }
        } catch (MailException e) {
            return e.getErrorCode();
        }
        return 0;
    }


    /**
     * 设置当前文件夹
     *
     * @param folder 名称
     * @return 错误代码
     */
    public static int setCurrentFolder(String folder) {
        // Always returns 0. The last folder is stored per account, and a pending notification for
        // that account and folder is cleared only when a MailCenterActivity instance exists.
        MailAccount account = getCurrentAccount();
        DataManager.getInstance().setLastFolder(account, folder);

        MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
        if (mailCenterActivity != null) {
            NotificationHelper.getInstance(mailCenterActivity).clearIfPending(
                    account, folder);
        }
        return 0;
    }

    /**
     * 得到 name 出来的account
     *
     * @param name account key
     * @return 选中的account
     */
    public static MailAccount getAccountByName(String name) {
        return DataManager.getInstance().getAccountByName(name);
    }

    /**
     * Get an account by id.
     */
    public static MailAccount getAccountById(long accountId) {
        return DataManager.getInstance().getAccountById(accountId);
    }

    /**
     * 得到所有的account
     *
     * @return List<MailAccount>
     */
    public static List getAllAccounts() {
        return DataManager.getInstance().getAccounts();
    }

    /**
     * 删除account
     *
     * @param address account Key
     * @return true - 已经删除
     */
    public static boolean deleteAccountByEmail(String address) throws MailException {
        boolean ret = false;
        // Only the deleted-accounts list is searched, so true means an account was found there and
        // restored through restoreAccount. An active account with the same address returns false.
        MailAccount account = findAccountByAddress(address);
        if (account != null) {
            ret = true;
            DataManager.getInstance().restoreAccount(account);
        }
        return ret;
    }

    /**
     * 查找 address 出来的account
     *
     * @param emailAddress accountkey
     * @return MailAccount
     */
    public static MailAccount findAccountByAddress(String emailAddress) {
        // Emails are compared case-insensitively and the first match is returned. A null list or
        // no match yields null.
        List list = DataManager.getInstance().getDeletedAccounts();
        if (list == null) {
            return null;
        }

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            MailAccount account = (MailAccount) iterator.next();
            // A null emailAddress never matches, because equalsIgnoreCase(null) returns false.
            if (account.getEmail().equalsIgnoreCase(emailAddress)) {
                return account;
            }
        }

        return null;
    }

    /**
     * 获取当前账号
     *
     * @return 当前账号
     */
    public static MailAccount getCurrentAccount() {
        return DataManager.getInstance().getCurrentAccount();
    }

    /**
     * 查找已经得的邮件.
     *
     * @param messageID 邮件id
     * @param folder    邮件夹
     * @return MailMessage
     */
    public static MailMessage findMail(Long messageID, String folder) {
        DataManager dataManager = DataManager.getInstance();
        // When folder is null, the account's signature value is used as the folder key for the
        // cache lookup.
        MailAccount account = dataManager.getCurrentAccount();
        MailMessageData mailMessageData = dataManager.getCachedMail(
                account,
                folder == null ? dataManager.getAccountSignature(account) : folder,
                messageID);
        // A cache miss returns null; a hit is wrapped in a new MailMessage that delegates to the
        // cached data.
        MailMessage m = null;
        if (mailMessageData != null) {
            m = new MailMessage();
            m.setDelegate(mailMessageData);
        }


        return m;
    }

    /**
     * 从数据库中加载邮件.
     *
     * @param mailId 邮件id.
     * @param folder 文件夹
     * @return MailMessageData
     */
    public static MailMessageData getMailEntity(MailAccount account, Long mailId, String folder) {
        return DataManager.getInstance().getCachedMail(account, folder, mailId);
    }

    /**
     * 直接加载邮件.
     *
     * @param mailId         邮件id
     * @param pickerCallback 加载结果回调.
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailById(Long mailId, PickerCallback pickerCallback) {
        // LoadMailTask receives only the id and the callback and resolves the rest itself.
        ThreadPoolTask task = new LoadMailTask(mailId, pickerCallback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static boolean isMailAvailable(MailMessage mail, MailAccount account) {
        // The policy is chosen from the folder type of the mail's mailbox. A signed mail is always
        // reported as available; otherwise the policy's isNeedsSync result decides.
        ReadMailPolicy policy = PolicyProvider.getReadMailPolicy(account.getFolderTypeByName(mail.getMailboxKey()));
        return mail.isSigned() ? true : policy.isNeedsSync();
    }

    /**
     * @param account  MailAccount
     * @param mail     邮件
     * @param callback 回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask saveDraft(
            MailAccount account,
            MailMessage mail,
            PickerCallback callback) {
        // Starts DeleteMailTask with the account, the mail and the callback and returns it.
        ThreadPoolTask task = new DeleteMailTask(account, mail, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 加载邮件显示的文本内容
     *
     * @param account    账号
     * @param mailData   邮件
     * @param charLimit  显示宽度
     * @param ignoreRate 是否忽略
     * @param callback   回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailRange(MailAccount account, MailMessage mailData,
                                               int charLimit, boolean ignoreRate, PickerCallback callback) {
        // The task constructor takes the mail before the account. When called from
        // renderMailToWebView, charLimit is the dp width computed there.
        ThreadPoolTask task = new MailContentTask(mailData, account, ignoreRate, charLimit, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 获取邮件正文
     *
     * @param account 账号
     * @param mail    邮件
     * @return String
     */
    public static String getMailBodyText(MailAccount account, MailMessage mail) {
        String mailText = null;
        boolean isPlainText = false;
        // Scans the mail's extras for the first inline part typed 'androidmail/html' or
        // 'androidmail/text' whose file can be read. A read failure moves on to the next part, and
        // the first successful read stops the loop.
        for (MailAttachment ma : (List<MailAttachment>) mail.getExtras()) {
            if (ma.isInline()) {
                String mimeType = ma.getContentType();
                if ("androidmail/html".equalsIgnoreCase(mimeType)
                        || "androidmail/text".equalsIgnoreCase(mimeType)) {
                    // Records whether the chosen part is plain text, so that it is HTML-escaped
                    // before being returned.
                    isPlainText = "androidmail/text".equalsIgnoreCase(mimeType);
                    try {
                        mailText = FileManager.readText(
                                ma.getLocalFileName(),
                                -1L, ma.getCharset());
                        break;
                    } catch (MailException e) {
                        continue;
                    }
                }
            }
        }

        // Fallback order when no inline body was read, or it was empty: the description, treated
        // as HTML; then the name, treated as text; then the empty string. Example: with no inline
        // parts, an empty description and the name 'Hi <b>', the escaped form of 'Hi <b>' is
        // returned.
        if (TextUtils.isEmpty(mailText)) {
            mailText = mail.getDescription();
            isPlainText = false;

            if (TextUtils.isEmpty(mailText)) {
                mailText = mail.getName();
                if (mailText == null) {
                    mailText = "";
                }

                isPlainText = true;
            }
        }

        // Only plain text is escaped; HTML bodies and descriptions are returned as stored.
        if (isPlainText) {
            mailText = HtmlTextUtils.escapeHtml(mailText);
        }

        return mailText;
    }


    /**
     * Matches a div with class netease-attDown that holds two nested divs. The lazy [\s\S]*? spans
     * stop at the nearest closing tags, and the whole block is capture group 1.
     */
    private static final Pattern ATT_DOWN_PATTERN = Pattern.compile("(<div\\s+class=\\\"netease-attDown\\\"\\s*>[\\s\\S]*?<div\\s+[\\s\\S]*?<\\/div>[\\s\\S]*?<div\\s[\\s\\S]*?<\\/div>[\\s\\S]*?<\\/div>)");

    /**
     * 处理邮件HTML正文: 提取附件预览地址并移除脚本
     *
     * @param account  MailAccount
     * @param mailData MailMessage
     * @param mailText 邮件正文
     * @return 处理后的正文
     */
    public static String processMailHtml(MailAccount account, MailMessage mailData, String mailText) {
        // Only attachments without a preview URL are candidates for a link taken from the block.
        List<MailAttachment> attchments = new ArrayList<MailAttachment>();
        boolean attChange;
        for (MailAttachment ma : (List<MailAttachment>) mailData.getExtras()) {
            if (ma.isAttachment()) {
                if (TextUtils.isEmpty(ma.getPreview())) {
                    attchments.add(ma);
                }
            }
        }
        Matcher matcher = ATT_DOWN_PATTERN.matcher(mailText);
        Document doc = null;
        // Only the first match is parsed, but replaceAll strips every matching block from the
        // text. The pattern has one group, so groupCount() - 1 is 0, the whole match, which here
        // is the same text as group 1.
        if (matcher.find()) {
            String attText = matcher.group(matcher.groupCount() - 1);
            if (!TextUtils.isEmpty(attText)) {
                doc = Jsoup.parse(attText);
            }
            mailText = matcher.replaceAll("");
            // The stripped text replaces the mail's description, and attChange schedules a single
            // updateMail further down.
            mailData.setDescription(mailText);
            attChange = true;
        } else {
            attChange = false;
        }
        if (doc != null) {
            Elements rootEls = doc.getElementsByClass("netease-attDown");
            // Uses the last netease-attDown element in the parsed block. Each dl inside it pairs a
            // name, from its first child's title attribute, with a link in the second child of its
            // second child.
            if (attchments.size() > 0 && rootEls != null && rootEls.size() > 0) { // 存在设置预览地址的附件
                Elements dlEls = rootEls.get(rootEls.size() - 1).getElementsByTag("dl");
                if (dlEls != null && dlEls.size() > 0) {
                    int len = dlEls.size();
                    for (int i = 0; i < len; i++) {
                        Elements subEls = dlEls.get(i).children();
                        if (subEls.size() >= 2) {
                            String name = subEls.get(0).attr("title");
                            // Example: a dl whose first child has title 'a.pdf' and whose second
                            // child holds a span and then an anchor with href 'u' sets preview 'u'
                            // on the candidate named 'a.pdf'. A dl with fewer children is skipped.
                            if (subEls.get(1).children().size() >= 2) {
                                Element aEl = subEls.get(1).child(1);
                                String href = "";
                                if (aEl != null) {
                                    href = aEl.attr("href");
                                }
                                // The name comparison is exact and case-sensitive, and only the
                                // first candidate with that name receives the link.
                                for (MailAttachment temp : attchments) {
                                    if (temp.getName().equals(name)) {
                                        temp.setPreview(href);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The mail is persisted whenever a block was found and removed, even if no preview was
        // assigned.
        if (attChange) {
            DataManager.getInstance().updateMail(account, mailData);
        }
        // Script removal runs whether or not a block was found.
        if (mailText != null) {
            mailText = removeScripts(mailText);
        }
        return mailText;
    }

    private static String removeScripts(String html) {
        // parseBodyFragment wraps the HTML in a body element, and pretty printing is turned off so
        // the returned markup keeps its whitespace as parsed.
        Document body = Jsoup.parseBodyFragment(html);
        body.outputSettings().prettyPrint(false);
        // Script elements are removed first. Then every remaining element loses each attribute
        // whose name starts with 'on' in any case, or whose value is a javascript: or vbscript:
        // URL.
        body.select("script").remove();
        for (Element el : body.getAllElements()) {
            // Names are collected first and removed afterwards, so the attribute collection is not
            // changed while it is being iterated.
            List<String> names = new ArrayList<String>();
            for (Attribute attr : el.attributes()) {
                String key = attr.getKey().toLowerCase(Locale.ROOT);
                if (key.startsWith("on") || isScriptUrl(attr.getValue())) {
                    names.add(attr.getKey());
                }
            }
            for (String name : names) {
                el.removeAttr(name);
            }
        }
        // Returns only the body's inner HTML, without the html and head wrapper that the parser
        // added.
        return body.body().html();
    }

    private static boolean isScriptUrl(String value) {
        if (value == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // Every character at or below the space code point is dropped before comparing: spaces,
        // tabs, newlines and other control characters. Example: ' Java\tScript:alert(1)' becomes
        // 'javascript:alert(1)' after lowercasing, so it is detected.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > ' ') {
                sb.append(c);
            }
        }
        String v = sb.toString().toLowerCase(Locale.ROOT);
        return v.startsWith("javascript:") || v.startsWith("vbscript:");
    }

    /**
     * 加载邮件正文至WebView
     *
     * @param ctx      当前环境
     * @param mail     邮件
     * @param view     对应的WebView实例
     * @param ignore   是否忽略
     * @param callback 回调处理
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask renderMailToWebView(
            Context ctx, MailMessage mail, WebView view, boolean ignore, PickerCallback callback) {
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the limit uses dm's height in
        // dp in landscape and its width in dp otherwise, and never goes below 321. Example: 1080
        // px at density 3.0 gives 360; 720 px at density 2.25 gives 320, which is raised to 321.
        DisplayMetrics dm = UiUtils.getDisplayMetrics3(ctx);
        boolean isLandscape = MailUtils.getAppContext().getResources().getConfiguration().orientation == 2;
        int limit = Math.max(isLandscape
                ? (int) (dm.heightPixels / dm.density) : (int) (dm.widthPixels / dm.density),
                321);

        // The current account at call time is used, and the caller's callback is wrapped in a
        // WebViewCallback together with the mail and the view.
        DataManager dataManager = DataManager.getInstance();
        return loadMailRange(
                dataManager.getCurrentAccount(),
                mail, limit, ignore, new WebViewCallback(mail, view, callback));
    }

    /**
     * 驱动Webview联网加载图片.
     *
     * @param mailText 邮件内容.
     * @return true - 需要在线加载图片.
     */
    public static boolean needsImageLoading(String mailText) {
        // Null text returns false. Otherwise one img tag or one background style anywhere in the
        // text is enough to return true; plain text with neither returns false.
        return mailText != null && (IMG_TAG_PATTERN.matcher(mailText).find()
                || BACKGROUND_STYLE_PATTERN.matcher(mailText).find());
    }

    /**
     * 下载附件并调用对应的文件系统
     *
     * @param context     context
     * @param userAccount MailAccount
     * @param mail        邮件
     * @param attachment  MailAttachment
     * @param callback    回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask downloadAttachment(
            Context context,
            MailAccount userAccount,
            MailMessage mail,
            MailAttachment attachment,
            PickerCallback callback) {
        // The constructor takes the account, mail and attachment first, then the context and the
        // callback.
        ThreadPoolTask task = new DownloadAttachmentTask(
                userAccount, mail, attachment, context, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 下载附件并调用对应的文件系统
     *
     * @param context    context
     * @param mail       邮件
     * @param attachment MailAttachment
     * @param callback   回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask downloadAttachmentForCurrent(
            Context context, MailMessage mail, MailAttachment attachment, PickerCallback callback) {
        return downloadAttachment(
                context, DataManager.getInstance().getCurrentAccount(), mail, attachment, callback);
    }

    /**
     * 抽取邮件中联系人.
     *
     * @param account 账号.
     * @param mail    邮件
     */
    private synchronized static void saveMailContacts(MailAccount account, MailMessage mail)
            throws MailException {
        // Synchronized on the class, so calls for any account run this method one at a time.
        DataManager dataManager = DataManager.getInstance();
        Set<MailAddress> addresses = new HashSet<MailAddress>();
        // The three address lists are merged into a HashSet, so an address that appears in more
        // than one list counts once, as far as MailAddress.equals treats them as equal.
        addresses.addAll(mail.getAttachments());
        addresses.addAll(mail.getLinks());
        addresses.addAll(mail.getLabels());

        List<ContactCard> contacts = new ArrayList<ContactCard>();
        // Each address that getLabel cannot find becomes a new ContactCard holding the address and
        // the display name. A MailException for one address skips only that address.
        for (MailAddress address : addresses) {
            try {
                ContactEntry label = dataManager.getLabel(account, address.getMailAddress());
                if (label == null) {
                    ContactCard card = new ContactCard(true);
                    card.setPrimaryPhoneNumber(address.getDisplayName());
                    card.addEmailAddress(address.getMailAddress());
                    contacts.add(card);
                }
            } catch (MailException e) {
                // Nothing.
            }
        }

        // The collected cards, possibly an empty list, are passed in one call with false as the
        // third argument.
        dataManager.deleteContacts(account, contacts, false);
    }

    /**
     * 加载指定邮箱的联系人.
     *
     * @param card     ContactCard
     * @param callback 回调处理.
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadContact(ContactCard card, PickerCallback callback) {
        MailAccount account = UICommand.getCurrentAccount();
        // SyncFolderTask receives the current account at call time and the card.
        ThreadPoolTask task = new SyncFolderTask(account, card, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 删除指定联系人.
     *
     * @param contact  ContactCard.
     * @param callback 回调处理.
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask deleteContact(ContactCard contact, PickerCallback callback) {
        MailAccount account = UICommand.getCurrentAccount();
        // PurgeFolderTask receives the current account at call time and the contact.
        ThreadPoolTask task = new PurgeFolderTask(account, contact, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 根据邮件地址获取ContactEntry.
     *
     * @param address 邮箱地址.
     * @return ContactEntry.
     */
    public static ContactEntry getContactByAddress(String address) {
        MailAccount account = UICommand.getCurrentAccount();
        DataManager dataManager = DataManager.getInstance();
        // Lookup failures are swallowed, so null means either that no entry exists or that the
        // lookup failed.
        ContactEntry label = null;
        try {
            label = dataManager.getLabel(account, address);
        } catch (MailException e) {
            // Nothing
        }

        return label;
    }

    /**
     * 获取联系人Map.
     *
     * @return Map.
     */
    public static Map getContactMap() {
        MailAccount account = UICommand.getCurrentAccount();
        // Returns null when ContactMapFacade.loadMap throws.
        Map contactMap = null;
        try {
            contactMap = ContactMapFacade.loadMap(account);
        } catch (MailException e) {
            // Nothing.
        }

        return contactMap;
    }

    /**
     * 获取每页联系人显示条数.
     *
     * @return int
     */
    public static int getPageSize() {
        DataManager dataManager = DataManager.getInstance();
        // A stored group count of 0 or less falls back to ContactMapFacade.countAllGroups().
        int pageSize = dataManager.getGroupCount();
        return pageSize > 0 ? pageSize : ContactMapFacade.countAllGroups();
    }

    /**
     * 获取最近联系人列表.
     *
     * @return List.
     */
    public static List getRecentContacts() {
        MailAccount account = UICommand.getCurrentAccount();
        DataManager dataManager = DataManager.getInstance();
        List contactList = null;
        try {
            // Returns null on failure, with the error code logged at debug level.
            contactList = dataManager.getLabels(account);
        } catch (MailException e) {
            Log.d("UICommand", "getRecentContacts error: " + e.getErrorCode());
        }

        return contactList;
    }

    /**
     * 显示发件人.
     *
     * @param ctx     context.
     * @param address 地址
     * @return 地址
     */
    public static String getSenderDisplayName(Context ctx, MailAddress address) {
        String displayName = "";
        String emailAddress;

        if (address == null) {
            emailAddress = "";
        } else {
            emailAddress = address.getMailAddress();
        }


        // A null address or an empty email returns the empty string here, before address is
        // dereferenced again further down.
        if (TextUtils.isEmpty(emailAddress)) {
            return displayName;
        }

        // The user's own address is shown with the 'from myself' string resource; the comparison
        // is case-sensitive.
        if (emailAddress.equals(UICommand.getCurrentAccount().getEmail())) {
            return ctx.getString(R.string.mailcenter_from_myself);
        }

        ContactEntry contact = UICommand.getContactByAddress(emailAddress);
        // A contact's name is used unless it only repeats the address or the part before '@'.
        // Example: for an address whose local part is 'abc', the contact name 'ABC' is discarded,
        // since equalsIgnoreCase matches, and the fallback below is used.
        if (contact != null && !TextUtils.isEmpty(contact.getAddress())) {
            displayName = contact.getAddress();

            int index = emailAddress.indexOf("@");
            // index > 0 covers addresses with no '@' or with '@' first; both give an empty prefix,
            // which only an empty name can match.
            String emailPrefix = index > 0 ? emailAddress.substring(0, index) : "";
            if (displayName.equalsIgnoreCase(emailPrefix)
                    || displayName.equalsIgnoreCase(emailAddress)) {
                displayName = "";
            }
        }

        // The fallback is the address's own display name if non-empty, else the email itself.
        if (TextUtils.isEmpty(displayName)) {
            displayName = !TextUtils.isEmpty(address.getDisplayName())
                    ? address.getDisplayName() : emailAddress;
        }

        return displayName;
    }

    static ContactCard loadContactCard(MailAccount account, Long id, boolean flag)
            throws MailException {
        return DataManager.getInstance().getContact(account, id, flag);
    }

    /**
     * @param userAccount MailAccount
     * @param id          id
     * @param archive     标记
     * @param callback    回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask moveMailsFromFolder(MailAccount userAccount,
                                                     Long id,
                                                     boolean archive,
                                                     ResultCallback callback) {
        // ContactLoadTask receives the id and the archive flag, and reports through the
        // ResultCallback.
        ThreadPoolTask task = new ContactLoadTask(userAccount, id, archive, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask sendMail(MailAccount account, MailMessage mail, boolean saveContacts,
                                          FolderInfo folderItem, PickerCallback callback) {
        // FetchMailTask takes saveContacts and folderItem before the account and the mail.
        ThreadPoolTask task = new FetchMailTask(saveContacts, folderItem, account, mail, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 发送邮件.
     *
     * @param userAccount  MailAccount
     * @param myMailData   MailMessage
     * @param saveContacts true - 把邮件联系人入库.
     * @param fromTimeline true - 使用folderItem发送
     * @return 错误代码
     */
    static Integer sendMailInternal(final MailAccount userAccount,
                                    MailMessage myMailData,
                                    boolean saveContacts,
                                    boolean fromTimeline,
                                    FolderInfo folderItem,
                                    ProgressCallback callback) {

        DataManager dataManager = DataManager.getInstance();
        // The single id is wrapped in an array for setMailsLocalFlag. The mailbox key is read
        // before sending, so the flags are cleared in the folder the mail was in.
        Long[] mailIds = {myMailData.getId()};

        String outFolderName = myMailData.getMailboxKey();
        try {
            if (saveContacts) { // 把邮件联系人入库.
                UICommand.saveMailContacts(userAccount, myMailData);
            }

            // The body text is rebuilt into the description before either send path runs.
            setMailBodyText(userAccount, myMailData, true);

            // fromTimeline selects MailFacade.updateMail with the folder item and no progress
            // callback; otherwise MailFacade.sendMail reports progress through callback.
            if (fromTimeline) {
                MailFacade.updateMail(userAccount, myMailData, folderItem);
            } else {
                MailFacade.sendMail(userAccount, myMailData, callback);
            }

            // Reached only after a successful send. Both local flags are cleared, and on the
            // timeline path the folder item is removed afterwards.
            dataManager.setMailsLocalFlag(userAccount, outFolderName, mailIds, false, false);
            if (fromTimeline) {
                dataManager.removeContact(folderItem);
            }
            Log.i("UICommand", "邮件发送成功");
        } catch (MailException e) {
            // Error 37 on the timeline path marks the folder item and stores it; a failure to
            // store it is only printed. Any other failure records the error code against the mail
            // id, but only when userAccount is the same object as the current account.
            if (37 == e.getErrorCode() && fromTimeline) {
                folderItem.markStateOne();
                try {
                    DataManager.getInstance().updateContact(folderItem);
                } catch (MailException e1) {
                    e1.printStackTrace();
                }
            } else {
                if(getCurrentAccount() == userAccount) {
                    MessageFlagCache.getInstance().setFlag(myMailData.getId(), e.getErrorCode());
                }
            }
            // The error code is returned after the finally block has run.
            return e.getErrorCode();
        } finally {
            // Runs after success and after failure alike, whenever contacts were to be saved.
            if (saveContacts) {
                MailFacade.refreshIfOnline(userAccount);
            }
        }
        // 0 means the mail was sent or updated without error.
        return 0;
    }

    /**
     * 设置邮件正文文本内容.
     *
     * @param userAccount MailAccount
     * @param myMailData  MailMessage
     * @param saveContent 未使用.
     */
    public static void setMailBodyText(MailAccount userAccount, MailMessage myMailData,
                                       boolean saveContent) {
        String mailText = getMailBodyText(userAccount, myMailData);
        // splitEditorContent returns two parts. Index 1 is the main content. Index 0, when
        // non-empty, is HTML-escaped and merged into the content with quoteIntoBody; otherwise the
        // description becomes index 1 alone.
        String[] result = HtmlTextUtils.splitEditorContent(mailText);
        String content = result[1];
        String mailContent = result[0];
        if (!TextUtils.isEmpty(mailContent)) {
            mailText = HtmlTextUtils.quoteIntoBody(content, HtmlTextUtils.escapeHtml(mailContent), false);
            myMailData.setDescription(mailText);
        } else {
            myMailData.setDescription(content);
        }
    }


    /**
     * 通知系统扫描附件文件.
     *
     * @param ctx      Context.
     * @param fileName 附件文件.
     */
    static void scanFile(Context ctx, String fileName) {
        // Asks the system media scanner, by broadcast, to index the given file path.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(fileName)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * 附件下载路径
     *
     * @return 附件下载路径
     */
    public static String getDownloadDirectory() {
        // Returns null when reading the stored directory fails.
        String downloadDirectory = null;
        try {
            DataManager dataManager = DataManager.getInstance();
            downloadDirectory = dataManager.getDeviceInfo();
        } catch (MailException e) {
        }

        return downloadDirectory;
    }

    /**
     * 将文件保存到下载目录, 本地文件直接复制, 否则下载.
     *
     * @return true - 已开始保存
     */
    public static boolean saveFileToDownloads(Context ctx, String url, int messageId) {
        boolean saved;
        try {
            // The destination is the stored directory plus a name derived from the URL, made
            // unique by FileManager so that an existing file is not reused.
            String directory = DataManager.getInstance().getDeviceInfo();
            String fileName = FileIconUtil.getFileName(url);
            String savePath = FileManager.uniqueFilePath(directory + File.separator + fileName);
            // URLs starting with 'file' are copied at once, scanned and confirmed with a toast.
            // Anything else is downloaded in the background, and AccountCleanupCallback receives
            // the path and the message id.
            if (url.startsWith("file")) {
                FileManager.copyFileTo(Uri.parse(url).getPath(), savePath);
                scanFile(ctx, savePath);
                UiUtils.showToast(ctx, messageId);
            } else {
                downloadFile(url, savePath, new AccountCleanupCallback(ctx, savePath, messageId));
            }
            // true means the copy finished or the download was started, not that the download
            // succeeded.
            saved = true;
        } catch (MailException e) {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }

    public static ThreadPoolTask moveMailsToFolder(String sourceFolder, List mails) {
        return moveMailsToFolder(getCurrentAccount(), sourceFolder, mails);
    }

    public static ThreadPoolTask moveMails(String sourceFolder, String targetFolder, List mails,
                                           ResultCallback callback) {
        MailAccount account = getCurrentAccount();
        DataManager dataManager = DataManager.getInstance();
        // Same cache handling as moveMailsToFolder, except that mails whose folder already equals
        // targetFolder stay in the cache. Example: moving from "flaged" to INBOX keeps cached
        // INBOX mails and removes the others from their own folders.
        if (!sourceFolder.equals("flaged")) {
            if (!sourceFolder.equals(targetFolder)) {
                dataManager.removeCachedMails(account, sourceFolder, mails);
            }
        } else {
            List single = new ArrayList();
            for (Iterator iterator = mails.iterator(); iterator.hasNext(); ) {
                single.clear();
                MailMessageData mail = (MailMessageData) iterator.next();
                single.add(mail);
                if (!mail.getMailboxKey().equals(targetFolder)) {
                    dataManager.removeCachedMails(account, mail.getMailboxKey(), single);
                }
            }
        }
        List ids = new ArrayList();
        for (MailMessageData mail : (List<MailMessageData>) mails) {
            ids.add(mail.getId());
        }
        Long[] mailIds = new Long[ids.size()];
        ids.toArray(mailIds);
        // FlagMailsTask receives both folders, the ids and the mails. callback may be null, as
        // archiveMails passes.
        ThreadPoolTask task = new FlagMailsTask(
                sourceFolder, targetFolder, dataManager, account, mailIds, mails, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static void deleteDraft(MailMessage mail) {
        DataManager dataManager = DataManager.getInstance();
        MailAccount account = getCurrentAccount();
        List list = new ArrayList();
        list.add(mail.getDelegate());
        try {
            // The draft folder name comes from the account. A MailException from either call ends
            // the method after printing the stack trace.
            String folder = account.getDraftFolderName();
            dataManager.removeCachedMail(account, folder, mail.getDelegate());
            dataManager.markMailsAsRead(account, folder, list);
        } catch (MailException e) {
            e.printStackTrace();
        }
    }

    public static void deleteSendingMail(MailMessage mail) {
        DataManager dataManager = DataManager.getInstance();
        MailAccount account = getCurrentAccount();
        List list = new ArrayList();
        list.add(mail.getDelegate());
        try {
            // Uses the mail's own mailbox key instead of a fixed folder, otherwise the same as
            // deleteDraft.
            String folder = mail.getMailboxKey();
            dataManager.removeCachedMail(account, folder, mail.getDelegate());
            dataManager.markMailsAsRead(account, folder, list);
        } catch (MailException e) {
            e.printStackTrace();
        }
    }

    public static ThreadPoolTask loadMailList(int mode, String folder, int count, boolean refresh,
                                              MailOperationListener listener) {
        // Queued pattern: the task is built with the shared queue, mode is passed last, and
        // executor.start() is called.
        ThreadPoolTask task = new FetchAndSyncMailsTask(executor, folder, count, refresh, mode, listener);
        executor.start();
        return task;
    }

    public static ThreadPoolTask loadMoreMails(String folder, int count, boolean refresh,
                                               MailOperationListener listener) {
        // Queued pattern, like loadMailList but with no mode argument.
        ThreadPoolTask task = new FetchNewMailsTask(executor, folder, count, refresh, listener);
        executor.start();
        return task;
    }

    public static ThreadPoolTask markMailsRead(MailAccount account, String folder, ArrayList mails,
                                               boolean read) {
        // Calls the full variant with notify set to true.
        return updateMailsReadState(account, folder, mails, read, true);
    }

    public static ThreadPoolTask updateMailsReadState(MailAccount account, String folder, ArrayList mails,
                                                      boolean read, boolean notify) {
        // The change is applied to the store on the calling thread before MarkMailsReadTask
        // starts; outside "flaged", all ids go through one call.
        if (!folder.equals("flaged")) {
            Long[] mailIds = new Long[mails.size()];
            List ids = new ArrayList();
            for (MailMessageData mail : (ArrayList<MailMessageData>) mails) {
                ids.add(mail.getId());
            }
            ids.toArray(mailIds);
            DataManager.getInstance().setMailsStarred(account, folder, mailIds, read);
        } else {
            // 星标邮件分属不同文件夹, 逐封处理
            Long[] mailIds = new Long[1];
            // The one-element array is reused, and each call passes it together with the mail's
            // own folder.
            for (MailMessageData mail : (ArrayList<MailMessageData>) mails) {
                mailIds[0] = mail.getId();
                DataManager.getInstance().setMailsStarred(account, mail.getMailboxKey(), mailIds, read);
            }
        }
        // The task receives the original folder, which may be "flaged", and the notify flag.
        ThreadPoolTask task = new MarkMailsReadTask(folder, mails, account, read, notify);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask markMailsFlagged(MailAccount account, String folder, List mails,
                                                  boolean flagged) {
        // Same split as updateMailsReadState, applied through setMailsMarked before
        // DeleteMailsTask starts.
        if (!folder.equals("flaged")) {
            Long[] mailIds = new Long[mails.size()];
            List ids = new ArrayList();
            for (MailMessageData mail : (List<MailMessageData>) mails) {
                ids.add(mail.getId());
            }
            ids.toArray(mailIds);
            DataManager.getInstance().setMailsMarked(account, folder, mailIds, flagged);
        } else {
            // 星标邮件分属不同文件夹, 逐封处理
            Long[] mailIds = new Long[1];
            for (MailMessageData mail : (List<MailMessageData>) mails) {
                mailIds[0] = mail.getId();
                DataManager.getInstance().setMailsMarked(account, mail.getMailboxKey(), mailIds, flagged);
            }
        }
        ThreadPoolTask task = new DeleteMailsTask(folder, mails, account, flagged);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask markMailsReplied(MailAccount account, String folder, List mails,
                                                  boolean value) {
        // There is no "flaged" case here: all ids are applied through setMailsTop in the given
        // folder before the task starts.
        Long[] mailIds = new Long[mails.size()];
        List ids = new ArrayList();
        for (MailMessageData mail : (List<MailMessageData>) mails) {
            ids.add(mail.getId());
        }
        ids.toArray(mailIds);
        DataManager.getInstance().setMailsTop(account, folder, mailIds, value);
        ThreadPoolTask task = new MarkMailsRepliedTask(account, folder, mailIds, value);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask markMailsForwarded(MailAccount account, String folder, List mails,
                                                    boolean value) {
        // Also no "flaged" case: all ids go through setMailsAnswered in the given folder before
        // UpdateFlagTask starts.
        Long[] mailIds = new Long[mails.size()];
        List ids = new ArrayList();
        for (MailMessageData mail : (List<MailMessageData>) mails) {
            ids.add(mail.getId());
        }
        ids.toArray(mailIds);
        DataManager.getInstance().setMailsAnswered(account, folder, mailIds, value);
        ThreadPoolTask task = new UpdateFlagTask(account, folder, mailIds, value);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 发送所有账号发件箱中的邮件.
     */
    public static ThreadPoolTask syncAllFolders(RangeChangeListener listener) {
        // AutoSendOutboxTask receives only the listener and works from stored state.
        ThreadPoolTask task = new AutoSendOutboxTask(listener);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask sendFolderMail(MailAccount account, MailMessage mail, FolderInfo folderItem,
                                                PickerCallback callback) {
        ThreadPoolTask task = new FolderSyncTask(account, mail, folderItem, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 添加联系人.
     *
     * @param contacts 联系人.
     */
    public static void addRecentContacts(List contacts) {
        try {
            DataManager dataManager = DataManager.getInstance();
            // The list is passed to removeLabels for the current account. A failure is logged as a
            // warning and otherwise ignored.
            dataManager.removeLabels(UICommand.getCurrentAccount(), contacts);
        } catch (MailException e) {
            Log.w("UICommand", "add recent contacts failed. error code " + e.getErrorCode());
        }
    }

    /**
     * 是否是常用联系人.
     *
     * @param contact ContactEntry.
     * @return true - 常用联系人.
     */
    public static boolean isRecentContact(ContactEntry contact) {
        boolean exists;
        try {
            DataManager dataManager = DataManager.getInstance();
            // A MailException is logged and reported as not recent.
            exists = dataManager.hasLabel(UICommand.getCurrentAccount(), contact);
        } catch (MailException e) {
            Log.w("UICommand", "query recent contacts failed. error code " + e.getErrorCode());
            exists = false;
        }

        return exists;
    }

    /**
     * 加载附件队列驱动.
     *
     * @return DownloadManager.
     */
    public static DownloadManager getAttachDownloadManager() {
        // Returns the DownloadManager instance captured when the class was loaded.
        return attachDownloadManager;
    }

    /**
     * 更新对应账号的邮件列表
     *
     * @param userAccount MailAccount
     * @param callback    处理回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailsWithSync(MailAccount userAccount, PickerCallback callback) {
        ThreadPoolTask task = new FolderRefreshTask(userAccount, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    public static CallableTask runAccountTask(MailAccount account, ResultCallback callback) {
        // Runs BackgroundRefreshRunnable through TaskExecutor with null as the second argument,
        // and returns a CallableTask instead of a ThreadPoolTask.
        return TaskExecutor.getInstance().execute(new BackgroundRefreshRunnable(account), null, callback);
    }

    public static ThreadPoolTask searchMails(MailAccount account, String folder, String keyword,
                                             int start, int count, PickerCallback callback) {
        ThreadPoolTask task = new LoadMailListTask(folder, account, start, count, keyword, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask syncMails(MailAccount account, String folder, List mails,
                                           PickerCallback callback) {
        ThreadPoolTask task = new LoadMailsTask(account, folder, mails, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask syncMailsQueued(MailAccount account, String folder, List mails,
                                                 PickerCallback callback) {
        // Queued counterpart of syncMails: the task gets the shared queue, and executor.start() is
        // called.
        ThreadPoolTask task = new FetchMailsTask(executor, account, folder, mails, callback);
        executor.start();
        return task;
    }

    public static boolean isCurrentAccountReady() {
        return DataManager.getInstance().isAccountValid(getCurrentAccount());
    }

    /**
     * 加载文件夹邮件.
     *
     * @param userAccount MailAccount
     * @param folder      文件夹
     * @param callback    处理回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadFolderMails(MailAccount userAccount, String folder,
                                                 PickerCallback callback) {
        // BlackListTask takes the folder before the account.
        ThreadPoolTask task = new BlackListTask(folder, userAccount, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * get待收邮件数
     */
    public static int getPendingCount() {
        return pendingCount;
    }

    /**
     * set待收邮件数
     *
     * @param count
     */
    public static void setPendingCount(int count) {
        pendingCount = count;
    }

    /**
     * set, 声音开启
     *
     * @param ring
     */
    public static void setSoundEnabled(boolean ring) {
        // Stored through setPushEnabled and read back by isSoundEnabled.
        DataManager.getInstance().setPushEnabled(ring);
    }

    public static ThreadPoolTask syncFolders(MailAccount account, PickerCallback callback) {
        ThreadPoolTask task = new MailProgressTask(account, callback);
        task.executeTask(new Void[0]);
        return task;
    }


    public static void setPendingRefresh(boolean enabled) {
        pendingRefresh = enabled;
    }

    public static void setLoadTask(ThreadPoolTask task) {
        loadTask = task;
    }

    public static ThreadPoolTask getLoadTask() {
        return loadTask;
    }

    public static ThreadPoolTask getSyncTask() {
        return syncTask;
    }


    public static ThreadPoolTask getContactTask() {
        return contactTask;
    }

    public static void setSyncTask(ThreadPoolTask task) {
        syncTask = task;
    }

    public static void setContactTask(ThreadPoolTask task) {
        contactTask = task;
    }

    /**
     * 设置离线模式
     *
     * @param enable 开启
     */
    public static void setOfflineMode(boolean enable) {
        // Offline mode is stored as the inverse of the auto-sync flag, and isOfflineMode reads it
        // back inverted.
        DataManager.getInstance().setAutoSync(!enable);
    }

    /**
     * 获取离线模式设置
     *
     * @return boolean
     */
    public static boolean isOfflineMode() {
        return !DataManager.getInstance().isAutoSync();
    }

    /**
     * 设置邮件轮询间隔
     *
     * @param interval 轮询间隔
     */
    public static void setPollInterval(long interval) {
        DataManager.getInstance().setSyncTime(interval);
    }

    /**
     * 设置邮件同步间隔
     *
     * @param interval 邮件同步间隔
     */
    public static void setSyncInterval(long interval) {
        DataManager.getInstance().setSyncInterval(interval);
    }

    public static long getPollInterval() {
        // A fixed default is returned when the stored value is 0 or cannot be read; any non-zero
        // stored value is returned as is.
        long interval = 951919211414L;
        try {
            long value = DataManager.getInstance().getSyncTime();
            if (value != 0L) {
                interval = value;
            }
        } catch (MailException e) {
            e.printStackTrace();
        }
        return interval;
    }

    public static long getSyncInterval() {
        // Same rule as getPollInterval: a non-zero stored value, or else the fixed default.
        long interval = 951868811414L;
        try {
            long value = DataManager.getInstance().getSyncInterval();
            if (value != 0L) {
                interval = value;
            }
        } catch (MailException e) {
            e.printStackTrace();
        }
        return interval;
    }

    /**
     * 设置振动开启
     *
     * @param enable
     */
    public static void setVibrateEnabled(boolean enable) {
        // Stored through setSyncMode and read back by isVibrateEnabled.
        DataManager.getInstance().setSyncMode(enable);
    }

    /**
     * 获取声音开启设置
     *
     * @return boolean
     */
    public static boolean isSoundEnabled() {
        return DataManager.getInstance().isPushEnabled();
    }

    /**
     * 设置指示灯开启
     *
     * @param enable
     */
    public static void setLightEnabled(boolean enable) {
        DataManager.getInstance().setAutoSync(enable);
    }

    /**
     * 获取振动开启设置
     *
     * @return boolean
     */
    public static boolean isVibrateEnabled() {
        return DataManager.getInstance().isSyncMode();
    }

    /**
     * 设置当前文件夹名称
     *
     * @param folder 名称
     */
    public static void setCurrentFolderName(String folder) {
        DataManager.getInstance().setLastFolder(getCurrentAccount(), folder);
    }

    /**
     * 获取提示音, 未设置时返回默认提示音.
     */
    public static String getNotificationSound(Context ctx) {
        String sound;
        try {
            // The stored value is read through getServerAddress. Null, empty or a read failure all
            // fall back to the bundled default sound.
            sound = DataManager.getInstance().getServerAddress();
            if (sound == null || TextUtils.isEmpty(sound)) {
                sound = getDefaultNotificationSound(ctx);
            }
        } catch (MailException e) {
            e.printStackTrace();
            sound = getDefaultNotificationSound(ctx);
        }
        return sound;
    }

    public static String getDefaultNotificationSound(Context ctx) {
        // Builds an android.resource URI from the package name and a fixed numeric resource id.
        return "android.resource://" + ctx.getPackageName() + "/2131034113";
    }

    public static void markSyncReady() {
        DataManager.getInstance().setSyncEnabled(true);
    }

    /**
     * 判断后台同步准备工作是否做完
     *
     * @return boolean
     */
    public static boolean isSyncReady() {
        return DataManager.getInstance().isSyncEnabled();
    }

    /**
     * 当前是否设置为接收新邮件
     *
     * @param enabled 勾选
     */
    public static void setCurrentAccountFlag(boolean enabled) {
        DataManager.getInstance().setNotifyTag(getCurrentAccount(), enabled);
    }

    public static boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * 检查联网
     *
     * @param ctx context
     */
    public static boolean checkNetworkAvailable(Context ctx) {
        // Shows the network error toast when disconnected, and returns the connection state either
        // way.
        boolean exists = NetworkTypeHelper.getInstance().isConnected();
        if (!exists) {
            UiUtils.showToast(ctx, ctx.getResources().getString(R.string.login_error_network));
        }

        return exists;
    }

    /**
     * In-memory lock flag, true until setLockEnabled changes it; it is separate from the
     * LockManager state that isAppLocked reads.
     */
    private static boolean lockEnabled = true;

    /**
     * 加锁设置.
     *
     * @return true - 开启
     */
    public static boolean isLockEnabled() {
        return lockEnabled;
    }

    /**
     * 设置加锁状态.
     *
     * @param enabled true - 开启加锁.
     */
    public static void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
    }

    /**
     * 记录移除账号的地址为最后退出的邮箱地址.
     */
    public static void setDefaultSignature(String email) {
        DataManager.getInstance().setDeviceToken(email);
    }

    public static void setLastAccount(String address) {
        DataManager.getInstance().setServerAddress(address);
    }

    /**
     * 分析广告信息.
     *
     * @param deviceId 设备id
     */
    static void refreshAdvertisements(String deviceId) {
            try {
                // Both containers are loaded first. Any exception at any step aborts the refresh,
                // logs a warning and leaves the main-thread update unposted.
                AdContainer remoteContainer = MailFacade.getAccountInfo();
                AdContainer localContainer = DataManager.getInstance().loadAdInfo();

                List<PushMessage> ads = remoteContainer.getAds();
                List<PushMessage> existAds = localContainer.getAds();
                List<PushMessage> newAds = new ArrayList<PushMessage>();

                // 废弃掉已经过期的广告.
                List<PushMessage> removeAds = new ArrayList<PushMessage>();
                int appVersion = MailUtils.getAppVersionCode();

                // Pass 1: local ads already flagged for removal are dropped, and their downloaded
                // image files are deleted.
                for (PushMessage msg : existAds) {
                    if (msg.isNeedRemove()) {
                        removeAds.add(msg);

                        // 删除广告文件.
                        for (PushImage image : (List<PushImage>) msg.getImages()) {
                            if (!TextUtils.isEmpty(image.getLocalPath())) {
                                FileManager.deletePath(image.getLocalPath());
                            }
                        }
                    }
                }
                localContainer.removeAds(removeAds);

                // 加载新出现的广告.
                for (PushMessage msg : ads) {
                    // Pass 2: a remote ad unknown locally is taken only if its supported version
                    // is at most the app version code. A known ad with a higher remote version is
                    // taken again, and the local copy is flagged. Example: with app version 30, a
                    // new ad needing 31 is skipped.
                    PushMessage existMsg = localContainer.findAd(msg.getMessageId());
                    if (existMsg == null) {
                        if (msg.getSupportVersion() <= appVersion) {
                            newAds.add(msg);
                        }
                    } else if (existMsg.getVersion() < msg.getVersion()) {
                        newAds.add(msg); // 版本升级.
                        existMsg.setNeedRemove(true);
                    }
                }

                // 失效已经废除的广告.
                for (PushMessage msg : existAds) {
                    // Pass 3: local ads no longer listed remotely are flagged. Flags set in passes
                    // 2 and 3 are acted on by pass 1 of a later run, because pass 1 has already
                    // finished.
                    PushMessage remoteMsg = remoteContainer.findAd(msg.getMessageId());
                    if (remoteMsg == null) {
                        msg.setNeedRemove(true);
                    }
                }

                // 下载新的广告资源.
                for (PushMessage newMsg : newAds) {
                    for (PushImage newImage : (List<PushImage>) newMsg.getImages()) {
                        // Each image is fetched through MailFacade.register into a unique path
                        // under the ads directory.
                        String extra = FileManager.getAdsDir();
                        String downPath = extra + newImage.getName();
                        downPath = FileManager.uniqueFilePath(downPath);

                        // 广告文件请求.
                        String imageUrl = newImage.getUrl();
                        String suffix = newImage.getName();
                        // The request URL is the image URL, then deviceId, '/', and the image
                        // name; for example base 'u/', device 'd' and name 'a.png' give
                        // 'u/d/a.png'.
                        imageUrl = imageUrl + deviceId + "/" + suffix;

                        MailFacade.register(imageUrl, downPath, null);

                        String contentType = FileIconUtil.getFileExtension(downPath);
                        // A .zip is extracted into a unique folder named after the file without
                        // its extension, the archive is deleted, and that folder becomes the local
                        // path. Any other file keeps its download path.
                        if (".zip".equalsIgnoreCase(contentType)) {
                            // 广告资源压缩包的处理.
                            String parent = UiUtils.stripExtension(downPath) + File.separator;
                            String savePath = FileManager.uniqueFilePath(parent);
                            ZipExtractor.extract(downPath, savePath);
                            FileManager.deletePath(downPath);

                            newImage.setLocalPath(savePath);
                        } else {
                            newImage.setLocalPath(downPath);
                        }
                    }
                }

                // 添加新广告.
                localContainer.addAds(newAds);

                // The updated local container is handed to CacheRunnable through runOnMainThread.
                MobiMailApplication.runOnMainThread(new CacheRunnable(localContainer));
            } catch (Exception e) {
                Log.w("UICommand", "check ads failed: " + e.getMessage());
            }

    }

    public static boolean isCurrentAccountSynced() {
        DataManager dataManager = DataManager.getInstance();
        MailAccount account = UICommand.getCurrentAccount();
        // True only when the notify tag should show and the account is enabled.
        boolean synced = dataManager.shouldShowNotifyTag(account);
        boolean enabled = dataManager.isAccountEnabled(account);
        return synced && enabled;
    }

    /**
     * 是否开启应用锁
     *
     * @return true - 开启
     */
    public static boolean isAppLocked(Context ctx) {
        return LockManager.getInstance().isAutoSaveEnabled(ctx);
    }

    /**
     * 设置应用锁, 并通知所有页面刷新锁状态.
     */
    public static void setAutoSaveFlag(Context ctx, boolean enabled) {
        // After the setting is stored, every tracked activity of either lockable type refreshes
        // its secure flag; other activities are left alone.
        LockManager locker = LockManager.getInstance();
        locker.setAutoSaveEnabled(ctx, enabled);
        List<Activity> activities = MobiMailApplication.getActivities();
        for (Activity activity : activities) {
            if (activity instanceof LockableActivity) {
                ((LockableActivity) activity).getLockHelper().updateSecureFlag();
            } else if (activity instanceof LockAwareActivity) {
                ((LockAwareActivity) activity).getLockHelper().updateSecureFlag();
            }
        }
    }


    public static boolean isPatternSet(Context ctx) {
        LockManager locker = LockManager.getInstance();
        return locker.isRetryExceeded(ctx);
    }

    public static void startPasswordAuth(Activity activity, boolean viewing) {
        MailPasswordAuthActivity.start(activity, viewing);
    }

    /**
     * @param context
     */
    public static void startModifyLockPattern(Activity context) {
        LockManager locker = LockManager.getInstance();
        // Each pattern launcher marks a lock as pending before starting LockPatternActivity.
        // Request codes: 100 create, 101 compare, 102 clear, 103 modify.
        locker.setLockPending(true);
        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.setAction(LockPatternActivity.ACTION_CREATE_PATTERN);
        // The 'resume_modify' extra is what separates this flow from startSetLockPattern, which
        // uses the same action and request code.
        intent.putExtra("resume_modify", true);
        context.startActivityForResult(intent, 100);
    }

    public static void startSetLockPattern(Activity context) {
        LockManager locker = LockManager.getInstance();
        locker.setLockPending(true);
        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.setAction(LockPatternActivity.ACTION_CREATE_PATTERN);
        context.startActivityForResult(intent, 100);
    }

    public static void startVerifyLockPattern(Activity context) {
        LockManager locker = LockManager.getInstance();
        locker.setLockPending(true);
        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.setAction(LockPatternActivity.ACTION_CLEAR_PATTERN);
        context.startActivityForResult(intent, 102);
    }

    public static void startResetLockPattern(Activity ctx) {
        LockManager locker = LockManager.getInstance();
        locker.setLockPending(true);
        Intent intent = new Intent(ctx, LockPatternActivity.class);
        intent.setAction(LockPatternActivity.ACTION_MODIFY_PATTERN);
        ctx.startActivityForResult(intent, 103);
    }

    public static void startLockOrUnlock(Activity ctx) {
        // Does nothing when the app lock is off. With no stored pattern the create flow starts;
        // otherwise the compare flow starts.
        if (isAppLocked((Context) ctx)) {
            if (PatternPrefs.getPatternChars(ctx) == null) {
                LockManager.getInstance().setLockPending(true);
                Intent intent = new Intent(ctx, LockPatternActivity.class);
                intent.setAction(LockPatternActivity.ACTION_CREATE_PATTERN);
                ctx.startActivityForResult(intent, 100);
            } else {
                LockManager.getInstance().setLockPending(true);
                Intent intent = new Intent(ctx, LockPatternActivity.class);
                intent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
                ctx.startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * 启动Activity包含系统效果
     *
     * @param context
     * @param intent
     */
    public static void startActivityWithTransition(Activity context, Intent intent) {
        LockManager locker = LockManager.getInstance();
        // The LockManager flag is set before the activity switch, and the scale-up/keep animation
        // pair is applied right after startActivity.
        locker.setLockEnabled(true);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.scale_up, R.anim.keep_unchanged);
    }

    /**
     * 启动Activity包含系统效果
     *
     * @param context
     * @param intent
     */
    public static void startActivityForResultWithTransition(
            Activity context, Intent intent, int requestCode) {
        LockManager locker = LockManager.getInstance();
        // Same order as startActivityWithTransition, with a caller-supplied request code.
        locker.setLockEnabled(true);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.scale_up, R.anim.keep_unchanged);
    }

    /**
     * 由目标页面结束当前Activity
     *
     * @param context
     */
    public static void finishWithTransition(Activity context) {
        LockManager locker = LockManager.getInstance();
        // finish is followed by the keep/scale-down pair, the reverse of the opening transition.
        locker.setLockEnabled(true);
        context.finish();
        context.overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
    }

    public static ThreadPoolTask refreshAllAccounts(ResultCallback callback) {
        // Starts CheckUpdateTask, the same task that checkVersion starts.
        ThreadPoolTask task = new CheckUpdateTask(callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask downloadUpdate(String url, String md5, PickerCallback callback) {
        ThreadPoolTask task = new DownloadTask(url, md5, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static ThreadPoolTask downloadFile(String url, String savePath, PickerCallback callback) {
        // downloadFile starts UploadTask with the URL, the destination and the callback;
        // saveFileToDownloads uses it for non-file URLs.
        ThreadPoolTask task = new UploadTask(url, savePath, callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static void saveUpdateInfo(FolderViewState info) {
        DataManager.getInstance().saveUpdateInfo(info);
    }

    public static FolderViewState getUpdateInfo() {
        FolderViewState info;
        try {
            // Returns null when loading fails.
            info = DataManager.getInstance().loadUpdateInfo();
        } catch (MailException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public static ThreadPoolTask checkVersion(ResultCallback callback) {
        ThreadPoolTask task = new CheckUpdateTask(callback);
        task.executeTask(new Void[0]);
        return task;
    }

    public static List getNoticeList() {
        return DataManager.getInstance().getCachedItems();
    }

    public static void setNoticeList(List list) {
        DataManager.getInstance().setCachedItems(list);
    }

    public static void startUpdateDownload(Context ctx, FolderViewState info) {
        // All notifications are cancelled first; then the info's name and parent path are passed
        // to downloadUpdate as its url and md5 arguments.
        NotificationHelper.getInstance(ctx).cancelAll();
        downloadUpdate(info.getName(), info.getParentPath(), new LoginErrorCallback(ctx));
    }

    public static void showUpdateDialog(Context ctx, FolderViewState info) {
        // The message text comes from getColorTag. The confirm button is handled by
        // ConfirmDialogListener, and the decline button has no listener.
        UiUtils.showChoiceDialog(ctx, "版本更新", info.getColorTag(), "马上更新",
                new ConfirmDialogListener(ctx, info), "不更新", null);
    }

    public static ThreadPoolTask refreshServiceState(DoneCallback callback) {
        ThreadPoolTask task = new FlushTask(callback);
        task.executeTask(new Void[0]);
        return task;
    }

    /**
     * 展示退出提示对话框
     *
     * @param context
     */
    public static void showExitConfirm(Activity context) {
        // The confirm action is ExitAppListener, and the cancel action only dismisses the dialog.
        UiUtils.showConfirmDialog(context, false, "",
                "退出后将不再接收新邮件提醒，确定退出吗？",
                new ExitAppListener(context),
                new DismissDialogListener());
    }


    public static void addAddressFromEmail(String account) {
        MailAccount mailAccount = getCurrentAccount();
        try {
            // Failures are printed and logged with their error code.
            DataManager.getInstance().addAddressFromEmail(mailAccount, account);
        } catch (MailException e) {
            e.printStackTrace();
            Log.e("UICommand", e.getErrorCode()+"");
        }
    }

    /**
     * 根据输入的地址前缀和域名片段生成候选地址.
     */
    public static List getAddressSuggestions(String value) {
        List list = new ArrayList();
        // Input without '@', or with '@' first, yields an empty list. Example: 'abc@ex' splits
        // into 'abc' and 'ex', and each domain returned for the current account and 'ex' gives
        // 'abc@' + that domain's name. 'abc@' passes an empty fragment.
        if (value.contains("@")) {
            int idx = value.indexOf("@");
            if (idx > 0) {
                String name = value.substring(0, idx);
                String server = idx + 1 >= value.length() ? "" : value.substring(idx + 1);
                DataManager dataManager = DataManager.getInstance();
                List addresses = dataManager.getAddressesOf(
                        UICommand.getCurrentAccount().getAccountId().longValue(), server);
                for (Iterator iterator = addresses.iterator(); iterator.hasNext(); ) {
                    SyncTask domain = (SyncTask) iterator.next();
                    // Entries use empty strings for the other text fields and -1 as the id.
                    list.add(new ContactEntry("", name + "@" + domain.getName(), "", Long.valueOf(-1L)));
                }
            }
        }

        return list;
    }

    public static ThreadPoolTask loadAdsTask(String deviceId) {
        ThreadPoolTask task;
        // While lastTask is set, it is returned as is, and the deviceId of later calls has no
        // effect.
        if (lastTask != null) {
            task = lastTask;
        } else {
            lastTask = new OnlineSettingTask(deviceId);
            lastTask.executeTask(new Void[0]);
            task = lastTask;
        }

        return task;
    }

    public static AdContainer getAdContainer() {
        // Returns null when loading fails.
        AdContainer adContainer = null;
        DataManager dataManager = DataManager.getInstance();
        try {
            adContainer = dataManager.loadAdInfo();
        } catch (MailException e) {
            e.printStackTrace();
        }

        return adContainer;
    }

    public static void setAdContainer(AdContainer container) {
        DataManager dataManager = DataManager.getInstance();
        dataManager.saveAdInfo(container);
    }

    /**
     * 是否用UC打开连接.
     *
     * @return 是否用UC打开连接.
     */
    public static boolean isOpenLinkInUc() {
        DataManager dataManager = DataManager.getInstance();
        // Only the stored string 'true', in any letter case, enables it; null or any other value
        // means false.
        String openLinkWithUc = dataManager.getConfigValue("open_link_with_uc");
        return "true".equalsIgnoreCase(openLinkWithUc);
    }

    /**
     * 是否更新数据
     *
     * @return true - 更新数据.
     */
    public static boolean isSyncEnabledFlag() {
        return DataManager.getInstance().isUpdating();
    }

    /**
     * 结束同步邮件的操作.
     */
    public static void stopUpdating() {
        DataManager.getInstance().stopUpdating();
    }


    /**
     * 加载上次添加附件的文件夹.
     *
     * @return 上次添加附件的文件夹.
     */
    public static String getLastAttachmentFolder() {
        // Any Exception, not only MailException, is logged and yields the empty string.
        String lastFolder = "";
        try {
            DataManager dataManager = DataManager.getInstance();
            lastFolder = dataManager.getLastAttachmentFolder();
        } catch (Exception e) {
            Log.w("UICommand", "get last add attchment folder failed : " + e.getMessage());
        }

        return lastFolder;
    }

    /**
     * 保存上次添加附件的文件夹.
     *
     * @param path 附件路径.
     */
    public static void setLastAttachmentFolder(String path) {
        DataManager dataManager = DataManager.getInstance();
        dataManager.setLastAttachmentFolder(path);
    }

    /**
     * 是否更新数据
     *
     * @param enabled true - 更新数据.
     */
    public static void setDownloadedFlag(boolean enabled) {
        DataManager.getInstance().setCheckUpdate(enabled);
    }

    /**
     * 是否更新数据
     *
     * @return true - 更新数据.
     */
    public static boolean isDebugEnabled() {
        return DataManager.getInstance().isCheckUpdate();
    }

    public static void resetInbox() {
        // Switches to INBOX, clears the pending count, then starts folder sync for the current
        // account with MailCenterSyncCallback.
        setCurrentFolder("INBOX");
        setPendingCount(0);
        syncFolders(getCurrentAccount(), new MailCenterSyncCallback());
    }

    public static FolderInfo loadFolderItem(MailAccount account, long accountId) {
        DataManager dataManager = DataManager.getInstance();
        FolderInfo item = null;
        try {
            // Returns null on failure, with the code logged at debug level.
            item = dataManager.getContactRecord(account, accountId);
        } catch (MailException e) {
            Log.d("UICommand", e.getErrorCode() + "");
        }
        return item;
    }

    public static ThreadPoolTask loadMailOnline(MailAccount userAccount, MailMessage mail, PickerCallback back) {
        // Without a connection, the callback (if any) gets result 4 with null data and null is
        // returned, so callers must handle a null task.
        if (!NetworkTypeHelper.getInstance().isConnected()) {
            if (back != null) {
                back.onResult(4, null);
            }
            return null;
        }

        ThreadPoolTask task = new ForwardMailTask(userAccount, mail, back);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * Webmail加载在线邮件列表.
     *
     * @param folder   WebMailId.
     * @param callback 处理回调
     * @return ThreadPoolTask
     */
    public static ThreadPoolTask loadMailOnlineTask2(MailAccount account,
                                                     String folder,
                                                     PickerCallback callback) {
        ThreadPoolTask task = null;
        // A null folder is treated like being offline: no task is created, the callback gets
        // result 4, and null is returned.
        if (folder != null && NetworkTypeHelper.getInstance().isConnected()) {
            task = new FetchWebMailIdTask(account, folder, callback);
            task.executeTask(new Void[0]);
        } else if (callback != null) {
            callback.onResult(4, null);
        }

        return task;
    }

    /**
     * 保存邮件.
     *
     * @param mail 邮件
     * @return 错误代码
     */
    public static int saveMail(MailAccount account, MailMessage mail) {
        try {
            DataManager dataManager = DataManager.getInstance();
            // Attachments are prepared first. A negative id means the mail is not stored yet, so
            // it is inserted; otherwise it is updated. Returns 0 or the MailException code.
            dataManager.prepareAttachments(account, mail.getExtras());
            if (mail.getId() < 0) {
                dataManager.saveMail(account, mail);
            } else {
                dataManager.updateMail(account, mail);
            }
            return 0;
        } catch (MailException e) {
            return e.getErrorCode();
        }
    }

    public static ThreadPoolTask loadMailContentTask(MailAccount userAccount, String folder, PickerCallback callback) {
        DataManager dataManager = DataManager.getInstance();
        // The folder's cache is cleared on the calling thread before MailSendTask starts.
        dataManager.clearCachedMails(userAccount, folder);
        ThreadPoolTask task = new MailSendTask(userAccount, folder, dataManager, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    /**
     * 获取账号的 文件夹 未读邮件数
     *
     * @param userAccount MailAccount
     * @param folder      名称
     * @return 未读邮件数
     */
    public static int getUnreadMailCount(MailAccount userAccount, String folder) {
        DataManager dataManager = DataManager.getInstance();

        // "flaged" is counted across folders with the flagged-count queries; any other name is
        // counted per folder.
        return "flaged".equals(folder)
                ? dataManager.countFlaggedUnread(userAccount)
                : DataManager.getInstance().countUnreadMails(userAccount, folder);
    }

    /**
     * 获取账号的 文件夹 邮件总数
     *
     * @param userAccount MailAccount
     * @param folder      名称
     * @return 邮件数
     */
    public static int getMailCount(MailAccount userAccount, String folder) {
        DataManager dataManager = DataManager.getInstance();

        // Same "flaged" split as getUnreadMailCount, for total counts.
        return "flaged".equals(folder)
                ? dataManager.countFlagged(userAccount)
                : DataManager.getInstance().countMails(userAccount, folder);
    }

    /**
     * 获取组内联系人，并对联系人按照是否最近联系人分组
     *
     * @param name 组名称
     * @return 分组联系人
     */
    public static List getGroupMembers(String name) {
        // Stable partition: recent contacts first, then the others, each group in its original
        // order. The list from getGroupMembers is cleared, refilled in place and returned, and
        // each contact costs one isRecentContact lookup.
        List source = DataManager.getInstance().getGroupMembers(name);
        List recents = new ArrayList();
        List others = new ArrayList();
        for (Iterator iterator = source.iterator(); iterator.hasNext(); ) {
            ContactEntry contact = (ContactEntry) iterator.next();
            if (isRecentContact(contact)) {
                recents.add(contact);
            } else {
                others.add(contact);
            }
        }
        source.clear();
        source.addAll(recents);
        source.addAll(others);
        return source;
    }

    public static ThreadPoolTask copyAccountMails(MailAccount account, PickerCallback callback) {
        DataManager dataManager = DataManager.getInstance();
        // DeleteLocalMailTask receives the DataManager, the account and the callback.
        ThreadPoolTask task = new DeleteLocalMailTask(dataManager, account, callback);
        task.executeTask(new Void[0]);

        return task;
    }

    public static void deleteAccountCleanup(MailAccount account) {
        DataManager.getInstance().saveAccount(account);
    }

    public static void addMailFilter(long accountId, MailAddress address) {
        // Builds a state record from the account id, type 1 and the address and saves it; failures
        // are logged at debug level.
        MailFolderState filter = new MailFolderState(accountId, 1, address);
        try {
            DataManager.getInstance().saveTask(filter);
        } catch (MailException e) {
            Log.d("UICommand", "addMailFilter error: " + e.getErrorCode());
        }
    }

    public static void removeMailFilter(long accountId, MailAddress address) {
        // Removal passes the same type 1 with the address string instead of the MailAddress.
        DataManager.getInstance().saveMailStatus(accountId, 1, address.getMailAddress());
    }

    /**
     * 将可归档的邮件移动到归档文件夹.
     *
     * @return 移动的邮件数
     */
    public static int archiveMails(String folder, List mails) {
        int count;
        // null returns 0. Otherwise each mail that passes the archive check for the current
        // account is collected. Only when at least one is collected are they moved to the '归档'
        // folder, with no callback. The count returned is the number collected, not the input
        // size.
        if (mails == null) {
            count = 0;
        } else {
            List archived = new ArrayList();
            long accountId = getCurrentAccount().getAccountId();
            for (MailMessageData mail : (List<MailMessageData>) mails) {
                if (isArchivable(accountId, mail)) {
                    archived.add(mail);
                }
            }
            if (archived.size() > 0) {
                moveMails(folder, "归档", archived, null);
            }
            count = archived.size();
        }
        return count;
    }

    public static boolean isArchivable(long accountId, MailMessageData mail) {
        return DataManager.getInstance().checkMail(accountId, mail);
    }

    /**
     * 账号中不存在归档文件夹时创建它.
     */
    public static void ensureArchiveFolder(MailAccount account) {
        // Creates a selectable custom folder named '归档' with all flags set, and saves the account
        // only when no folder of that name exists, so repeated calls add nothing.
        if (account.findFolderByName("归档") == null) {
            MailFolder folder = new MailFolder("归档", FolderType.CUSTOM_BOX);
            folder.setDisplayName("归档");
            folder.setCanSelect(true);
            folder.setAllFlags();
            account.addFolder(folder);
            DataManager.getInstance().saveAccount(account);
        }
    }

    public static int getLaunchCount() {
        int count;
        try {
            // Returns 0 when the stored count cannot be read.
            count = DataManager.getInstance().getShakeTipCount();
        } catch (MailException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public static void increaseLaunchCount() {
        DataManager.getInstance().increaseShakeTipCount();
    }

    public static void setFontSize(int size) {
        DataManager.getInstance().setWorkspaceHeight(size);
    }

    public static int getFontSize() {
        // -1 means no size is stored, or the stored size could not be read.
        int size = -1;
        if (DataManager.getInstance().hasWorkspaceHeight()) {
            try {
                size = DataManager.getInstance().getWorkspaceHeight();
            } catch (MailException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static boolean isGuideNeeded() {
        return DataManager.getInstance().isNewInstall();
    }

    public static void markGuideShown() {
        DataManager.getInstance().setNotNewInstall(true);
    }

    public static String getCachedMailTag(Context activity, MailAccount account, int errorCode) {
        String tag = null;
        // An enabled account selects the 'external' string variants. Code 9 maps to a
        // network-available message, code 4 depends on current connectivity, code 31 maps to a
        // timeout message, and any other code returns null. Example: code 4 while connected, on a
        // disabled account, gives the server exception string.
        boolean enabled = account != null && account.isEnabled();

        if(9 == errorCode) {
            tag = enabled
                    ? activity.getString(R.string.login_error_network_available_external)
                    : activity.getString(R.string.login_error_network_available);
        } else if(4 == errorCode) {
            if(NetworkTypeHelper.getInstance().isConnected()) {
                tag = enabled
                        ? activity.getString(R.string.login_error_network_available_external)
                        : activity.getString(R.string.login_error_server_exception);
            }else {
                tag = enabled
                        ? activity.getString(R.string.login_error_network_external)
                        : activity.getString(R.string.login_error_network);
            }
        }else if (31 == errorCode ){
            tag = enabled
                    ? activity.getString(R.string.login_error_network_available_external)
                    : activity.getString(R.string.login_error_timeout);
        }

        return tag;
    }
    public static void showErrorMessage(Context ctx, MailAccount account, int errorCode) {
        String tag = UICommand.getCachedMailTag(ctx, account, errorCode);
        // Code 9 opens ReAuthActivity for the account's address instead of a toast, and shows
        // nothing when account is null. Every other code shows the tag as a long toast.
        if (errorCode == 9) {
            if (account != null) {
                ReAuthActivity.start(ctx, true, account.getEmail());
            }
        } else Toast.makeText(ctx, tag, Toast.LENGTH_LONG).show();
    }

    public static boolean isGmailAddress(String emailAddress) {
                    // Case-sensitive suffix check; a null address throws NullPointerException.
                    return emailAddress.endsWith("@gmail.com");
    }

    public static void setNotifyTagFlag(boolean tagFlag) {
        DataManager.getInstance().setNotifyTag(UICommand.getCurrentAccount(), tagFlag);
    }

    public static boolean hasPendingContactSync() {
        // True while contactTask holds a task.
        return getContactTask() != null;
    }

    /**
     * 在后台执行账号相关的加载任务.
     *
     * @param account  当前账号.
     * @param param1   参数.
     * @param callback 回调.
     */
    public static CallableTask loadMailDetailTask(MailAccount account,
                                                String param1,
                                                ResultCallback callback) {
        // Runs ClearCacheCallable through TaskExecutor with null as the second argument, and
        // returns the CallableTask.
        CallableTask task = TaskExecutor.getInstance()
                .execute(new ClearCacheCallable(account, param1), null, callback);
        return task;
    }

    /**
     * Holds the list reference passed to saveAccountList, not a copy; getPickedAddress returns
     * that same object.
     */
    private static List pickedAddresses = new ArrayList();

    /**
     * 退出时草稿已保存, 下次打开时提示一次.
     */
    public static boolean wasDraftSavedInCrash() {
        try {
            // A MailException while reading is reported as false.
            return SharedPrefsManager.getInstance().getBoolean("draft_saved_in_crash");
        } catch (MailException e) {
            return false;
        }
    }

    public static void setDraftSavedInCrash(boolean saved) {
        // Kept in the preferences: the next start after a crash is a new process.
        SharedPrefsManager.getInstance().putBoolean2("draft_saved_in_crash", saved);
    }

    /**
     * 联系人列表选中的地址, 由写信页读取.
     */
    public static void saveAccountList(List addresses) {
        pickedAddresses = addresses;
    }

    public static List getPickedAddress() {
        return pickedAddresses;
    }

    /**
     * 拍照保存目录, 存储卡不可用时返回null.
     */
    public static String getCameraDir() {
        try {
            // Returns null when FileManager cannot provide the image directory.
            return FileManager.getImageDir();
        } catch (MailException e) {
            return null;
        }
    }

    public static void clearCache() {
        DataManager.getInstance().clearCache();
    }

    /**
     * 主屏快捷方式已创建.
     */
    public static boolean hasLocalCache() {
        // Reads the stored flag through hasServerData.
        return DataManager.getInstance().hasServerData();
    }

    public static void clearLocalCache() {
        DataManager.getInstance().clearServerData();
    }

    /**
     * 通知设置对话框只显示一次.
     */
    public static boolean shouldShowNotifyConfig() {
        // Returns true while no sync is pending.
        return !DataManager.getInstance().isPendingSync();
    }

    public static void setShowNotifyConfig(boolean show) {
        // Only false changes anything, by resetting the sync state; true does nothing.
        if (!show) {
            DataManager.getInstance().resetSync();
        }
    }
}

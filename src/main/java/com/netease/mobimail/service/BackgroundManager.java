/*
 * Runs background mail syncing and the push connection for the service. Scheduled work goes
 * through TimerService tasks and AlarmScheduler alarms that share an id: 1000 for the repeating
 * poll, 1001 for a one-off delayed poll and 1002 for a delayed push restart. A sync of all
 * accounts passes through syncAccounts, syncMailbox and syncAccountOnce, joined by chained
 * DoneCallback objects, so the caller learns when every account is finished. init must run before
 * polling or push start because both use its context, and stopPoll tears all of this down and
 * drops the singleton.
 */
package com.netease.mobimail.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.FilterCallback;
import com.netease.mobimail.listener.ItemSelectListener;
import com.netease.mobimail.push.PushInstance;
import com.netease.mobimail.policy.PolicyProvider;
import com.netease.mobimail.policy.PushReconnectPolicy;
import com.netease.mobimail.receiver.NetworkListener;
import com.netease.mobimail.receiver.NetworkMonitor;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class BackgroundManager {
    /**
     * True while a delayed push restart is pending; PushRestartTask restarts only if no immediate
     * restart has cleared it in the meantime.
     */
    boolean restarting = false;
    static BackgroundManager instance;
    /**
     * Moved through IDLE, SCHEDULING and TIMEOUT by onDelayPoll, DelayedPollTask and
     * TimerPollTask.
     */
    PollState pollState = PollState.IDLE;
    Context context = null;
    WakeLockHelper pollTimer = null;
    private PushInstance pushClient;
    FilterCallback listener;

    private ItemSelectListener mailEventListener = new PushEventListener(this);

    private NetworkListener networkListener = new NetworkRecoveryListener(this);

    private Handler handler = new BackgroundHandler(this);

    private BackgroundManager() {
    }

    /**
     * 根据时间计算POLL周期<br/>
     *
     * @return 周期
     */
    static int pollInterval() {
        // From 8:00 up to 18:59 this gives 1800000 ms and at any other hour 7200000 ms; e.g. hour
        // 18 returns the short interval and hour 19 the long one.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (8 <= hour
                && hour < 19) {
            return 1800000;
        } else {
            return 7200000;
        }
    }

    /**
     * 请求同步
     *
     * @param entity 实体
     */
    void requestSyncDelayed(MailAccount entity) {
        // Disabled accounts are skipped; enabled ones are synced by BackgroundHandler ten seconds
        // later.
        if (entity.isEnabled() && handler != null) {
            Message msg1 = Message.obtain(handler,
                    1, entity.getEmail());
            handler.sendMessageDelayed(msg1, 10 * 1000);
        }
    }

    public static BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }

        return instance;
    }

    public void init(Context ctx) {
        NetworkMonitor.addListener(networkListener);
        UICommand.addListener(mailEventListener);
        UICommand.refreshServiceState(null);

        this.context = ctx;
        // The helper is created only once, so a second init keeps the existing helper while still
        // replacing the context.
        if (pollTimer == null) {
            pollTimer = new WakeLockHelper(ctx);
        }
    }

    /**
     * 设置消息监听器<br/>
     * <p>
     * listener, 消息监听器<br/>
     * </p>
     *
     * @param l 通知监听器
     */
    public void setListener(final FilterCallback l) {
        listener = l;
    }

    private void syncAccounts(String[] emails, DoneCallback callback) {
        // For each account the folder sync runs first, then AccountSyncCallback starts
        // syncAccountOnce, whose SyncCallback reports to the shared countdown wrapper.
        AccountsCountdownCallback wrapper = new AccountsCountdownCallback(this, emails, callback);

        for (String email : emails) {
            syncMailbox(email, new AccountSyncCallback(this, email, wrapper));
        }
    }

    void syncAccountOnce(String email, DoneCallback callback) {
        UICommand.loadMailsWithSync(UICommand.getAccountByName(email), new SyncCallback(this, callback));
    }

    final void syncMailbox(String account, DoneCallback callback) {
        DataManager manager = DataManager.getInstance();
        MailAccount mailAccount = manager.getAccountByName(account);

        // An account is synced if it is enabled, or if it is the current account while the app has
        // activities; otherwise the callback is still called, so any countdown waiting on it
        // advances.
        if (mailAccount == null || !(mailAccount.isEnabled() ||
                (MobiMailApplication.hasActivities() && mailAccount.equals(manager.getCurrentAccount())))) {
            if (callback != null)
                callback.onDone();

            return;
        }

        List<String> paths = mailAccount.getFolderNames();

        // An empty folder list falls back to INBOX alone, while a null list is passed on
        // unchanged.
        if (paths != null && paths.size() == 0) {
            paths = new ArrayList<String>();
            paths.add("INBOX");
        }

        FolderSyncCallback folderCallback = new FolderSyncCallback(this, callback, mailAccount);
        UICommand.processMailBatch(mailAccount, paths, folderCallback);
    }

    /**
     * 同步所有账号<br/>
     *
     * @param callback 回调函数
     */
    public void syncAll(DoneCallback callback) {
        List<MailAccount> accounts = DataManager.getInstance().getAccounts();
        if (accounts != null && accounts.size() > 0) {
            List<String> list = new ArrayList<String>();
            for (MailAccount account : accounts) {
                list.add(account.getEmail());
            }

            String[] emails = new String[list.size()];
            list.toArray(emails);
            syncAccounts(emails, callback);
        } else if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * 开启轮询<br/>
     */
    public void startPoll() {
        Log.i("BackgroundManager", "start poll");
        // TimerService runs the task registered under id 1000 when the alarm with the same id
        // starts it.
        TimerService.register(1000, new TimerPollTask(this));
        AlarmScheduler.scheduleAlarm(context, 1000,
                -1000L, false);
    }

    /**
     * 关闭轮询<br/>
     */
    public void stopPoll() {
        stopPushInstance();
        // a push action or poll still queued would run without a context
        handler.removeCallbacksAndMessages(null);
        TimerService.clear();

        AlarmScheduler.cancelAlarm(context, 1000);
        AlarmScheduler.cancelAlarm(context, 1001);
        AlarmScheduler.cancelAlarm(context, 1002);

        UICommand.removeListener(mailEventListener);
        NetworkMonitor.removeListener(networkListener);

        // After this, getInstance builds a fresh manager, so this object must not be used again;
        // its context is null.
        instance = null;
        this.context = null;
    }

    /**
     * 后台调用, 只触发一次拉取邮件, 不影响轮询<br/>
     */
    public void onDelayPoll() {
        //只在空闲状态下进行一次拉取
        if (pollState == PollState.IDLE) {
            TimerService.register(1001, new DelayedPollTask(this));
            //5分钟后执行
            AlarmScheduler.scheduleAlarm(context,
                    1001,
                    300000L,
                    false);

            // While the state is SCHEDULING, further calls schedule nothing until DelayedPollTask
            // resets it.
            pollState = PollState.SCHEDULING;
        } else if (pollState == PollState.TIMEOUT) {
            Log.i("BackgroundManager", "last delay poll time out, fetch now");
            syncAll(null);
            pollState = PollState.IDLE;
        }

        UICommand.refreshServiceState(null);
    }


    /**
     * 启动Push实例<br/>
     */
    public void startPushInstance() {
        if (UICommand.getCurrentAccount() == null && UICommand.getAllAccounts().size() == 0) {
            Log.w("BackgroundManager", "no current user");
            return;
        }

        // 离线直接返回
        if (!NetworkTypeHelper.getInstance().isConnected()) {
            return;
        }

        pushClient = new PushInstance(handler);
        pushClient.start();
    }

    public void stopPushInstance() {
        if (pushClient != null) {
            pushClient.stop();
        }
    }

    public void onPushAction(int what) {
        // 本地驱动导致的动作, 都认为是正常重连
        if (what == 0) {
            restartPushNow();
            return;
        }

        // For any other code the policy decides: a disabled policy means ignore, a delay of 0 or
        // less restarts now, and a positive delay schedules a restart.
        PushReconnectPolicy policy = PolicyProvider.getPushPolicy(what);
        if (!policy.isEnabled()) {
            return;
        }

        if (policy.getDelayMillis() <= 0) {
            restartPushNow();
        } else {
            restartPushAfter(policy.getDelayMillis());
        }
    }

    final void restartPushNow() {
        Log.i("BackgroundManager", "restart push instance now");
        // Clearing the flag makes an already scheduled PushRestartTask do nothing when it fires.
        restarting = false;
        stopPushInstance();
        startPushInstance();
    }

    private void restartPushAfter(long delayTime) {
        Log.i("BackgroundManager", "restart push instance after " + delayTime + " ms");
        restarting = true;
        TimerService.register(1002, new PushRestartTask(this));
        AlarmScheduler.scheduleAlarm(context, 1002, delayTime, false);
    }
}

/*
 * Started service that hosts background mail work. The first onStartCommand starts network
 * monitoring, the mail operation and screen-off receivers, and the BackgroundManager with its poll
 * and push; onDestroy stops them in the same order. SMS code listening is separate and starts only
 * through registerSms. A static instance set in onCreate lets other code reach the running
 * service.
 */
package com.netease.mobimail.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.netease.mobimail.activity.NotifyConfigActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.FilterCallback;
import com.netease.mobimail.receiver.MailOperationReceiver;
import com.netease.mobimail.receiver.NetworkMonitor;
import com.netease.mobimail.receiver.ScreenOffReceiver;
import com.netease.mobimail.receiver.SmsReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件服务
 *
 */
public class MobiMailService extends Service {
    private static MobiMailService instance;

    /**
     * Guards startSync, so repeated start requests do not set everything up twice.
     */
    private boolean started = false;

    List listeners = new ArrayList();

    private MailOperationReceiver operationReceiver = null;

    private ScreenOffReceiver screenOffReceiver = null;

    private SmsReceiver smsReceiver = null;

    public static MobiMailService getInstance() {
        return instance;
    }

    public static void start(Context context) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, MobiMailService.class);
        context.startService(intent);
    }

    public static void stop() {
        if (instance != null) {
            // The static reference is cleared right away, so getInstance returns null from here
            // on, even before onDestroy runs.
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        instance = this;
        operationReceiver = new MailOperationReceiver();
        screenOffReceiver = new ScreenOffReceiver();
        smsReceiver = new SmsReceiver();
    }

    public void registerSms() {
        smsReceiver.register(this);
    }

    public void unregisterSms() {
        smsReceiver.unregister();
    }

    private void startSync() {
        NetworkMonitor.start(this);
        operationReceiver.register(this);
        screenOffReceiver.register(this);

        BackgroundManager manager = BackgroundManager.getInstance();
        // init must come before startPoll and startPushInstance because both use the context it
        // stores.
        manager.init(this);

        //注册通知监听器
        manager.setListener(new NotificationDispatcher(this));

        manager.startPoll();
        manager.startPushInstance();

        //标记已经启动
        started = true;
    }

    boolean shouldNotify(MailAccount entity) {
        NotifyConfigActivity activity = NotifyConfigActivity.getInstance();
        // True only when a NotifyConfigActivity instance exists and its isSameAccount accepts the
        // entity.
        return activity != null && activity.isSameAccount(entity);
    }

    @Override
    public void onDestroy() {
        NetworkMonitor.stop();
        operationReceiver.unregister();
        screenOffReceiver.unregister();
        // stopPoll also drops the BackgroundManager singleton, so the next startSync works with a
        // new one.
        BackgroundManager.getInstance().stopPoll();

        UICommand.refreshServiceState(null);

        //标记已经停止
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            Log.v("MobiMailService", "service will be running");
            startSync();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // startSync again on the new instance.
        return START_STICKY;
    }

    public void addListener(FilterCallback listener) {
        this.listeners.add(listener);
    }

    public void removeListener(FilterCallback listener) {
        if (listener != null)
            this.listeners.remove(listener);
    }
}

/*
 * Hosts the mail center screen, a slide layout with three panels: folders, the mail list and the
 * read pane. It creates those fragments, switches between them, and routes back presses and
 * configuration changes to them. onCreate registers the network and service listeners, starts the
 * list on INBOX and places the fragments. onResume then does one of three things: a load for a
 * pending refresh, a first folder load, or a plain list refresh, chosen by firstLaunch,
 * openedFromIntent and the lock state. Notification intents carry account, folder and mail ids,
 * which handleIntent turns into a folder load and an optional read-pane display. While the
 * activity is resumed, accelerometer shakes archive inbox mails and show a count popup.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FolderAccountAdapter;
import com.netease.mobimail.adapter.NotifyFolderListAdapter;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.fragment.MailCenterListFragment;
import com.netease.mobimail.fragment.MailFolderFragment;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.listener.FilterCallback;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.receiver.NetworkListener;
import com.netease.mobimail.receiver.NetworkMonitor;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.SlideLayoutEx;

import java.util.ArrayList;

public class MailCenterActivity extends LockAwareActivity implements SensorEventListener{
    
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that same activity. A
     * newer activity that replaced it therefore keeps its reference when the older one is
     * destroyed.
     */
    private static MailCenterActivity     instance     = null;
    
    View                            rootView;

    private SlideLayoutEx       slideLayout;

    private MailFolderFragment folderFragment = null;
    
    MailCenterListFragment    listFragment;

    MailReadFragment        readFragment      = null;

    /**
     * True from the end of onPause until onResume clears it.
     */
    boolean                 paused;

    private Handler         handler           = new Handler();
    
    /**
     * Set in onCreate and cleared at the very end of the first onResume. It makes the first resume
     * load the folder with the first-launch flag and skip the plain updateMailList that later
     * resumes run.
     */
    private boolean firstLaunch = true;
    
    /**
     * Set only on large screens when the activity is created with an initial_folder extra. It
     * makes onResume skip its default folder load, because the pre-draw listener handles the
     * intent.
     */
    boolean openedFromIntent = false;
    
    private NetworkListener mailReceiver;    
    private FilterCallback serviceListener = new MailCenterFilterCallback(this);
    
    PopupWindow menuPopup;
    
    /**
     * Attached to the root view's tree observer by addPreDrawHook, so the listener runs before the
     * first draw, once layout has been measured.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new MailCenterPreDrawListener(this);

    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Accelerometer x and y stored at the last reading that moved more than 1.0 on either axis.
     * isShakeDetected measures each new reading against them.
     */
    private float lastAccelX = 0, lastAccelY = 0;
    /**
     * Index 0 tracks the x axis and index 1 the y axis: the time of the first strong swing in the
     * current one-second window, and how many swings that window has seen.
     */
    private long[] shakeTimes = new long[] {0, 0};
    private int[] shakeCounts = new int[] {0, 0};
    
    /**
     * Returns null before any onCreate and after the tracked activity's onDestroy, so callers must
     * check.
     */
    public static MailCenterActivity getInstance() { return instance; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Reset explicitly because a recreated activity must repeat the first-resume behaviour.
        firstLaunch = true;

        UiUtils.loadStatusBarHeight();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.mail_center, null);
        setContentView(rootView);

        // Published after setContentView, so other code reaching the activity through getInstance
        // already finds its root view set.
        instance = this;

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE); 
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        slideLayout = (SlideLayoutEx) findViewById(R.id.mail_center_slide);
        // getMailListView reads through this fragment, so it must be found before the list view is
        // used below.
        listFragment = (MailCenterListFragment) getSupportFragmentManager().findFragmentById(
                R.id.mail_center_list_fragment);

        // The slide layout reports touch actions back to this activity through this callback.
        slideLayout.setActionListener(new MailCenterTouchCallback(this));
        
        //For network restore
        mailReceiver = new MailCenterFolderCallback(this);        
        // Registered here and removed in onDestroy, so network-restore callbacks reach only a live
        // activity.
        NetworkMonitor.addListener(mailReceiver);

        //For sync mail service work callback
        MobiMailService mailService = MobiMailService.getInstance();
        // The service may not exist yet; then no listener is added, and onDestroy guards its
        // removal the same way.
        if (mailService != null) {
            mailService.addListener(serviceListener);
        }
        
        // The list starts on INBOX; shake filtering in onSensorChanged only acts while this key is
        // current.
        getMailListView().setCurMailboxKey("INBOX");
        getMailListView().initOpsViewLayout();
        
        //Handle intent
        Intent intent = getIntent();
        // On large screens, handling waits for the pre-draw hook, once layout is done. On small
        // screens the intent is handled at once, and the extra is removed so this intent is not
        // processed a second time.
        if (intent != null && intent.hasExtra("initial_folder")) {
            if (UiUtils.isLargeScreen(this)) {
                openedFromIntent = true;
                addPreDrawHook();
            } else {
                handleIntent(intent, true);
                intent.removeExtra("initial_folder");
            }
        }
        
        LockManager.getInstance().setLockEnabled(false);
        folderFragment = (MailFolderFragment) getSupportFragmentManager().findFragmentById(
                R.id.mail_folder_container);
        // After a recreation the fragment manager restores the folder fragment itself, so a new
        // one is added only when none was found.
        if (folderFragment == null) {
            initFolderFragment();
        }
        // A restored read pane is not the shared MailReadFragment instance, so it is replaced by it.
        if (UiUtils.isLargeScreen(this)
                || getSupportFragmentManager().findFragmentById(R.id.mail_read_container) != null) {
            initReadFragment();
        }
        
        getLockHelper().setCallback(
                new MailCenterLockResultListener(this));
        
        // Shows the notification folder dialog at most once, because showNotifyConfig clears the
        // flag that enables it.
        showNotifyConfig();

        LaunchTracker.getInstance().recordLaunch(this);

        Log.i("MailCenterActivity", "create mail center");
    }

    private void addPreDrawHook() {
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onDestroy() {
        // Undoes the service and network registrations from onCreate. It also cancels the list
        // view's running tasks and recycles its bitmaps before the activity is torn down.
        MobiMailService mailService = MobiMailService.getInstance();
        if (mailService != null) {
            mailService.removeListener(serviceListener);
        }
        
        if (mailReceiver != null) {
            NetworkMonitor.removeListener(mailReceiver);
        }
        
        getMailListView().cancelTasks();
        getMailListView().recycleBitmaps();
        
        // Cleared only when no newer activity has taken the static slot.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistered on pause and registered again in onResume, so shakes are detected only
        // while the activity is in the foreground.
        sensorManager.unregisterListener(this);
        super.onPause();

        paused = true;
    }

    @Override
    protected void onStop() {
        // A tip popup showing for this activity is dismissed before it stops.
        if (TipPopup.getInstance().isShowing(this)) {
            TipPopup.getInstance().dismiss();
        }
        
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Read before super.onResume runs. It lets resumes that directly follow an unlock skip the
        // default folder load, except on the first launch.
        boolean lockResumed = LockManager.getInstance().isJustUnlocked();

        super.onResume();
        
        // The accelerometer is sampled at the UI rate; each event reaches onSensorChanged.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        
        //Finish the activity which shows notification config
        NotifyConfigActivity notifyConfigActivity = NotifyConfigActivity.getInstance(); 
        if (notifyConfigActivity != null) {
            notifyConfigActivity.finish();
        }

        paused = false;

        // While a refresh is pending (an account was just added), the read pane is expanded and
        // the inbox load is posted to run after the current layout pass. The default load is
        // skipped.
        if (UICommand.isPendingRefresh()) {
            slideLayout.expandRight();
            getRootView().post(new MailCenterDelayedRefreshRunnable(this));
        } else {
            // The paths work out like this. First resume, not opened from an intent:
            // loadCurrentFolder(true, true). A later resume right after an unlock: no load here.
            // Any other later resume: loadCurrentFolder(false, true), then updateMailList further
            // below. On large screens, when opened from an intent, the load is left to the
            // pre-draw hook.
            if (!lockResumed || firstLaunch) {
                if (!openedFromIntent) {
                    getMailListView().loadCurrentFolder(firstLaunch, true);
                }
            }
        }
        
        // The crash-draft toast shows once, because the flag is cleared right after it.
        if (UICommand.wasDraftSavedInCrash()) {
            UiUtils.showToast(this, R.string.draft_saved_in_crash);
            UICommand.setDraftSavedInCrash(false);
        }
        
        // Later resumes only refresh. The first resume relies on loadCurrentFolder above.
        if (!UICommand.isPendingRefresh() && !firstLaunch) {
            getMailListView().updateMailList();
        }
        
        // Clears pending notifications for the mailbox now on screen.
        saveCurrentMailbox();
        
        // Cleared last so that every check above still sees the first-launch state.
        firstLaunch = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Stored so that later getIntent calls return this intent, not the one the activity was
        // created with.
        setIntent(intent);
        handleIntent(intent, false);
    }
    
    /**
     * launch is true when called from onCreate and false from onNewIntent. It returns without
     * effect when the account id or folder name does not resolve. When the same account and folder
     * are already shown with a read pane, it only refreshes the list and opens the mail. Otherwise
     * it switches the list header and folder, marks the target mail read, loads the folder, and
     * opens the mail if an id was given.
     */
    void handleIntent(Intent intent, boolean launch) {
        // -1 marks a missing extra; a mail id of -1 later skips opening any mail.
        long accountId = intent.getLongExtra("account_id", -1);
        long mailId = intent.getLongExtra("mail_id", -1);
        
        MailAccount account = UICommand.getAccountById(accountId);
        if (account == null) {
            return;
        }
        
        String folderKey = intent.getStringExtra("initial_folder");
        MailFolder folder = account.findFolderByName(folderKey);
        if (folder == null) {
            return;
        }
        StatisticsManager.getInstance().recordCount("op-read-mail-from-notification", 1, new Object[0]);
        
        // This fast path applies only to a new intent for the current account and the mailbox
        // already on screen. isReadViewShown is always true on large screens.
        if (!launch && account == UICommand.getCurrentAccount() && folderKey.equals(getMailListView().getCurMailboxKey()) && isReadViewShown()) {
            MailListAdapter adapter = getMailListView().getMailAdapter();
            getMailListView().updateMailList();
            adapter.setCurrentMailId(mailId);            
            UiUtils.dismissDialog();
            // Large screens pass showDetail true, which expands the read pane. Small screens pass
            // false, so showMailDetail leaves the slide layout where it is.
            if (UiUtils.isLargeScreen(this)) {
                showMailDetail(mailId, getMailListView().getCurMailboxKey(), true, true, false);
            } else {
                showMailDetail(mailId, getMailListView().getCurMailboxKey(), false, true, false);
            }
        } else {
            if (!UiUtils.isLargeScreen(this)) {
                // On small screens a pending slide state is recorded; its second flag is true only
                // when a mail id came with the intent.
                slideLayout.setPendingState(true, mailId != -1 ? true : false);
            }
            
            listFragment.onFolderChanged(true,
                            folder.getDisplayName(),
                            account.getFolderTypeByName(folderKey));
            UICommand.deleteAccountByName(account.getEmail());
            UICommand.setCurrentFolder(folderKey);
            
            // An unread target mail is marked read before the folder loads. It goes to
            // updateMailsReadState as a one-element list.
            MailMessageData mail = UICommand.getMailEntity(account, Long.valueOf(mailId), folderKey);
            if (mail != null && !mail.isRead()) {
                ArrayList<MailMessageData> mails = new ArrayList<MailMessageData>();
                mails.add(mail);
                UICommand.updateMailsReadState(account, folderKey, mails, true, false);
            }
            
            getMailListView().loadFolder(folderKey, account.getFolderLabel(folderKey),
                    4, false);
            
            // Only non-negative ids open a mail, so the -1 default stops here.
            if (mailId >= 0) {
                MailListAdapter adapter = getMailListView().getMailAdapter();
                getMailListView().updateMailList();
                adapter.setCurrentMailId(mailId);            
                UiUtils.dismissDialog();
                if (UiUtils.isLargeScreen(this)) {
                    showMailDetail(mailId,
                            folderKey,
                            true, true, false);
                } else {
                    showMailDetail(mailId,
                            folderKey,
                            false, true, false);
                }
            }
        }
    }
    
    /**
     * Not null-safe: it needs listFragment, which onCreate sets from the layout. Most methods here
     * call it unguarded.
     */
    public MailListView getMailListView() {
        return listFragment.getMailListView();
    }
    
    public MailFolderFragment getFolderFragment() {
        return folderFragment;
    }
    
    public MailCenterListFragment getListFragment() {
        return listFragment;
    }
    
    public MailReadFragment getReadFragment() {
        return readFragment;
    }
    
    public int getLeftViewWidth() {
        return slideLayout.getLeftViewWidth();
    }
    
    public int getMidViewWidth() {
        return slideLayout.getMidViewWidth();
    }
    
    public int getRightViewWidth() {
        return slideLayout.getRightViewWidth();
    }

    /**
     * The field is set before the transaction commits, and commit runs asynchronously. So the
     * fragment object exists before it is attached.
     */
    private void initFolderFragment() {
        folderFragment = new MailFolderFragment();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.mail_folder_container,
                folderFragment);
        trans.commit();
    }

    /**
     * Uses the instance returned by MailReadFragment.getInstance, and replace removes whatever
     * fragment a restore put in the container.
     */
    private void initReadFragment() {
        readFragment = MailReadFragment.getInstance();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.mail_read_container, readFragment);
        trans.commit();
    }
    
    /**
     * Adds the folder fragment if there is none, otherwise refreshes its folder adapter. Only on
     * small screens does show slide the left panel open.
     */
    public void refreshFolderFragment(boolean show) {
        if (folderFragment == null) {
            initFolderFragment();
        } else {
            folderFragment.refreshFolderAdapter();
        }
        
        if (!UiUtils.isLargeScreen(this) && show) {
            slideLayout.showLeftPanel();
        }
    }

    /**
     * Does nothing when no mailbox key is set. The "flaged" key is skipped, so only real folders
     * get their pending notifications cleared.
     */
    public void saveCurrentMailbox()
    {
        String key = this.getCurrentMailboxKey();
        if (key == null)
        {
            return;
        }
        
        if (! key.equals("flaged")) {
            NotificationHelper.getInstance(this).clearIfPending(UICommand.getCurrentAccount(), key);
        }
    }
    
    /**
     * @pre current activity is mail center    
     */
    public void postRefreshDelayed() {
        // Reloads the list 1000 ms later through the list view's message queue.
        getMailListView().postDelayed(new MailCenterReloadRunnable(this), 1000);        
    }
    
    /**
     * Small screens return to the centre panel and large screens collapse the left view. The
     * search header comes back unless a search is running. An immediate reload happens only when
     * refresh is true, but the delayed one-second refresh is always posted.
     */
    public void closeSlideViews(boolean refresh)
    {        
        if (!UiUtils.isLargeScreen(this)) {
            slideLayout.showCenterPanel();
        } else {
            closeLeftView();
        }
        
        if (!getMailListView().getSearchManager().isSearchActive()) {
            getMailListView().getHeaderManager().showSearch();
        }
        
        if (refresh) {
            listFragment.reloadList();
        }

        postRefreshDelayed();
    }
    
    /**
     * The read fragment shows the mail first, and then the panel opens if asked. With a search
     * running, a summary whose state is not 2 gets its detail loaded, while an unread one in state
     * 2 is refreshed and marked read. Outside search, the mail is moved up in the list's fetch
     * order when its state is not 2, and when it is unread it is marked read only if sync is true.
     */
    public void showMailDetail(long mailId,
                               String mailboxKey,
                               boolean showDetail,
                               boolean sync,
                               boolean showAnim) {
        // On large screens an active search is left before the mail is shown.
        if (UiUtils.isLargeScreen(this) && getMailListView().getSearchManager().isSearchActive()) {
            getMailListView().getSearchManager().exitSearchMode();
        }

        // Both branches end with readFragment holding the shared instance. The first branch also
        // places it in the container.
        if (readFragment == null) {
            initReadFragment();

            readFragment.showMail(mailId,
                    mailboxKey);
        } else {
            readFragment = MailReadFragment.getInstance();

            readFragment.showMail(mailId,
                    mailboxKey);
        }

        if (showDetail) {
            if (!UiUtils.isLargeScreen(this)) {
                slideLayout.showRightPanel();
            } else {
                slideLayout.expandRight();
            }
        }

        // Auto-load is turned on here. Outside search it is turned off again for an unread mail
        // when sync is false.
        readFragment.setAutoLoad(true);

        if (getMailListView().getSearchManager().isSearchActive()) {
            MailMessageData message = getMailListView().findMailSummary(
                    mailId);
            
            if (message == null) {
                return;
            }

            if (message.getState() != 2) {
                UICommand.loadMailDetail(UICommand.getCurrentAccount(),
                                message,
                                new MailCenterSyncFinishCallback(this));
            } else if (! message.isRead()) {
                ArrayList<MailMessageData> latestMails = new ArrayList<MailMessageData>();
                MailMessageData freshMessage = getMailListView().refreshMailSummary(message);
                
                // The refreshed summary can be missing; then no read mark is sent.
                if (freshMessage == null) {
                    return;
                }

                latestMails.add(freshMessage);
                UICommand.markMailsRead(UICommand.getCurrentAccount(),
                        getMailListView().getCurMailboxKey(),
                        latestMails, true);

                // The local read flag and the adapter row change only when the refreshed summary
                // is the same mail that was looked up.
                if (freshMessage.getId().longValue() == message.getId()
                        .longValue()) {
                    freshMessage.setRead(true);
                    getMailListView().getMailAdapter()
                            .refreshMailById(freshMessage.getId().longValue());
                }

            }
        } else {
            MailMessageData message = getMailListView().findMailSummary(
                    mailId);
            // A mail whose state is not 2 is fetched ahead of the others by the running list sync.
            if (message != null && message.getState() != 2) {
                getMailListView().setRecvFirst(mailId);
            }

            ArrayList<MailMessageData> latestMails = new ArrayList<MailMessageData>();
            if (message != null && !message.isRead()) {
                latestMails.add(message);
                
                if (sync) {
                    UICommand.markMailsRead(UICommand.getCurrentAccount(),
                                    getMailListView()
                                            .getCurMailboxKey(),
                                    latestMails, true);
                } else {
                    readFragment.setAutoLoad(false);
                }
                
                // Adapter and unread count refresh only for unread mails; already read mails leave
                // the list as it is.
                getMailListView().refreshAdapter();
                refreshMailList();
            }
        }
    }
    
    public boolean isFolderViewShown() {
        // On small screens these three checks read the slide layout's state. On large screens the
        // folder view depends on the left panel being expanded, the list on the right panel not
        // being expanded, and the read view always counts as shown.
        return (!UiUtils.isLargeScreen(this) && slideLayout.isLeftOpen()) || (UiUtils.isLargeScreen(this) && isLeftViewOpen());
    }
    
    public boolean isListViewShown() {
        return (!UiUtils.isLargeScreen(this) && slideLayout.isRightOpen()) || (UiUtils.isLargeScreen(this) && !slideLayout.isRightExpanded());
    }

    public boolean isReadViewShown() {
        return (!UiUtils.isLargeScreen(this) && slideLayout.isLeftPeeking()) || UiUtils.isLargeScreen(this);
    }

    public boolean isSliding() {
        return slideLayout.isSliding();
    }

    public boolean isLeftViewOpen() {
        return slideLayout.isLeftExpanded();
    }

    public void closeLeftView() {
        slideLayout.hideSidePanel(true);
    }

    public void openLeftView() {
        slideLayout.expandLeft();
    }
    
    /**
     * The panels are checked in order, folder then list then read, and each fragment can use the
     * back press itself. The system default runs only when the matching fragment returns false, or
     * when no slide layout exists.
     */
    @Override
    public void onBackPressed() {
        if (slideLayout == null) {
            super.onBackPressed();
        } else if (isFolderViewShown()) {
            if (folderFragment != null && !folderFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else if (isListViewShown()) {
            if (listFragment != null && !listFragment.handleBack()) {
                super.onBackPressed();
            }
        } else if (isReadViewShown()) {
            if (readFragment != null && !readFragment.handleBack()) {
                super.onBackPressed();
            }
        } else {                    
            super.onBackPressed();
        }
    }
    
    /**
     * The layout and each existing fragment get the new configuration. A visible tip is dismissed,
     * and screen metrics are measured again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        slideLayout.updateLayout(newConfig);
        if (folderFragment != null) {
            folderFragment.handleConfigurationChanged(newConfig);
        }
        if (listFragment != null) {
            listFragment.applyOrientation(newConfig);
        }
        if (readFragment != null) {
            readFragment.handleConfigurationChange(newConfig);
        }
        
        if (TipPopup.getInstance().isShowing(this)) {
            TipPopup.getInstance().dismiss();
        }
        
        UiUtils.initScreenMetrics();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A single item keeps the menu non-empty, so the menu key reaches onMenuOpened, which
        // shows the custom popup in its place.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        showExitMenu();
        return false; // do not show system menu
    }
    
    /**
     * The popup is built once and reused. Its background drawable and outside-touchable setting
     * let a touch outside close it. It is shown only when not already showing, so repeated menu
     * presses do not stack it.
     */
    private void showExitMenu()
    {
        if (menuPopup == null) {
            LayoutInflater inflater = getLayoutInflater();
            View menu_frame = inflater.inflate(R.layout.custom_menu, null);
            menuPopup = new PopupWindow(menu_frame, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setOutsideTouchable(true);
            menuPopup.setFocusable(true);
            menuPopup.setTouchable(true);
            menuPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
            menu_frame.setFocusableInTouchMode(true);
            menu_frame.setOnKeyListener(new MailCenterKeyListener(this));
            menu_frame.findViewById(R.id.mail_center_list_exit).setOnClickListener(
                    new MailCenterDismissListener(this, this));
        }

        if (!menuPopup.isShowing()) {
            menuPopup.showAtLocation(
                    (View) findViewById(R.id.mail_center_slide),
                    Gravity.BOTTOM, 0, 0);
        }
    }
    
    /**
     * Handles the exit item id, asking for confirmation before exit. Any other id is not handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.mail_center_list_exit:
                UICommand.showExitConfirm(this);
                returnValue = true;
                break;
        }
        return returnValue;
    }
    
    /**
     * Uses the extra keys handleIntent reads. Without a folder key there is no initial_folder
     * extra, so onCreate treats the launch as a plain start. CLEAR_TOP keeps the existing mail
     * center instance on the back stack and delivers the intent to onNewIntent.
     */
    public static Intent createIntent(Context from, long accountId, String folderKey, long mailId) {
        Intent intent = new Intent(from,
                com.netease.mobimail.activity.MailCenterActivity.class);
        //Make sure it just has one mail center activity at backstage.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("account_id", accountId);
        
        if (folderKey != null) {
            intent.putExtra("initial_folder", folderKey);
        }

        intent.putExtra("mail_id", mailId);

        return intent;
    }

    /**
     * An action-only intent with no target class. Besides the notification id and an operation
     * code it carries the same extras; mail_id is added only when a mail is given.
     */
    public static Intent createOperationIntent(Context from, MailAccount account, String folderKey, MailMessage mail, int action, int notifyId) {
        Intent intent = new Intent("android.intent.action.MOBIMAIL_OPERATION");

        intent.putExtra("account_id", account.getAccountId());
        intent.putExtra("mail_operation_type", action);
        intent.putExtra("notification_id", notifyId);
        
        if (folderKey != null) {
            intent.putExtra("initial_folder", folderKey);
        }

        if (mail != null) {
            intent.putExtra("mail_id", mail.getId());
        }       

        return intent;
    }

    public void openPreferences() {
        Intent intent = new Intent(this, MailPreferenceExActivity.class);
        UICommand.startActivityWithTransition(this, intent);
    }

    public void openFirstAccountFolder() {
        // Runs only when the folder fragment reports the account is not in its list and at least
        // one account exists. It then switches to the first account.
        if (folderFragment.isAccountNotInList() && UICommand.getAllAccounts().size() > 0) {
            MailAccount theAccount = (MailAccount) UICommand.getAllAccounts().get(0);
            folderFragment.setAccountName(theAccount,
                    FolderAccountAdapter.getAccountIcon(theAccount));
            switchAccount(theAccount);
        }
    }

    /**
     * It refreshes the folder fragment's account adapter, if a folder fragment exists.
     */
    public void refreshReadFragment() {
        if (folderFragment != null) {
            folderFragment.refreshAccountAdapter();
        }
    }    

    /**
     * Passes a null name to deleteAccountByName, empties the list and closes the activity.
     */
    public void logoutAndFinish() {
        UICommand.deleteAccountByName((String) null);
        clearMailList();
        finish();
    }

    public void clearMailList() {
        getMailListView().resetList(false);
    }

    public void updateListFragment(boolean reload, boolean exactReload,
            boolean showRefresh, boolean sync, boolean loading) {
        if (listFragment != null) {
            listFragment.setMultiSelectMode(reload, exactReload, showRefresh, sync, loading);
        }
    }

    public void refreshMailList() {
        if (listFragment != null) {
            listFragment.refreshUnreadCount();
        }
    }

    public void refreshListFragment(boolean resetUI, boolean reselect) {
        if (listFragment != null) {
            listFragment.updateSelectedCount(resetUI, reselect, true, true);
        }
    }

    public void setListRefreshing(boolean refresh) {
        if (listFragment != null) {
            listFragment.showMailList(refresh);
        }
    }

    /**
     * True locks folder switching in the list fragment and false unlocks it.
     */
    public void setListLoading(boolean refresh) {
        if (listFragment != null) {
            if (refresh) {
                listFragment.lockFolderSwitch();
            } else {
                listFragment.unlockFolderSwitch();
            }
        }
    }
    
    public String getCurrentMailboxKey() {
        return getMailListView().getCurMailboxKey();
    }
    
    /**
     * When active is true, server settings are fetched for the account and folder is not used;
     * switchAccount passes null for it. Otherwise the folder is loaded with a 50 ms delayed
     * refresh on large screens or a scroll on small ones. The "flaged" key is not set as the
     * current folder and gets a fixed display name.
     */
    private void switchMailbox(boolean active,
            final MailAccount account,
            final MailFolder folder) {
        if (active) {
            UICommand.fetchServerSettings(account.getEmail(),
                            new MailCenterSyncCallback(this));
        } else {
            String mailboxKey = folder.getKey();
            if (!folder.getKey().equals("flaged")) {
                UICommand.setCurrentFolder(mailboxKey);
                getMailListView().loadFolder(mailboxKey, folder.getDisplayName(), 1,
                        true);
            } else {
                getMailListView().loadFolder(mailboxKey, "\u661f\u6807\u90ae\u4ef6", 1,
                        true);
            }

            if (UiUtils.isLargeScreen(this)) {
                getMailListView().postDelayedRefresh(50);
            } else {
                getMailListView().postDelayedScroll(50);
            }
        }
    }

    /**
     * Nothing happens when the chosen account is already current. Otherwise the list is cleared,
     * panels close without a reload, the header shows the inbox, and the settings fetch starts the
     * switch.
     */
    public void switchAccount(MailAccount account) {
        MailAccount currentAccount = UICommand.getCurrentAccount();
        if (!currentAccount.getAccountId().equals(account.getAccountId())) {
            if (listFragment != null) {
                clearMailList();
            }

            closeSlideViews(false);

            listFragment.onFolderChanged(true, "收件箱", FolderType.IN_BOX);

            switchMailbox(true, account, null);
        }
    }

    /**
     * Choosing the folder already shown only closes the panels. A different folder also updates
     * the header and loads through switchMailbox.
     */
    public void switchFolder(MailFolder folder) {
        String mailboxKey = folder.getKey();
        if (getCurrentMailboxKey().equals(mailboxKey)) {
            closeSlideViews(false);
        } else {
            closeSlideViews(false);

            listFragment.onFolderChanged(false, folder.getDisplayName(), folder.getType());

            switchMailbox(false, null, folder);
        }
    }

    /**
     * When the lookup by id and key fails, a search summary is wrapped in a new MailMessage, but
     * only while a search is active. Outside search a miss returns null.
     */
    public MailMessage findMail(Long accountId, String mailboxKey) {
        MailMessage mail = UICommand.findMail(accountId, mailboxKey);

        if (mail == null) {
            if (getMailListView().getSearchManager().isSearchActive()) {
                MailMessageData message = getMailListView().findMailSummary(accountId.longValue());

                if (message != null) {
                    mail = new MailMessage();
                    mail.setDelegate(message);
                }
            } else {
                return null;
            }
        }
        
        return mail;
    }
    
    public void updateMailState(int state, long mailId) {
        getMailListView().setItemChecked(state, mailId);
    }
    
    /**
     * Gives 100000 when there is no list fragment.
     */
    public int getListPageSize() {
    	return listFragment != null ? listFragment.getListScrollTop() : 100000;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shakes count only on the INBOX mailbox, for accelerometer events, while the root view is
     * attached to a window. Because of the short-circuit order, the detector's state changes only
     * for inbox accelerometer events.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        
        if (! getCurrentMailboxKey().equals("INBOX")) {
            return;
        }
        
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType() || !isShakeDetected(values) || 
                rootView.getWindowToken() == null) {
            return;
        }
        
        // With the plain list shown, no search and no multi-select, inbox mails are archived.
        // Vibration, the popup and a list refresh follow only when at least one mail was archived.
        if (isListViewShown() && !getMailListView().getSearchManager().isSearchActive() && !getMailListView().isSelectMode()) {
            int count = UICommand.archiveMails("INBOX",
                    getMailListView().getMailList());
            if (count > 0) {
                StatisticsManager.getInstance().recordCount("op-shake-to-filter-mail", 1, new Object[0]);
                vibrator.vibrate(400);
                showFilterDonePopup(count);
                getMailListView().updateMailList();
            }
        } else if (GuideFlags.getInstance().isGuidePending(8) && isReadViewShown()
                && readFragment != null && readFragment.isAdded() 
                && readFragment.showShakeDialogIfFiltered()) {
            vibrator.vibrate(400);
            GuideFlags.getInstance().setFlag(8);
        }
    }
    
    // Two strong swings along the same axis within a second count as a shake.
    private boolean isShakeDetected(float[] values) {
        boolean detected = false;
        
        // Worked example: lastAccelX -12 and a new x of 13 gives deltaX 25. With |y| 9 that counts
        // one x swing and starts the window. A second such swing 600 ms later reaches count 2 and
        // returns true, resetting both counters. If it came at 1200 ms, the window check would
        // reset the count first, so that swing would start a new window at count 1.
        float deltaX = Math.abs(values[0] - lastAccelX);
        float deltaY = Math.abs(values[1] - lastAccelY);
        
        // Readings that move 1.0 or less on both axes are ignored. The stored values then stay as
        // they were, so slow drift builds up against the older reading.
        if (deltaX > 1.0 || deltaY > 1.0) {
            long now = System.currentTimeMillis();
            if (now - shakeTimes[0] > 1000) {
                shakeCounts[0] = 0;
            }
            // A strong x swing counts only while the y reading stays above 8 in magnitude, and a
            // strong y swing only while x does.
            if (deltaX > 24.0 && Math.abs(values[1]) > 8.0) {
                if (shakeCounts[0] == 0) {
                    shakeTimes[0] = System.currentTimeMillis();
                }
                if (++shakeCounts[0] >= 2) {
                    shakeCounts[0] = 0;
                    shakeCounts[1] = 0;
                    return true;
                }
            }
            if (now - shakeTimes[1] > 1000) {
                shakeCounts[1] = 0;
            }
            if (deltaY > 24.0 && Math.abs(values[0]) > 8.0) {
                if (shakeCounts[1] == 0) {
                    shakeTimes[1] = System.currentTimeMillis();
                }
                if (++shakeCounts[1] >= 2) {
                    shakeCounts[0] = 0;
                    shakeCounts[1] = 0;
                    return true;
                }
            }
            
            lastAccelX = values[0];
            lastAccelY = values[1];
        }
        
        return detected;
    }
    
    /**
     * Shows the archived count with scale and fade animations at the bottom of the root view.
     * Without the pending tips guide, it is dismissed after 6500 ms. With it, the tips runnable
     * runs at 4500 ms, the guide flag is set, and dismissal moves to 6500 + 4000 = 10500 ms.
     */
    private void showFilterDonePopup(int count) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.popup_filter_done, null);
        TextView textCount = (TextView) content.findViewById(R.id.textView_count);
        textCount.setText(String.valueOf(count));
        textCount.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.popup_filterdone_count_scale_up));
        TextView textLine1 = (TextView) content.findViewById(R.id.textView1);
        TextView textLine2 = (TextView) content.findViewById(R.id.textView2);
        textLine1.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.popup_filterdone_text_fade_in));
        textLine2.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.popup_filterdone_text_fade_in));
        final PopupWindow window = new PopupWindow(content,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.anim_popup_filterdone);
        
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        window.update();
        
        int delayDiff = 0;
        
        if (GuideFlags.getInstance().isGuidePending(4)) {
            rootView.postDelayed(new MailCenterTipsRunnable(this, content),
                    4500);
            GuideFlags.getInstance().setFlag(4);
            delayDiff = 4000;
        }
        
        rootView.postDelayed(new MailCenterDismissWindowRunnable(this, window), 6500 + delayDiff);
    }
    
    /**
     * Acts only while a read view is shown and a read fragment exists. The first list entry whose
     * id matches the displayed mail gets incremental passed to setFlagged. Entries must be
     * MailMessageData, as each one is cast to it.
     */
    public void updateReadMailStatus(ArrayList mails, boolean incremental) {
        if (isReadViewShown()) {
            MailReadFragment fragment = getReadFragment();
            if (fragment != null) {
                for (Object mail: mails) {
                    if (((MailMessageData) mail).getId().longValue() == fragment.getMailId()) {
                        fragment.setFlagged(incremental);
                        break;
                    }
                }
            }
        }
    }
    
    public void hideSlideViewsLeft() {
        slideLayout.hideSidePanel(false);
    }

    public void unlockSlide() {
        slideLayout.unlock();
    }

    public void lockSlide() {
        slideLayout.lock();
    }

    /**
     * Shown only while UICommand asks for it. The flag is cleared right after the dialog opens, so
     * later launches skip it.
     */
    private void showNotifyConfig() {
        if (UICommand.shouldShowNotifyConfig()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup view = (ViewGroup) inflater.inflate(
                    R.layout.notifcation_config, null);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            NotifyFolderListAdapter adapter = new NotifyFolderListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new MailCenterItemClickListener(this, adapter));
            Button button = (Button) view.findViewById(R.id.btn_ok);
            button.setOnClickListener(new MailCenterRefreshClickListener(this));
            UiUtils.showViewDialog(this, view, false);
            UICommand.setShowNotifyConfig(false);
        }
    }
}

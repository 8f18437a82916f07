/*
 * Shows one mail in a reading pane: a header with sender, recipients, time and subject, the body
 * in a MailWebView, and an attachment strip embedded under the body. showMail, or initViews on
 * creation, selects the mail by mailId and folderName; showMailContent fetches it from the hosting
 * MailCenterActivity, binds the header, switches to the loading view and starts
 * UICommand.loadMailById, whose listener finishes the load. Top-bar buttons and popup menus flag,
 * delete, reply, forward, move or filter the mail and set needsRefresh, which closeMail passes on.
 * onCreateView must run before rendering, which is why many methods check webView for null.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ImageViewActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.adapter.MoveToFolderAdapter;
import com.netease.mobimail.adapter.PopupMenuAdapter;
import com.netease.mobimail.adapter.PopupMenuItem;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.model.ad.PushImage;
import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.attachdownload.AttachDownloadParcel;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.BitmapUtils;
import com.netease.mobimail.util.DateFormatter;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.AlertWindowDialog;
import com.netease.mobimail.widget.ListPopupMenu;
import com.netease.mobimail.widget.MailReadAddressView;
import com.netease.mobimail.widget.webview.MailWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailReadFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared fragment handed out by getInstance; in this file it is assigned only there, so the
     * same object outlives its views being destroyed and recreated.
     */
    private static MailReadFragment instance = null;

    // 邮件ID和文件夹名称，mailId为-1无邮件
    long mailId = -1;
    String folderName = null;

    public long getMailId() {
        return mailId;
    }

    public String getFolderName() {
        return folderName;
    }

    String pendingFolder = null;

    /** 是否自动加载 **/
    private boolean autoLoad = true;

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * Runs the delayed work of this file on the thread that created the fragment: closing the pane
     * after a missing mail, resetting scale after attachments are bound, and restoring scroll
     * after rotation.
     */
    private Handler handler = new UrlHandler(this);

    /**
     * Lazily creates the single shared fragment on first call and returns that same object
     * afterwards; nothing here synchronizes the check, so callers share one thread.
     */
    public static MailReadFragment getInstance() {
        if (instance == null) {
            instance = new MailReadFragment();
            Log.i("MailReadFragment", "MailReadFragment instance created.");
        }
        return instance;
    }

    // 标识邮件列表是否需要刷新（如删除、标星后）
    boolean needsRefresh = false;

    /**
     * Selects a mail for display. The view switch happens first so the pane is visible even on the
     * early path that only refreshes the star icon.
     */
    public void showMail(long mailId, String folderName) {
        // 如果显示界面被隐藏，则切换到显示界面
        showContent();

        // 仍是当前这封邮件且已加载完成时，只刷新星标图标
        if (this.mailId == mailId && folderName != null && folderName.equals(this.folderName) && downloadingIcon != null && !downloadingIcon.isShown()) {
            updateFlagIcon(UiUtils.isLandscape(activity));
        } else {
            this.mailId = mailId;
            this.folderName = folderName;
            // Before onCreateView the WebView does not exist; the stored id and folder are picked
            // up later by initViews, which calls showMailContent itself.
            if (webView != null) {
                showMailContent();
            }
        }
    }

    /**
     * Forgets the selection so a recreated view starts in the no-mail state on large screens (see
     * initViews).
     */
    public void clearSelection() {
        mailId = -1;
        folderName = null;
    }

    /**
     * Re-renders only when the given id is the one on screen and views exist; the boolean tells
     * the caller whether anything was reloaded.
     */
    public boolean reloadIfCurrent(long mailId) {
        if (this.mailId == mailId && webView != null) {
            showMailContent();
            return true;
        }
        return false;
    }

    /**
     * Runs only while the body frame is hidden, meaning the mail has not been shown yet. If the
     * mail has reached state 2 it is rendered; otherwise the failure view replaces the progress
     * icon, with the message text depending on connectivity and whether the current account's
     * login failed.
     */
    public void checkLoadFailure() {
        if (webView != null && contentFrame.getVisibility() != View.VISIBLE) {
            MailMessage m = activity.findMail(getMailId(), getFolderName());
            if (m != null) {
                if (m.getState() == 2) {
                    showMailContent();
                } else {
                    // Offline, the failure text is hidden but the reload button still appears;
                    // reloadMail then shows a network toast instead of loading.
                    if (!NetworkTypeHelper.getInstance().isConnected()) {
                        loadFailedText.setVisibility(View.GONE);
                    } else {
                        if (UICommand.getCurrentAccount().isLoginFailed()) {
                            loadFailedText.setText(R.string.mailview_load_failed_external);
                        } else {
                            loadFailedText.setText(R.string.mailview_load_failed);
                        }
                        loadFailedText.setVisibility(View.VISIBLE);
                    }
                    reloadButton.setVisibility(View.VISIBLE);
                    downloadingIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Closes the pane when a mail is selected and still shown but can no longer be found, for
     * example after it was deleted or moved elsewhere.
     */
    public void checkNeedsReload() {
        if (activity != null && getMailId() != -1 && activity.findMail(getMailId(), getFolderName()) == null && activity.isReadViewShown()) {
            closeMail();
        }
    }

    /**
     * Layout inflated in onCreateView; every view lookup in initViews goes through it, and
     * getAvailableHeight measures it.
     */
    private View rootView;
    // 本界面的UI组件如下：

    // 1. 主布局，分为无邮件和阅读邮件两种状态，显示邮件时，又分为加载中和加载结束两个状态
    private LayoutInflater inflater;
    private ViewGroup mailReadLayout;// 阅读邮件的布局
    private ViewGroup noMailLayout;// 未选择邮件的布局
    private TextView noMailText;// 未选择邮件的文本

    // 2. topLayout，顶部固定UI，始终显示
    private ImageButton backButton;
    private ImageButton flagButton;
    private ImageButton moreButton;
    private ImageButton deleteButton;
    private ImageButton replyButton;
    /**
     * Small badge on the "more" button; showMailContent shows it only on phones in INBOX while
     * guide 1 is pending and hasFilterMatch is false.
     */
    ImageView moreNewIcon;
    private ViewGroup topBar;

    /**
     * Second top bar from the layout, given the same icons in applyTheme; its buttons other than
     * back are disabled in initViews, so it shows but does not act.
     */
    private ImageButton fakeBackButton;
    private ImageButton fakeFlagButton;
    private ImageButton fakeMoreButton;
    private ImageView fakeMoreNewIcon;
    private ImageButton fakeDeleteButton;
    private ImageButton fakeReplyButton;
    private ViewGroup fakeTopBar;

    // 3. HeadInfo界面
    private View headerView;
    private ViewGroup headinfoBrief;
    ImageView filterMarkIcon;
    private TextView senderText;
    private Button showDetailButton;
    // 4. Head Detail , 含邮件头信息
    private ViewGroup detailHeadinfo;

    private MailReadAddressView fromView;
    private TextView timeText;
    private MailReadAddressView toView;
    private MailReadAddressView ccView;
    private MailReadAddressView bccView;
    private Button hideHeadinfoButton;
    Button showPicturesButton;
    private TextView subjectText;
    // 5. WebView，显示邮件内容
    MailWebView webView;// 用于渲染邮件内容
    private FrameLayout contentFrame;
    // 6. 附件列表视图，附在webView底部，含附件列表
    LinearLayout attachmentContainer;// 附件列表的容器，添加前需清空内容

    // 7. 未加载成功时显示的界面，包含刷新和提示文字
    private FrameLayout headerFrame;
    private ViewGroup downloadingView;
    private ImageView downloadingIcon;
    private Button reloadButton;
    private TextView loadFailedText;
    /**
     * Starts as the icon's background from the layout and is replaced by loadAnimationFrames when
     * ad frames exist; setLoadingState stops it when loading ends.
     */
    AnimationDrawable downloadAnimation;

    // 弹出菜单
    ListPopupMenu popupMenu;
    private AlertWindowDialog popupDialog;

    // 手势监听器
    GestureDetector gestureDetector;

    // 加载邮件的任务
    ThreadPoolTask loadTask;

    /**
     * Binds all views and listeners and then shows the initial state. It relies on rootView and
     * activity being set first, as onCreateView does, and on recycledBitmaps being created before
     * showMailContent calls recycleThumbnails.
     */
    private void initViews() {
        // 底层Layout
        mailReadLayout = (ViewGroup) rootView.findViewById(R.id.mail_read_fragment);
        noMailLayout = (ViewGroup) rootView.findViewById(R.id.ll_no_mail);
        noMailText = (TextView) rootView.findViewById(R.id.tv_no_mail_selected);

        // 初始化顶栏
        topBar = (ViewGroup) rootView.findViewById(R.id.mailread_top);
        fakeTopBar = (ViewGroup) rootView.findViewById(R.id.mail_read_top_fake);
        // Overlay toggled by showMask and hideMask; the show and hide helpers below do nothing
        // until this is bound.
        maskLayout = (ViewGroup) rootView.findViewById(R.id.ll_mask);

        backButton = (ImageButton) topBar.findViewById(R.id.mailread_top_ibtn_back);
        flagButton = (ImageButton) topBar.findViewById(R.id.mailread_top_ibtn_flag);
        moreButton = (ImageButton) topBar.findViewById(R.id.mailread_top_ibtn_more);
        deleteButton = (ImageButton) topBar.findViewById(R.id.mailread_top_ibtn_delete);
        replyButton = (ImageButton) topBar.findViewById(R.id.mailread_top_ibtn_reply);
        moreNewIcon = (ImageView) topBar.findViewById(R.id.mailread_top_ibtn_more_new);

        fakeBackButton = (ImageButton) fakeTopBar.findViewById(R.id.mailread_top_ibtn_back);
        fakeFlagButton = (ImageButton) fakeTopBar.findViewById(R.id.mailread_top_ibtn_flag);
        fakeMoreButton = (ImageButton) fakeTopBar.findViewById(R.id.mailread_top_ibtn_more);
        fakeDeleteButton = (ImageButton) fakeTopBar.findViewById(R.id.mailread_top_ibtn_delete);
        fakeReplyButton = (ImageButton) fakeTopBar.findViewById(R.id.mailread_top_ibtn_reply);
        fakeMoreNewIcon = (ImageView) fakeTopBar.findViewById(R.id.mailread_top_ibtn_more_new);

        // 假顶栏的按钮只用来显示
        fakeFlagButton.setEnabled(false);
        fakeMoreButton.setEnabled(false);
        fakeDeleteButton.setEnabled(false);
        fakeReplyButton.setEnabled(false);
        fakeMoreNewIcon.setEnabled(false);

        // 初始化邮件头信息 Header
        headerView = LayoutInflater.from(activity).inflate(R.layout.mail_read_header, null);
        headinfoBrief = (ViewGroup) headerView.findViewById(R.id.mailread_headinfo_brief);// 简
        filterMarkIcon = (ImageView) headerView.findViewById(R.id.icon_filter_mark);

        senderText = (TextView) headerView.findViewById(R.id.sender_and_recver);
        showDetailButton = (Button) headerView.findViewById(R.id.btn_show_detail);

        showAttachButton = (Button) rootView.findViewById(R.id.btn_show_attach);

        detailHeadinfo = (ViewGroup) headerView.findViewById(R.id.mailread_headinfo_detail);// 详

        fromView = (MailReadAddressView) headerView.findViewById(R.id.mailread_from);
        timeText = (TextView) headerView.findViewById(R.id.mailread_textview_time);
        toView = (MailReadAddressView) headerView.findViewById(R.id.mailread_to);
        ccView = (MailReadAddressView) headerView.findViewById(R.id.mailread_cc);
        bccView = (MailReadAddressView) headerView.findViewById(R.id.mailread_bcc);
        hideHeadinfoButton = (Button) headerView.findViewById(R.id.mailread_hide_headinfo);

        showPicturesButton = (Button) headerView.findViewById(R.id.mailread_btn_show_pictures);
        subjectText = (TextView) headerView.findViewById(R.id.mailread_textview_subject);

        // Header and loading views share one touch listener, built from GestureTouchListener, so
        // gestures work before the body is shown.
        headerView.setOnTouchListener(contentTouchListener);

        // 构造webView和内容布局
        FrameLayout assemblyLayout = (FrameLayout) rootView.findViewById(R.id.mailread_webview_content);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.mailread_content);

        // The WebView is created in code rather than inflated, and added as the only view
        // initViews puts into contentFrame.
        webView = MailWebView.create(activity);
        contentFrame.addView(webView);

        // 构造附件视图
        attachmentView = LayoutInflater.from(activity).inflate(R.layout.mail_read_attachmentlist, null);
        // Large screens and phones take the attachment container from different ids in the same
        // inflated layout.
        if (UiUtils.isLargeScreen(activity)) {
            attachmentContainer = (LinearLayout) attachmentView.findViewById(R.id.mailread_container_attachment);
        } else {
            attachmentContainer = (LinearLayout) attachmentView.findViewById(R.id.mailread_linearlayout_attachment);
        }

        headerFrame = (FrameLayout) rootView.findViewById(R.id.mailread_header);

        downloadingView = (ViewGroup) rootView.findViewById(R.id.mailread_downloading);
        reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
        loadFailedText = (TextView) rootView.findViewById(R.id.tv_load_failed);
        downloadingIcon = (ImageView) rootView.findViewById(R.id.mailread_downloading_iv);
        // Cast holds only if the icon's background in the layout is an AnimationDrawable;
        // loadAnimationFrames may then swap it.
        downloadAnimation = (AnimationDrawable) downloadingIcon.getBackground();
        loadAnimationFrames();
        downloadingView.setOnTouchListener(contentTouchListener);

        // 手势识别
        gestureDetector = new GestureDetector(activity, new FlingGestureListener(this));

        // 按钮事件监听器初始化
        backButton.setOnClickListener(this);
        fakeBackButton.setOnClickListener(this);
        flagButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        showDetailButton.setOnClickListener(this);
        hideHeadinfoButton.setOnClickListener(this);
        showPicturesButton.setOnClickListener(this);
        showAttachButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        webView.setOnTouchListener(webTouchListener);

        // WebView设定
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Zoom stays enabled for pinch gestures, but the on-screen zoom buttons are hidden.
        disableZoomControls(webView);
        webView.setWebViewClient(new MailWebViewClient(this));
        webView.setOnScaleChangedListener(new WidgetScrollListener(this));
        webView.setOnCreateContextMenuListener(this);
        webView.setOnScrollListener(new AttachBadgeUpdater(this));

        // 附件视图参数
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.mail_read_attachlist_item_img_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.mail_read_attachlist_item_img_height);
        thumbInterval = getResources().getDimensionPixelSize(R.dimen.mail_read_attachlist_item_interval);
        // Must exist before showMailContent below, which recycles its contents first.
        recycledBitmaps = new ArrayList();

        applyTheme(UiUtils.isLandscape(activity));

        // Phones always try to show a mail here; large screens show the empty state when mailId is
        // still -1.
        if (!UiUtils.isLargeScreen(activity)) {
            showContent();
            showMailContent();
        } else {
            if (mailId == -1) {
                showNoMail();
            } else {
                showContent();
                showMailContent();
            }
        }
    }

    /**
     * Replaces the progress animation with frames from an active ad when one provides a directory
     * of images; if anything along the way is missing, the drawable from the layout stays.
     */
    private void loadAnimationFrames() {
        String iconPath = null;

        DisplayMetrics dm = UiUtils.getDisplayMetrics3(activity);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inTargetDensity = dm.densityDpi;
        // Target density is the screen's; the source density comes from UiUtils.convertDimension,
        // so decoded frames are scaled between the two.
        options1.inDensity = UiUtils.convertDimension(dm, options1.inTargetDensity);
        options1.inScaled = true;

        int duration = 0;

        AdContainer container = UICommand.getAdContainer();
        if (container != null && container.getAds() != null && container.getAds().size() > 0) {
            // The loop keeps going after a match, so the last image with position 1 supplies both
            // the directory and the frame duration.
            PushMessage ad = container.findActiveAd(1);
            if (ad != null && ad.getImages() != null && ad.getImages().size() > 0) {
                for (PushImage pi : (List<PushImage>) ad.getImages()) {
                    if (pi != null && pi.getPosition() == 1) {
                        iconPath = pi.getLocalPath();
                        duration = pi.getFrameInterval();
                    }
                }
            }
        }

        if (iconPath != null) {
            File dir = new File(iconPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] drawables = dir.listFiles();
                ArrayList<String> bmplist = new ArrayList<String>();
                for (File f : drawables) {
                    bmplist.add(f.getPath());
                }

                int num = bmplist.size();
                if (num != 0) {
                    // Frames play in path sort order, so files named 01.png, 02.png, 10.png play
                    // in that order, while 1.png, 2.png, 10.png would play 1, 10, 2.
                    Collections.sort(bmplist);

                    AnimationDrawable ad = new AnimationDrawable();
                    for (String bmpPath : bmplist) {
                        Bitmap bmp = BitmapFactory.decodeFile(bmpPath, options1);
                        ad.addFrame(new BitmapDrawable(getResources(), bmp), duration);
                    }
                    // Frames loop instead of stopping after one pass, matching a spinner that runs
                    // until setLoadingState stops it.
                    ad.setOneShot(false);
                    // setBackground exists from API level 16; older releases use the deprecated
                    // setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        downloadingIcon.setBackground(ad);
                    } else {
                        downloadingIcon.setBackgroundDrawable(ad);
                    }

                    // Re-read from the view so downloadAnimation is the drawable actually shown.
                    downloadAnimation = (AnimationDrawable) downloadingIcon.getBackground();
                }
            }
        }

    }

    /**
     * 发件人为空、为联系人或本人账户地址，或收件人中含当前账户地址时返回true
     */
    private boolean hasFilterMatch() {
        // Checks run in order and return on the first hit: known contact, any identity of any
        // account, then the current account's identities against the three recipient lists bound
        // as to, cc and bcc in bindRecipients.
        MailAddress sender = mailMessage.getSender();
        if (sender == null) {
            return true;
        } else {
            // 查找发件人联系人信息
            if (UICommand.getContactByAddress(sender.getMailAddress()) != null) {
                return true;
            }

            List<MailAccount> list = UICommand.getAllAccounts();
            for (MailAccount mailAccount : list) {
                List<MailAddress> mailAddressList = mailAccount.getIdentities();
                if (mailAddressList != null && mailAddressList.contains(sender)) {
                    return true;
                }
            }

            // 收件人中含有当前账户的地址
            List<MailAddress> accountIdentities = UICommand.getCurrentAccount().getIdentities();
            for (MailAddress mailAddress : accountIdentities) {
                List<MailAddress> attachments = mailMessage.getAttachments();
                if (attachments != null && attachments.contains(mailAddress)) {
                    return true;
                }

                List<MailAddress> links = mailMessage.getLinks();
                if (links != null && links.contains(mailAddress)) {
                    return true;
                }

                List<MailAddress> labels = mailMessage.getLabels();
                if (labels != null && labels.contains(mailAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skipped when the anchor has no window token, since a popup can only attach to a view that is
     * in a shown window.
     */
    final void showFilterTips() {
        if (moreButton.getWindowToken() != null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_filter_tips, null);
            PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            // 设置背景后点击外部才能关闭
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setAnimationStyle(R.anim.fade_in_halftime);
            window.showAsDropDown(moreButton, 0, 0);
            window.update();
        }
    }

    /**
     * Builds the fling guide image pushed down by a third of the screen height; on a
     * 1920-pixel-high screen the top margin is 640.
     */
    final View createFlingGuideView() {
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_guide_content, null);
        ImageView content = (ImageView) view.findViewById(R.id.content);
        content.setImageResource(R.drawable.img_userguid_readfling);
        UiUtils.setMargins2(content, 0, UiUtils.getScreenHeight(activity) / 3, 0, 0);
        return view;
    }

    /**
     * True only while the fragment is attached and its activity is alive and showing the read
     * view; setLoadingState uses it before finishing a load.
     */
    final boolean isActivityReady() {
        return isAdded() && getActivity() != null && !activity.isFinishing() && activity.isReadViewShown();
    }

    /**
     * isEncrypted drives the star state; a flagged mail shows the unflag drawable and an unflagged
     * one the flag drawable, in the variant for the orientation.
     */
    private void updateFlagIcon(boolean landscape) {
        if (mailMessage != null) {
            if (landscape) {
                flagButton.setImageResource(mailMessage.isEncrypted() ? R.drawable.btn_mail_read_unflag_landscape : R.drawable.btn_mail_read_flag_landscape);
            } else {
                flagButton.setImageResource(mailMessage.isEncrypted() ? R.drawable.btn_mail_read_unflag : R.drawable.btn_mail_read_flag);
            }
        }
    }

    /**
     * Builds the brief line as sender, the "send to" text and recipient names. Example: sender
     * "Ann", recipients "Bob、Cy" gives "Ann <sendto> Bob、Cy"; an empty sender name drops the
     * prefix and an empty recipient string is replaced by R.string.none.
     */
    private void bindRecipients() {
        if (mailMessage != null) {
            String senderName = getSenderName();
            String senderPrefix = !TextUtils.isEmpty(senderName) ? senderName + " " : "";
            String recipientNames = getRecipientNames();
            String recipients = TextUtils.isEmpty(recipientNames) ? getString(R.string.none) : recipientNames;
            String text = senderPrefix + getString(R.string.mailview_sendto) + " " + recipients;
            senderText.setText(text);
            // A null sender still gets a title, with R.string.none appended, so the from row is
            // never blank.
            if (mailMessage.getSender() == null) {
                fromView.setTitleAndAddress(getString(R.string.mailview_from) + " " + getString(R.string.none), mailMessage.getSender());
            } else {
                fromView.setTitleAndAddress(R.string.mailview_from, mailMessage.getSender());
            }
            bindToList(mailMessage.getAttachments());
            bindCcList(mailMessage.getLinks());
            bindBccList(mailMessage.getLabels());
        }
    }

    private String getSenderName() {
        MailAddress sender = mailMessage.getSender();
        return UICommand.getSenderDisplayName(activity, sender);
    }

    /**
     * Joins to and cc display names with "、". Duplicates are removed from the to list only; cc
     * names are appended as they come. Example: to [a, a, b] and cc [c] give "a、b、c".
     */
    private String getRecipientNames() {
        StringBuffer buffer = new StringBuffer();
        List<MailAddress> toList = mailMessage.getAttachments();
        // 收件人去重
        List<MailAddress> distinctToList = new ArrayList<MailAddress>();
        for (MailAddress address : toList) {
            if (!distinctToList.contains(address)) {
                distinctToList.add(address);
            }
        }
        if (distinctToList != null && distinctToList.size() > 0) {
            buffer.append(UICommand.getSenderDisplayName(activity, distinctToList.get(0)));
            for (int i = 1; i < distinctToList.size(); i++) {
                buffer.append("、");
                buffer.append(UICommand.getSenderDisplayName(activity, distinctToList.get(i)));
            }
        }
        List<MailAddress> ccList = mailMessage.getLinks();
        if (ccList != null && ccList.size() > 0) {
            if (buffer.length() > 0) {
                buffer.append("、");
            }
            buffer.append(UICommand.getSenderDisplayName(activity, ccList.get(0)));
            for (int i = 1; i < ccList.size(); i++) {
                buffer.append("、");
                buffer.append(UICommand.getSenderDisplayName(activity, ccList.get(i)));
            }
        }
        return buffer.toString();
    }

    // 重置记录webView原始状态的变量
    protected void resetWebView() {
        if (webView != null) {
            webView.scrollTo(0, 0);
            webView.setEmbeddedTitleBarCompat(null);
            webView.setEmbeddedToolBarCompat(null);
            webView.clearView();
            webView.removeAllViews();

            // 构造网页渲染属性
            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            settings.setJavaScriptEnabled(false);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
    }

    /**
     * Central rendering path: re-fetch the mail, reset popups and header, show the loading view,
     * free old thumbnails, then load or show the offline state.
     */
    private void showMailContent() {
        // 重新找到该邮件
        mailMessage = activity.findMail(getMailId(), getFolderName());
        // 若此邮件已不存在，刷新列表
        if (mailMessage == null) {
            // The mail vanished, so the list is marked for refresh and the pane is closed one
            // second later through CloseMailRunnable.
            needsRefresh = true;
            postDelayedTask(1000);

            return;
        }

        if (!UiUtils.isLargeScreen(activity) && GuideFlags.getInstance().isGuidePending(1) && "INBOX".equals(folderName) && !hasFilterMatch()) {
            moreNewIcon.setVisibility(View.VISIBLE);
        } else {
            moreNewIcon.setVisibility(View.GONE);
        }

        // 清空popup
        clearPopups();
        // Header binding comes before setLoadingState so the header placed in headerFrame already
        // shows this mail.
        bindHeader();
        // 初始化Header
        setLoadingState(true);

        // 释放已存在的缩略图
        recycleThumbnails();

        // 加载这封邮件
        if (mailMessage.getState() == 2) {
            resetWebView();
            loadTask = UICommand.loadMailById(getMailId(), new MailResultListener(this));
        } else if (!NetworkTypeHelper.getInstance().isConnected()) {
            // 未下载完且离线时，在此处处理显示
            loadFailedText.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            downloadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the show-pictures button and closes any open menu or dialog so nothing from the
     * previous mail stays on screen.
     */
    private void clearPopups() {
        if (showPicturesButton != null) {
            showPicturesButton.setVisibility(View.GONE);
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    private DisplayMetrics displayMetrics;

    /**
     * Cached on first use from the application resources, so later calls return the same metrics
     * object.
     */
    final DisplayMetrics getDisplayMetrics2() {
        if (displayMetrics == null) {
            displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * Before API level 11 there is no setDisplayZoomControls, so a hidden ZoomButtonsController is
     * written into the WebView's private field by reflection; any failure is only logged and the
     * default controls remain.
     */
    private void disableZoomControls(WebView webView) {
        if (Build.VERSION.SDK_INT < 11) {
            try {
                Field zoomControl = WebView.class.getDeclaredField("mZoomButtonsController");
                zoomControl.setAccessible(true);
                ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);
                zoomButtonsController.getZoomControls().setVisibility(View.GONE);
                try {
                    zoomControl.set(webView, zoomButtonsController);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * Touches in the top bar's height are never taken; below it the answer is whatever
     * setScrollLocked last stored.
     */
    public boolean shouldHandleTouch(MotionEvent e) {
        if (e.getY() < topBar.getHeight()) {
            return false;
        }
        return touchHandled;
    }

    /**
     * Written by setScrollLocked and cleared by resetScroll; read only by shouldHandleTouch.
     */
    boolean touchHandled = false;

    /**
     * Called by the slide layout's touch controller: a fling there leaves the touch to this pane,
     * a long press hands it back.
     */
    public void setScrollLocked(boolean locked) {
        touchHandled = locked;
    }

    /**
     * Same effect as setScrollLocked(false).
     */
    public void resetScroll() {
        touchHandled = false;
    }

    /**
     * Final listeners are created with the fragment, so initViews can attach them to header,
     * loading and web views.
     */
    private final View.OnTouchListener contentTouchListener = new GestureTouchListener(this);

    private final View.OnTouchListener webTouchListener = new ScrollTouchListener(this);

    /**
     * Listener object built from LinkResultListener with this fragment; no method in this file
     * reads it.
     */
    PickerCallback mailListener = new LinkResultListener(this);

    /**
     * Switches between loading and loaded layouts. Entering the loading state always proceeds;
     * leaving it is skipped when the activity is not ready, so a late load result on a closing
     * screen changes nothing.
     */
    final void setLoadingState(boolean isLoading) {
        // 设置界面的显示和隐藏，以及动画播放与停止
        if (!isLoading && !isActivityReady()) {
            return;
        }
        if (isLoading) {
            webView.setEmbeddedTitleBarCompat(null);
            headerFrame.removeAllViews();
            headerFrame.addView(headerView);
            headerFrame.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
            downloadingView.setVisibility(View.VISIBLE);

            // The timer is started by a runnable posted to the icon, so it runs after the icon is
            // laid out.
            downloadingIcon.post(new StartTimerRunnable(this));
        } else {
            // 首先停止动画
            if (downloadAnimation.isRunning()) {
                downloadAnimation.stop();
            }

            headerFrame.removeAllViews();
            headerFrame.setVisibility(View.GONE);
            // Once loaded, the header moves from headerFrame into the WebView so it scrolls with
            // the body; it must be removed from headerFrame first because a view has one parent.
            webView.setEmbeddedTitleBarCompat(headerView);
            contentFrame.setVisibility(View.VISIBLE);
            // Attachments are shown only when bindAttachments added at least one item.
            if (attachmentContainer.getChildCount() > 0) {
                attachmentContainer.setVisibility(View.VISIBLE);
            }
            downloadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Animation timer set by scrollToAttachments; each call replaces the reference with a new
     * timer.
     */
    CountDownTimer scrollTimer;

    final void notifyListChanged() {
        // The shared instance may not be attached yet (no mail opened): the list is the open mail centre's.
        MailCenterActivity.getInstance().getMailListView().refreshAdapter();
    }

    // 统一按钮事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mailread_top_ibtn_back: {
            // 返回按钮事件处理
            handleBack();
        }
            break;
        case R.id.mailread_top_ibtn_flag: {
            // 星标
            String key = mailMessage.isEncrypted() ? "op-cancel-star-from-read-mail" : "op-mark-star-from-read-mail";
            StatisticsManager.getInstance().recordCount(key, 1);
            toggleFlag();
            updateMailList();
            // When the list is filtered to flagged mails and this mail just lost its flag, the
            // list is refreshed so the mail disappears from it.
            if (activity.getMailListView().isFlagged() && !mailMessage.isEncrypted()) {
                notifyListChanged();
            }
        }
            break;
        case R.id.mailread_top_ibtn_more: {
            // 选择"更多"的情况
            if (TipPopup.getInstance().isShowing(activity)) {
                break;
            }

            showMoreMenu();
        }
            break;
        case R.id.mailread_top_ibtn_delete: {
            if (TipPopup.getInstance().isShowing(activity)) {
                break;
            }

            StatisticsManager.getInstance().recordCount("op-delete-btn", 1);
            // 删除邮件
            List uuids = new ArrayList();
            uuids.add(mailMessage.getDelegate());
            UICommand.moveMailsToFolder(mailMessage.getMailboxKey(), uuids);
            needsRefresh = true;

            activity.updateMailState(5, mailMessage.getId());
            updateMailList();
            notifyListChanged();
            // Phones close the pane after delete; large screens keep it and rely on the list
            // update.
            if (!UiUtils.isLargeScreen(activity)) {
                closeMail();
            }
        }
            break;
        case R.id.mailread_top_ibtn_reply: {
            StatisticsManager.getInstance().recordCount("op-reply-btn", 1);
            showReplyMenu();
        }
            break;
        case R.id.btn_show_detail: {
            headinfoBrief.setVisibility(View.GONE);
            detailHeadinfo.setVisibility(View.VISIBLE);

            // Switching header detail changes header height, so the WebView is redrawn and the
            // attachment badge check re-run.
            webView.invalidate();

            refreshWebViewLayout();
        }
            break;
        case R.id.mailread_hide_headinfo: {
            detailHeadinfo.setVisibility(View.GONE);
            headinfoBrief.setVisibility(View.VISIBLE);

            webView.invalidate();
            refreshWebViewLayout();
        }
            break;
        case R.id.mailread_btn_show_pictures:
            loadPictures();
            break;
        case R.id.btn_reload:
            // 重新加载邮件
            reloadMail();
            break;
        case R.id.btn_show_attach: {
            scrollToAttachments();
            showAttachButton.setVisibility(View.GONE);
        }
            break;
        }
    }

    /**
     * Shortcut button that scrolls to the attachment strip; bindHeader hides it for each new mail.
     */
    Button showAttachButton;

    /**
     * Only large screens show the list beside the pane, so only there is it updated in place.
     */
    final void updateMailList() {
        if (UiUtils.isLargeScreen(activity)) {
            activity.getMailListView().updateMailList();
        }
    }

    /**
     * Offline the reload is refused with a toast; online the failure view returns to the spinner
     * and the mail is fetched again for the current account.
     */
    private void reloadMail() {
        if (!NetworkTypeHelper.getInstance().isConnected()) {
            UiUtils.showToast(getActivity(), R.string.login_error_network);
        } else {
            loadFailedText.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            downloadingIcon.setVisibility(View.VISIBLE);

            UICommand.loadMailOnline(UICommand.getCurrentAccount(), mailMessage, new ReloadResultListener(this));
        }
    }

    /**
     * Visible body height below the bar: e.g. root 800 px and back button 56 px give 744.
     */
    final int getAvailableHeight() {
        return rootView.getHeight() - backButton.getHeight();
    }

    /**
     * Returns true when there is no WebView or no attachment. Otherwise compares the strip's top
     * with the bottom of the visible area: strip top 1500, header offset 0, height 744 and scroll
     * 800 gives 1500 >= 1544, false.
     */
    final boolean isAttachmentVisible() {
        if (webView == null || countDownloadedAttachments() < 1) {
            return true;
        }
        return attachmentContainer.getTop() + attachmentView.getTop() >= getAvailableHeight() + webView.getScrollY();
    }

    /**
     * True when the strip bottom already sits within the visible height, e.g. bottom 600 against
     * 744, so scrolling is not needed.
     */
    private boolean isAttachmentScrolledPast() {
        if (countDownloadedAttachments() < 1) {
            return false;
        }
        return attachmentContainer.getBottom() + attachmentView.getTop() <= getAvailableHeight();
    }

    /**
     * Counts the extras whose isAttachment is true; other extras are ignored here and in
     * bindAttachments.
     */
    final int countDownloadedAttachments() {
        int count = 0;
        List<MailAttachment> attachments = mailMessage.getExtras();
        for (MailAttachment a : attachments) {
            if (a.isAttachment()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Zero when there is nothing to show, so scrollToAttachments treats an empty strip as fitting
     * on screen.
     */
    private int getAttachmentHeight() {
        if (countDownloadedAttachments() < 1) {
            return 0;
        }
        return attachmentContainer.getHeight();
    }

    /**
     * Strip shorter than the screen: scroll so its bottom lands 5 px above the visible bottom,
     * e.g. bottom 2000 and height 744 give endY 1261. Taller strip: scroll to its top. An already
     * visible short strip returns without scrolling.
     */
    private void scrollToAttachments() {
        // 捕捉当前值
        int startY = webView.getScrollY();
        int endY;

        boolean isToEnd = false;

        if (getAttachmentHeight() < getAvailableHeight()) {
            if (isAttachmentScrolledPast()) {
                return;
            }
            // 滚到webView底部
            endY = attachmentView.getBottom() - getAvailableHeight() + 5;
            isToEnd = true;
        } else {
            // 滚到附件顶部
            endY = attachmentView.getTop();
        }
        // 启动定时器
        scrollTimer = new ScrollAnimationTimer(this, 200, 10, startY, endY, isToEnd);
        scrollTimer.start();
    }

    /**
     * Accounts of common mail domains with hidden mails forward through MailComposeActivity with
     * the flag true, and only when online; otherwise a dialog explains the failure.
     */
    final void forwardMail() {

        if (MailUtils.isCommonMailDomain(UICommand.getCurrentAccount().getEmail()) && mailMessage.isHidden()) {
            if (!NetworkTypeHelper.getInstance().isConnected()) {
                UiUtils.showChoiceDialog(getActivity(), getString(R.string.mailview_dlg_title_forward_invalid), getString(R.string.mailview_dlg_msg_forward_neterr), getString(R.string.dialog_button_ok), null, null, null);
            } else {
                MailComposeActivity.startForward(activity, mailId, true, folderName);
            }
            return;
        }
        // Only bit 0x01 is ever set, so type is 1 exactly when some extra is an attachment, and
        // the user is then asked whether to include attachments.
        int type = 0;
        List<MailAttachment> attachments = mailMessage.getExtras();
        for (MailAttachment a : attachments) {
            if (a.isAttachment()) {
                type |= 0x01;
            }
        }
        String msg = null;
        if (type == 1) {
            msg = getString(R.string.mailcompose_forward_addattachment_msg);
        }
        if (msg != null) {
            popupDialog = UiUtils.showChoiceDialog(activity, null, msg, getString(R.string.mailcompose_forward_addattachment_yes), new ReplyConfirmListener(this), getString(R.string.mailcompose_forward_addattachment_no), new ReplyCancelListener(this));
        } else {
            MailComposeActivity.startForward(activity, mailId, false, folderName);
        }
    }

    /**
     * Sends the opposite state to the server helper, then shows the icon for the new state: a mail
     * that was flagged shows the flag drawable afterwards, and vice versa.
     */
    private void toggleFlag() {
        boolean isFlagNow = mailMessage.isEncrypted();

        List uuidArray = new ArrayList();
        uuidArray.add(mailMessage.getDelegate());

        UICommand.markMailsFlagged(UICommand.getCurrentAccount(), mailMessage.getMailboxKey(), uuidArray, !isFlagNow);

        // 更新flagIcon，检查横竖切换
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            flagButton.setImageResource(isFlagNow ? R.drawable.btn_mail_read_flag_landscape : R.drawable.btn_mail_read_unflag_landscape);
        } else {
            flagButton.setImageResource(isFlagNow ? R.drawable.btn_mail_read_flag : R.drawable.btn_mail_read_unflag);
        }
        needsRefresh = true;

        // The activity is told state 2 when the flag was removed and 3 when it was set.
        activity.updateMailState(isFlagNow ? 2 : 3, mailMessage.getId());
    }

    /**
     * Folder choice is handled by FolderPickListener, which gets the same adapter to look up the
     * picked entry.
     */
    final void showMoveDialog() {
        MoveToFolderAdapter adapter = new MoveToFolderAdapter(activity);

        String title = activity.getString(R.string.dialog_title_mail_move);
        UiUtils.showListDialog(activity, title, adapter, new FolderPickListener(this, adapter));
    }

    /**
     * Sum of the three recipient lists, used by showReplyMenu to pick reply or reply-all text in
     * the sent folder; all three lists must be non-null.
     */
    private int countRecipients() {
        return mailMessage.getAttachments().size() + mailMessage.getLinks().size() + mailMessage.getLabels().size();
    }

    /**
     * Counts recipients not among the current account's identities, duplicates included. Example:
     * to [me, a], cc [a], bcc [] gives 2, so reply-all is offered.
     */
    private int countUnknownRecipients() {
        int count = 0;
        List<MailAddress> identities = UICommand.getCurrentAccount().getIdentities();
        List<MailAddress> attachments = mailMessage.getAttachments();
        for (MailAddress address : attachments) {
            if (!identities.contains(address)) {
                count++;
            }
        }
        List<MailAddress> links = mailMessage.getLinks();
        for (MailAddress address : links) {
            if (!identities.contains(address)) {
                count++;
            }
        }
        List<MailAddress> labels = mailMessage.getLabels();
        for (MailAddress address : labels) {
            if (!identities.contains(address)) {
                count++;
            }
        }
        return count;
    }

    void showRefuseConfirm(final MailAddress sender) {
        // The sender's display name is inserted into the confirm message; confirm goes to
        // MarkSpamConfirmListener.
        String msg = String.format("拒收后，邮件将移至垃圾邮件，同时“%s”将加到黑名单。", sender.getDisplayName());
        UiUtils.showConfirmDialog(activity, true, "拒收", msg, new MarkSpamConfirmListener(this), new DismissDialogListener(this));
    }

    /**
     * Colours the text between the two '#' characters and replaces each '#' with an icon. Example:
     * "a#bc#d" gives start 1 and end 4, colour on 1..4, icons at 1 and 4.
     */
    final void showMarkFilterDialog() {
        String rawMsg = getString(R.string.mailview_dlg_msg_markfilter, getSenderName());
        SpannableStringBuilder msg = new SpannableStringBuilder(rawMsg);

        // 为两个#之间的文字着色，并将两个#替换为图片
        int start = rawMsg.indexOf('#');
        int end = rawMsg.indexOf('#', start + 1);
        // Fixed ARGB colour written as a signed int.
        ForegroundColorSpan span = new ForegroundColorSpan(-10382112);
        msg.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setSpan(new ImageSpan(activity, R.drawable.img_mail_read_shake1), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setSpan(new ImageSpan(activity, R.drawable.img_mail_read_shake2), end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StatisticsManager.getInstance().recordCount("op-confirm-fast-filter-dialog", 1);
        UiUtils.showChoiceDialog(activity, getString(R.string.mailview_dlg_title_markfilter), msg,
                getString(R.string.dialog_button_ok), new MarkFastFilterConfirmListener(this), getString(R.string.dialog_button_cancel), new CloseDialogListener(this));
    }

    /**
     * Confirm goes to CancelFastFilterConfirmListener; cancel only dismisses.
     */
    final void showRemoveFilterDialog() {

        UiUtils.showChoiceDialog(activity, null, getString(R.string.mailview_dlg_msg_removemarkfilter, getSenderName()), getString(R.string.dialog_button_ok), new CancelFastFilterConfirmListener(this), getString(R.string.dialog_button_cancel), new DismissOnlyDialogListener(this));
    }

    // 创建邮件更多选项的菜单
    private void showMoreMenu() {
        // 装配菜单项
        List<PopupMenuItem> itemList = new ArrayList<PopupMenuItem>();
        itemList.add(new PopupMenuItem(activity.getString(R.string.move_action), 5));
        if (mailMessage.getSender() != null && !TextUtils.isEmpty(mailMessage.getSender().getMailAddress())) {

            // 仅手机端提供添加/移除快速过滤
            if (!UiUtils.isLargeScreen(activity) && folderName.equals("INBOX")) {

                long accountId = UICommand.getCurrentAccount().getAccountId();
                if (UICommand.isArchivable(accountId, mailMessage.getDelegate())) {
                    itemList.add(new PopupMenuItem(activity.getString(R.string.remove_mark_filter_action), 8));
                } else {
                    // 手机端新增快速过滤时需要判断引导标志

                    boolean enabled = !GuideFlags.getInstance().isGuidePending(1) ? false : !hasFilterMatch();
                    itemList.add(new PopupMenuItem(activity.getString(R.string.mark_filter_action), 7, enabled));
                }
            }

            if (!UICommand.getCurrentAccount().isLoginFailed()) {
                itemList.add(new PopupMenuItem(activity.getString(R.string.refuse_action), 6));
            }
        }

        PopupMenuAdapter adapter = new PopupMenuAdapter(activity, itemList);
        popupMenu = new ListPopupMenu(activity, adapter, activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT, activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_padding_right_default));
        popupMenu.setOnItemClickListener(new MailMenuItemClickListener(this));
        // 动画渐显
        popupMenu.getPopupWindow().setAnimationStyle(R.anim.fade_in);

        int mailReadTopHeight = topBar.getHeight();
        int backBtnHeight = moreButton.getHeight();
        // Centres the menu against the bar: bar 56 px and button 48 px give an offset of 4 px.
        int yOffset = (mailReadTopHeight - backBtnHeight) / 2;

        popupMenu.show(moreButton, 0, yOffset);

    }

    /**
     * In the sent folder edit comes first and the reply item is always id 2, labelled reply-all
     * when there are two or more recipients; elsewhere reply is id 1 and reply-all appears only
     * when someone other than the account is addressed. Forward is always last.
     */
    private void showReplyMenu() {
        List<PopupMenuItem> itemList = new ArrayList<PopupMenuItem>();

        // 已发送邮件夹中显示编辑，回复项均为回复全部
        if (FolderType.SENT_BOX.equals(UICommand.getCurrentAccount().getFolderTypeByName(folderName))) {
            itemList.add(new PopupMenuItem(activity.getString(R.string.edit_action), 4));
            if (countRecipients() > 1) {
                itemList.add(new PopupMenuItem(activity.getString(R.string.reply_all_action), 2));
            } else {
                itemList.add(new PopupMenuItem(activity.getString(R.string.reply_action), 2));
            }
        } else {
            itemList.add(new PopupMenuItem(activity.getString(R.string.reply_action), 1));
            // 收件人中有非本人地址时才显示回复全部
            if (countUnknownRecipients() > 0) {
                itemList.add(new PopupMenuItem(activity.getString(R.string.reply_all_action), 2));
            }
        }
        itemList.add(new PopupMenuItem(activity.getString(R.string.forward_action), 3));
        PopupMenuAdapter adapter = new PopupMenuAdapter(activity, itemList);
        popupMenu = new ListPopupMenu(activity, adapter, activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT, activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_padding_right_default));
        popupMenu.setOnItemClickListener(new ComposeMenuItemClickListener(this));

        popupMenu.getPopupWindow().setAnimationStyle(R.anim.fade_in);
        int mailReadTopHeight = topBar.getHeight();
        int backBtnHeight = replyButton.getHeight();
        int yOffset = (mailReadTopHeight - backBtnHeight) / 2;

        popupMenu.show(replyButton, 0, yOffset);
    }

    /**
     * Offers save and share for the long-pressed image; ImageActionListener receives the URL and
     * acts on the chosen row.
     */
    private void showImageMenu(final String imageUrl) {
        // 选择保存或者分享
        List<CharSequence> list = new ArrayList<CharSequence>();
        list.add(getString(R.string.image_save_action));
        list.add(getString(R.string.image_share_action));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, R.layout.mail_read_image_menu_item, R.id.popup_menu_item, list);

        String title = activity.getString(R.string.image_action_title);
        UiUtils.showListDialog(activity, title, adapter, new ImageActionListener(this, imageUrl));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for createAttachmentView, and the context must be a
        // MailCenterActivity or this cast fails.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.mail_read_webview, container, false);
        activity = (MailCenterActivity) inflater.getContext();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the selection before the views go means the next view starts empty on large
        // screens.
        clearSelection();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both calls guard on mailMessage, so a resume with no mail open changes nothing.
        bindRecipients();
        // 刷新，以供其他界面更新了下载状态后返回仍然刷新下载图标
        refreshAttachmentStatus();

        // For hidden mails with attachments the badge check is repeated after returning from
        // another screen.
        if (mailMessage != null && mailMessage.isHidden()) {
            if (countDownloadedAttachments() > 0) {
                refreshWebViewLayout();
            }
        }
    }

    /**
     * Both plain images and linked images open the same save-or-share menu with the hit URL.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            showImageMenu(result.getExtra());
        } else if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            showImageMenu(result.getExtra());
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field nulled, which the many webView null checks in
        // this class rely on.
        if (webView != null) {
            webView.destroy();
            // 回收webview占用的内存
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * On phones, when guide 2 is due, guides are needed, no tip is showing and the screen is
     * portrait, a tip is shown after 100 ms instead of closing. Otherwise any tip is dismissed and
     * the pane closes. Always reports the back press as handled.
     */
    public boolean handleBack() {
        if (!UiUtils.isLargeScreen(activity)) {
            if (LaunchTracker.getInstance().isGuideDue(2) && UICommand.isGuideNeeded() && !TipPopup.getInstance().isShowing(activity) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (getView().isShown()) {
                    getView().postDelayed(new ShowPopupRunnable(this), 100L);
                }
            } else {
                if (TipPopup.getInstance().isShowing(activity)) {
                    TipPopup.getInstance().dismiss();
                }
                closeMail();
            }
        } else {
            closeMail();
        }
        return true;
    }

    /**
     * The activity receives needsRefresh so it can refresh the list only after changes; the
     * running load is cancelled last.
     */
    public void closeMail() {
        activity.closeSlideViews(needsRefresh);
        activity.getMailListView().onMailClosed();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Closes the pane after the delay through the handler, used by showMailContent when the mail
     * disappears.
     */
    public void postDelayedTask(long delay) {
        handler.postDelayed(new CloseMailRunnable(this), delay);
    }

    /**
     * Rows with an empty or null list are hidden; the same rule applies to cc and bcc below.
     */
    private void bindToList(List list) {
        if (list != null && list.size() > 0) {
            toView.setTitleAndAddresses(R.string.mailview_to, list);
            toView.setVisibility(View.VISIBLE);
        } else {
            toView.setVisibility(View.GONE);
        }
    }

    private void bindCcList(List list) {
        if (list != null && list.size() > 0) {
            ccView.setTitleAndAddresses(R.string.mailview_cc, list);
            ccView.setVisibility(View.VISIBLE);
        } else {
            ccView.setVisibility(View.GONE);
        }
    }

    private void bindBccList(List list) {
        if (list != null && list.size() > 0) {
            bccView.setTitleAndAddresses(R.string.mailview_bcc, list);
            bccView.setVisibility(View.VISIBLE);
        } else {
            bccView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the attachment strip from the message's extras. Non-empty strips are embedded under
     * the WebView, a scale reset runs after 200 ms, and thumbnails load in the background.
     */
    void bindAttachments(MailMessage message) {
        if (attachmentContainer != null && webView != null && activity != null) {
            attachmentContainer.removeAllViews();
            List<MailAttachment> attachments = message.getExtras();
            for (MailAttachment attachment : attachments) {
                if (attachment.isAttachment()) {
                    attachmentContainer.addView(createAttachmentView(attachment));
                }
            }
            if (attachmentContainer.getChildCount() <= 0) {
                attachmentContainer.setVisibility(View.GONE);
            } else {
                attachmentContainer.setVisibility(View.VISIBLE);
                // Embedding makes the strip scroll with the body, which is what the scroll and
                // visibility math above measures.
                webView.setEmbeddedToolBarCompat(attachmentView);
                handler.postDelayed(new ResetScaleRunnable(this), 200L);
                loadThumbnails();
            }
            // 手机端附件项之间留出间距
            if (!UiUtils.isLargeScreen(activity)) {
                for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                    View child = attachmentContainer.getChildAt(i);
                    if (i != 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.setMargins(0, UiUtils.dpToPx(4), 0, 0);
                        } else {
                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, UiUtils.dpToPx(4), 0, 0);
                            child.setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps backgrounds and icons for both bars together so the fake bar always matches the real
     * one.
     */
    public void applyTheme(boolean isLandscape) {
        if (isLandscape) {
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
            fakeTopBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
            backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            flagButton.setImageResource(R.drawable.btn_mail_read_flag_landscape);
            moreButton.setImageResource(R.drawable.btn_mail_read_more_landscape);
            replyButton.setImageResource(R.drawable.btn_mail_read_reply_landscape);
            deleteButton.setImageResource(R.drawable.btn_mail_read_delete_landscape);

            fakeBackButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            fakeFlagButton.setImageResource(R.drawable.btn_mail_read_flag_landscape);
            fakeMoreButton.setImageResource(R.drawable.btn_mail_read_more_landscape);
            fakeReplyButton.setImageResource(R.drawable.btn_mail_read_reply_landscape);
            fakeDeleteButton.setImageResource(R.drawable.btn_mail_read_delete_landscape);

            // On large screens in landscape the list sits beside the pane, so the back buttons are
            // hidden; portrait shows them again.
            if (UiUtils.isLargeScreen(activity)) {
                backButton.setVisibility(View.GONE);
                fakeBackButton.setVisibility(View.GONE);
            }
        } else {
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
            fakeTopBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
            backButton.setImageResource(R.drawable.btn_mail_read_back);
            flagButton.setImageResource(R.drawable.btn_mail_read_flag);
            moreButton.setImageResource(R.drawable.btn_mail_read_more);
            replyButton.setImageResource(R.drawable.btn_mail_read_reply);
            deleteButton.setImageResource(R.drawable.btn_mail_read_delete);

            fakeBackButton.setImageResource(R.drawable.btn_mail_read_back);
            fakeFlagButton.setImageResource(R.drawable.btn_mail_read_flag);
            fakeMoreButton.setImageResource(R.drawable.btn_mail_read_more);
            fakeReplyButton.setImageResource(R.drawable.btn_mail_read_reply);
            fakeDeleteButton.setImageResource(R.drawable.btn_mail_read_delete);

            backButton.setVisibility(View.VISIBLE);
            fakeBackButton.setVisibility(View.VISIBLE);
        }
    }

    // 邮件所在界面
    MailCenterActivity activity;
    // 当前MailReadFragment显示的邮件
    MailMessage mailMessage;
    // 下载附件栏
    View attachmentView;

    /**
     * Refreshes flag icon, recipients, time and subject and collapses header detail for the new
     * mail; folderName must be non-null.
     */
    private void bindHeader() {
        updateFlagIcon(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        bindRecipients();

        timeText.setText(DateFormatter.formatDateTimeWeekday(mailMessage.getReceivedDate()));

        // 绑定主题信息
        String subject = mailMessage.getSubject();
        // An empty or null subject shows the default text instead.
        if (subject == null || subject.equals("")) {
            subject = activity.getString(R.string.mail_subject_empty_def);
        }
        subjectText.setText(subject);

        showAttachButton.setVisibility(View.GONE);
        detailHeadinfo.setVisibility(View.GONE);
        headinfoBrief.setVisibility(View.VISIBLE);

        // 快速过滤标记显示
        if (folderName.equals("INBOX") && UICommand.isArchivable(UICommand.getCurrentAccount().getAccountId(), mailMessage.getDelegate())) {
            filterMarkIcon.setVisibility(View.VISIBLE);
        } else {
            filterMarkIcon.setVisibility(View.GONE);
        }
    }

    public MailMessage getMessage() {
        return mailMessage;
    }

    /**
     * Redraws each item's status icon from its attachment's downloaded flag, so downloads finished
     * elsewhere show after resume.
     */
    public void refreshAttachmentStatus() {
        if (mailMessage != null) {
            for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                View child = attachmentContainer.getChildAt(i);
                ItemViewHolder holder = (ItemViewHolder) child.getTag();
                if (holder != null) {
                    if (holder.contact.isDownloaded()) {
                        holder.avatar.setBackgroundResource(R.drawable.mail_read_attachment_view);
                    } else {
                        holder.avatar.setBackgroundResource(R.drawable.mail_read_attachment_download);
                    }
                }
            }
        }
    }

    /**
     * Finds the item whose key matches and stops at the first. Finished: hide progress, show the
     * view icon, mark downloaded and keep any existing local name. Running: show the percent, e.g.
     * 42 gives "42%".
     */
    public void updateDownloadProgress(String key, int progress, boolean downloaded, String localFilename) {
        if (mailMessage != null) {
            for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                View child = attachmentContainer.getChildAt(i);
                ItemViewHolder holder = (ItemViewHolder) child.getTag();
                if (holder != null && holder.summaryText.equals(key)) {
                    if (downloaded) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setBackgroundResource(R.drawable.mail_read_attachment_view);
                        holder.contact.setDownloaded(true);

                        if (TextUtils.isEmpty(holder.contact.getLocalFileName())) {
                            holder.contact.setLocalFileName(localFilename);
                        }
                    } else {
                        holder.avatar.setVisibility(View.INVISIBLE);
                        holder.titleView.setVisibility(View.VISIBLE);
                        String percent = progress + "%";
                        holder.titleView.setText(percent);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Unlike updateDownloadProgress this keeps looping, so every item with the key is updated.
     */
    public void markAttachmentDownloaded(String key) {
        if (mailMessage != null) {
            for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                View child = attachmentContainer.getChildAt(i);
                ItemViewHolder holder = (ItemViewHolder) child.getTag();
                if (holder != null && holder.summaryText.equals(key)) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Re-themes for the new orientation, drops the open menu, and restores the scroll position
     * after 300 ms so the relayout does not reset it.
     */
    public void handleConfigurationChange(Configuration newConfig) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyTheme(landscape);
        updateFlagIcon(landscape);

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        if (UiUtils.isLargeScreen(activity)) {
            backButton.setVisibility(landscape ? View.GONE : View.VISIBLE);
        }

        if (webView != null) {
            int x = webView.getScrollX();
            int y = webView.getScrollY();
            // ScrollToRunnable receives y before x.
            handler.postDelayed(new ScrollToRunnable(this, y, x), 300);
        }

        refreshWebViewLayout();
    }

    /**
     * Decodes the downloaded file of the matching part into a thumbnail, only when its local name
     * is an image.
     */
    public void updateThumbnail(MailAttachment thumb) {
        int count = attachmentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View currentItem = attachmentContainer.getChildAt(i);
            if (currentItem != null && currentItem.getTag() != null) {
                ItemViewHolder holder = (ItemViewHolder) currentItem.getTag();
                if (holder.contact.getPartId().equals(thumb.getPartId()) && FileIconUtil.isImage(thumb.getLocalFileName())) {
                    Bitmap img = loadThumbnail(thumb.getLocalFileName(), thumbWidth, thumbHeight);
                    setThumbnail(holder, img);
                }
            }
        }
    }

    /**
     * A null bitmap changes nothing; items with a separate badge view show it there, others
     * replace their icon.
     */
    void setThumbnail(ItemViewHolder holder, Bitmap img) {
        if (img != null) {
            if (holder.badge != null) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageBitmap(img);
            } else {
                holder.thumbnail.setImageBitmap(img);
            }
        }
    }

    /**
     * Schedules the badge check 500 ms later, after the WebView has laid out.
     */
    public void refreshWebViewLayout() {
        if (webView != null && mailMessage != null && showAttachButton != null) {
            webView.postDelayed(new BadgeTextRunnable(this), 500L);
        }
    }

    /**
     * Returns true and shows the notice when the mail is archivable, so the caller can skip its
     * own handling.
     */
    public boolean showShakeDialogIfFiltered() {
        if (mailMessage != null && UICommand.isArchivable(UICommand.getCurrentAccount().getAccountId(), mailMessage.getDelegate())) {
            UiUtils.showChoiceDialog(activity, null, getString(R.string.mailview_dlg_msg_shake), getString(R.string.dialog_button_ok), new DialogDismissListener(this), null, null);
            return true;
        }
        return false;
    }

    /**
     * Updates the cached message's flag from outside, e.g. after a list action, and redraws the
     * icon.
     */
    public void setFlagged(boolean flagged) {
        if (mailMessage != null) {
            mailMessage.setEncrypted(flagged);
            updateFlagIcon(UiUtils.isLandscape(activity));
        }
    }

    int thumbWidth = 0;
    int thumbHeight = 0;
    private int thumbInterval = 0;

    /**
     * Every bitmap returned by loadThumbnail is kept here so recycleThumbnails can free them
     * before the next mail.
     */
    private List recycledBitmaps;

    private void recycleThumbnails() {
        // 释放缩略图
        for (Object bitmap : recycledBitmaps) {
            if (bitmap != null) {
                ((Bitmap) bitmap).recycle();
            }
        }
        recycledBitmaps.clear();
    }

    /**
     * Decodes with the fixed limit passed to BitmapUtils; above API level 7 it crops to the
     * requested size and frees the full bitmap, otherwise the full bitmap is used. Returns null
     * when decoding fails.
     */
    Bitmap loadThumbnail(String path, int widthLimit, int heightLimit) {
        Bitmap dbBitmap = BitmapUtils.decodeFile(path, 90000);
        Bitmap thumb = null;
        if (dbBitmap != null) {
            if (Build.VERSION.SDK_INT > 7) {
                thumb = ThumbnailUtils.extractThumbnail(dbBitmap, widthLimit, heightLimit);
                dbBitmap.recycle();
                recycledBitmaps.add(thumb);
            } else {
                recycledBitmaps.add(dbBitmap);
                thumb = dbBitmap;
            }
        }
        return thumb;
    }

    /**
     * Zero means keep the current scale, passed back to setZoom so the layout refreshes without
     * changing zoom.
     */
    void setZoom(float zoomRate) {
        if (webView != null) {
            if (zoomRate == 0) {
                zoomRate = webView.getScale();
            }
            webView.setZoom(zoomRate);
        }
    }

    private void loadThumbnails() {
        new ImageLoadTask(this).execute();
    }

    /**
     * Builds one strip item and a holder that keeps the status icon, progress text, attachment and
     * download key, so the update methods can find items by key.
     */
    private View createAttachmentView(MailAttachment attachment) {
        View v;
        if (UiUtils.isLargeScreen(activity)) {
            // 平板只取出详情部分作为附件项
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.mail_attachment_item_tablet, null);
            v = group.findViewById(R.id.attachment_detail);
            group.removeView(v);
        } else {
            v = inflater.inflate(R.layout.mail_attachment_item, null);
        }

        String fileName = attachment.getName();
        boolean isImage = FileIconUtil.isImage(fileName);
        String mimeType = FileIconUtil.getMimeType(fileName);
        boolean canOpen = UiUtils.isMimeHandled(activity, mimeType);

        ItemViewHolder holder = new ItemViewHolder(this);
        holder.avatar = (ImageView) v.findViewById(R.id.attachment_status);// 状态图标
        holder.titleView = (TextView) v.findViewById(R.id.attachment_progress);// 下载进度
        holder.contact = attachment;
        // The download key combines account id, mail id and part id; updateDownloadProgress and
        // markAttachmentDownloaded match on it.
        holder.summaryText = UICommand.getAttachDownloadManager().buildAttachmentKey(UICommand.getCurrentAccount().getAccountId(), mailId, attachment.getPartId());

        TextView tv = ((TextView) v.findViewById(R.id.attachment_filename));
        tv.setText(fileName);
        tv = ((TextView) v.findViewById(R.id.attachment_filesize));
        tv.setText(Formatter.formatFileSize(activity, attachment.getSize()));
        holder.thumbnail = (ImageView) v.findViewById(R.id.attachment_icon);
        holder.badge = (ImageView) v.findViewById(R.id.attachment_thumbnail);

        int resId = FileIconUtil.getIconResId(fileName);

        // Downloaded items tag their icon with the local path; both branches start with the
        // file-type icon.
        if (attachment.isDownloaded()) {// 已下载
            holder.thumbnail.setTag(attachment.getLocalFileName());
            holder.thumbnail.setImageResource(resId);
        } else {
            holder.thumbnail.setImageResource(resId);// 默认缩略图
        }

        if (attachment.isDownloaded()) {
            holder.avatar.setBackgroundResource(R.drawable.mail_read_attachment_view);// 已下载，显示查看图标
        }
        v.setTag(holder);
        // 封装点击事件，根据下载状态和类型采取不同动作
        v.setOnClickListener(new AttachClickListener(this, attachment, isImage, canOpen));
        return v;
    }

    /**
     * Batch mode passes every image attachment to the viewer and the index of the tapped one.
     * Example: extras [A.jpg, b.pdf, C.jpg], tapping C gives two entries and index 1. Single mode
     * passes just this one at index 0.
     */
    void openAttachment(MailAttachment attachment, boolean isDetail, boolean isBatch) {
        Intent i = new Intent(activity, ImageViewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isBatch) {
            List<MailAttachment> list = mailMessage.getExtras();
            // The wrapper array is sized by the image attachments, which are the only ones
            // written into it. k indexes the images alone.
            int count = 0;
            for (MailAttachment a : list) {
                if (a.isAttachment() && FileIconUtil.isImage(a.getName())) {
                    count++;
                }
            }
            Parcelable[] wrappers = new Parcelable[count];
            int selectIndex = 0;
            int k = 0;
            for (MailAttachment a : list) {
                if (a.isAttachment() && FileIconUtil.isImage(a.getName())) {
                    Attachment old = new Attachment();

                    old.setAccountId(UICommand.getCurrentAccount().getAccountId());
                    old.setMailId(mailId);
                    old.setSize(a.getSize());
                    old.setPartId(a.getPartId());
                    old.setFolderName(folderName);
                    old.setPreview(a.getPreview());
                    old.setDownloaded(a.isDownloaded());
                    old.setBatch(isBatch);
                    old.setShowDetail(isDetail);
                    old.setType(0);
                    if (a.isDownloaded()) {
                        old.setLocalPath(a.getLocalFileName());
                    } else {
                        old.setFileName(a.getName());
                    }
                    AttachDownloadParcel parcel = new AttachDownloadParcel(old);
                    wrappers[k] = parcel;
                    if (attachment.getPartId().equals(a.getPartId())) {
                        selectIndex = k;// 记录当前项
                    }
                    k++;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("attach_info", wrappers);
            bundle.putInt("index", selectIndex);
            i.putExtras(bundle);
        } else {
            Parcelable[] wrappers = new Parcelable[1];
            Attachment old = new Attachment();

            old.setAccountId(UICommand.getCurrentAccount().getAccountId());
            old.setMailId(mailId);
            old.setSize(attachment.getSize());
            old.setPartId(attachment.getPartId());
            old.setFolderName(folderName);
            old.setPreview(attachment.getPreview());
            old.setDownloaded(attachment.isDownloaded());
            old.setBatch(isBatch);
            old.setShowDetail(isDetail);
            old.setType(0);
            if (attachment.isDownloaded()) {
                old.setLocalPath(attachment.getLocalFileName());
            } else {
                old.setFileName(attachment.getName());
            }
            AttachDownloadParcel parcel = new AttachDownloadParcel(old);
            wrappers[0] = parcel;
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("attach_info", wrappers);
            bundle.putInt("index", 0);
            i.putExtras(bundle);
        }
        UICommand.startActivityWithTransition(activity, i);
    }

    /**
     * Opens a downloaded file in another app. The lock manager is set before leaving and set back
     * if no app can open the file, which then falls back to the in-app viewer.
     */
    void openLocalFile(MailAttachment attachment) {
        if (attachment.isDownloaded()) {
            String path = attachment.getLocalFileName();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), FileIconUtil.getMimeType(path));

                    try {
                        LockManager.getInstance().setLocked(true);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LockManager.getInstance().setLocked(false);
                        openAttachment(attachment, false, false);
                    }
                }
            }
        }
    }

    /**
     * Online only: unblocks network images, marks the mail with setSigned(true) if not set, and
     * re-renders the body.
     */
    private void loadPictures() {
        if (!NetworkTypeHelper.getInstance().isConnected()) {
            UiUtils.showToast(getActivity(), R.string.login_error_network);
        } else {
            showPicturesButton.setVisibility(View.GONE);
            // 允许网络加载图片
            webView.getSettings().setBlockNetworkImage(false);
            if (!mailMessage.isSigned()) {
                mailMessage.setSigned(true);
            }
            UICommand.renderMailToWebView(activity, mailMessage, webView, false, null);
        }
    }

    /**
     * All four layouts must be bound; before initViews these view switches do nothing.
     */
    private void showContent() {
        // 如果显示界面被隐藏，则切换到显示界面
        if (mailReadLayout != null && noMailLayout != null && noMailText != null && maskLayout != null) {
            mailReadLayout.setVisibility(View.VISIBLE);
            noMailLayout.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
            mailReadLayout.bringToFront();
        }
    }

    private ViewGroup maskLayout;

    /**
     * Empty state without the "no mail selected" text; showNoMailSelected below shows it.
     */
    public void showNoMail() {
        if (mailReadLayout != null && noMailLayout != null && noMailText != null && maskLayout != null) {
            mailReadLayout.setVisibility(View.GONE);
            noMailLayout.setVisibility(View.VISIBLE);
            noMailText.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
        }
    }

    public void showNoMailSelected() {
        if (mailReadLayout != null && noMailLayout != null && noMailText != null && maskLayout != null) {
            mailReadLayout.setVisibility(View.GONE);
            noMailLayout.setVisibility(View.VISIBLE);
            noMailText.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fades only when the mask was hidden, so repeated calls do not restart the animation.
     */
    public void showMask(boolean fadeIn) {
        if (mailReadLayout != null && noMailLayout != null && noMailText != null && maskLayout != null) {
            boolean isShowing = maskLayout.getVisibility() == View.VISIBLE;
            maskLayout.setVisibility(View.VISIBLE);
            maskLayout.bringToFront();
            if (fadeIn && !isShowing) {
                Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                fadeInAnim.setDuration(200);
                maskLayout.startAnimation(fadeInAnim);
            }
        }
    }

    public void hideMask() {
        if (maskLayout != null) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for apps answering the first LOADURL action and keeps the package with the highest
     * version whose lowercased name contains "uc"; if none answers, tries the second action the
     * same way, and if that also finds nothing, opens the URL normally.
     */
    void openInBrowser(String linkUrl, Context context) {
        String ucPackage = null;
        // Starting at "0.0.0" lets any three-part version beat it.
        String newestVersion = "0.0.0";

        Intent ucMobileIntent = new Intent("com.UCMobile.intent.action.LOADURL");
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(ucMobileIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        if (appList.size() > 0) {
            // 选出版本最高的UC浏览器
            for (int i = 0; i < appList.size(); i++) {
                String packageName = appList.get(i).activityInfo.packageName;
                try {
                    String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                    if (isVersionNewer(versionName, newestVersion) && packageName.toLowerCase().contains("uc")) {
                        ucPackage = packageName;
                        newestVersion = versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            openInUcBrowserPackage(linkUrl, context, ucPackage);
        } else {
            Intent ucBrowserIntent = new Intent("com.uc.browser.intent.action.LOADURL");
            List<ResolveInfo> browserList = context.getPackageManager().queryIntentActivities(ucBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            if (browserList.size() > 0) {
                for (int i = 0; i < browserList.size(); i++) {
                    String packageName = browserList.get(i).activityInfo.packageName;
                    try {
                        String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                        if (isVersionNewer(versionName, newestVersion) && packageName.toLowerCase().contains("uc")) {
                            ucPackage = packageName;
                            newestVersion = versionName;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                openInUcBrowser(linkUrl, context, ucPackage);
            } else {
                openUrlFallback(getActivity(), linkUrl);
            }
        }
    }

    /**
     * Despite its name the version parameter is a package name. Version codes below 30 get the
     * plain URL; 30 or more get it with "ext:cm_page/" in front. A failed launch falls back to
     * opening the URL normally.
     */
    private void openInUcBrowser(String linkUrl, Context context, String version) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(version, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.uc.browser.intent.action.LOADURL");

        if (versionCode < 30) {
            intent.putExtra("UC_LOADURL", linkUrl);
        } else {
            intent.putExtra("UC_LOADURL", "ext:cm_page/" + linkUrl);
        }
        long datetime = System.currentTimeMillis();
        intent.putExtra("time_stamp", datetime);
        intent.putExtra("pd", "addon:" + context.getPackageName());
        intent.setPackage(version);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            openUrlFallback(getActivity(), linkUrl);
        }
    }

    /**
     * Sends the URL with the app's package name as the pd extra; falls back to opening the URL
     * normally if no activity takes the intent.
     */
    private void openInUcBrowserPackage(String linkUrl, Context context, String version) {
        Intent intent = new Intent("com.UCMobile.intent.action.LOADURL");

        intent.putExtra("UC_LOADURL", linkUrl);
        intent.putExtra("pd", "addon:" + context.getPackageName());
        intent.setPackage(version);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            openUrlFallback(getActivity(), linkUrl);
        }

    }

    /**
     * Compares two three-part numeric versions part by part. Example: "5.2.1" vs "5.1.9" is true,
     * "5.1.9" vs "5.1.9" is false. Empty strings, another number of parts such as "5.1", or
     * non-numeric parts give false.
     */
    private boolean isVersionNewer(String nowVersion, String compVerion) {

        if (TextUtils.isEmpty(nowVersion) || TextUtils.isEmpty(compVerion)) {
            return false;
        }
        String version1[] = nowVersion.split("\\.");
        String version2[] = compVerion.split("\\.");
        try {
        if (version1.length == 3 && version2.length == 3) {
            if (Integer.valueOf(version1[0]) > Integer.valueOf(version2[0])) {
                return true;
            } else if (Integer.valueOf(version1[0]).equals(Integer.valueOf(version2[0]))) {
                if (Integer.valueOf(version1[1]) > Integer.valueOf(version2[1])) {
                    return true;
                } else if (Integer.valueOf(version1[1]).equals(Integer.valueOf(version2[1]))) {
                    if (Integer.valueOf(version1[2]) > Integer.valueOf(version2[2])) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Single exit for opening a link without the dedicated browser, delegating to UiUtils.openUrl.
     */
    void openUrlFallback(Context context, String linkUrl) {
        UiUtils.openUrl(context, linkUrl);
    }

}

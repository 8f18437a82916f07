/*
 * Shows a one-page guide that can offer to install a companion app, then sends the user to
 * MailCenterActivity. initViews reads a guide type, an auto-enter flag and a bound flag from the
 * intent. It also loads cached user info from GuideCache and inflates one reusable bind view.
 * Because guideImages holds a single entry, the pager is hidden and updateBindView fills the
 * container. When the activity is unbound with auto-enter set, entry is also scheduled after 200
 * ms. enterMailBox, a click handler, records statistics and may start a download of the described
 * app before opening the mail center and finishing. The handler, key listener and runnable each
 * wrap this activity for helper classes.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.module.guide.GuideCache;
import com.netease.mobimail.module.guide.UserInfo;
import com.netease.mobimail.module.download.DownloadTaskManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.LoadingDialog;

import org.json.JSONObject;

import text.codec.StringDecoder;

/**
 * 引导页
 */
public class GuideActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout container;
    private ImageView[] indicators;
    private CheckBox agreeCheck;
    private TextView appDes;
    private LoadingDialog progressDialog;
    private int currentPage;
    /**
     * Starts as a fresh UserInfo in initViews, so the view code has an object even when no cache
     * exists.
     */
    UserInfo userInfo;
    boolean autoEnter;
    private LayoutInflater inflater;
    private String guideType;
    private AlphaAnimation fadeIn;
    private View bindView;
    ThreadPoolTask bindTask = null;

    /**
     * The length of this array picks the layout in initViews; index 0 of the image, title and
     * content arrays is used together.
     */
    private final int[] guideImages = {
            R.drawable.img_guide
    };

    private final int[] guideTitles = {
            R.string.guide_function_title
    };

    private final int[] guideContents = {
            R.string.guide_function_content
    };

    /**
     * Image, title and content used instead of index 0 when guideType matches the second type key
     * in updateBindView.
     */
    private final int bindImage = R.drawable.img_bind;

    private final int bindTitle = R.string.guide_bind_title;

    private final int bindContent = R.string.guide_bind_content;

    /**
     * When true, updateBindView shows a pre-checked box and the app description, and saves
     * userInfo back to the cache.
     */
    boolean bound = false;

    Object cachedJson = null;

    /**
     * Built during construction, so it is bound to the main thread's looper; messages go to
     * GuideHandlerCallback with this activity.
     */
    final Handler handler = new Handler(new GuideHandlerCallback(this));

    private DialogInterface.OnKeyListener keyListener = new ProgressKeyListener(this);

    final Runnable delayedEnter = new DelayedEnterRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked only on screens that are not large.
        if (!UiUtils.isLargeScreen(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.activity_guide);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        this.initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        container = (LinearLayout) this.findViewById(R.id.view_container);
        // Reset first so a missing intent leaves the guide unbound.
        bound = false;
        Intent intent = getIntent();
        if (intent != null) {
            guideType = intent.getStringExtra(StringDecoder.decode(""));
            autoEnter = intent.getBooleanExtra(StringDecoder.decode(""), false);
            bound = intent.getBooleanExtra(StringDecoder.decode(""), false);
        }
        userInfo = new UserInfo();
        // If loading or parsing throws MailException, the empty UserInfo created above stays in
        // use.
        try {
            cachedJson = GuideCache.getInstance().load();
            if (cachedJson != null) {
                userInfo = UserInfo.parse(this, (JSONObject) cachedJson);
            }
        } catch (MailException e) {
            e.printStackTrace();
        }

        inflater = (LayoutInflater) this.getSystemService(StringDecoder.decode(""));
        // Inflated once with no parent; updateBindView re-attaches this same view each time it
        // runs.
        bindView = inflater.inflate(R.layout.guide_bind, null);
        agreeCheck = (CheckBox) bindView.findViewById(R.id.agree_check);
        appDes = (TextView) bindView.findViewById(R.id.app_des);

        // With a single guide page the pager is skipped; auto-entry after 200 ms is scheduled only
        // when the activity is not bound.
        if (guideImages.length == 1) {
            viewPager.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            updateBindView(false);
            if (!bound && autoEnter) {
                handler.postDelayed(delayedEnter, 200);
            }
        } else {
            viewPager.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    /**
     * anim decides whether the checkbox and description fade in; the bound branch also rewrites
     * the cache and counts a stat.
     */
    private void updateBindView(boolean anim) {
        if (bound) {
            createFadeAnimation();
            agreeCheck.setChecked(true);
            appDes.setText(userInfo.getDescription());
            agreeCheck.setVisibility(View.VISIBLE);
            appDes.setVisibility(View.VISIBLE);
            if (anim) {
                agreeCheck.startAnimation(fadeIn);
                appDes.startAnimation(fadeIn);
            }
            // Clearing before saving leaves the cache holding only the current userInfo JSON.
            GuideCache.getInstance().clear();
            GuideCache.getInstance().save(userInfo.toJson());
            StatisticsManager.getInstance().recordCount(
                    StringDecoder.decode(""),
                    1, new Object[0]);
        } else {
            agreeCheck.setChecked(false);
            agreeCheck.setVisibility(View.GONE);
            appDes.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) bindView.findViewById(R.id.title_text);
        TextView tvContent = (TextView) bindView.findViewById(R.id.content_text);
        ImageView guideImage = (ImageView) bindView.findViewById(R.id.guide_img);
        ImageView bindImage = (ImageView) bindView.findViewById(R.id.bind_img);
        // Defaults to page 0 text; a guideType equal to the second key swaps in the bind image and
        // bind text. A null type behaves like the first key, and any other value leaves both
        // images as the layout set them.
        tvTitle.setText(guideTitles[0]);
        tvContent.setText(guideContents[0]);
        if (guideType != null) {
            if (guideType.equals(StringDecoder.decode(""))) {
                guideImage.setVisibility(View.VISIBLE);
                bindImage.setVisibility(View.GONE);
                guideImage.setBackgroundResource(guideImages[0]);
            } else if (guideType.equals(StringDecoder.decode(""))) {
                guideImage.setVisibility(View.GONE);
                bindImage.setVisibility(View.VISIBLE);
                bindImage.setBackgroundResource(this.bindImage);
                tvTitle.setText(this.bindTitle);
                tvContent.setText(this.bindContent);
            }
        } else {
            guideImage.setVisibility(View.VISIBLE);
            bindImage.setVisibility(View.GONE);
            guideImage.setBackgroundResource(guideImages[0]);
        }

        // Removing children also detaches bindView from the container, so adding it again does not
        // throw for already having a parent, and the container keeps one child.
        container.removeAllViewsInLayout();
        container.addView(bindView);
    }

    private void createFadeAnimation() {
        // Fades from 30% to full opacity in 200 ms; fill-after keeps the views opaque once it
        // ends.
        fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.setFillAfter(true);
    }

    public void enterMailBox(View view) {
        autoEnter = false;
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                4);
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), MailUtils.getDeviceIdentifier());
        String startMessage = null;
        // The download path is taken only when the checkbox is visible and checked; otherwise the
        // mail center opens with no message.
        if (agreeCheck.getVisibility() == View.VISIBLE && agreeCheck.isChecked()) {
            if (userInfo != null) {
                // Network type 1 starts the download and sets the downloading message; any other
                // type only sets the toast_msg_download_in_wifi message.
                if (1 == NetworkTypeHelper.getInstance().getNetworkType()) {
                    startMessage = String.format(ResourceUtils.getString(R.string.toast_msg_downloading),
                            userInfo.getAppName());

                    // The download manager is reset before the new download is queued.
                    DownloadTaskManager.getInstance(this).reset();

                    // The external directory and the file name taken from the download URL are
                    // joined with no separator added here.
                    String filePath = FileManager.getExternalDir() + FileIconUtil.getFileName(userInfo.getDownloadUrl());

                    UICommand.downloadFile(
                            userInfo.getDownloadUrl(),
                            filePath,
                            new GuideDownloadCallback(this, filePath));
                } else {
                    startMessage = String.format(ResourceUtils.getString(R.string.toast_msg_download_in_wifi),
                            userInfo.getAppName());
                }
            }
            // Runs even when userInfo is null, in which case startMessage is still null.
            startMailCenter(startMessage);
            StatisticsManager.getInstance().recordCount(
                    StringDecoder.decode(""),
                    1, new Object[0]);
        } else {
            startMailCenter(null);
        }
    }

    /**
     * CLEAR_TOP reuses an existing MailCenterActivity and drops activities above it; finish
     * removes the guide from the back stack.
     */
    private void startMailCenter(String startMessage) {
        Intent intent = new Intent(this, MailCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (startMessage != null) {
            intent.putExtra(StringDecoder.decode(""), startMessage);
        }
        UICommand.startActivityWithTransition(this, intent);
        finish();
    }

    /**
     * Each show call creates a new dialog carrying keyListener; hiding dismisses only a dialog
     * that exists and is showing.
     */
    final void showProgress(boolean show) {
        if (show) {
            progressDialog = LoadingDialog.show(this, null,
                    this.getString(R.string.guide_prepare_install), false);
            progressDialog.setOnKeyListener(keyListener);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Records the same two stats as enterMailBox before closing with the app's transition.
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 4);
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                MailUtils.getDeviceIdentifier());
        UICommand.finishWithTransition(this);
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Out-of-range or already-current positions are ignored. With currentPage 0 and position 1,
     * indicator 1 is enabled, indicator 0 disabled, and currentPage becomes 1.
     */
    private void setCurrentIndicator(int position) {
        if (position < 0 || position > indicators.length - 1 || currentPage == position) {
            return;
        }

        indicators[position].setEnabled(true);
        indicators[currentPage].setEnabled(false);

        currentPage = position;
    }
}

/*
 * Builds the side panel that lists mail folders under a top bar showing the current account, and
 * manages an account pop-up window dropped below that bar. onCreateView inflates the panel, calls
 * initPopupWindow and then wires the small listener classes in this package. The pop-up is shown
 * by showAccountPopup, hidden with animation by hideAccountPopup (the window is dismissed once the
 * slide-up finishes) or closed at once by dismissPopup. Package-private fields are shared with
 * those listener classes, which read and change them directly.
 */
package com.netease.mobimail.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.FolderAccountAdapter;
import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.List;

/**
 * 侧边栏的文件夹列表及左上角的账号列表
 */
public class MailFolderFragment extends Fragment {
    private ListView folderList;
    private ImageButton configButton;
    TextView accountNameText;
    private RelativeLayout topAccountLayout;
    private ViewGroup bottomLayout;
    ListView accountList;
    ViewGroup addAccountButton;
    private ViewGroup removeAccountButton;
    TextView addAccountText;
    TextView removeAccountText;
    

    private ImageView dropdownArrow;
    private ImageView dragUpArrow;
    /**
     * Both heights come from integer resources and are used as negative margins on the folder list
     * and as a negative y-offset for the pop-up, so each overlaps the bar shadows.
     */
    private int topShadowHeight;
    private int bottomShadowHeight;
    /**
     * Null until initPopupWindow runs; handleConfigurationChanged sets it back to null so a new
     * window can be built.
     */
    PopupWindow popupWindow = null;
    /**
     * Loading dialog shown while an account is being removed; RemoveAccountCallback dismisses it
     * and resets the field to null.
     */
    LoadingDialog waitDialog;

    /**
     * Inflated only once: rebuilding the window after a configuration change reuses this view and
     * the child references taken from it.
     */
    View popupContentView;
    ViewGroup popupContent;
    private Animation slideDownAnim;

    private Animation slideUpAnim;
    /**
     * The mask fades in and out with the pop-up; every use is guarded before starting them.
     */
    private Animation maskShowAnim;
    private Animation maskHideAnim;
    private TextView maskView;
    MailCenterActivity activity;
    /**
     * One listener instance, added to the pop-up view's tree observer each time showAccountPopup
     * runs.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new FolderPreDrawListener(this);

    /** 供 PopupTouchListener 调用 */
    static boolean touchInsideTopLayout(MailFolderFragment fragment, MotionEvent event) {
        return fragment.isTouchInsideTopLayout(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mail_folder_list, container, false);
        // The inflater's context is cast to MailCenterActivity, so any other host would throw
        // ClassCastException here.
        this.activity = (MailCenterActivity) inflater.getContext();

        folderList = (ListView) rootView.findViewById(R.id.mail_folder_list);
        configButton = (ImageButton) rootView.findViewById(R.id.mail_folder_btn_config);
        accountNameText = (TextView) rootView.findViewById(R.id.mail_folder_account_name);
        topAccountLayout = (RelativeLayout) rootView.findViewById(R.id.mail_folder_list_top_account);
        dropdownArrow = (ImageView) rootView.findViewById(R.id.mail_folder_account_dropdown);
        dragUpArrow = (ImageView) rootView.findViewById(R.id.mail_folder_account_dragup);
        bottomLayout = (ViewGroup) rootView.findViewById(R.id.mail_folder_list_bottom);

        topShadowHeight = activity.getResources().getInteger(R.integer.folder_top_bar_shadow_height);
        bottomShadowHeight = activity.getResources().getInteger(R.integer.mail_bottom_bar_shadow_height);
        UiUtils.setMargins2(folderList, 0, -topShadowHeight, 0, -bottomShadowHeight);
        dropdownArrow.setVisibility(View.VISIBLE);
        dragUpArrow.setVisibility(View.GONE);

        MailAccount account = UICommand.getCurrentAccount();
        setCurrentAccountDisplay(account);

        MailFolderAdapter folderAdapter = new MailFolderAdapter(inflater.getContext(), folderList, bottomShadowHeight);
        folderList.setAdapter(folderAdapter);
        
        // Must come before the listener wiring below, because addAccountButton,
        // removeAccountButton and maskView are only assigned inside initPopupWindow.
        initPopupWindow();

        // 初始化动画，弹屏显示和收起后的动画
        slideDownAnim = AnimationUtils.loadAnimation(activity, R.anim.top_to_bottom);
        slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top);
        maskShowAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        maskHideAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        
        addAccountButton.setOnClickListener(new AddAccountClickListener(this));
        removeAccountButton.setOnClickListener(new RemoveAccountClickListener(this));
        maskView.setOnClickListener(new HideAccountListClickListener(this));
        folderList.setOnItemClickListener(new AccountItemClickListener(this, folderAdapter));
        topAccountLayout.setOnClickListener(new AccountDropdownClickListener(this));
        configButton.setOnClickListener(new SettingClickListener(this));

        // Passes true when in landscape, which selects the landscape top background.
        setPortraitLayout(UiUtils.isLandscape(activity));

        return rootView;
    }
    
    /**
     * Restores wrap-content height so a height trimmed by adjustAccountListHeight does not carry
     * over into the next show or orientation.
     */
    private void resetAccountListHeight() {
        if(accountList != null) {
            ViewGroup.LayoutParams lp = accountList.getLayoutParams();
            if(lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                accountList.setLayoutParams(lp);
            }
        }
    }
    
    /**
     * Returns early while any needed view is still null, and changes nothing when the list fits.
     * Otherwise the list's bottom is estimated as the remove button's bottom plus the list height,
     * and the list is shortened by the overflow.
     */
    final void adjustAccountListHeight() {
        if(removeAccountButton == null || accountList == null 
                || popupContentView == null) {
            return;
        }
        int accountListBottom = removeAccountButton.getBottom() + accountList.getHeight();
        int contentHeight = popupContentView.getHeight();
        if(accountListBottom > contentHeight) {
            // Example: remove button bottom 300 and list height 400 give 700; against content
            // height 600, dy is 100 and the list is set to 300.
            int dy = (accountListBottom - contentHeight);
            int listHeight = accountList.getHeight();
            ViewGroup.LayoutParams lp = accountList.getLayoutParams();
            if(lp != null) {
                lp.height = listHeight - dy;
                accountList.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MailAccount account = UICommand.getCurrentAccount();
        if (!accountNameText.getText().equals("") && !accountNameText.getText().equals(account.getEmail())) {
            setCurrentAccountDisplay(account);
            refreshFolderAdapter();
        }
        // The account adapter is refreshed on every resume, even when the shown account did not
        // change.
        refreshAccountAdapter();

        // A pop-up left open when the fragment paused is closed at once, without animation.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        }
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setPortraitLayout(isLand);
        
        // The window is rebuilt so it takes its width from getLeftViewWidth again. An open pop-up
        // is dismissed, recreated and shown at the same anchor and offset, then its list height is
        // reset and trimmed again in a posted UpdatePopupRunnable.
        if(popupWindow != null) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Setting null is what lets initPopupWindow build a new window, since it does
                // nothing while one exists.
                popupWindow = null;
                initPopupWindow();
                if(popupWindow != null) {
                popupWindow.showAsDropDown(topAccountLayout, 0, -topShadowHeight);
                }
                resetAccountListHeight();
                // Posted so the trim reads heights after the re-shown pop-up has gone through its
                // pending layout.
                popupContentView.post(new UpdatePopupRunnable(this));
            } else {
                popupWindow = null;
                initPopupWindow();
            }
        }
    }

    /**
     * Always reports the back press as consumed. It hides the pop-up if it is open, otherwise
     * closes the slide views if the folder view is shown, and otherwise does nothing.
     */
    public boolean handleBackPressed() {
        if (popupWindow.isShowing()) {
            hideAccountPopup();
        } else if (activity.isFolderViewShown()) {
            activity.closeSlideViews(false);
        }
        return true;
    }
    
    private void initPopupWindow() {
        if(popupWindow == null) {
            // Child views are looked up only on the first build; later rebuilds wrap the same
            // content view in a new window.
            if(popupContentView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                popupContentView = inflater.inflate(R.layout.mail_folder_account_ops, null);
                popupContent = (ViewGroup)popupContentView.findViewById(R.id.content);
                accountList = (ListView)popupContentView.findViewById(R.id.account_list);
                addAccountButton = (ViewGroup)popupContentView.findViewById(R.id.btn_add_account);
                removeAccountButton = (ViewGroup)popupContentView.findViewById(R.id.btn_remove_account);
                addAccountText = (TextView)popupContentView.findViewById(R.id.txt_add_account);
                removeAccountText = (TextView)popupContentView.findViewById(R.id.txt_remove_account);
                maskView = (TextView)popupContentView.findViewById(R.id.tv_mask);

                FolderAccountAdapter accountAdapter = new FolderAccountAdapter(activity);
                accountList.setAdapter(accountAdapter);
                // setOverScrollMode exists only from API 9 (Gingerbread) onward, hence the version
                // check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    accountList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                }
                
            }
            // The window is created at full size, then narrowed to the left panel's width.
            popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(activity.getLeftViewWidth());
            // 设置点击屏幕区域以外的地方关闭弹出层
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            ColorDrawable bgDrawable = new ColorDrawable(Color.rgb(0, 0, 0));
            // Alpha 0 makes the black colour drawable fully transparent.
            bgDrawable.setAlpha(0);
            popupWindow.setBackgroundDrawable(bgDrawable);
            // Outside touches go to PopupTouchListener, which hides the pop-up unless the touch
            // lands on the top account bar.
            popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        }
    }

    /*
     * 横屏模式时，切换顶部背景图。
     */
    private void setPortraitLayout(boolean isLand) {
        if (UiUtils.isLargeScreen(activity)) {
            // 大屏上不切换顶部背景
            return;
        }

        if (isLand) {
            topAccountLayout.setBackgroundResource(R.drawable.bg_mail_folder_list_top_landscape);
        } else {
            topAccountLayout.setBackgroundResource(R.drawable.bg_mail_folder_list_top);
        }
    }

    /**
     * Shows the window under the top bar, raised by the top shadow height, and swaps the arrows.
     * It starts the slide-down and mask fade-in, registers the pre-draw trimmer and resets the
     * list to wrap-content so trimming starts from the full height.
     */
    final void showAccountPopup() {
        popupWindow.showAsDropDown(topAccountLayout, 0, -topShadowHeight);
        dropdownArrow.setVisibility(View.GONE);
        dragUpArrow.setVisibility(View.VISIBLE);
        if (popupContent != null) {
            popupContent.startAnimation(slideDownAnim);
        }
        if(maskView != null && maskShowAnim != null) {
            maskView.startAnimation(maskShowAnim);
        }
        popupContentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        resetAccountListHeight();
    }

    /** 立即关闭弹出层，不带动画 */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dragUpArrow.setVisibility(View.GONE);
            // Clearing the animations keeps a slide or fade that is still running from affecting
            // the content once the window is gone.
            popupContent.setAnimation(null);
            maskView.setAnimation(null);
            popupWindow.dismiss();
        }
    }

    /** 让弹出层先收起，带动画效果，并在动画执行完毕后自动关闭 */
    final void hideAccountPopup() {
        if (popupContent != null) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dragUpArrow.setVisibility(View.GONE);
            popupContent.startAnimation(slideUpAnim);
            if(maskView != null && maskHideAnim != null) {
                maskView.startAnimation(maskHideAnim);
            }
            // Dismissing the window is left to PopupHideAnimationListener. When popupContent is
            // null, nothing happens and the window stays open.
            slideUpAnim.setAnimationListener(new PopupHideAnimationListener(this));
        }
    }

    private boolean isTouchInsideTopLayout(MotionEvent event) {
        float x = event.getX();
        // The event is in pop-up coordinates while the pop-up hangs below the bar, so adding the
        // bar's height maps y into the bar's frame. For example, with a bar spanning 0 to 100, a
        // touch at y = -20 becomes 80, which is inside the bar.
        float y = event.getY() + topAccountLayout.getHeight();// 注意这个y是相对于popup
        return x > topAccountLayout.getLeft() && x < topAccountLayout.getRight() && y > topAccountLayout.getTop()
                && y < topAccountLayout.getBottom();
    }

    /**
     * Closes the pop-up at once, then shows the given account's email with the given icon
     * resource.
     */
    public void setAccountName(MailAccount mailAccount, int resId) {
        dismissPopup();
        accountNameText.setText(mailAccount.getEmail());

        Drawable d = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        accountNameText.setCompoundDrawables(d, null, null, null);
    }

    /** 返回当前邮箱名称是否不在列表中 */
    public boolean isAccountNotInList() {
        String mailName = accountNameText.getText().toString();
        List<MailAccount> accounts = (List<MailAccount>) UICommand.getAllAccounts();
        // Starts true and turns false at the first account whose email equals the shown text; an
        // empty account list yields true.
        boolean flag = true;
        for (MailAccount account : accounts) {
            if (account.getEmail().equals(mailName)) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    private void setCurrentAccountDisplay(MailAccount account) {
        accountNameText.setText(account.getEmail());
        Drawable d = (getResources().getDrawable(FolderAccountAdapter.getAccountIcon(account)));
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        accountNameText.setCompoundDrawables(d, null, null, null);
    }

    public void refreshFolderAdapter() {
        // Relies on the MailFolderAdapter that onCreateView set on the folder list.
        MailFolderAdapter adapter = (MailFolderAdapter) folderList.getAdapter();
        adapter.reload(true);
    }

    public void refreshAccountAdapter() {
        FolderAccountAdapter adapter = (FolderAccountAdapter) accountList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /** 立即关闭弹出层（不带动画），500毫秒后恢复弹出动画。 */
    public void hidePopupWithDelay() {
        if (popupWindow != null) {
            // PopupStyleRunnable puts the animation style back 500 ms later, but only if the
            // fragment still has a view; otherwise the style stays 0.
            popupWindow.setAnimationStyle(0); // 先不带动画pop
            if (getView() != null) {
                getView().postDelayed(new PopupStyleRunnable(this), 500);
            }
        }

        dismissPopup();
    }
}

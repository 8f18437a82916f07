/*
 * Hosts all the settings pages in one activity and moves between them with slide animations and a
 * cross-fading title. Each page has an index from 0 to 13. An index owns a LinearLayout container,
 * a fragment class name and a lazily created fragment. indexMap records each page's parent, and
 * that map decides both the back target and the animation direction. switchPage and restorePage
 * are the only places that change currentIndex. When a child page returns to its parent, the
 * child's getResult() bundle is handed to the parent's onUpdate. onActivityResult can also send
 * the lock page back to the main page.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.fragment.BaseFragment;
import com.netease.mobimail.util.UiUtils;

import java.util.HashMap;

public class MailPreferenceExActivity extends LockAwareActivity {
    /**
     * Indexed by page number; a slot stays null until loadFragment first creates it.
     */
    BaseFragment[] fragments;
    /**
     * Index of the page now shown; 0 is the root page, so back from 0 leaves the activity.
     */
    int currentIndex;
    private MailAccount currentAccount;
    private String accountAddress;
    private Animation rightToLeftAnim;
    private Animation leftToRightAnim;
    private Animation leftInAnim;
    private Animation leftOutAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private ViewGroup contentView;
    private ImageButton backButton;
    private EditText primaryTitle;
    private EditText secondaryTitle;
    private Button finishButton;
    private Button cancelButton;
    private ViewGroup topBar;
    private FrameLayout childrenLayout;
    private int topOffset;
    private String[] fragmentClassNames;
    private LinearLayout[] containers;
    /**
     * Maps child page index to parent page index; page 0 has no entry and so no parent.
     */
    private HashMap indexMap = new HashMap();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_ex);
        this.backButton = (ImageButton) this.findViewById(R.id.pref_back);
        this.primaryTitle = (EditText) this.findViewById(R.id.pref_title1);
        this.secondaryTitle = (EditText) this.findViewById(R.id.pref_title2);
        this.finishButton = (Button) this.findViewById(R.id.btn_finish);
        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.topBar = (ViewGroup) this.findViewById(R.id.pref_topbar);
        this.applyBarBackgrounds(this.getResources().getConfiguration().orientation == 2);
        this.contentView = (ViewGroup) this.findViewById(R.id.pref_children);
        // Fragments, containers and class names are three parallel arrays of 14, one slot per page
        // index.
        this.fragments = new BaseFragment[14];
        this.containers = new LinearLayout[14];
        this.fragmentClassNames = new String[14];

        this.initFragmentClasses();
        // Each container gets a distinct view id (offset plus index), so a fragment transaction
        // can target it. Every container sits in the same parent, and showContainer chooses which
        // one is visible.
        for (int i = 0; i < 14; ++i) {
            containers[i] = new LinearLayout(this);
            containers[i].setId(i + 1000000000);
            contentView.addView(containers[i]);
        }

        // child page -> parent page
        setParentIndex(1, 0);
        setParentIndex(4, 0);
        setParentIndex(5, 0);
        setParentIndex(3, 1);
        setParentIndex(2, 1);
        setParentIndex(7, 0);
        setParentIndex(6, 7);
        // A later put replaces an earlier one, so page 5's parent ends up as 7, not 0.
        setParentIndex(5, 7);
        setParentIndex(8, 0);
        setParentIndex(9, 1);
        setParentIndex(10, 1);
        setParentIndex(11, 1);
        setParentIndex(12, 11);
        setParentIndex(13, 0);

        rightToLeftAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        leftToRightAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        leftInAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
        leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.left_out);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_halftime);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_halftime);

        childrenLayout = (FrameLayout) this.findViewById(R.id.pref_children);
        ViewGroup.LayoutParams params = childrenLayout.getLayoutParams();
        // topOffset is only read here; nothing in this class assigns it, so it keeps its default.
        if (params != null) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, -this.topOffset, 0, 0);
        }

        this.backButton.setOnClickListener(new PreferenceBackClickListener(this));
        // Passing from = -1 shows the root page with no title animation. -1 has no map entry, so
        // neither slide branch runs.
        this.switchPage(-1, 0, "设置");
        this.getLockHelper().setCallback(new PreferenceLockResultListener(this));
        // Posted so the refresh runs after the view hierarchy has been attached and laid out.
        this.contentView.post(new PreferenceRefreshRunnable(this));
        this.finishButton.setOnClickListener(new PreferenceFinishClickListener(this));
        this.cancelButton.setOnClickListener(new PreferenceCancelClickListener(this));
    }

    private void setFragmentClass(int index, String className) {
        this.fragmentClassNames[index] = className;
    }

    /**
     * Slots are filled by index, so the order of these calls does not matter; 12 is set before 10
     * and 11 with the same effect.
     */
    private void initFragmentClasses() {
        this.setFragmentClass(0, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefMainFragment");
        this.setFragmentClass(1, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefAccountFragment");
        this.setFragmentClass(2, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefSignatureFragment");
        this.setFragmentClass(3, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefNotificationFragment");
        this.setFragmentClass(4, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefAboutFragment");
        this.setFragmentClass(5, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefDisturbFragment");
        this.setFragmentClass(6, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefSoundFragment");
        this.setFragmentClass(7, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefSoundConfigFragment");
        this.setFragmentClass(8, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefLockFragment");
        this.setFragmentClass(9, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefSenderFragment");
        this.setFragmentClass(12, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefFolderFragment");
        this.setFragmentClass(10, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefServerFragment");
        this.setFragmentClass(11, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefFolderConfigFragment");
        this.setFragmentClass(13, "com.netease" + '.' + "mobimail" + '.' + "fragment.PrefContactBackupFragment");
    }

    private void setParentIndex(int child, int parent) {
        this.indexMap.put(Integer.valueOf(child), Integer.valueOf(parent));
    }

    /**
     * Returns -1 when the page has no recorded parent, as for the root page 0.
     */
    private int getParentIndex(int child) {
        Integer key = Integer.valueOf(child);
        return this.indexMap.containsKey(key) ? ((Integer) this.indexMap.get(key)).intValue() : -1;
    }

    /**
     * True when `to` is the recorded parent of `child`, meaning the move is a step back up the
     * tree.
     */
    private boolean isChildOf(int child, int parent) {
        Integer key = Integer.valueOf(child);
        return this.indexMap.containsKey(key) ? ((Integer) this.indexMap.get(key)).intValue() == parent : false;
    }

    /**
     * True when `parent` is recorded as the child's parent, meaning the move opens a child page.
     */
    private boolean isParentOf(int parent, int child) {
        Integer key = Integer.valueOf(child);
        return this.indexMap.containsKey(key) ? ((Integer) this.indexMap.get(key)).intValue() == parent : false;
    }

    /**
     * On the root page this opens the first account folder in the mail center, when that instance
     * exists, and then closes. Any other page steps to its parent, titled by the parent fragment's
     * getTitle().
     */
    public void onBackPressed() {
        if (this.currentIndex == 0) {
            MailCenterActivity center = MailCenterActivity.getInstance();
            if (center != null) {
                center.openFirstAccountFolder();
            }

            UICommand.finishWithTransition(this);
        } else {
            int parent  = this.getParentIndex(this.currentIndex);
            // A page with no recorded parent ignores the back press.
            if (parent != -1) {
                this.switchPage(this.currentIndex, parent, this.fragments[parent].getTitle());
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentMargins();
        applyBarBackgrounds(newConfig.orientation == 2);
        UiUtils.dismissDialogIfShowing();
    }

    /**
     * Only large screens are changed. Landscape pins the content width to a dimension resource.
     * Portrait uses -1 (MATCH_PARENT) with 10dp side margins. Both set a 10dp top margin.
     */
    final void applyContentMargins() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        if (params != null && UiUtils.isLargeScreen(this)) {
            if (UiUtils.isLandscape(this)) {
                params.width = getResources().getDimensionPixelSize(R.dimen.tablet_land_max_content_width);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = UiUtils.dpToPx(10);
            } else {
                params.width = -1;
                params.leftMargin = UiUtils.dpToPx(10);
                params.rightMargin = params.leftMargin;
                params.topMargin = UiUtils.dpToPx(10);
            }
        }
    }

    private void applyBarBackgrounds(boolean isLandscape) {
        if (isLandscape) {
            this.cancelButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn_landscape);
            this.finishButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
            this.backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
            this.topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
        } else {
            this.cancelButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn);
            this.finishButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
            this.backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
            this.topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
        }
    }

    /**
     * Two title fields take turns; the one currently on screen counts as visible.
     */
    private EditText getVisibleTitleField() {
        return this.primaryTitle.isShown() ? this.primaryTitle : this.secondaryTitle;
    }

    private EditText getHiddenTitleField() {
        return this.primaryTitle.isShown() ? this.secondaryTitle : this.primaryTitle;
    }

    /**
     * Without animation the shown field keeps its role and just gets the new text. With animation
     * the roles swap: the hidden field fades in with the new title while the old one fades out.
     */
    public void setTitleText(String title, boolean animate) {
        if (!animate) {
            EditText hidden = getHiddenTitleField();
            EditText visible = getVisibleTitleField();
            hidden.setVisibility(View.GONE);
            visible.setVisibility(View.VISIBLE);
            visible.setText(title);
        } else {
            EditText hidden = getHiddenTitleField();
            EditText visible = getVisibleTitleField();
            visible.setVisibility(View.GONE);
            hidden.setVisibility(View.VISIBLE);
            hidden.setText(title);
            hidden.startAnimation(fadeInAnim);
            visible.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Creates the page's fragment by reflection from its class name and adds it to that page's
     * container once; later calls reuse it. A failure is printed and the slot stays null.
     */
    private void loadFragment(int index) {
        if (this.fragments[index] == null) {
            try {
                this.fragments[index] = (BaseFragment) Class.forName(this.fragmentClassNames[index]).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(this.containers[index].getId(), this.fragments[index]);
            transaction.commit();
        }
    }

    /**
     * Hides every container, then shows only the target one.
     */
    private void showContainer(int index) {
        for (int i = 0; i < this.containers.length; ++i) {
            this.containers[i].setVisibility(8);
        }

        this.containers[index].setVisibility(0);
    }

    /**
     * The order matters here. The target is loaded and shown first, then titled, and currentIndex
     * changes last. That way the child branch below still reads the page being left through
     * currentIndex.
     */
    public void switchPage(int from, int to, String title) {
        this.loadFragment(to);
        this.showContainer(to);
        // Only the first display (from = -1) skips the title fade.
        this.setTitleText(title, from != -1);
        this.fragments[to].setTitle(title);
        // Going back: the child slides out and the parent slides in. The child is told it is
        // leaving, and its result bundle is passed to the parent's onUpdate. The bundle is then
        // cleared so the same result is not delivered again on a later return.
        if (this.isChildOf(from, to)) {
            this.containers[from].startAnimation(this.leftToRightAnim);
            this.containers[to].startAnimation(this.leftInAnim);
            this.fragments[this.currentIndex].onBeforeGoBack();
            Bundle result = this.fragments[this.currentIndex].getResult();
            this.fragments[to].onUpdate(result);
            result.clear();
        } else if (this.isParentOf(from, to)) {
            this.containers[from].startAnimation(this.leftOutAnim);
            this.containers[to].startAnimation(this.rightToLeftAnim);
            if (this.fragments[to].isCreated()) {
                this.fragments[to].onReInit();
            }
        }
        this.currentIndex = to;
    }

    /**
     * Does the same page switch as switchPage but runs no container animations. Here the child's
     * result bundle is not cleared after delivery.
     */
    public void restorePage(int current, int target, String title) {
        this.loadFragment(target);
        this.showContainer(target);
        this.setTitleText(title, current != -1);
        this.fragments[target].setTitle(title);
        if (this.isChildOf(current, target)) {
            this.fragments[this.currentIndex].onBeforeGoBack();
            Bundle result = this.fragments[this.currentIndex].getResult();
            this.fragments[target].onUpdate(result);
        } else if (this.isParentOf(current, target) && this.fragments[target].isCreated()) {
            this.fragments[target].onReInit();
        }

        this.currentIndex = target;
    }

    public MailAccount getCurrentAccount() {
        return this.currentAccount;
    }

    public void setCurrentAccount(MailAccount account) {
        this.currentAccount = account;
    }

    public String getAccountAddress() {
        return this.accountAddress;
    }

    public void setAccountAddress(String address) {
        this.accountAddress = address;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 8 goes to handleAccountResult whatever the request code. Otherwise only
        // specific request and result pairs act: 100 or 103 with result 4 set a pending lock, and
        // 102 with result 4 is also passed to handleAccountResult.
        if (resultCode == 8) {
            this.handleAccountResult(requestCode, resultCode, data);
        } else if (requestCode == 100) {
            if (resultCode == 4) {
                this.getLockHelper().setPendingLock(true);
            }
        } else if (requestCode == 102) {
            if (resultCode == 4) {
                this.handleAccountResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 103 && resultCode == 4) {
            this.getLockHelper().setPendingLock(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handleAccountResult(int requestCode, int resultCode, Intent data) {
        // When the app is not locked and the page loaded from PrefLockFragment (index 8) is
        // showing, that page returns to the root. Because 8's parent is 0, the lock page's result
        // is handed to the main page.
        if (!UICommand.isAppLocked(this) && this.getCurrentIndex() == 8) {
            this.restorePage(8, 0, "设置");
        }

        if (requestCode == 103 && resultCode == 7) {
            UICommand.startModifyLockPattern(this);
        }
    }

    public void showSaveButton(boolean show, boolean enable, boolean animate) {
        this.showFinishButton(show, enable, animate);
        // showFinishButton sets its own label, so this call must come after it to leave the save
        // label showing.
        this.finishButton.setText("保存");
    }

    public void showFinishButton(boolean show, boolean enable, boolean animate) {
        this.finishButton.setVisibility(show ? View.VISIBLE : View.GONE);
        this.finishButton.setEnabled(enable);
        if (animate) {
            this.finishButton.startAnimation(show ? this.fadeInAnim : this.fadeOutAnim);
        }
        this.finishButton.setText("完成");
    }

    /**
     * The cancel and back buttons swap places: showing cancel hides back, and the reverse. When
     * animated, each fades the matching way.
     */
    public void showCancelButton(boolean show, boolean enable, boolean animate) {
        this.cancelButton.setEnabled(enable);
        this.cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        this.backButton.setVisibility(show ? View.GONE : View.VISIBLE);
        if (animate) {
            this.cancelButton.startAnimation(show ? this.fadeInAnim : this.fadeOutAnim);
            this.backButton.startAnimation(!show ? this.fadeInAnim : this.fadeOutAnim);
        }
    }
}

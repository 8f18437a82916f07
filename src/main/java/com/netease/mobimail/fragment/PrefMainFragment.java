/*
 * Builds the main settings screen. It inflates the layout and binds its rows, adds one row per
 * mail account, sets the title, and attaches a separate listener object to each fixed row and to
 * the exit button, passing this fragment to each. The host context must be a
 * MailPreferenceExActivity, because the fragment casts it and later uses it for titles, package
 * lookups and account rows. initAbout decides whether the about row shows its new-version badge,
 * and onUpdate reruns it so the badge follows fresh update data.
 */
package com.netease.mobimail.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.widget.PrefBlockContainer;
import com.netease.mobimail.widget.PrefSingleLineItem;

import java.util.List;

public class PrefMainFragment extends BaseFragment {

    public static final String UPDATE_ITEM_ABOUT = "about_update";

    private PrefSingleLineItem mItemLock, mItemSound, mItemScore, mItemFeedback,mItemBackup;
    private Button mBtnExit;
    private PrefBlockContainer mLLAccounts;
    private ViewGroup mVgAbout;
    private ImageView mIvNew;

    MailPreferenceExActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pref_main, container, false);

        // The cast throws ClassCastException if the inflater's context is any other activity type.
        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mLLAccounts = (PrefBlockContainer) rootView.findViewById(R.id.pref_accounts);

        mItemLock = (PrefSingleLineItem) rootView.findViewById(R.id.pref_lock);
        mItemSound = (PrefSingleLineItem) rootView.findViewById(R.id.pref_sound);
        mItemScore = (PrefSingleLineItem) rootView.findViewById(R.id.pref_others_score);
        mItemFeedback = (PrefSingleLineItem) rootView.findViewById(R.id.pref_others_feedback);
        mItemBackup = (PrefSingleLineItem) rootView.findViewById(R.id.pref_backup);

        mVgAbout = (ViewGroup) rootView.findViewById(R.id.pref_others_about);
        mIvNew = (ImageView) mVgAbout.findViewById(R.id.img_new);

        mBtnExit = (Button) rootView.findViewById(R.id.exit_app);

        mActivity.setTitleText("设置", false);
        addAccountButton();
        initAbout();

        mItemLock.setOnClickListener(new PasswordProtectClickListener(this));
        mItemSound.setOnClickListener(new SoundClickListener(this));
        mItemScore.setOnClickListener(new RateAppClickListener(this));
        mItemFeedback.setOnClickListener(new FeedbackClickListener(this));
        mItemBackup.setOnClickListener(new ContactBackupPageClickListener(this));
        mVgAbout.setOnClickListener(new AboutClickListener(this));
        mBtnExit.setOnClickListener(new AppShareClickListener(this));

        return rootView;
    }


    /**
     * Returns true as soon as any account reports isLoggedOut, and false when none does or the
     * account list is empty.
     */
    final boolean hasNeteaseFreeAccount(){
        List<MailAccount> accounts = UICommand.getAllAccounts();
        for (MailAccount account : accounts) {
            if (account.isLoggedOut())
                return true;
        }
        return false;
    }

    private void addAccountButton() {
        List<MailAccount> accounts = UICommand.getAllAccounts();
        // Each account gets a clickable row titled with its email, with position 1 for middle
        // rows, 0 for the first and 2 for the last; three accounts give positions 0, 1 and 2, and
        // an empty list adds no rows.
        for (int i = 0; i < accounts.size(); i++) {
            final MailAccount account = accounts.get(i);
            PrefSingleLineItem item = new PrefSingleLineItem(mActivity);
            item.setItemTitle(account.getEmail());
            item.setItemPosition(1);
            item.setItemClickable(true);

            // first and last items get their own positions
            if (i == 0) {
                item.setItemPosition(0);
            }
            // With a single account both checks match, and this later call leaves the lone row at
            // position 2.
            if (i == accounts.size()-1) {
                item.setItemPosition(2);
            }

            item.setOnClickListener(new AccountClickListener(this, account));
            mLLAccounts.addView(item);
        }
    }

    public void initAbout() {
        // The badge is hidden first so a call from onUpdate clears a badge left over from earlier
        // data; each early return below keeps it hidden.
        mIvNew.setVisibility(View.GONE);
        PackageManager manager = mActivity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            if (info == null)
                return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        FolderViewState fvs = UICommand.getUpdateInfo();
        // The badge shows only when stored update data exists and its level exceeds the installed
        // versionCode, for example level 120 against versionCode 118; equal values keep it hidden.
        if (fvs != null && fvs.getLevel() > info.versionCode) { // 升级
            mIvNew.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdate(Bundle data) {
        initAbout();
    }

}

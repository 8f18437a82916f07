package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.widget.PrefDoubleLineItem;

/**
 * app设置--帐号设置 (page 1): the settings of the account chosen on the main page. Each row opens
 * its sub-page: signature (2), new-mail notification (3), sender name (9), server settings (10)
 * and folder settings (11).
 */
public class PrefAccountFragment extends BaseFragment {

    MailPreferenceExActivity mActivity;

    private PrefDoubleLineItem mItemNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_account, container, false);

        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mItemNotification = (PrefDoubleLineItem) root.findViewById(R.id.pref_account_notification);
        root.findViewById(R.id.pref_account_signature).setOnClickListener(new SignatureClickListener(this));
        mItemNotification.setOnClickListener(new NewMailNotifyClickListener(this));
        root.findViewById(R.id.pref_account_sender).setOnClickListener(new SenderNameClickListener2(this));
        root.findViewById(R.id.pref_account_server).setOnClickListener(new ServerSettingsClickListener(this));
        root.findViewById(R.id.pref_account_folder).setOnClickListener(new FolderSettingsClickListener(this));

        refreshNotification();

        return root;
    }

    @Override
    public void onReInit() {
        refreshNotification();
    }

    /**
     * The notification page reports a change of the switch or of the folders with
     * "notification_folders_update".
     */
    @Override
    public void onUpdate(Bundle bundle) {
        if (bundle.containsKey("notification_folders_update")) {
            refreshNotification();
        }
    }

    private void refreshNotification() {
        MailAccount account = mActivity.getCurrentAccount();
        if (account != null) {
            mItemNotification.setItemSubTitle(account.isEnabled() ? "开启" : "关闭");
        }
    }
}

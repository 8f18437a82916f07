package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.R;

/**
 * app设置--密码保护 (page 8), shown once a lock pattern is set: change the pattern
 * (GestureLockClickListener) or clear it (PasswordLockClickListener). The lock screen's result
 * comes back to MailPreferenceExActivity.
 */
public class PrefLockFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_lock, container, false);

        root.findViewById(R.id.pref_lock_modify).setOnClickListener(new GestureLockClickListener(this));
        root.findViewById(R.id.pref_lock_clear).setOnClickListener(new PasswordLockClickListener(this));

        return root;
    }
}

/*
 * Shows the address of the account held by the host ServerConfigActivity, with a verify button,
 * and handles an authentication result under REQUEST_CODE_AUTH. onCreateView fetches the account
 * once into mAccount, and onActivityResult compares the returned address with it.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;

/**
 * {@link PrefGmailAuthFragment}
 * 账号设置，认证页
 */
public final class PrefGmailAuthFragment extends BaseFragment {

	/**
	 * The only request code onActivityResult acts on.
	 */
	public static final int REQUEST_CODE_AUTH = 17;
	
	private Context mContext;

	private TextView mTextViewAddress;
	private Button mButtonVerify;

	MailAccount mAccount;

	public static PrefGmailAuthFragment newInstance() {
		return new PrefGmailAuthFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		View root = inflater.inflate(R.layout.pref_gmail_auth, container, false);
		mTextViewAddress = (TextView) root.findViewById(R.id.content);
		mButtonVerify = (Button) root.findViewById(R.id.button_verify);
		
		mAccount = getExtAccount();
		if (mAccount != null) {
			mTextViewAddress.setText(mAccount.getEmail());
		}
		mButtonVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return root;
	}
	
	private MailAccount getExtAccount() {
		// Any other host yields null, and the address text is left as the layout sets it.
		if (mContext instanceof ServerConfigActivity) {
			return ((ServerConfigActivity) mContext).getAccount();
		}
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 响应认证回调
		if (REQUEST_CODE_AUTH == requestCode && resultCode == Activity.RESULT_OK
				&& data != null) {
			String inputAddress = data.getStringExtra(a.auu.a_2.c(""));
			// Relies on mAccount being set, so the host must be a ServerConfigActivity. The
			// comparison is exact and case-sensitive: a match shows a toast and finishes the host,
			// while a mismatch shows a one-button dialog naming the expected address.
			if (mAccount.getEmail().equals(inputAddress)) {
				UiUtils.showToast(mContext, R.string.pref_verify_success);
				getActivity().finish();
			} else {
				String message = getString(R.string.pref_verify_inconsistent,
						mAccount.getEmail());
				UiUtils.showChoiceDialog(mContext, null, message, getString(R.string.ok),
						null, null, null);
			}
		}
	}

}

package com.netease.mobimail.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.Calendar;

public class PrefAboutFragment extends BaseFragment {

	private TextView mTvVersion;
	LoadingDialog mUpdateProgress;
	private Button mBtnCheckUpdate;
	private Button mBtnPrivacyDeclaration;
	private TextView mTvCopyRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pref_about, container, false);
		Context context = inflater.getContext();

		mTvVersion = (TextView) v.findViewById(R.id.pref_about_current_version);
		mBtnCheckUpdate = (Button) v.findViewById(R.id.pref_about_check_update);
		mBtnPrivacyDeclaration = (Button) v.findViewById(R.id.pref_about_privacy_declaration);
		mTvCopyRight = (TextView) v.findViewById(R.id.pref_about_copyright);

		String currentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
		String copyright = getResources().getString(R.string.pref_about_copyright);
		// The year is appended directly after the resource text with no separator.
		mTvCopyRight.setText(copyright + currentYear);

		PackageManager packageManager = inflater.getContext().getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup fails, the version text is left unset and the check-update button
		// gets no listener.
		if (packageInfo != null) {
			mTvVersion.setText(getVersionName(packageInfo.versionName));
			FolderViewState versionInfo = UICommand.getUpdateInfo();
			if (versionInfo != null) {
				// For example, level 120 against installed code 110 labels the button with
				// getIconName and attaches the upgrade listener.
				if (versionInfo.getLevel() > packageInfo.versionCode) {
					mBtnCheckUpdate.setText("升级到" + versionInfo.getIconName());
					mBtnCheckUpdate.setOnClickListener(new AboutItemClickListener(PrefAboutFragment.this, context, versionInfo));
				} else {
					mBtnCheckUpdate.setOnClickListener(new UpdateCheckClickListener(PrefAboutFragment.this, context));
				}
			}
		}

		mBtnPrivacyDeclaration.setOnClickListener(new LegalClickListener(PrefAboutFragment.this, context));

		return v;
	}

	/**
	 * 获取版本名
	 * 
	 * @param sysVersionName
	 *            系统版本名
	 * @return 自定义格式的版本名称
	 */
	private String getVersionName(String sysVersionName) {
		// Drops the last dot and what follows it and prefixes "V", so "3.1.0" becomes "V3.1".
		return "V" + sysVersionName.substring(0, sysVersionName.lastIndexOf("."));
	}
}

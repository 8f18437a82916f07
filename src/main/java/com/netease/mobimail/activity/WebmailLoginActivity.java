/*
 * Logs one stored mail account in with the pass user name and password that the launching intent
 * carries, through a PassAccountChecker. onCreate reads the extras and filters the stored accounts
 * into accountList, builds the views around the first match, then starts an automatic check. The
 * login button later passes the chosen address to that same checker, which calls back through
 * onLoginSuccess. When more than one account qualifies, a popup list lets the user change the
 * selection. Results reach the caller under request code 10, either straight from a login or after
 * the add-account screen returns.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AccountListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.login.PassAccountChecker;
import com.netease.mobimail.module.login.WebmailLoginView;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description 网易邮帐号登录
 */
public class WebmailLoginActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WebmailLoginView {
	private final static String TAG = WebmailLoginActivity.class.getSimpleName();
	private String userName; //通行证用户名
	private String password;
	private String mailAddress;
	/**
	 * Candidate accounts, filled only by loadIntentData; index 0 becomes the default selection.
	 */
	private List<MailAccount> accountList;

	private View accountLayout;
	TextView accountView;
	private TextView loginTitleView, otherLoginView, cancelLoginView;
	private Button loginButton;
	/**
	 * Always an element of accountList, replaced in onItemClick; its address is what the login
	 * button submits.
	 */
	private MailAccount selectedAccount;
	private PopupWindow accountPopup;
	private ListView accountListView;
	private AccountListAdapter accountAdapter;

	private PassAccountChecker loginPresenter;
	private boolean fromNeteasePass; // 直接网易邮帐号登录进来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webmail_login);
		// Order matters: initViews reads accountList and selectedAccount, so the extras must be
		// loaded first, and startLogin must create loginPresenter before any click can use it.
		loadIntentData();
		initViews();
		startLogin();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		userName = intent.getStringExtra(a.auu.a_2.c(""));
		password = intent.getStringExtra(a.auu.a_2.c(""));
		mailAddress = intent.getStringExtra(a.auu.a_2.c(""));
		fromNeteasePass = intent.getBooleanExtra(a.auu.a_2.c(""), false);
		accountList = new ArrayList<MailAccount>();
		if (fromNeteasePass) {
			for (MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
				if (MailUtils.isKnownMailDomain(account.getEmail())) {
					accountList.add(account);
				}
			}
		}else {
			for (MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
				if (account.getEmail().contains(mailAddress) && TextUtils.isEmpty(account.getWebmailToken())) {
					accountList.add(account);
				}
			}
		}
		// Precondition: at least one account must match, or get(0) throws
		// IndexOutOfBoundsException.
		selectedAccount = accountList.get(0);
		Log.d(TAG, a.auu.a_2.c("") + userName);
	}

	private void startLogin() {
		loginPresenter = new PassAccountChecker(this);
		loginPresenter.setPassAccount(userName, password);
		// Auto-check is switched on before check() so that the first check runs on its own as soon
		// as the screen opens.
		loginPresenter.setAutoCheck(true);
		loginPresenter.check();
	}

	private void initViews() {
		accountLayout = findViewById(R.id.layout_login_account);
		loginTitleView = (TextView) findViewById(R.id.tv_webmail_login);
		accountView = (TextView) findViewById(R.id.tv_webmail_login_account);
		loginButton = (Button) findViewById(R.id.button_login);
		otherLoginView = (TextView) findViewById(R.id.tv_login_other);
		cancelLoginView = (TextView) findViewById(R.id.tv_cancel_login);

		otherLoginView.setText(getString(R.string.login_other_mail_account, mailAddress));
		loginButton.setOnClickListener(this);
		otherLoginView.setOnClickListener(this);
		cancelLoginView.setOnClickListener(this);

		if (fromNeteasePass) {
			otherLoginView.setVisibility(View.GONE);
			loginTitleView.setText(R.string.login_netease_pass);
		}

		accountView.setText(selectedAccount.getEmail());
		// With several accounts the row gets a drop arrow, the popup is built and the row becomes
		// clickable; with one account the row is disabled, so no popup can open.
		if (accountList.size() > 1) { //设置多账号下的样式
			accountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_mailcompose_sender_selector, 0);
			accountView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_paddingright));
			initAccountPopup();
			accountLayout.setEnabled(true);
			accountLayout.setOnClickListener(this);
		}else {
			accountLayout.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null check covers a destroy that happens before startLogin assigned the checker.
		if (loginPresenter != null) {
			loginPresenter.release();
		}
	}

	private void showAccountPopup(View anchor) {
		// The popup is built here only if initViews has not already built it.
		if (accountPopup == null) {
			initAccountPopup();
		}
		int index = 0;
		try {
			// indexOf returns -1 rather than throwing when the account is absent; because
			// selectedAccount comes from the list, it normally yields the account's own position.
			index = accountList.indexOf(selectedAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		accountListView.setSelection(index);
		accountPopup.showAsDropDown(anchor, getResources().getDimensionPixelSize(R.dimen.webmail_login_Account_pop_left_offset), 0);
		// Arrow flips up while the list is open; the dismiss listener below flips it back.
		accountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_mailcompose_sender_selector_up, 0);
	}

	private void initAccountPopup() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.account_choose_pop, null);
		accountListView = (ListView) popupView.findViewById(R.id.lv_account_list);
		accountAdapter = new AccountListAdapter(this);
		accountAdapter.setAccounts(accountList);
		accountAdapter.setSelectedAccount(selectedAccount);
		accountAdapter.setShowSelected(true);
		accountListView.setAdapter(accountAdapter);
		accountListView.setOnItemClickListener(this);

		// Up to five accounts wrap their height; six or more get a fixed height of 5.5 rows, so
		// the list scrolls and the next row shows half cut. Width is the screen width minus a
		// fixed offset in both cases.
		if (accountList.size() <= 5) {
			accountPopup = new PopupWindow(popupView, UiUtils.getScreenWidth(this) 
					- getResources().getDimensionPixelSize(R.dimen.webmail_login_Account_pop_width_offset), 
					LayoutParams.WRAP_CONTENT, true);
		}else {
			accountPopup = new PopupWindow(popupView, UiUtils.getScreenWidth(this)
					- getResources().getDimensionPixelSize(R.dimen.webmail_login_Account_pop_width_offset), 
					getPopupHeight(), true);	
		}

		accountPopup.setTouchable(true);
		accountPopup.setOutsideTouchable(true);
		// A non-null background drawable, even one holding a null bitmap, lets outside touches
		// dismiss the popup on platform versions that need one.
		accountPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				accountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_mailcompose_sender_selector, 0);
			}
		});
	}

	private int getPopupHeight() {
		// Example: a 48 px item height gives (int)(48 * 5.5) = 264 px.
		return (int) (getResources().getDimensionPixelSize(R.dimen.mail_folder_account_list_item_height) * 5.5);
	}

	/**
	 * Writes four extras that loadIntentData reads back under matching keys; request code 10 is
	 * the code the caller receives the result under.
	 */
	public static void launch(Activity activity, 
			String userName, 
			String password, 
			String address, 
			boolean fromNeteasePass) {
		Intent intent = new Intent(activity, WebmailLoginActivity.class);
		intent.putExtra(a.auu.a_2.c(""), userName);
		intent.putExtra(a.auu.a_2.c(""), password);
		intent.putExtra(a.auu.a_2.c(""), address);
		intent.putExtra(a.auu.a_2.c(""), fromNeteasePass);
		activity.startActivityForResult(intent, 10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_login_account:
			this.showAccountPopup(v);
			break;
		case R.id.button_login:
			// The view and the mode are set on the checker before login, so the success callback
			// reaches onLoginSuccess with the right mode.
			this.loginPresenter.setLoginView(this);
			this.loginPresenter.setFromNeteasePass(fromNeteasePass);
			this.loginPresenter.login(selectedAccount.getEmail());
			break;
		case R.id.tv_login_other:
			// Uses request code 10, the same code onActivityResult handles by passing a result up
			// and finishing.
			UICommand.startActivityForResultWithTransition(this, new Intent(this, AddAccountActivity.class), 10);
			break;
		case R.id.tv_cancel_login:
			UICommand.finishWithTransition(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedAccount = accountList.get(position);
		accountView.setText(selectedAccount.getEmail());
		accountAdapter.setSelectedAccount(selectedAccount);
		accountAdapter.notifyDataSetChanged();
		accountPopup.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 always finishes this screen, and forwards RESULT_OK with a flag only when the
		// child succeeded; code 5 with OK asks the checker to refresh instead.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra(a.auu.a_2.c(""), true);
				setResult(RESULT_OK, intent);
			}
			UICommand.finishWithTransition(this);
		}else if (requestCode == 5 && resultCode == RESULT_OK 
				&& loginPresenter != null) {
			loginPresenter.refresh();
		}
	}

	@Override
	public void onLoginSuccess() {
		//处理登录成功逻辑，绑定 or 直接登录
		StatisticsManager.getInstance().recordCount(a.auu.a_2.c(""), 1, new Object[0]);
		// Pass mode moves on to the success screen; otherwise the caller gets RESULT_OK with a
		// boolean flag. The screen finishes in both cases.
		if (fromNeteasePass) {
			startActivity(new Intent(this, LoginNeteasePassSuccessActivity.class));
		}else {
			Intent intent = new Intent();
			intent.putExtra(a.auu.a_2.c(""), true);
			setResult(RESULT_OK, intent);
		}
		UICommand.finishWithTransition(this);
	}
}

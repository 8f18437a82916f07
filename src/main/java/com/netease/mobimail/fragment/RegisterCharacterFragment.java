/*
 * Collects the local part of a new mailbox from an edit box and a domain from DOMAINS, checks it
 * against local rules, and asks AccountApi whether the name can be taken. newInstance splits a
 * preset address into prefix and domain in the argument Bundle, onCreate reads them back, and
 * onCreateView fills the views and wires listener objects that each receive this fragment. next()
 * locks the inputs through changeUIOperateStatus(false), and each rejection path unlocks them
 * again through showDialogWithOk. While needInit is true the name check is preceded by
 * AccountApi.initAsync, and onDestroyView marks the fragment removed and cancels both pending
 * works.
 */
package com.netease.mobimail.fragment;

import text.codec.StringDecoder;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.PopupMenuAdapter;
import com.netease.mobimail.adapter.PopupMenuItem;
import com.netease.mobimail.net.task.CancellableAsyncWork;
import com.netease.mobimail.module.register.AccountApi;
import com.netease.mobimail.module.register.RegisterData;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.ListPopupMenu;
import com.netease.mobimail.widget.RegisterNextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册-输入注册的邮箱地址
 */
public class RegisterCharacterFragment extends BaseFragment {
	private static final String EMAIL_PREFIX = "";
	private static final String EMAIL_SUFFIX = "";

	public static final String URI_MOBILE = "";
	public static final String URI_NEXT_STEP = "";
	
	private static final Pattern EMAIL_CONTENT_REGEX = Pattern.compile(StringDecoder.decode(""));

	// UI
	EditText emailEditText;
	TextView domainTextView;
	private RegisterNextButton registerNextButton;
	private Button registerMobileEmailButton;
	ListPopupMenu domainPopupMenu;

	final String[] DOMAINS = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String emailPrefix;
	String emailSuffix;

	RegisterData data = null;
	boolean needInit = true; // 是否需要初始化

	// listeners
	RegisterStepListener mListener;

	// works
	CancellableAsyncWork initAsyncWork = null;
	CancellableAsyncWork checkUserNameAsyncWork = null;

	// others
	Context mContext;
	boolean isRemoved = false;

	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new RegisterCharacterLayoutListener(this);

	private final TextView.OnEditorActionListener onEditorActionListener = new RegisterCharacterEditorActionListener(this);


	/**
	 * The address is cut at the first separator: prefix is the text before it, and domain starts
	 * at the separator itself, so the separator stays with the domain. For a null or empty address
	 * both stay null and are stored as null, and each call also records one statistics count.
	 */
	public static RegisterCharacterFragment newInstance(String emailAddress) {
		String prefix = null;
		String domain = null;
		if (!TextUtils.isEmpty(emailAddress)) {
			int domainIndex = emailAddress.indexOf(StringDecoder.decode(""));
			prefix = emailAddress.substring(0, domainIndex);
			domain = emailAddress.substring(domainIndex);
		}
        RegisterCharacterFragment fragment = new RegisterCharacterFragment();
		// 传递邮箱前缀和域名
		Bundle args = new Bundle();
		args.putString(StringDecoder.decode(""), prefix);
		args.putString(StringDecoder.decode(""), domain);
		args.putString(StringDecoder.decode(""), ResourceUtils.getString(R.string.register_character_email));
		fragment.setArguments(args);
		StatisticsManager.getInstance()
				.recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent only when the fragment is built without newInstance; the fields
		// then stay null, and onCreateView falls back to DOMAINS[0] for the suffix.
		if (getArguments() != null) {
			emailPrefix = getArguments().getString(StringDecoder.decode(""));
			emailSuffix = getArguments().getString(StringDecoder.decode(""));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_character, container, false);

		mContext = inflater.getContext();
		isRemoved = false;
		
		emailEditText = (EditText) view.findViewById(R.id.editor_email);
		domainTextView = (TextView) view.findViewById(R.id.text_domain);
		registerNextButton = (RegisterNextButton) view.findViewById(R.id.next_button);
		registerMobileEmailButton = (Button) view.findViewById(R.id.register_mobile_email);

		setRegisterNextButton(registerNextButton);

		UiUtils.setupButton(mContext, registerNextButton);

		showSoftInputDelay(emailEditText);

		emailEditText.setOnEditorActionListener(onEditorActionListener);

		if (!TextUtils.isEmpty(emailPrefix)) {
			emailEditText.setText(emailPrefix);
		}

		// Only a suffix equal to one of DOMAINS is shown; any other value leaves domainTextView
		// with its layout text while emailSuffix keeps the given value.
		if (!TextUtils.isEmpty(emailSuffix)) {
			for (int i = 0; i < DOMAINS.length; i++) {
				if (emailSuffix.equals(DOMAINS[i])) {
					domainTextView.setText(DOMAINS[i]);
					break;
				}
			}
		} else {
			// With no preset suffix, the first domain becomes the suffix used by next() and the
			// checks.
			emailSuffix = DOMAINS[0];
		}

		domainTextView.setOnClickListener(new RegisterCharacterDomainClickListener(this));

		registerNextButton.setOnClickListener(new RegisterCharacterNextClickListener(this));

		registerMobileEmailButton.setOnClickListener(new RegisterCharacterMobileSwitchListener(this));
		
		// The layout listener is added on each view creation and receives this fragment; what it
		// does on layout lives in RegisterCharacterLayoutListener.
		view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		return view;
	}

	/**
	 * All inputs are switched together so nothing can be edited or switched while a request runs;
	 * false also puts the next button into its loading state.
	 */
	private void changeUIOperateStatus(boolean enable) {
		if (enable) {
			registerNextButton.setLoading(false);
			emailEditText.setEnabled(true);
			domainTextView.setEnabled(true);
			registerMobileEmailButton.setEnabled(true);
		} else {
			registerNextButton.setLoading(true);
			emailEditText.setEnabled(false);
			domainTextView.setEnabled(false);
			registerMobileEmailButton.setEnabled(false);
		}
	}

	/**
	 * 点击下一步
	 */
	final void next() {
		changeUIOperateStatus(false);

		// The typed text may be a full address: when it contains the separator it must end with
		// the domain now shown, e.g. with shown domain D, "abcdefD" passes and D is removed to
		// leave "abcdef", while "abcdef" plus another domain is rejected.
		String emailPrefixCopy = emailEditText.getText().toString().trim();
		String suffix = domainTextView.getText().toString().trim();

		if (!TextUtils.isEmpty(emailPrefixCopy)) {
			if (emailPrefixCopy.contains(StringDecoder.decode(""))) {
				if (!emailPrefixCopy.endsWith(suffix)) {
					showDialogWithOk(R.string.register_email_content_limit, true);
					return;
				}
				emailPrefixCopy = emailPrefixCopy.replaceAll(suffix, "");
				emailSuffix = suffix;
			}
			// The stripped prefix is written back so the box never shows the domain as well as the
			// domain label.
			emailPrefix = emailPrefixCopy;
			emailEditText.setText(emailPrefix);

			// Rules run in order: first character a letter, then a length of 6 to 18 inclusive,
			// then EMAIL_CONTENT_REGEX must find a match; e.g. "abc12" passes the letter test but
			// fails on its 5 characters. Text equal to the domain alone becomes empty after
			// stripping and is caught here.
			if (TextUtils.isEmpty(emailPrefix) || !Character.isLetter(emailPrefix.toCharArray()[0])) {
				showDialogWithOk(R.string.register_email_must_start_with_letter, true);
				return;
			}

			if (emailPrefix.length() < 6 || emailPrefix.length() > 18) {
				showDialogWithOk(R.string.register_email_length_limit, true);
				return;
			}

			Matcher matcher = EMAIL_CONTENT_REGEX.matcher(emailPrefix);
			if (!matcher.find()) {
				showDialogWithOk(R.string.register_email_content_limit, true);
				return;
			}

			// needInit decides whether the init request runs before the name check.
			if (needInit) {
				checkUsernameWithInitAsync(emailPrefix, emailSuffix);
			} else {
				checkUsernameAsync(emailPrefix, emailSuffix);
			}
		} else {
			showDialogWithOk(R.string.register_please_input_email, true);
		}
	}

	/**
	 * 检查用户名
	 */
	private void checkUsernameWithInitAsync(String emailPrefix, String emailSuffix) {
		// The work is kept so onDestroyView can cancel it; the callback gets the prefix and suffix
		// as passed, not the fields read later.
		initAsyncWork = AccountApi.initAsync(new RegisterCharacterInitCallback(this, emailPrefix, emailSuffix));
	}

	/**
	 * 检查用户名
	 */
	final void checkUsernameAsync(String emailPrefix, String emailSuffix) {
		// email is the full address, prefix followed by suffix, handed to the callback along with
		// this fragment.
		final String email = emailPrefix + emailSuffix;
		checkUserNameAsyncWork = AccountApi.checkUsernameAsync(emailPrefix, emailSuffix, new RegisterCharacterCheckCallback(this, email));
	}

	/**
	 * Each domain becomes a menu item whose id is its index in DOMAINS, and the popup is as wide
	 * as domainTextView; before layout getWidth() returns 0, so the width is only meaningful once
	 * the view has been laid out.
	 */
	final void createDomainPopupMenu() {
		List<PopupMenuItem> itemList = new ArrayList<PopupMenuItem>();

		for (int i = 0; i < DOMAINS.length; i++) {
			itemList.add(new PopupMenuItem(DOMAINS[i], i));
		}

		final int domainViewWidth = domainTextView.getWidth();
		PopupMenuAdapter domainMenuAdapter = new PopupMenuAdapter(mContext, R.layout.register_character_domain_menu_item, itemList);

		domainPopupMenu = new ListPopupMenu(mContext, domainMenuAdapter, domainViewWidth);
		domainPopupMenu.setOnItemClickListener(new RegisterCharacterDomainItemListener(this));

		domainPopupMenu.getPopupWindow().setAnimationStyle(R.anim.fade_in);
	}

	/**
	 * Inputs are re-enabled before the dialog appears, which lets each failed check in next()
	 * simply return.
	 */
	final void showDialogWithOk(int stringResId, boolean isError) {
		changeUIOperateStatus(true);
		UiUtils.showAlertDialog(mContext, false, "", getString(stringResId), new RegisterCharacterDialogCallback(this, isError));
	}

	/**
	 * The 100 ms delay gives the edit box time to be attached before the soft keyboard task runs.
	 */
	final void showSoftInputDelay(EditText editText) {
		// 延迟唤醒输入法
		editText.postDelayed(new RegisterCharacterSoftInputTask(this, editText), 100);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The text is not trimmed, so a box holding only spaces counts as not empty.
	 */
	public boolean isEmailEmpty() {
		String emailAddress = emailEditText.getText().toString();
		return TextUtils.isEmpty(emailAddress);
	}
	
	@Override
	public void onDestroyView() {
		// isRemoved is set before the works are cancelled, so code that checks the flag can see
		// the view is gone.
		isRemoved = true;
		if (initAsyncWork != null) {
			initAsyncWork.cancel();
		}
		if (checkUserNameAsyncWork != null) {
			checkUserNameAsyncWork.cancel();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement RegisterStepListener; otherwise attaching fails with a
		// ClassCastException that names the activity.
		try {
			mListener = (RegisterStepListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + StringDecoder.decode(""));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener after detach keeps callbacks that arrive later from reaching the
		// old activity.
		mListener = null;
	}
}

/*
 * Collects a mobile number, checks its form locally, and asks AccountApi whether it can be
 * registered before moving on through the activity's RegisterStepListener. newInstance stores a
 * preset value in the argument Bundle, onCreate copies it into mobile, and onCreateView fills the
 * box and wires listener objects that each receive this fragment. next() disables the inputs and
 * either starts checkMobileAsync or shows an error dialog that enables them again, and
 * onNotifyResult maps the returned ApiResult code to the next step or a dialog. onDestroyView sets
 * isRemoved and cancels asyncWork, so results that arrive later are ignored.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.CancellableAsyncWork;
import com.netease.mobimail.module.register.AccountApi;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.PhoneNumberUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.RegisterNextButton;

/**
 * 注册-输入Mobile激活的手机号邮箱地址
 */
public class RegisterMobileFragment extends BaseFragment {
	private static final String MOBILE = "";

	public static final String URI_NEXT_STEP = "";
	public static final String URI_CHARACTER = "";

	EditText mobileEditText;

    // listeners
    RegisterStepListener mListener;

	// UI
	private RegisterNextButton registerNextButton;
	private Button registerCharacterEmailButton;

	// others
	Context mContext;
    String mobile;
    CancellableAsyncWork asyncWork = null;
	private boolean isRemoved = false;
	
	// listeners
	private final TextView.OnEditorActionListener onEditorActionListener = new RegisterMobileEditorActionListener(this);
	
	/**
	 * The preset value and a resource string go into the Bundle under their keys, and each call
	 * records one statistics count.
	 */
	public static RegisterMobileFragment newInstance(String mobileEmail) {
		RegisterMobileFragment fragment = new RegisterMobileFragment();
		Bundle args = new Bundle();
		args.putString(StringDecoder.decode(""), mobileEmail);
		args.putString(StringDecoder.decode(""), ResourceUtils.getString(R.string.register_mobile_email));
		fragment.setArguments(args);
		
		StatisticsManager.getInstance()
				.recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mobile = getArguments().getString(StringDecoder.decode(""));
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_mobile, container, false);

		mContext = inflater.getContext();
		isRemoved = false;

		// The mobile box reuses the editor_email id from its own layout, register_mobile.
		mobileEditText = (EditText) view.findViewById(R.id.editor_email);
		registerNextButton = (RegisterNextButton) view.findViewById(R.id.next_button);
		registerCharacterEmailButton = (Button) view.findViewById(R.id.register_character_email);

		setRegisterNextButton(registerNextButton);
		
		UiUtils.setupButton(mContext, registerNextButton);

		showSoftInputDelay(mobileEditText);

		if (!TextUtils.isEmpty(mobile)) {
			mobileEditText.setText(mobile);
		}

		mobileEditText.setOnEditorActionListener(onEditorActionListener);
		
		registerNextButton.setOnClickListener(new RegisterMobileNextClickListener(this));

		registerCharacterEmailButton.setOnClickListener(new RegisterMobileCharacterSwitchListener(this));

		return view;
	}

	/**
	 * All inputs are switched together; false also puts the next button into its loading state so
	 * a second request can't start.
	 */
	private void changeUIOperateStatus(boolean enable) {
		if (enable) {
			registerNextButton.setLoading(false);
			mobileEditText.setEnabled(true);
			registerCharacterEmailButton.setEnabled(true);
		} else {
			registerNextButton.setLoading(true);
			mobileEditText.setEnabled(false);
			registerCharacterEmailButton.setEnabled(false);
		}
	}

	/**
	 * 点击下一步
	 */
	final void next() {
		changeUIOperateStatus(false);
		
		// mobile keeps the trimmed input as typed; the normalized copy is used only for the checks
		// below.
		mobile = mobileEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(mobile)) {
			String normalizedMobile = PhoneNumberUtils.normalize(mobile);
			
			// Anything that still holds a non-digit after normalization is a format error, checked
			// before the prefix test.
			if (!TextUtils.isDigitsOnly(normalizedMobile)) {
				showDialogWithOk(R.string.register_alert_telephone_number_err, true);
			} else {
				// A number without the required prefix gets the "supports" message rather than the
				// format error; with the prefix it must be exactly 11 digits and pass
				// PhoneNumberUtils.isMobileNumber, e.g. a 10-digit number is a format error.
				if (normalizedMobile.startsWith(StringDecoder.decode(""))) {
					// 检查是否合法的手机号码
					if (normalizedMobile.length() == 11 && PhoneNumberUtils.isMobileNumber(normalizedMobile)) {
						// The request sends mobile, the trimmed text before normalization, not
						// normalizedMobile.
						asyncWork = AccountApi.checkMobileAsync(mobile, new RegisterMobileCheckCallback(this));
                    } else {
                    	showDialogWithOk(R.string.register_alert_telephone_number_err, true);
                    }
                } else {
                    showDialogWithOk(R.string.register_alert_telephone_number_supports, true);
                }
            }
        } else {
            showDialogWithOk(R.string.register_please_input_mobile_number, true);
        }
    }

    /**
     * eventArgs must be an ApiResult. Code 0 moves to the next step with mobile, 54 shows the
     * already-activated dialog, 4 shows the network error with isError false, and any other code
     * shows the unknown error.
     */
    final void onNotifyResult(Object eventArgs) {
		// Results that arrive after onDestroyView are dropped, because the views and context may
		// no longer be usable.
		if (!isRemoved) {
			int result = ((ApiResult)eventArgs).getCode();
			
			if (result == 0) {
				// After onDetach the listener is null, so the step is skipped rather than failing.
				if (mListener != null) {
					mListener.onNextStep(StringDecoder.decode(""), mobile, false);
				}
            } else if (result == 54) {
            	showActivateDialog();
            } else if (result == 4) {
            	showDialogWithOk(R.string.register_alert_net_err, false);
            } else {
            	showDialogWithOk(R.string.register_alert_unknown_error, true);
            }
        }
    }

	/**
	 * Inputs are re-enabled first; the two buttons are labelled reactivate and OK, and each has
	 * its own listener that receives this fragment.
	 */
	private void showActivateDialog() {
		changeUIOperateStatus(true);
		UiUtils.showTwoFieldDialog(mContext, false, "", getString(R.string.register_mobile_has_activated), getString(R.string.register_reactivate), getString(R.string.ok), new RegisterMobileActivateDialogPositiveListener(this),
				new RegisterMobileActivateDialogNegativeListener(this));
	}

	final void showReactivateDialog() {
		changeUIOperateStatus(true);
		// The message template is filled with mobile followed by a fixed suffix.
		String reactivateMessage = String.format(getString(R.string.register_reactivate_message), mobile + StringDecoder.decode(""));
		UiUtils.showTwoFieldDialog(mContext, false, "", reactivateMessage, getString(R.string.ok), getString(R.string.cancel), new RegisterMobileReactivateDialogPositiveListener(this),
				new RegisterMobileReactivateDialogNegativeListener(this));
	}

    /**
     * Inputs are re-enabled before the dialog, so each failed check in next() ends the request
     * without leaving the UI locked.
     */
    private void showDialogWithOk(int stringResId, boolean isError) {
		changeUIOperateStatus(true);
        UiUtils.showAlertDialog(mContext, false, "", getString(stringResId), new RegisterMobileDialogCallback(this, isError));
	}

	/**
	 * The 100 ms delay gives the edit box time to be attached before the soft keyboard task runs.
	 */
	final void showSoftInputDelay(EditText editText) {
		// 延迟唤醒输入法
		editText.postDelayed(new RegisterMobileSoftInputTask(this, editText), 100);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The mobile box is read untrimmed, so text of only spaces counts as not empty.
	 */
	public boolean isEmailEmpty() {
		String emailAddress = mobileEditText.getText().toString();
		return TextUtils.isEmpty(emailAddress);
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
	public void onDestroyView() {
		// The flag is set before cancelling so onNotifyResult ignores any result that still
		// arrives.
		isRemoved = true;
		if (asyncWork != null) {
			asyncWork.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        mListener = null;
	}
}

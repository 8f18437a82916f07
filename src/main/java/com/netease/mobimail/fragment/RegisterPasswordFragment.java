/*
 * Collects a password twice, checks it locally, and then either registers the account through
 * AccountApi or hands the password to the host activity's RegisterStepListener. newInstance stores
 * the email and two flags as arguments, and onCreate reads them back. onCreateView uses the flags
 * to hide or show the agreement block and to choose the button label. checkAndNext enforces the
 * agreement checkbox, next validates the input, and onNotifyResult handles a register reply; a
 * failed reply sets needInit so the next valid submit calls AccountApi.init first. Pending calls
 * are cancelled when the view is destroyed.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.CancellableAsyncWork;
import com.netease.mobimail.module.register.AccountApi;
import com.netease.mobimail.module.register.RegisterData;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.RegisterNextButton;

import text.codec.StringDecoder;

/**
 * 注册-设置密码界面
 * 
 */
public class RegisterPasswordFragment extends BaseFragment {

	private static final String EMAIL = "";

	private static final String IS_MOBILE = "";

	private static final String NEED_IMG_VERIFY_CODE = "";
    
    private String email;

    private boolean isMobile;

    private boolean needIMGVerifyCode;

    private RegisterNextButton mBtnNext;
    
    public static final String URI_DONE = "";

    public static final String URI_NEXT = "";
    
    private TextView mTvMailAddr;

    EditText mEdtPasswordFst;

    EditText mEdtPasswordSec;

    private static final String SMS_CODE = "";

    /**
     * Holds the password only after next has accepted it; registerAlphaMail and onButtonPressed
     * read it, so it stays null until validation passes.
     */
    private String pwd;

    CheckBox mCBAgreement;//接受条款checkbox

    private RegisterStepListener mListener;

    private View mViewAgreement;//注册条款链接容器

    /**
     * Set to true by onNotifyResult after any non-zero reply, and never reset to false in this
     * class, so every later direct-register submit goes through initAndRegisterAlphaMail.
     */
    boolean needInit = false;
    
    private TextView termsServiceTextView = null;//可用条款

    private TextView userInstructionsTextView = null;//用户说明

    private TextView policyTextView = null;//隐私政策
    
    /**
     * Handles for the in-flight register and init calls, kept so that onDestroyView can cancel
     * them.
     */
    CancellableAsyncWork asyncWork = null;
    
    CancellableAsyncWork initAsyncWork = null;
    
    RegisterData data = null;
    
    /**
     * True from onDestroyView until the next onCreateView.
     */
    boolean isRemoved = false;
    
    Context mContext;

    public RegisterPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment RegisterPasswordFragment.
     */
    public static RegisterPasswordFragment newInstance(String email, boolean isMobile, boolean needIMGVerifyCode) {
    	RegisterPasswordFragment fragment = new RegisterPasswordFragment();
        // The arguments Bundle is kept by the framework when the fragment is re-created, so
        // onCreate can read the email and both flags back with the same decoded keys.
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), ResourceUtils.getString(R.string.register_set_password));
        args.putString(StringDecoder.decode(""), email);
        args.putBoolean(StringDecoder.decode(""), needIMGVerifyCode);
        args.putBoolean(StringDecoder.decode(""), isMobile);
        fragment.setArguments(args);
        
        // Records one count event whose value differs between the mobile and non-mobile paths.
        String action = isMobile ? StringDecoder.decode("") : StringDecoder.decode("");
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
    			1,
    			new Object[] { action });

        return fragment;
    }
    
    

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, for example after the empty constructor alone, email stays null and
		// both flags stay false.
		if (getArguments() != null) {
            email = getArguments().getString(StringDecoder.decode(""));
            isMobile = getArguments().getBoolean(StringDecoder.decode(""));
            needIMGVerifyCode = getArguments().getBoolean(StringDecoder.decode(""));
        }
	}
    
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Next on the first field moves to the second field through a delayed soft-input
            // request. Next on the second field, or Done on either field, submits. Returning true
            // consumes the action; any other action or view returns false so the default IME
            // handling runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    if (v.getId() == R.id.first_password) {
                        showSoftInputDelay(mEdtPasswordSec);
                        return true;
                    } else if (v.getId() == R.id.second_password) {
                    	checkAndNext();
                        return true;
                    }
                    break;
                case EditorInfo.IME_ACTION_DONE:
                	checkAndNext();
                    return true;
            }
            return false;
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rview = inflater.inflate(R.layout.register_password, container, false);
        mContext = inflater.getContext();
        isRemoved = false;
        mTvMailAddr = (TextView) rview.findViewById(R.id.tv_account);
        mEdtPasswordFst = (EditText) rview.findViewById(R.id.first_password);
        mEdtPasswordSec = (EditText) rview.findViewById(R.id.second_password);
        mBtnNext = (RegisterNextButton) rview.findViewById(R.id.button_login);
        setRegisterNextButton(mBtnNext);
        UiUtils.setupButton(mContext, mBtnNext);
        mCBAgreement = (CheckBox) rview.findViewById(R.id.agree_check);
        mViewAgreement =  rview.findViewById(R.id.agreement);
        mEdtPasswordFst.setOnEditorActionListener(onEditorActionListener);
        mEdtPasswordSec.setOnEditorActionListener(onEditorActionListener);

        showSoftInputDelay(mEdtPasswordFst);

        mTvMailAddr.setText(getString(R.string.register_account_info, email));

        // The mobile and image-code flows skip the agreement and label the button as a next step.
        // The three link views are looked up only in the else branch, so they stay null otherwise,
        // and changeUIOperateStatus checks for that.
        if (isMobile || needIMGVerifyCode) {
        	mViewAgreement.setVisibility(View.GONE);
        	mBtnNext.setButtonText(getString(R.string.register_next_step));
        }else{
        	mViewAgreement.setVisibility(View.VISIBLE);
        	mBtnNext.setButtonText(getString(R.string.register));
        	termsServiceTextView = (TextView) rview.findViewById(R.id.terms_of_service);
        	userInstructionsTextView = (TextView) rview.findViewById(R.id.user_instructions);
        	policyTextView = (TextView) rview.findViewById(R.id.policy);
        	termsServiceTextView.setOnClickListener(new TermsOfServiceClickListener(this));
        	userInstructionsTextView.setOnClickListener(new UserInstructionsClickListener(this));
        	policyTextView.setOnClickListener(new PolicyClickListener(this));
        }

        mBtnNext.setOnClickListener(new PasswordNextClickListener(this));
        
        return rview;
    }

    

    /**
     * true stops the button spinner and re-enables the fields, checkbox and links; false shows
     * loading and disables them all so input can't change during a request. Only
     * termsServiceTextView is null-checked because the three links are assigned together.
     */
    final void changeUIOperateStatus(final boolean working) {
        if (working) {
    		mBtnNext.setLoading(false);
     		mEdtPasswordFst.setEnabled(true);
     		mEdtPasswordSec.setEnabled(true);
     		mCBAgreement.setEnabled(true);
     		if (termsServiceTextView != null) {
     			termsServiceTextView.setEnabled(true);
     			userInstructionsTextView.setEnabled(true);
     			policyTextView.setEnabled(true);
     		}
            
        } else {
        	mBtnNext.setLoading(true);
        	mEdtPasswordFst.setEnabled(false);
        	mEdtPasswordSec.setEnabled(false);
        	mCBAgreement.setEnabled(false);
     		if (termsServiceTextView != null) {
     			termsServiceTextView.setEnabled(false);
     			userInstructionsTextView.setEnabled(false);
     			policyTextView.setEnabled(false);
     		}
        }
    }
    
    /**
     * The UI is disabled first. Rules run in order: both fields filled, password not equal to the
     * address prefix, length 6 to 16, not all one character, and both entries equal. The first
     * failure picks the message; for example "aaaaaaa" passes the length check with 7 characters
     * but fails as too simple.
     */
    final void next() {
        changeUIOperateStatus(false);
        String firstPwd = mEdtPasswordFst.getText().toString();
        String secondPwd = mEdtPasswordSec.getText().toString();
        // split returns the whole email as element 0 when the separator never occurs, so the
        // prefix is then the full address.
        String addrPrefix = email.split(StringDecoder.decode(""))[0];
        String invalidPwdMsg = null;
        if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
        	invalidPwdMsg = getString(R.string.register_alert_password_empty);
        } else if (TextUtils.equals(addrPrefix, firstPwd)) {
        	invalidPwdMsg = getString(R.string.register_alert_password_same_to_email);
        } else {
        	if (firstPwd.length() < 6 || firstPwd.length() > 16) {
        		invalidPwdMsg = getString(R.string.register_alert_password_length);
        	} else if(isSimplePassword(firstPwd)) {
        		invalidPwdMsg = getString(R.string.register_alert_password_too_simple);
        	} else if(!TextUtils.equals(firstPwd, secondPwd)) {
        		invalidPwdMsg = getString(R.string.login_error_invalid_password);
        	}
        }

        // On a failed rule the UI is re-enabled before the alert, so the user can edit and retry.
        if (invalidPwdMsg != null) {
        	changeUIOperateStatus(true);
        	UiUtils.showAlertDialog(mContext, false, "", invalidPwdMsg,
                    new PasswordMismatchDialogCallback(this, invalidPwdMsg));
        } else {
            pwd = firstPwd;
            // Direct registration stays in this fragment. The other flows pass the password to the
            // listener, and the UI is left in its loading state here.
            if (!isMobile && !needIMGVerifyCode) {
                if (needInit) {
                	initAndRegisterAlphaMail();
                } else {
                	registerAlphaMail();
                }
            } else {
    			onButtonPressed(null);
            }
        }
    }
    
    /**
     * 长度相同数字或字母
     */
    private boolean isSimplePassword(String pwd) {
    	// Returns true for an empty string or when every character equals the first. For example,
    	// "111111" is simple and "111112" is not; "ababab" also passes this check.
    	if (pwd.length() < 1) {
    		return true;
    	}

    	char first = pwd.charAt(0);
    	boolean isSimple = true;
    	for(int i = 0 ; i < pwd.length() ; i ++) {
    		if (pwd.charAt(i) != first) {
    			isSimple = false;
    			break;
    		}
    	}
    	return isSimple;
    }
    
    private void initAndRegisterAlphaMail() {
    	// The returned handle is stored so that onDestroyView can cancel the init call.
    	initAsyncWork = AccountApi.init(new InitAndRegisterCallback(this));
    }
    
    final void showDialogWithOk(final int id, boolean isOk) {
        // Re-enables the UI and then shows a one-button alert with the text of the given string
        // resource.
        changeUIOperateStatus(true);
        UiUtils.showAlertDialog(mContext, false, "", getString(id),
                new DialogOkCallback(this));

    }
    
    final void registerAlphaMail() {
    	// Sends pwd as both the password and its confirmation, since next has already checked that
    	// the two fields match.
    	asyncWork = AccountApi.register(email, pwd, pwd, null, null, new RegisterAccountCallback(this));
    }
    
    
    final void onNotifyResult(final Object result) {
        // The cast means a result of any other type throws ClassCastException. Code 0 advances
        // through onButtonPressed. Any other code sets needInit, and when DeviceUtil maps the code
        // to a message, the UI is re-enabled and the message is shown. With no mapped message the
        // UI stays in loading.
        ApiResult apiResult = (ApiResult) result;
        boolean isOperateSuccess = apiResult.getCode() == 0;

        if (isOperateSuccess) {
        	onButtonPressed(null);
        } else {
            needInit = true;
            String errorMessage = DeviceUtil.getErrorMessage(mContext, apiResult.getCode());
            if (errorMessage != null) {
            	changeUIOperateStatus(true);
                UiUtils.showAlertDialog(mContext, false, "", errorMessage,
                        new RegisterErrorDialogCallback(this, errorMessage));
            }

        }
    }
    
    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener. The direct path reports the email
        // and the password; the other flows report the password twice, with a different decoded
        // first argument.
        if (mListener != null) {
        	if (!isMobile && !needIMGVerifyCode) {
        		mListener.onRegisterStep(StringDecoder.decode(""), email, pwd);
        	} else {
        		mListener.onRegisterStep(StringDecoder.decode(""), pwd, pwd);
        	}
        }
    }

    final void showSoftInputDelay(final EditText edt) {
        // Posts the runnable to the field's own message queue with a 100 ms delay instead of
        // running it at once.
        edt.postDelayed(new PasswordShowSoftInputRunnable(this, edt), 100);
    }


    final void checkAndNext(){
        // The checkbox matters only while the agreement block is visible, that is, on the
        // direct-register path. There, an unchecked box opens an accept/cancel dialog instead of
        // submitting.
        if (mViewAgreement.getVisibility() == View.VISIBLE && !mCBAgreement.isChecked()) {
        	UiUtils.showTwoFieldDialog(mContext, false, "", getString(R.string.register_alert_accept_agreement),
        			getString(R.string.register_alert_accept_agreement_and_continue), getString(R.string.cancel),
                    new AgreementAcceptCallback(this), new AgreementCancelCallback(this));
        } else {
        	next();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RegisterStepListener; otherwise attach fails with a
        // ClassCastException that starts with the activity's toString.
        try {
            mListener = (RegisterStepListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + StringDecoder.decode(""));
        }
    }
    
    
    
    @Override
    public void onDestroyView() {
    	// Marks the fragment removed before cancelling both pending calls, then lets the base
    	// class tear down the view.
    	isRemoved = true;
    	if (asyncWork != null) {
    		asyncWork.cancel();
    	}
    	if (initAsyncWork != null) {
    		initAsyncWork.cancel();
    	}
    	super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later onButtonPressed calls do nothing.
        mListener = null;
    }
}

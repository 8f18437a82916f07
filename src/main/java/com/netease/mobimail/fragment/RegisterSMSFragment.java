/*
 * Takes the SMS verification code for a mobile registration and submits it, with the stored
 * password, through AccountApi.registerMobile. newInstance sets the registration data directly on
 * fields, puts only the title into the arguments, and derives mobile from the email. A 60-second
 * countdown disables the resend link after each successful code request, and onNotifyResult starts
 * it again on code 0. onDetach hands the typed code to the host listener and stops the timer, and
 * onDestroyView cancels pending requests.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.RegisterNextButton;

import text.codec.StringDecoder;

/**
 * 注册-输入验证码 页面
 * 
 */
public class RegisterSMSFragment extends BaseFragment {
	
	//注册数据
    private String title;

    /**
     * Password from the previous step, sent along with the SMS code in registerNumberMail.
     */
    String pwd;

    private String verifyCode;
    
    private String mIMGCode;

    String email;

    private String confirmPwd;

    /**
     * Passed unchanged to AccountApi.registerMobile.
     */
    private boolean reactive;

    /**
     * Text of email before the first separator match, used as the phone number for both the code
     * request and the registration.
     */
    private String mobile;

    EditText mInputView;

    TextView mTVResend;
    
    private RegisterNextButton nextStepButton;//下一步按钮
    
    CheckBox agreeCheckBox;//接受条款checkbox
    
    private TextView termsServiceTextView;//可用条款

    private TextView userInstructionsTextView;//用户说明

    private TextView policyTextView;//隐私政策
    
    RegisterStepListener mListener;
    /**
     * Created lazily by startCountDown and reused; onDetach cancels it and sets it back to null.
     */
    private CountDownTimer mCountDown;
    public static final String URI_CODE = "";
    public static final String URI_DONE = "";
    
    /**
     * Handles for the register and code-request calls, kept so that onDestroyView can cancel them.
     */
    CancellableAsyncWork submitMobileAsyncWork = null;
    
    CancellableAsyncWork verifyCodeAsyncWork = null;
    
    boolean isRemoved = false;
    
    Context mContext;


    public RegisterSMSFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RegisterSMSFragment.
     */
    public static RegisterSMSFragment newInstance(String email, String pwd, String confirmPwd, boolean reactive, String verifyCode, String imgCode) {
    	RegisterSMSFragment fragment = new RegisterSMSFragment();
        fragment.title = ResourceUtils.getString(R.string.register_sms_auth_code);
        fragment.email = email;
        fragment.pwd = pwd;
        fragment.confirmPwd = confirmPwd;
        fragment.reactive = reactive;
        // split returns the whole email when the separator is absent, so mobile is then the full
        // string.
        fragment.mobile = email.split(StringDecoder.decode(""))[0];
        fragment.verifyCode = verifyCode;
        fragment.mIMGCode = imgCode;
        
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), ResourceUtils.getString(R.string.register_sms_auth_code));
        fragment.setArguments(args);
        
        // Records one count event each time an instance is created.
        StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 
        		1,
        		new Object[] {StringDecoder.decode("")});

        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Next on the code field, or Done anywhere, runs onNext and consumes the action;
            // everything else returns false for default handling.
            switch(actionId) {
		        case EditorInfo.IME_ACTION_NEXT:
		            if (v.getId() == R.id.et_verify_code) {
		            	onNext();
		                return true;
		            }
		            break;
		        case EditorInfo.IME_ACTION_DONE:
		        	onNext();
		            return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.register_sms_verify_code, container, false);
        mContext = inflater.getContext();
        isRemoved = false;
        mInputView = (EditText) rootView.findViewById(R.id.et_verify_code);
        mTVResend = (TextView) rootView.findViewById(R.id.tv_resend_msg_verify_code);
        TextView mTVAccountInfo = (TextView) rootView.findViewById(R.id.tv_register_account_info);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.agree_check);
        termsServiceTextView = (TextView) rootView.findViewById(R.id.terms_of_service);
        userInstructionsTextView = (TextView) rootView.findViewById(R.id.user_instructions);
        policyTextView = (TextView) rootView.findViewById(R.id.policy);
        termsServiceTextView.setOnClickListener(new SmsTermsOfServiceClickListener(this));
        userInstructionsTextView.setOnClickListener(new SmsUserInstructionsClickListener(this));
        policyTextView.setOnClickListener(new SmsPolicyClickListener(this));
        showSoftInputDelay(mInputView);
        mInputView.setOnEditorActionListener(onEditorActionListener);
        mTVAccountInfo.setText(String.format(getResources().getString(R.string.register_account_info), mobile + StringDecoder.decode("")));
        mTVResend.setOnClickListener(new ResendCodeClickListener(this));

        nextStepButton = (RegisterNextButton) rootView.findViewById(R.id.next_step);
        setRegisterNextButton(nextStepButton);
        UiUtils.setupButton(mContext, nextStepButton);
        nextStepButton.setButtonText(getString(R.string.register));
        nextStepButton.setOnClickListener(new SmsNextClickListener(this));
        
        // With no preset code the countdown starts at once and the resend link is disabled. With a
        // preset code the field is filled, the cursor is placed at the end, and resend is enabled
        // immediately.
        if (TextUtils.isEmpty(verifyCode)) {
	        startCountDown();
        } else {
        	mInputView.setText(verifyCode);
        	mInputView.setSelection(mInputView.getText().length());
        	mTVResend.setEnabled(true);
        	mTVResend.setText(R.string.register_resend_msg_verify_code);
        }

        return rootView;
    }

    /**
     * true stops loading and enables the input, checkbox, resend link and the three agreement
     * links; false does the reverse while a request runs.
     */
    final void changeUIOperateStatus(final boolean working) {
        if (working) {
        	nextStepButton.setLoading(false);
        	mInputView.setEnabled(true);
        	agreeCheckBox.setEnabled(true);
        	mTVResend.setEnabled(true);
        	termsServiceTextView.setEnabled(true);
            userInstructionsTextView.setEnabled(true);
            policyTextView.setEnabled(true);
            
        } else {
        	nextStepButton.setLoading(true);
        	mInputView.setEnabled(false);
        	agreeCheckBox.setEnabled(false);
        	mTVResend.setEnabled(false);
        	termsServiceTextView.setEnabled(false);
            userInstructionsTextView.setEnabled(false);
            policyTextView.setEnabled(false);
        }
    }

    
    final void registerNumberMail(final String smsCode) {
    	// The handle is stored so that onDestroyView can cancel the registration call.
    	submitMobileAsyncWork = AccountApi.registerMobile(mobile, pwd,
    			smsCode, reactive,
    			new SubmitMobileCallback(this));
    }
    
    private void startCountDown() {
		if (mCountDown == null) {
    		// 60,000 ms in 1,000 ms ticks gives up to 60 ticks. The timer object is reused, and
    		// start on it begins again from the full 60 seconds.
    		mCountDown = new ResendCountDownTimer(this, 60 * 1000, 1000);
		}

		mCountDown.start();
		mTVResend.setEnabled(false);

		// The link shows the resend label plus a decoded suffix while the countdown runs.
		String fixStr = getString(R.string.register_resend_msg_verify_code);
		mTVResend.setText(fixStr + StringDecoder.decode(""));
	}
    
    final void fetchVerifyCode() {
    	// Requests a new SMS for mobile with the image code from the previous step, then disables
    	// the resend link straight away so it can't be tapped again while the request is pending.
    	verifyCodeAsyncWork = AccountApi.requestVerifyCode(mobile,
    			mIMGCode,
    			new VerifyCodeCallback(this));
    	mTVResend.setEnabled(false);
    }
    
    final void onNotifyResult(final Object result) {
        // The cast requires an ApiResult. Code 0 restarts the countdown. Code 64 replaces the
        // resend text with the too-many-messages notice and shows no toast. Any other code is
        // mapped by DeviceUtil and shown as a toast when a message exists.
        ApiResult apiResult = (ApiResult) result;
        boolean isOperateSuccess = apiResult.getCode() == 0;
        if (isOperateSuccess) {
        	startCountDown();
        } else {
            String errorMessage;
            if (apiResult.getCode() == 64) {
            	errorMessage = null;
            	mTVResend.setText(getString(R.string.register_send_too_many_msg));
            } else {
            	errorMessage = DeviceUtil.getErrorMessage(mContext, apiResult.getCode());
            }
            if (errorMessage != null) {
                UiUtils.showToast(mContext, errorMessage);
            }
        }
    }
    
    public void setVerifyCode(String verifyCode) {
    	// Calls that arrive before the view exists, or that pass null, are dropped.
    	if (mInputView != null && verifyCode != null) {
    		mInputView.setText(verifyCode);
    	}
    }

    final void onNext() {
    	// An empty code re-enables the UI and shows an alert. An unchecked agreement opens an
    	// accept/cancel dialog, passing the typed code to the accept callback. Otherwise the code
    	// is submitted at once.
    	String verifyCodeStr = mInputView.getText().toString();
    	if (TextUtils.isEmpty(verifyCodeStr)) {
            changeUIOperateStatus(true);
            UiUtils.showAlertDialog(mContext, false, "", getString(R.string.register_alert_verify_smscode_empty),
                    new EmptyCodeDialogCallback(this));

        } else if (!agreeCheckBox.isChecked()) {
        	UiUtils.showTwoFieldDialog(mContext, false, "", getString(R.string.register_alert_accept_agreement),
        			getString(R.string.register_alert_accept_agreement_and_continue), getString(R.string.cancel),
                    new SmsAgreementAcceptCallback(this, verifyCodeStr), new SmsAgreementCancelCallback(this));
        } else {
        	registerNumberMail(verifyCodeStr);
        }
    }

    final void showSoftInputDelay(final EditText edt) {
        // Posts the runnable to the field's queue with a 100 ms delay instead of running it
        // immediately.
        edt.postDelayed(new SmsShowSoftInputRunnable(this, edt), 100);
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
    	// Marks the fragment removed, then cancels whichever requests are still pending before the
    	// base class tears down the view.
    	isRemoved = true;
    	if (submitMobileAsyncWork != null) {
    		submitMobileAsyncWork.cancel();
    	}
    	if (verifyCodeAsyncWork != null) {
    		verifyCodeAsyncWork.cancel();
    	}
    	super.onDestroyView();
    }


    @Override
    public void onDetach() {
        // Before the listener is cleared, the current Editable of the code field goes to the host
        // with a decoded first argument. The timer is then cancelled and dropped so it stops
        // ticking after detach.
        super.onDetach();
        if(mListener != null) {
        	mListener.onRegisterStep(StringDecoder.decode(""), mInputView.getText());
        }
        mListener = null;
        if (mCountDown != null) {
    		mCountDown.cancel();
    		mCountDown = null;
    	}
    }

}

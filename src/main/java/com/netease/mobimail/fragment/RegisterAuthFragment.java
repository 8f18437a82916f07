/*
 * Registration step that asks for an image verification code. newInstance stores the address,
 * passwords, RegisterData and mode, and onCreateView builds the UI, where mFromMobile picks the
 * path. In mobile mode a fresh code image is fetched at once, and the button calls onNext, which
 * checks the code with the server and hands it to the host's onNextStep. Otherwise the button
 * calls onRegister, which needs a non-empty code and accepted terms before continueRegister
 * submits everything. Outcomes go through onNotifyResult to the host's RegisterFragmentListener.
 * Once onDestroyView has run, isRemoved keeps late callbacks from touching the UI, and pending
 * work is cancelled.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.register.AccountApi;
import com.netease.mobimail.module.register.RegisterData;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;
import com.netease.mobimail.net.task.CancellableAsyncWork;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.RegisterNextButton;

public class RegisterAuthFragment extends BaseFragment {
    /**
     * Non-null while a refresh is in flight; refreshVerifyCode skips when it is set, so at most
     * one refresh runs at a time, and both callbacks reset it.
     */
    CancellableAsyncWork mRefreshAsyncWork;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private RegisterFragmentListener mListener;

    /**
     * Opened by the terms-of-service link; URI_NEXT is opened by the user-instructions link.
     */
    public final static String URI_DONE = "";
    public final static String URI_NEXT = "";

    Context mContext;
    CheckBox agreeCheckBox;
    EditText mInputView;
    ImageButton mVerifyImageView;

    /**
     * Holds the current code image; replaced when a refresh returns new RegisterData.
     */
    RegisterData data;
    RegisterNextButton btnRegister;
    /**
     * Handle of the latest register call, cancelled in onDestroyView.
     */
    CancellableAsyncWork submitNormalAsyncWork = null;
    private String title;
    private String email;
    private String pwd;
    private String confirmPwd;
    boolean mFromMobile;


    boolean isRemoved = false;

    private TextView termsServiceTextView;
    private TextView userInstructionsTextView;

    private TextView policyTextView;

    public RegisterAuthFragment() {
    }

    /**
     * Only the title goes into the arguments bundle; the other values are set as plain fields.
     * Each call also records one statistics count.
     */
    public static RegisterAuthFragment newInstance(String email, String pwd, String confirmPwd, RegisterData data, boolean fromMobile) {
        RegisterAuthFragment fragment = new RegisterAuthFragment();
        fragment.title = ResourceUtils.getString(R.string.register_auth_code);
        fragment.email = email;
        fragment.pwd = pwd;
        fragment.confirmPwd = confirmPwd;
        fragment.data = data;
        fragment.mFromMobile = fromMobile;
        Bundle args = new Bundle();
        args.putString(a.auu.a_2.c(""), ResourceUtils.getString(R.string.register_auth_code));
        fragment.setArguments(args);

        StatisticsManager.getInstance().recordCount(a.auu.a_2.c(""), 1, new Object[]{a.auu.a_2.c("")});
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.register_img_verify_code, container, false);
        mContext = inflater.getContext();
        // Reset so that a recreated view accepts callbacks again after an earlier onDestroyView.
        isRemoved = false;
        mInputView = (EditText) view.findViewById(R.id.et_input_verify_code);
        mVerifyImageView = (ImageButton) view.findViewById(R.id.iv_verify_code);

        btnRegister = (RegisterNextButton) view.findViewById(R.id.btn_register);
        setRegisterNextButton(btnRegister);
        UiUtils.setupButton(mContext, btnRegister);

        // In mobile mode the agreement views are never looked up and stay null, which is why
        // changeUIOperateStatus and onRegister check mFromMobile before touching them.
        if (!mFromMobile) {
            agreeCheckBox = (CheckBox) view.findViewById(R.id.agree_check);
            termsServiceTextView = (TextView) view.findViewById(R.id.terms_of_service);
            TextView charBeforeUserInstructions = (TextView) view.findViewById(R.id.tv_char_before_user_instructions);
            charBeforeUserInstructions.setVisibility(View.GONE);
            userInstructionsTextView = (TextView) view.findViewById(R.id.user_instructions);
            userInstructionsTextView.setVisibility(View.GONE);
            policyTextView = (TextView) view.findViewById(R.id.policy);
            termsServiceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(v.getContext(), URI_DONE);
                }
            });
            userInstructionsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(v.getContext(), URI_NEXT);
                }
            });
            policyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(v.getContext(), a.auu.a_2.c(""));
                }
            });
        } else {
            View agreeView = view.findViewById(R.id.agree_check_container);
            agreeView.setVisibility(View.GONE);
            // Mobile mode asks for a new code image right away instead of relying only on the one
            // in data.
            refreshVerifyCode();
        }

        // Posted with a 100 ms delay so the keyboard request runs after the view has been laid
        // out.
        showSoftInputDelay(mInputView);

        mInputView.setOnEditorActionListener(onEditorActionListener);
        mVerifyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });

        btnRegister.setButtonText(getString(mFromMobile ? R.string.register_next_step : R.string.register));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFromMobile) {
                    onNext();
                } else {
                    onRegister();
                }
            }
        });

        // Shows the image from the passed-in data; in mobile mode the refresh started above
        // replaces it when it succeeds.
        updateVerifyPhoto();

        return view;
    }

    /**
     * Does nothing without a host. It sends the first piece of email after the split, together
     * with the trimmed code.
     */
    void onNext() {
        if (mListener != null) {
            final String verifyCodeStr = mInputView.getText().toString().trim();
            AccountApi.checkVerifyCode(email.split(a.auu.a_2.c(""))[0], verifyCodeStr, new AsyncPayloadWork.Callback() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    changeUIOperateStatus(true);
                    if (!isRemoved) {
                        UiUtils.showToast(mContext, R.string.register_check_mobile_num_failed);
                    }
                }

                @Override
                public void onSuccess(Object payload) {
                    if (!isRemoved) {
                        // Only payload "200" advances, re-reading the trimmed input; every other
                        // value, and onError, shows the same failure toast.
                        if (payload.equals("200")) {  //yes
                            String vfCode = mInputView.getText().toString().trim();
                            mListener.onNextStep(a.auu.a_2.c(""), vfCode);
                        } else if (payload.equals("0")) { //No
                            UiUtils.showToast(mContext, R.string.register_check_mobile_num_failed);
                        } else if (payload.equals("500")) {  //未知
                            UiUtils.showToast(mContext, R.string.register_check_mobile_num_failed);
                        } else if (payload.equals("1001")) { //未知
                            UiUtils.showToast(mContext, R.string.register_check_mobile_num_failed);
                        } else {
                            UiUtils.showToast(mContext, R.string.register_check_mobile_num_failed);
                        }
                    }
                }
            });

        }
    }

    /**
     * true stops the loading state and re-enables input; false does the reverse. The agreement
     * views are touched only outside mobile mode, because they are null there.
     */
    void changeUIOperateStatus(boolean b) {
        if (b) {
            btnRegister.setLoading(false);
            mInputView.setEnabled(true);
            mVerifyImageView.setEnabled(true);
            if (!mFromMobile) {
                agreeCheckBox.setEnabled(true);
                termsServiceTextView.setEnabled(true);
                userInstructionsTextView.setEnabled(true);
                policyTextView.setEnabled(true);
            }
        } else {
            btnRegister.setLoading(true);
            mInputView.setEnabled(false);
            mVerifyImageView.setEnabled(false);
            if (!mFromMobile) {
                agreeCheckBox.setEnabled(false);
                termsServiceTextView.setEnabled(false);
                userInstructionsTextView.setEnabled(false);
                policyTextView.setEnabled(false);
            }
        }
    }

    void updateVerifyPhoto() {
        // Without data, the image button keeps whatever it already shows.
        if (data != null) {
            Bitmap bitmap = com.netease.mobimail.util.BitmapUtils.decodeFile(data.getVerifyCodeImage(), -1);
            mVerifyImageView.setImageBitmap(bitmap);
        }
    }


    void refreshVerifyCode() {
        if (mRefreshAsyncWork == null) {
            mRefreshAsyncWork = AccountApi.refreshVerifyCode(data, mFromMobile, new AsyncPayloadWork.Callback() {
                @Override
                public void onError(int i, String s) {
                    // The handle is cleared first so that a later tap can refresh again, even when
                    // the view is gone.
                    mRefreshAsyncWork = null;
                    changeUIOperateStatus(true);
                    if (!isRemoved) {
                        int messageId;
                        // Codes 51 to 55 each pick their own message; any other code falls back to
                        // the retry message, the same one used for 52. Example: i = 54 shows the
                        // illegal-key message.
                        switch (i) {
                            case 51:
                                messageId = R.string.register_alert_verify_code_no_base64;
                                break;
                            case 52:
                                messageId = R.string.register_alert_verify_code_refresh_failed_retry;
                                break;
                            case 53:
                                messageId = R.string.register_alert_verify_code_illegal_argument_in_refresh;
                                break;
                            case 54:
                                messageId = R.string.register_alert_verify_code_illegal_key_in_refresh;
                                break;
                            case 55:
                                messageId = R.string.register_alert_verify_code_no_data_in_refresh;
                                break;
                            default:
                                messageId = R.string.register_alert_verify_code_refresh_failed_retry;
                        }
                        UiUtils.showAlertDialog(mContext, false, "", getString(messageId), new DialogButtonListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    mRefreshAsyncWork = null;
                    // A payload that is not RegisterData leaves the old data and image in place.
                    if (o != null && o instanceof RegisterData) {
                        data = (RegisterData) o;
                        updateVerifyPhoto();
                    }

                    changeUIOperateStatus(true);
                }
            });
        }
    }

    void onRegister() {
        final String verificationCodeStr = mInputView.getText().toString();
        // This check uses the untrimmed text, unlike onNext, so input of only spaces passes it.
        if (TextUtils.isEmpty(verificationCodeStr)) {
            changeUIOperateStatus(true);
            UiUtils.showAlertDialog(mContext, false, "", getString(R.string.register_alert_verify_code_empty),
                    new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return;
        }

        // An unchecked agreement shows a dialog: accepting continues the registration without
        // ticking the box, and cancelling leaves it unchecked.
        if (!mFromMobile && !agreeCheckBox.isChecked()) {
            UiUtils.showTwoFieldDialog(mContext, false, "", getString(R.string.register_alert_accept_agreement),
                    getString(R.string.register_alert_accept_agreement_and_continue),
                    getString(R.string.cancel),
                    new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            continueRegister(verificationCodeStr);
                        }
                    }, new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            agreeCheckBox.setChecked(false);
                        }
                    });
            return;
        }

        continueRegister(verificationCodeStr);
    }

    void continueRegister(String verificationCodeStr) {
        // Both callbacks rebuild an ApiResult and funnel it into onNotifyResult; the success
        // payload must itself be an ApiResult for the cast to hold.
        submitNormalAsyncWork = AccountApi.register(email,
                pwd,
                confirmPwd,
                verificationCodeStr,
                data, new AsyncPayloadWork.Callback() {
                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        if (!isRemoved) {
                            onNotifyResult(new ApiResult(errorCode, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(final Object payload) {
                        if (!isRemoved) {
                            onNotifyResult(new ApiResult(((ApiResult) payload).getCode(), ((ApiResult) payload).getMessage()));
                        }
                    }
                });
    }

    void onNotifyResult(Object result) {
        int errorCode = ((ApiResult) result).getCode();
        // Code 0 means success: mobile mode passes the trimmed code to onNextStep, and normal mode
        // reports completion through onButtonPressed.
        if (errorCode == 0) {

            if (mFromMobile) {
                final String verifyCodeStr = mInputView.getText().toString().trim();
                mListener.onNextStep(a.auu.a_2.c(""), verifyCodeStr);
            } else {
                onButtonPressed(null);
            }

        } else {
            // The UI is re-enabled and a dialog shown only when DeviceUtil maps the code to a
            // message.
            final String errorMsg = DeviceUtil.getErrorMessage(mContext, errorCode);
            if (errorMsg != null) {
                changeUIOperateStatus(true);
                UiUtils.showAlertDialog(mContext, false, "", errorMsg,
                        new DialogButtonListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // When the message text equals the account-exists string,
                                // dismissing the dialog reports the registration as complete.
                                if (errorMsg.equals(getString(R.string.register_err_account_exist))) {
                                    onButtonPressed(null);
                                }
                            }
                        });

            }
            // Error code 53 also fetches a new code image, whether or not a message was shown.
            if (errorCode == 53) {
                refreshVerifyCode();
            }


        }
    }

    /**
     * uri is ignored; the host receives the stored email and pwd.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onRegisterComplete(a.auu.a_2.c(""), email, pwd);
        }
    }

    void showSoftInputDelay(final EditText view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter counts only on key-up, so a single press submits once; IME Done submits in any
            // case, and returning true consumes the action.
            boolean isEnterKey = event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    && KeyEvent.ACTION_UP == event.getAction();
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnterKey) {
                if (mFromMobile) {
                    onNext();
                } else {
                    onRegister();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RegisterFragmentListener; otherwise a ClassCastException
            // with an added message is thrown.
            mListener = (RegisterFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + a.auu.a_2.c(""));
        }
    }

    @Override
    public void onDestroyView() {
        // Set before the cancels, so any callback that still arrives sees the view as gone.
        isRemoved = true;
        if (submitNormalAsyncWork != null) {
            submitNormalAsyncWork.cancel();
        }

        if (mRefreshAsyncWork != null) {
            mRefreshAsyncWork.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer calls the host; onNext and onButtonPressed
        // check for null.
        mListener = null;
    }
}

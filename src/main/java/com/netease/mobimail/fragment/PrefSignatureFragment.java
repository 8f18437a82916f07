/*
 * Edits the current account's local signature inside MailPreferenceExActivity, which the inflater
 * context is cast to. init loads the local signature text and, only when the account has a web
 * signature, shows a switch whose state decides through setSignatureState whether the text can be
 * edited. Switch changes and the field's focus changes go to SignatureToggleListener and
 * SignatureFocusListener, both built with this fragment.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.SwitchCtrl;

/**
 * app设置--帐号签名设置
 */
public class PrefSignatureFragment extends BaseFragment {

    private MailPreferenceExActivity mActivity;

    EditText mEtSignature;
    private SwitchCtrl mScSwitch;
    private ViewGroup mUseWebSign;
    private TextView mTvNull;
    MailAccount mAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_signature, container, false);

        // Hosting requires MailPreferenceExActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (MailPreferenceExActivity) inflater.getContext();
        mAccount = mActivity.getCurrentAccount();

        mEtSignature = (EditText) root.findViewById(R.id.pref_signature_edit);
        mScSwitch = (SwitchCtrl) root.findViewById(R.id.pref_signature_switch);
        mUseWebSign = (ViewGroup) root.findViewById(R.id.pref_signature_use_web);
        mTvNull = (TextView)root.findViewById(R.id.tv_null);

        mScSwitch.setStateChangeListener(new SignatureToggleListener(this));
        mEtSignature.setOnFocusChangeListener(new SignatureFocusListener(this));
        init(true);

        return root;
    }

    @Override
    public void onReInit() {
        this.init(false);
    }

    public void init(boolean firstStart) {
        // Re-reads the account on each call; with a null account every view keeps its previous
        // state.
        mAccount = mActivity.getCurrentAccount();
        if (mAccount != null) {
            mEtSignature.setText(mAccount.getLocalSignature());

            // Without a web signature, the switch is hidden and the text is always editable.
            if (mAccount.getSignature() == null) {
                mUseWebSign.setVisibility(View.GONE);
                mEtSignature.setEnabled(true);
            } else {
                mUseWebSign.setVisibility(View.VISIBLE);
                // The switch starts in the state returned by isDefaultAccount, and the text field
                // is locked or unlocked to match.
                boolean switchState = mAccount.isDefaultAccount();

                mScSwitch.setState(switchState);
                setSignatureState(switchState);
            }

            // Moves focus to the placeholder view so the signature field does not start focused.
            mTvNull.setFocusable(true);
            mTvNull.setFocusableInTouchMode(true);
            mTvNull.requestFocus();
        }
    }

    /**
     * true locks the field and drops its focus if it holds it; false makes it editable and
     * focusable again, including by touch, undoing the earlier setFocusable(false).
     */
    final void setSignatureState(boolean webSignStatus) {
        if (webSignStatus) {
            mEtSignature.setEnabled(false);
            if (mEtSignature.isFocused()) {
                mEtSignature.setFocusable(false);
                mEtSignature.clearFocus();
            }
        } else {
            mEtSignature.setEnabled(true);
            mEtSignature.setFocusable(true);
            mEtSignature.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onBeforeGoBack() {
        UiUtils.hideSoftKeyboard(mActivity, this.getView());
    }
}

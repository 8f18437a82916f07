package com.netease.mobimail.fragment;

import android.text.Editable;

/**
 * The activity that hosts the registration steps (Register{Mobile,Character,Password,SMS}Fragment).
 */
public interface RegisterStepListener {
    /** The mobile or address step is done (value: the number or address; flag: reactivate the number's mailbox). */
    void onNextStep(String uri, String value, boolean flag);

    /** The password step, or the code step's registration, is done. */
    void onRegisterStep(String uri, String first, String second);

    /** The code step is left with the code typed so far. */
    void onRegisterStep(String uri, Editable code);
}

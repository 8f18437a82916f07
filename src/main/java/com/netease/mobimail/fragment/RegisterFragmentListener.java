package com.netease.mobimail.fragment;

/**
 * The activity that hosts the picture code step (RegisterAuthFragment).
 */
public interface RegisterFragmentListener {
    /** The picture code is right (mobile registration): the next step. */
    void onNextStep(String uri, String code);

    /** The address is registered. */
    void onRegisterComplete(String uri, String email, String password);
}

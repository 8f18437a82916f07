package com.netease.mobimail.module.register;

/**
 * A registration session of the service (AccountApi.init/refreshVerifyCode): its id and the file
 * of the picture code the user is to type.
 */
public class RegisterData {
    final String id;
    private final String verifyCodeImage;

    RegisterData(String id, String verifyCodeImage) {
        this.id = id;
        this.verifyCodeImage = verifyCodeImage;
    }

    public String getVerifyCodeImage() {
        return verifyCodeImage;
    }
}

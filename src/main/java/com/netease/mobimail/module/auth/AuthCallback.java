package com.netease.mobimail.module.auth;

/**
 * What a third-party sign-in page reports to its screen: the token, an error, a redirect, and
 * whether the screen only hands the result back to its caller.
 */
public interface AuthCallback {

    boolean onAuthDone(String token);

    void onAuthError(String message);

    boolean onRedirect(String codeOrUrl);

    boolean isReturningResult(String token);
}

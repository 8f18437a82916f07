package com.netease.mobimail.module.auth;

/**
 * One third-party sign-in in progress; cancel drops its result. The provider's sign-in service is
 * not part of the app, so nothing here talks to it.
 */
public class AuthSession {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}

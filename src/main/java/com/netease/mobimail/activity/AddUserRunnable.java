/*
 * Runnable that carries the email and password from the registration page's addUser action and,
 * when run, hands them to RegisterJsBridge.createAccount.
 */
package com.netease.mobimail.activity;

class AddUserRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final String email;

    final String password;

    AddUserRunnable(RegisterJsBridge bridge, String email, String password) {
        this.bridge = bridge;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        this.bridge.createAccount(this.email, this.password);
    }
}

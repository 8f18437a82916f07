/*
 * Single completion notice used to chain and join background sync steps.
 */
package com.netease.mobimail.service;

public interface DoneCallback {

    public void onDone();
}

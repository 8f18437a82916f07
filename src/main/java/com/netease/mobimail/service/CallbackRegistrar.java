/*
 * Lets a caller hand a DoneCallback to an implementer through register.
 */
package com.netease.mobimail.service;

public interface CallbackRegistrar {
    void register(DoneCallback cb);
}

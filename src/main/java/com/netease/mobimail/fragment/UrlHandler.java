/*
 * Handler that stores the message bundle's url value on the read fragment as its pending folder;
 * the value is cast to String and is null when the key is absent.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class UrlHandler extends Handler {

    final MailReadFragment fragment;
    
    UrlHandler(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        fragment.pendingFolder = (String)data.get("url");
    }

}

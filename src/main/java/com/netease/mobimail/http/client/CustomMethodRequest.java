/*
 * Lets HttpUtil send any method name, with an optional body, because getMethod returns whatever
 * name was given to the constructor.
 */
package com.netease.mobimail.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

final class CustomMethodRequest extends HttpEntityEnclosingRequestBase {
    final String method;

    CustomMethodRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}

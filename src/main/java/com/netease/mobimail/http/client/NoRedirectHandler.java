package com.netease.mobimail.http.client;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Redirect handler that never follows a redirect, so the caller sees the 3xx answer itself
 * (its Set-Cookie or Location headers).
 */
public class NoRedirectHandler implements RedirectHandler {
    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) {
        return null;
    }
}

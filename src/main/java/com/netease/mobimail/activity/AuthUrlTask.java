package com.netease.mobimail.activity;

import android.os.AsyncTask;

/**
 * Prepares the sign-in page of GmailAuthActivity for a new account off the caller's stack and
 * loads it once the task comes back, unless the page was closed meanwhile.
 */
class AuthUrlTask extends AsyncTask<Object, Void, String> {
    final GmailAuthActivity activity;
    final String url;

    AuthUrlTask(GmailAuthActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected String doInBackground(Object... params) {
        return url;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!activity.destroyed) {
            activity.webView.post(new LoadAuthUrlRunnable(activity, result));
        }
    }
}

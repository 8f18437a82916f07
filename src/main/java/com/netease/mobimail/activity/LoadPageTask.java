package com.netease.mobimail.activity;

import android.os.AsyncTask;

/**
 * Opens the page of GmailSettingsActivity off the caller's stack: the link handed in is loaded
 * into the page's web view once the task comes back, unless the page was closed meanwhile.
 */
class LoadPageTask extends AsyncTask<Object, Void, String> {
    final GmailSettingsActivity activity;
    final String url;

    LoadPageTask(GmailSettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected String doInBackground(Object... params) {
        return url;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!activity.destroyed && result != null) {
            activity.webView.loadUrl(result);
        } else {
            activity.setLoading(false);
        }
    }
}

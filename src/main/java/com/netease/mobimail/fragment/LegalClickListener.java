/*
 * Click handler that opens the legal page in a viewer app through an ACTION_VIEW intent, and shows
 * an alert asking the user to install a browser when no activity can take it.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.util.UiUtils;

class LegalClickListener implements View.OnClickListener {
    final PrefAboutFragment fragment;
    final Context context;

    LegalClickListener(PrefAboutFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://legal.example/legal.html"));
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // URI, which sends control to the alert below.
            fragment.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            UiUtils.showAlertDialog(context, false, "","请安装浏览器后查看。", new BrowserMissingDismissListener(this));
        }
    }
}

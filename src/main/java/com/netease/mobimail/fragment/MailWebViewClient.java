/*
 * Web view client for the mail body. Mailto links open the compose screen, and other links go to a
 * browser with the lock manager flagged. When a page finishes loading, the client resets the
 * viewport, binds attachments and may show a filter tip. SSL errors cancel loading, and scale
 * changes feed the fragment's zoom.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.stat.StatisticsManager;

class MailWebViewClient extends WebViewClient {
    final MailReadFragment fragment;
    MailWebViewClient(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        // Lowercased so that MAILTO: and Mailto: also match; a null url falls to the browser
        // branch.
        if (url != null && url.toLowerCase().startsWith("mailto:")) {
            Intent intent = new Intent(fragment.activity, MailComposeActivity.class);
            intent.setAction("android.intent.action.SEND");
            intent.setData(Uri.parse(url));
            UICommand.startActivityWithTransition(fragment.activity, intent);
        }
        else {
            try {
                // Locked is set before leaving for the link and is reset only if no activity could
                // open it.
                LockManager.getInstance().setLocked(true);
                // Either opener may throw ActivityNotFoundException, which also skips the
                // statistics count.
                if(UICommand.isOpenLinkInUc()) {
                    fragment.openInBrowser(url, fragment.activity);
                }
                else {
                    fragment.openUrlFallback(fragment.getActivity(),url);
                }
                StatisticsManager.getInstance().recordCount("open-link-when-readmail", 1, new Object[0]);
            }
            catch (ActivityNotFoundException e) {
                LockManager.getInstance().setLocked(false);
                e.printStackTrace();
                // Returning false lets the web view load the url itself.
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.v("MailReadFragment", "webview load page finished");
        // Calls a resetViewPort function that the rendered page has to define.
        view.loadUrl("javascript:resetViewPort()");

        fragment.setLoadingState(false);
        fragment.bindAttachments(fragment.mailMessage);
        // Zoom 0 is applied after each load, the same value ResetScaleRunnable uses.
        fragment.setZoom(0);

        // The tip shows only once, because the same guide flag is set right after showing it.
        if (fragment.moreNewIcon != null && fragment.moreNewIcon.getVisibility() == View.VISIBLE
                && GuideFlags.getInstance().isGuidePending(0xf0000000)) {
            fragment.showFilterTips();
            GuideFlags.getInstance().setFlag(0xf0000000);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书无效时不加载
        handler.cancel();
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        fragment.setZoom(newScale);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The loading state is cleared here as well as on finish.
        fragment.setLoadingState(false);
    }
}

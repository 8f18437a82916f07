/*
 * Calls the registration page's script handler $Interface.onAction with an action and a parameter.
 * It runs only when the web view exists.
 */
package com.netease.mobimail.activity;

class RegisterJsActionRunnable implements Runnable {
    final RegisterActivity activity;
    final String action;
    final String param;

    RegisterJsActionRunnable(RegisterActivity activity, String action, String param) {
        this.activity = activity;
        this.action = action;
        this.param = param;
    }

    @Override
    public void run() {
        if (activity.webView != null) {
            // Both values go inside single quotes in a javascript: URL, so they are escaped first.
            activity.webView.loadUrl(String.format("javascript:$Interface.onAction('%s', '%s')",
                    escapeJs(action), escapeJs(param)));
        }
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value is formatted by String.format as null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the ones added later are not doubled. For example it's
        // becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}

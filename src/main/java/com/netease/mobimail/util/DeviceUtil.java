/*
 * Maps a registration error code to a string resource and resolves it through the given Context.
 * Code 4 is the one AsyncPayloadWork gives any non-MailException, 53 and 56 share the verify-code
 * text, and every unlisted code, 0 included, gets the unknown-error text.
 */
package com.netease.mobimail.util;

import android.content.Context;

import com.netease.mobimail.R;

/**
 * The text for an error code of the registration service (module/register/AccountApi).
 */
public final class DeviceUtil {

    public static String getErrorMessage(Context context, int code) {
        return context.getString(getErrorMessageId(code));
    }

    public static int getErrorMessageId(int code) {
        switch (code) {
            case 4:
                return R.string.register_alert_net_err;
            case 50:
                return R.string.register_err_account_exist;
            case 53:
            case 56:
                return R.string.register_err_verify_code;
            case 54:
                return R.string.register_mobile_has_activated;
            case 64:
                return R.string.register_send_too_many_msg;
            default:
                return R.string.register_alert_unknown_error;
        }
    }
}

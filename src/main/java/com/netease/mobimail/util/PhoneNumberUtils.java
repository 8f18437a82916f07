package com.netease.mobimail.util;

import java.util.regex.Pattern;

/**
 * Mobile numbers as the registration steps take them.
 */
public final class PhoneNumberUtils {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** Drops a leading "+86" or "0086" and the spaces and dashes. */
    public static String normalize(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            return digits.substring(3);
        }
        return digits.startsWith("0086") ? digits.substring(4) : digits;
    }

    public static boolean isMobileNumber(String number) {
        return MOBILE.matcher(number).matches();
    }
}

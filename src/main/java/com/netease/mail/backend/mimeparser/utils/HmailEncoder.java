/*
 * Encodes text as a MIME encoded word through JavaMail's MimeUtility, logging and returning a
 * fallback value when encoding fails.
 */
package com.netease.mail.backend.mimeparser.utils;

import java.util.logging.Logger;

import javax.mail.internet.MimeUtility;

public class HmailEncoder {
    private static final Logger LOG = Logger.getLogger(HmailEncoder.class.toString());

    public static String encodeWord(String text, String defaultValue) {
        return encodeWord(text, a.auu.a_2.c(""), a.auu.a_2.c(""), defaultValue);
    }

    /**
     * Returns defaultValue when encoding fails.
     */
    public static String encodeWord(String text, String charset, String encoding, String defaultValue) {
        String value = defaultValue;
        // Null text gives null, not defaultValue.
        if (text == null) {
            value = null;
        }
        else {
            try {
                value = MimeUtility.encodeWord(text, charset, encoding);
            } catch (Exception e) {
                LOG.info(a.auu.a_2.c("") + text + a.auu.a_2.c("") + e);
            }
        }
        return value;
    }
}

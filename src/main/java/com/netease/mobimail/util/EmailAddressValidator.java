/*
 * Validates text in an AutoCompleteTextView. isValid accepts anything Rfc822Tokenizer splits into
 * at least one token, and isValid2 requires the whole text to match the platform email pattern.
 * fixText replaces rejected text with an empty string.
 */
package com.netease.mobimail.util;

import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

import java.util.regex.Matcher;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {

    @Override
    public CharSequence fixText(CharSequence txt) {
        return "";
    }

    @Override
    public boolean isValid(CharSequence txt) {
        return Rfc822Tokenizer.tokenize(txt).length > 0;
    }

    public boolean isValid2(CharSequence txt) {
        Matcher m = android.util.Patterns.EMAIL_ADDRESS.matcher(txt);
        return m.matches();
    }
}

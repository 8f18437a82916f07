/*
 * ParseException subtype whose message is the given word.
 */
package com.netease.mail.backend.mimeparser.utils;

import javax.mail.internet.ParseException;

class IllegaleEncodeEnd extends ParseException {
    private static final long serialVersionUID = -7626350566869783597L;

    public IllegaleEncodeEnd(String word) {
        super(word);
    }
}

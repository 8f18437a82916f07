/*
 * Base class for single IMAP values. It gives numeric, case-insensitive and prefix tests on top of
 * getValue and openStream. NIL is one shared instance.
 */
package com.netease.mobimail.imap.folder;

import java.io.InputStream;

public abstract class ImapValue extends ImapResponse {
    public static final ImapValue NIL = new NilValue();

    private boolean numberParsed = false;
    private Long number = 0L;

    /**
     * A successful parse is cached. A non-numeric value is parsed again on every call, because
     * numberParsed stays false.
     */
    public final boolean isNumeric() {
        if(!this.numberParsed) {
        	try {
        		this.number = Long.parseLong(this.getValue());
        		numberParsed = true;
        	} catch(NumberFormatException e ) {
        		return false;
        	}
        }
        return true;
    }

    /**
     * Non-numeric values give 0, e.g. 'abc' gives 0 and '42' gives 42.
     */
    public final Long getNumber() {
    	return isNumeric() ? this.number : 0L;
    }

    public final boolean matchesIgnoreCase(String candidate) {
        return candidate == null ? false : getValue().equalsIgnoreCase(candidate);
    }

    public final boolean startsWithIgnoreCase(String str) {
        if (str == null) {
            return false;
        }
        String value = getValue();
        // E.g. 'BODY[TEXT]' starts with 'body', but 'BO' does not start with 'body'.
        return ( value.length() >= str.length() ) && value.substring(0, str.length()).equalsIgnoreCase(str);
    }

    public boolean isEmptyValue() {
    	return this.getValue().length() == 0;
    }
    
    @Override
    public boolean isList() {
    	return false;
    }
        
    @Override
    public boolean isString() {
    	return true;
    }
        
    public abstract String getValue();

    public abstract InputStream openStream();

    static final byte[] EMPTY_BYTES = new byte[0];
}

/*
 * Event identified by a code string; two events are equal exactly when their codes are equal, and
 * hashCode uses the same code, so events work as map keys. The constants are predefined events for
 * premature ends and invalid headers.
 */
package com.netease.mail.backend.mimeparser.utils;

/**
 * 
 * Event class
 * 
 */
public final class Event {
    private final String code;

    public static  final Event MIME_BODY_PREMATURE_END = new Event(a.auu.a_2.c(""));
    public static final Event HEADERS_PREMATURE_END = new Event(a.auu.a_2.c(""));
    public static final Event INALID_HEADER = new Event(a.auu.a_2.c(""));

    public Event(String code) {
        if (code == null)
            throw new IllegalArgumentException(a.auu.a_2.c(""));
        this.code = code;
    }

    public int hashCode() {
        return code.hashCode();
    }

    public boolean equals(Object object) {
        boolean ret = false;
        if (null != object) {
            if (this == object) {
                ret = true;
            }
            else if (object instanceof Event) {
                Event that = (Event) object;
                ret = code.equals(that.code);
            }
        }
        return ret;
    }

    public String toString() {
        return this.code;
    }
}

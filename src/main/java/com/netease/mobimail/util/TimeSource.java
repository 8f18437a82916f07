/*
 * Gives the current wall-clock time in milliseconds through a shared instance, and the protected
 * constructor lets subclasses replace now.
 */
package com.netease.mobimail.util;

public class TimeSource {

    public static final TimeSource instance = new TimeSource();

    protected TimeSource() {
    }

    public long now() {
        return System.currentTimeMillis();
    }

}

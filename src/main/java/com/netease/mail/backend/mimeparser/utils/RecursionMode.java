package com.netease.mail.backend.mimeparser.utils;

/**
 * Constants that indicate the recursion modes of the message parser for body parts
 * that can contain other body parts.
 */
public interface RecursionMode {

    /**
     * Recursively parse all nested body parts.
     */
    int M_RECURSE = 0;

    /**
     * Do not parse nested messages.
     */
    int M_NO_RECURSE = 1;

    /**
     * Treat every body part as a raw body.
     */
    int M_RAW = 2;

    /**
     * Parse the entire mail into a flat sequence of events.
     */
    int M_FLAT = 3;
}

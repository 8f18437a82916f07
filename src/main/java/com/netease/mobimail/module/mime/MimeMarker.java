/*
 * Holds no state, and its constructor does nothing.
 */
package com.netease.mobimail.module.mime;

class MimeMarker {
    public MimeMarker() {

    }
}

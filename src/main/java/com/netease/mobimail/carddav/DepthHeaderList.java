/*
 * Header list for PROPFIND requests, prefilled with a Depth header and the owner's shared text/xml
 * Content-Type header.
 */
package com.netease.mobimail.carddav;

import java.util.ArrayList;

import org.apache.http.message.BasicHeader;

class DepthHeaderList extends ArrayList {
    final CardDavConnection owner;
    final int depth;

    DepthHeaderList(CardDavConnection owner,
            int depth) {
        this.owner = owner;
        this.depth = depth;

        add(new BasicHeader("Depth", String.valueOf(depth)));
        add(owner.contentTypeHeader);
    }
}

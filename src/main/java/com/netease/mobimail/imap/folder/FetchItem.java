/*
 * Kinds of data a fetch can ask for; FetchRequest stores and checks them.
 */
package com.netease.mobimail.imap.folder;

enum FetchItem
{

    FLAGS,

    STRUCT,

    HEADERS,

    PART;

}

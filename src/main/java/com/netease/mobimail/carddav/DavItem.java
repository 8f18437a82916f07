/*
 * Empty abstract base type that DavResponseEntry extends.
 */
package com.netease.mobimail.carddav;

public abstract class DavItem {
}

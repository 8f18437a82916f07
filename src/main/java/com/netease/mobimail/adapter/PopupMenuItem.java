/*
 * Holds one popup menu entry: its text, an id that is used both for the selection mark and as the
 * adapter id, and whether it shows a new badge. The two-argument constructor leaves the badge off.
 */
package com.netease.mobimail.adapter;

public class PopupMenuItem {

    int id;
    private String text;
    boolean isNew;

    public PopupMenuItem(String text, int id) {
        this(text, id, false);
    }

    public PopupMenuItem(String text, int id, boolean hasBadge) {
        this.text = text;
        this.id = id;
        this.isNew = hasBadge;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public boolean isNew() {
        return this.isNew;
    }
}

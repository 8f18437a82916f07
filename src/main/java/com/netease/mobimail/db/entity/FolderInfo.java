/*
 * Holds one folder's sync record: an id (-1 until set), the next uid, a mod sequence, a name, a
 * list of items and two int bit fields, flags and state. Only bit 0 of each bit field has helpers,
 * and markStateOne sets that state bit while leaving the others.
 */
package com.netease.mobimail.db.entity;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo {
    private long id = -1;
    private long uidNext;
    private long modSeq;
    private String folderName;
    private List items = new ArrayList();
    private int flags = 0;
    private int state = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUidNext() {
        return uidNext;
    }

    public void setUidNext(long uidNext) {
        this.uidNext = uidNext;
    }

    public long getModSeq() {
        return modSeq;
    }

    public void setModSeq(long modSeq) {
        this.modSeq = modSeq;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * The int is boxed to an Integer and matched with equals, so it finds only Integer elements; a
     * Long 5 in the list does not match 5.
     */
    public boolean containsItem(int paramInt) {
        return this.items.contains(paramInt);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlagOne() {
        return (flags & 1) != 0;
    }

    public void markStateOne() {
        this.state |= 1;
    }

    public boolean hasStateOne() {
        return (state & 1) != 0;
    }
}

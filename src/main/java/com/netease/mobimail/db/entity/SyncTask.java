/*
 * Holds a sync task's id, name, offset and mode as plain fields; id starts at -1 and syncMode at
 * 2.
 */
package com.netease.mobimail.db.entity;

public class SyncTask {
    private long id = -1;
    private String name = null;
    private long offset = 0;
    private int syncMode = 2;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    /**
     * Tests bit 0 of syncMode, so the default 2 reads false and modes 1 or 3 read true.
     */
    public boolean isFlagOneSet() {
        return (syncMode & 1) != 0;
    }
}

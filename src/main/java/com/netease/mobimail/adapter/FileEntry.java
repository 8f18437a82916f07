package com.netease.mobimail.adapter;

import android.graphics.drawable.Drawable;

/**
 * A file entry contains filename, icon, checkbox status.
 * also it implements Comparable.
 */
public class FileEntry implements Comparable {
    // name of the file
    private String name = "";
    private long timestamp;
    private long size;
    private Drawable icon;
    private boolean checked;

    public FileEntry(String name, long timeStamp, long size, Drawable icon, boolean checked) {
        this.name = name;
        this.timestamp = timeStamp;
        this.size = size;
        this.icon = icon;
        this.checked = checked;
    }

    /**
     * Return file name.
     */
    public String getName() {
        return name;
    }

    /**
     * Return timestamp of the file.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }

    /**
     * Return image icon in the list.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Return file checked status in the list.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Orders entries by name ignoring case; the cast throws ClassCastException if other is not a
     * FileEntry.
     */
    @Override
    public int compareTo(Object other) {
        return compareName((FileEntry) other);
    }

    /**
     * Return string comparison result of file name.
     *
     * @param other others FileEntry Object to compare.
     */
    public int compareName(FileEntry other) {
        // A null name on this entry throws IllegalArgumentException; the other entry's name must
        // also be non-null for compareToIgnoreCase.
        if (name != null) {
            return (name.compareToIgnoreCase(other.getName()));
        } else {
            throw new IllegalArgumentException();
        }
    }

}

package com.netease.mobimail.module.image;

/**
 * One picture of the media store: its id, file path and rotation, and whether it is picked.
 */
public class ImageItem {
    private final long id;
    private final String path;
    private final int orientation;
    private boolean selected;

    public ImageItem(long id, String path, int orientation) {
        this.id = id;
        this.path = path;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

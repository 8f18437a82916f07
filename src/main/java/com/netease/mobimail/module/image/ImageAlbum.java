package com.netease.mobimail.module.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One bucket (folder) of the media store: its id and name, its pictures, and a cover bitmap once
 * GalleryManager.loadCover has made it.
 */
public class ImageAlbum {
    private final String bucketId;
    private final String name;
    private final List items;
    private Bitmap cover;

    public ImageAlbum(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
        this.items = new ArrayList();
    }

    /**
     * A copy sharing the same pictures, to load a cover into off the UI thread.
     */
    public ImageAlbum(ImageAlbum album) {
        this.bucketId = album.bucketId;
        this.name = album.name;
        this.items = album.items;
        this.cover = album.cover;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public List getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public Bitmap getCover() {
        return cover;
    }

    void setCover(Bitmap cover) {
        this.cover = cover;
    }

    /**
     * Takes over the cover loaded into a copy of this album.
     */
    public void update(ImageAlbum album) {
        if (album.cover != null)
            cover = album.cover;
    }
}

/*
 * Grid click handler. It first toggles the clicked cell's selection in the adapter, then reports
 * the adapter's item at that position, cast to ImageItem, to the host activity. Because of this
 * order, the adapter state has already changed when the listener runs.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.module.image.ImageItem;

/**
 * grid item点击监听器，处理图片选中操作
 *
 */
class ThumbnailItemClickListener implements AdapterView.OnItemClickListener {
    final ThumbnailFragment fragment;

    ThumbnailItemClickListener(ThumbnailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        fragment.adapter.toggleSelection(v, position);
        fragment.thumbnailListener.onThumbnailSelected((ImageItem) fragment.adapter.getItem(position), position);
    }
}

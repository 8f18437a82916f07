/*
 * Supplies thumbnail grid cells for the images of one folder. getView binds each ImageItem to a
 * recycled cell and asks the shared GalleryManager to load its thumbnail. It also marks the
 * thumbnail view selected or not, and attaches a ThumbnailClickListener that reports the item,
 * position and folderPath to the callback. toggleSelection flips an item's selected flag, keeps
 * selectedItems in step and notifies GalleryManager.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.image.GalleryManager;
import com.netease.mobimail.module.image.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to show thumbnails.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;
    private GalleryManager selectionManager;
    /**
     * Items selected through toggleSelection, in selection order; getView reads each item's own
     * flag rather than this list.
     */
    private List selectedItems;
    /**
     * May be null, in which case preview clicks are ignored.
     */
    ThumbnailCallback listener;
    String folderPath;

    public ThumbnailAdapter(Context context, String folder, List items,
                            ThumbnailCallback callback) {
        this.context = context;
        this.folderPath = folder;
        this.items = items;
        this.listener = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new ArrayList();
        selectionManager = GalleryManager.getInstance();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void toggleSelection(View view, int position) {
        // view must be the cell containing R.id.thumbnail; a null view or an out-of-range position
        // leaves everything unchanged.
        if (position >= 0 && position < getCount() && view != null) {
            final ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
            ImageItem item = (ImageItem) items.get(position);
            if (!item.isSelected()) {
                item.setSelected(true);
                selectedItems.add(item);
                iv.setImageResource(R.drawable.gallery_thumbnail_select);
            } else {
                selectedItems.remove(item);
                item.setSelected(false);
                iv.setImageResource(R.drawable.gallery_thumbnail);
            }
            selectionManager.onSelectionChanged(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItem item = (ImageItem) items.get(position);
        ThumbnailViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_thumbnails_item, parent, false);
            holder = new ThumbnailViewHolder(this);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.preview = (ImageView) convertView.findViewById(R.id.preview);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        selectionManager.loadThumbnail(folderPath, item, holder.thumbnail);
        if (item.isSelected()) {
            holder.thumbnail.setImageResource(R.drawable.gallery_thumbnail_select);
        } else {
            holder.thumbnail.setImageResource(R.drawable.gallery_thumbnail);
        }
        // A fresh listener on each bind makes a recycled cell report its current item and
        // position, not the ones it was first created for.
        holder.preview.setOnClickListener(new ThumbnailClickListener(this, item, position));
        return convertView;
    }

    public void release() {
        // Releases the GalleryManager singleton, which PreviewPagerAdapter also obtains through
        // getInstance.
        selectionManager.release();
    }
}

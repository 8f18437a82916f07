/*
 * Supplies album rows for an Android list. Each row is inflated once from gallery_albums_item, and
 * its cover, count and title views are kept in an AlbumViewHolder stored as the view's tag.
 * getView then refills those views from the ImageAlbum at that position. updateAlbum merges new
 * data into an existing album in place and asks the list to redraw.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.image.ImageAlbum;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of ImageAlbum objects, cast on each read; a null list makes getCount report zero,
     * but getItem and getView still index it directly.
     */
    private List albums;
    private LayoutInflater inflater;

    public AlbumAdapter(Context context, List albums) {
        this.context = context;
        this.albums = albums;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Ignores out-of-range positions, so with 3 albums position 3 or -1 does nothing; otherwise
     * the album object is changed in place and notifyDataSetChanged redraws the visible rows.
     */
    public void updateAlbum(ImageAlbum albumInfo, int position) {
        if (position >= 0 && position < getCount()) {
            ImageAlbum album = (ImageAlbum) albums.get(position);
            album.update(albumInfo);
            notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageAlbum album = (ImageAlbum) albums.get(position);
        AlbumViewHolder holder = null;

        // A recycled row already carries its holder as tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_albums_item, parent, false);
            holder = new AlbumViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        holder.cover.setImageBitmap(album.getCover());
        holder.title.setText(album.getName());
        // A count of zero or less hides the label entirely instead of showing 0.
        if (album.getCount() > 0) {
            holder.count.setText("" + album.getCount());
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }
        return convertView;
    }
}

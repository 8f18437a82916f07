/*
 * Forwards a grid item click to the fragment's listener with the album the fragment's adapter
 * holds at the clicked position.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.module.image.ImageAlbum;

class AlbumClickListener implements AdapterView.OnItemClickListener {
	
	final AlbumGalleryFragment fragment;
	
	AlbumClickListener(AlbumGalleryFragment albumgalleryfragment) {
		super();
		fragment = albumgalleryfragment;
	}
	
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Position i indexes the same adapter the grid displays, so the reported album and
		// position match the tapped cell.
		ImageAlbum imagealbum = (ImageAlbum)fragment.adapter.getItem(i);
		fragment.listener.onAlbumSelected(imagealbum, i);
	}
}

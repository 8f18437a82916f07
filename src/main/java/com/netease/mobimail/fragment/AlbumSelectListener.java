/*
 * Callback the host activity implements to learn which album was tapped and its grid position.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.image.ImageAlbum;

public interface AlbumSelectListener {
	public abstract void onAlbumSelected(ImageAlbum ialbum, int position);
}

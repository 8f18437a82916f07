/*
 * Carries one loaded album and its adapter position from generateCovers to applyCover.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.image.ImageAlbum;

class CoverProgress {
	final AlbumGalleryFragment fragment;
	protected ImageAlbum album;
	protected int position;

	public CoverProgress(AlbumGalleryFragment albumgalleryfragment) {
		super();
		fragment = albumgalleryfragment;
	}
}

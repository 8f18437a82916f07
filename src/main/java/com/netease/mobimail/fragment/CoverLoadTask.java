/*
 * Loads album covers and pushes each finished album back to the grid adapter. doInBackground runs
 * generateCovers, which walks the adapter's items in order, loads a cover into a copy of each
 * album and publishes a CoverProgress. onProgressUpdate hands that progress to applyCover, which
 * writes the copy into the adapter at the same position.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.module.image.ImageAlbum;

class CoverLoadTask extends ThreadPoolTask {
	final int coverHeight;
	final int coverWidth;
	final AlbumGalleryFragment fragment;

	CoverLoadTask(AlbumGalleryFragment albumgalleryfragment, int i, int j) {
		super();
		fragment = albumgalleryfragment;
		coverWidth = i;
		coverHeight = j;
	}

	protected Object doInBackground(Object obj[]) {
		return generateCovers((Void[]) obj);
	}

	protected void finish(Void void1) {
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onPostExecute(Object obj) {
		finish((Void) obj);
	}

	protected void onProgressUpdate(Object obj[]) {
		applyCover((CoverProgress[]) obj);
	}

	protected Void generateCovers(Void avoid[]) {
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			// Loading into a copy means the adapter's item changes only through updateAlbum in
			// applyCover.
			ImageAlbum album = new ImageAlbum(
					(ImageAlbum) fragment.adapter.getItem(i));
			fragment.albumManager.loadCover(album, coverWidth, coverHeight);

			CoverProgress progress = new CoverProgress(fragment);
			progress.position = i;
			progress.album = album;

			publishProgress(new CoverProgress[] { progress });
			// Cancellation is checked after each publish, so the album being loaded still
			// completes and is published before the loop stops.
			if (!isCancelled())
				continue;
			break;
		}
		return null;
	}

	protected void applyCover(CoverProgress aalbumgalleryfragment_coverprogress[]) {
		// skip updates once the fragment is going away
		if (!fragment.isRemoving() && !fragment.isDetached()) {
			super.onProgressUpdate(aalbumgalleryfragment_coverprogress);
			CoverProgress progress = aalbumgalleryfragment_coverprogress[0];
			fragment.adapter.updateAlbum(progress.album, progress.position);
		}
	}
}

/*
 * Shows image albums in a grid and loads their covers in the background. onAttach requires the
 * host activity to implement AlbumSelectListener. onCreateView inflates the layout, wires the
 * click listener, builds the adapter from the gallery manager's album list, and then starts a
 * cover task that updates that adapter. onDestroyView cancels the task. The adapter, manager and
 * listener fields are package-visible because AlbumClickListener and CoverLoadTask read them
 * directly.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AlbumAdapter;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.module.image.GalleryManager;
import com.netease.mobimail.module.image.ImageAlbum;

import java.util.List;

public class AlbumGalleryFragment extends Fragment {

	GalleryManager albumManager;
	AlbumAdapter adapter;
	private GridView albumGrid;
	private View rootView;
	private ThreadPoolTask coverTask;
	
	AlbumSelectListener listener;
	
	
	public AlbumGalleryFragment() {
		super();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a wrong host fail when the fragment attaches, not on the first
			// click, and the message names the activity.
			listener = (AlbumSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAlbumSelectedListener");
		}
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		rootView = inflater.inflate(R.layout.gallery_albums, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		albumGrid = (GridView) rootView.findViewById(R.id.albums);
		albumGrid.setOnItemClickListener(new AlbumClickListener(this));
		albumManager = GalleryManager.getInstance();
		createAdapter();
		albumGrid.setAdapter(adapter);
		
		// Must follow createAdapter, because the cover task iterates over the adapter's items.
		startCoverTask();
	}
	
    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down stops further cover updates to the adapter.
        cancelCoverTask();
        super.onDestroyView();
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void createAdapter() {
		List<ImageAlbum> albums = albumManager.getAlbums();

		adapter = new AlbumAdapter(getActivity(), albums);
	}


	
	private void startCoverTask() {
		// Cover bounds come from dimension resources, already converted to pixels.
		int maxCoverWidth = getResources().getDimensionPixelSize(
				R.dimen.gallery_album_cover_width);
		int maxCoverHeight = getResources().getDimensionPixelSize(
				R.dimen.gallery_album_cover_height);

		// The task keeps this fragment and reads its adapter and albumManager fields.
		coverTask = new CoverLoadTask(this, maxCoverWidth, maxCoverHeight);
		coverTask.executeTask();
	}

    private void cancelCoverTask() {
        // Clearing the reference makes a repeated cancel a no-op.
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }
    }
	
}

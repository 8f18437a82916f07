/*
 * Grid of thumbnails for one gallery bucket. newInstance stores the bucket id in the arguments,
 * and onCreateView builds a ThumbnailAdapter over the images that GalleryManager returns for that
 * bucket. Clicks go through ThumbnailItemClickListener. The host activity must implement both
 * OnThumbnailSelectedListener, checked in onAttach, and ThumbnailCallback, cast when the adapter
 * is built. onResume and onDestroyView both use the adapter, so they depend on onCreateView having
 * created it.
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
import com.netease.mobimail.adapter.ThumbnailAdapter;
import com.netease.mobimail.adapter.ThumbnailCallback;
import com.netease.mobimail.module.image.GalleryManager;

import java.util.List;

/**
 * 相册缩略图Fragment
 */
public class ThumbnailFragment extends Fragment {

	private View rootView;
	private GridView thumbnailGrid;

	ThumbnailAdapter adapter;

	private GalleryManager bucketManager;

	OnThumbnailSelectedListener thumbnailListener;

	/**
	 * Throws NullPointerException if the fragment was built without arguments; newInstance always
	 * supplies them.
	 */
	public String getBucketId() {
		return getArguments().getString("bucketId");
	}

	/**
	 * The id goes in the arguments Bundle rather than a field, so the framework can restore it
	 * when it recreates the fragment.
	 */
	public static ThumbnailFragment newInstance(String bucketId) {
		ThumbnailFragment f = new ThumbnailFragment();

		Bundle args = new Bundle();
		args.putString("bucketId", bucketId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The rethrown exception keeps the same type but names the activity, so a host without the
		// interface fails at attach time, before any click.
		try {
			thumbnailListener = (OnThumbnailSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnThumbnailSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gallery_thumbnails, container,
				false);
		
		initThumbnails();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 更新thumbnails的选中状态
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released together with the view; onCreateView builds a new adapter whenever the view is
		// created again.
		adapter.release();
	}

	private void initThumbnails() {
		thumbnailGrid = (GridView) rootView.findViewById(R.id.thumbnails);
		thumbnailGrid
				.setOnItemClickListener(new ThumbnailItemClickListener(this));

		bucketManager = GalleryManager.getInstance();

		String bucketId = getBucketId();
		List images = bucketManager.getImagesForBucket(bucketId);
		adapter = new ThumbnailAdapter(getActivity(), bucketId, images,
				(ThumbnailCallback) getActivity());
		thumbnailGrid.setAdapter(adapter);
	}
}

/*
 * Background loader for attachment thumbnails. onPreExecute runs on the UI thread and collects
 * each thumbnail whose tag holds a path string. doInBackground decodes one bitmap per path at the
 * fragment's thumbnail size. onPostExecute swaps in the bitmaps, falls back to a file-type icon
 * for rows still tagged with a string, and clears every tag. The three lists are parallel by index
 * and belong to this one task run.
 */
package com.netease.mobimail.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.netease.mobimail.util.FileIconUtil;

import java.util.ArrayList;
import java.util.List;

class ImageLoadTask extends AsyncTask<Void, Void, Void> {
    final MailReadFragment fragment;
    private final List<View> pendingViews = new ArrayList<View>();
    private final List<String> pendingPaths = new ArrayList<String>();
    private final List<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();
    ImageLoadTask(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // Snapshot taken before the background step, so views are read only on the UI thread.
        for (int i = 0; i < fragment.attachmentContainer.getChildCount(); i++) {
            View lastView = fragment.attachmentContainer.getChildAt(i);
            ItemViewHolder tag = (ItemViewHolder) lastView.getTag();
            if (tag != null && tag.thumbnail != null &&
                    tag.thumbnail.getTag() != null &&
                    tag.thumbnail.getTag().getClass() == String.class) {
                pendingViews.add(tag.thumbnail);
                pendingPaths.add((String) tag.thumbnail.getTag());
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadBitmaps(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyBitmaps(result);
    }

    protected Void loadBitmaps(Void... params) {
        for (int i = 0; i < pendingPaths.size(); i++) {
            String tagString = pendingPaths.get(i);

            // A null bitmap is still added, keeping loadedBitmaps aligned with pendingPaths and
            // pendingViews.
            Bitmap bitmap = fragment.loadThumbnail(tagString, fragment.thumbWidth, fragment.thumbHeight);
            loadedBitmaps.add(bitmap);
        }
        return null;
    }

    protected void applyBitmaps(Void param) {
        for (int i = 0; i < loadedBitmaps.size(); i++) {
            Bitmap loaded = loadedBitmaps.get(i);
            View thumbnail = pendingViews.get(i);
            // Reference comparison: the bitmap is applied only if the view's tag is still the same
            // string object, so a row retagged in the meantime keeps its new tag.
            if (loaded != null && thumbnail.getTag() == pendingPaths.get(i)) {
                thumbnail.setTag(loaded);
            }
        }
        for (int i = 0; i < fragment.attachmentContainer.getChildCount(); i++) {
            View lastView = fragment.attachmentContainer.getChildAt(i);
            ItemViewHolder tag = (ItemViewHolder) lastView.getTag();
            if (tag != null && tag.thumbnail != null && tag.thumbnail.getTag() != null) {
                if (tag.thumbnail.getTag().getClass() == Bitmap.class) {
                    Bitmap bitmap = (Bitmap) tag.thumbnail.getTag();

                    fragment.setThumbnail(tag, bitmap);
                }
                else if (tag.thumbnail.getTag().getClass() == String.class) {
                    String type = (String) tag.thumbnail.getTag();
                    int icon = FileIconUtil.getIconResId(type);
                    tag.thumbnail.setImageResource(icon);
                }
                // 总是将标签设置为空
                tag.thumbnail.setTag(null);
            }
        }
    }
}

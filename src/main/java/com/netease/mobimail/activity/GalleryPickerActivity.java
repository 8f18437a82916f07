/*
 * Lets the user pick images from the device gallery and returns their paths. The album list
 * fragment starts in the shared container. Choosing an album pushes a thumbnail fragment onto the
 * back stack and shows the bottom tools bar. Selecting or deselecting a thumbnail refreshes the
 * done button and size text; while the compress switch is on, it also starts or cancels a
 * PictureCache entry for that image. The selection lives in the GalleryManager singleton and the
 * compressed entries in the PictureCache singleton. finishWithSelection returns either the cache's
 * paths or the original paths, depending on the switch.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.ThumbnailCallback;
import com.netease.mobimail.fragment.AlbumGalleryFragment;
import com.netease.mobimail.fragment.AlbumSelectListener;
import com.netease.mobimail.fragment.OnThumbnailSelectedListener;
import com.netease.mobimail.fragment.ThumbnailFragment;
import com.netease.mobimail.listener.PickerResultDispatcher;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.module.image.GalleryManager;
import com.netease.mobimail.module.image.ImageAlbum;
import com.netease.mobimail.module.image.ImageItem;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickerActivity extends BaseFragmentActivity implements View.OnClickListener,
        ThumbnailCallback, OnThumbnailSelectedListener, AlbumSelectListener {

    /**
     * The shared GalleryManager, set up in initViews and released in onDestroy; it holds the
     * current selection.
     */
    GalleryManager              picker;
    /**
     * albumFragment stays null until the first album is chosen; whether it is visible decides what
     * back does.
     */
    private Fragment            galleryFragment, albumFragment;
    private TextView            titleView;
    private ImageButton         backButton;
    private Button              cancelButton, doneButton;
    private ViewGroup           topBar;
    private SwitchCtrl          compressSwitch;
    private TextView            sizeText;
    private ProgressBar         progressBar;
    private View                toolsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.textview_title);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        toolsView = findViewById(R.id.tools);
        doneButton = (Button) findViewById(R.id.btn_done);
        compressSwitch = (SwitchCtrl) findViewById(R.id.sw_compress);
        sizeText = (TextView) findViewById(R.id.tv_size);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        topBar = (ViewGroup) findViewById(R.id.topbar);
        // Runs after backButton, cancelButton and topBar are found, because updateOrientation
        // changes all three.
        updateOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Must be initialized before onResume, which reads the selection count through picker.
        picker = GalleryManager.getInstance().init(getContentResolver(), getResources());
        galleryFragment = new AlbumGalleryFragment();

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, galleryFragment);
        transaction.commitAllowingStateLoss();

        compressSwitch.setImageResIds(R.drawable.btn_compress_on, R.drawable.btn_compress_off);
        // Changes of the compress switch are handled by GalleryPickerCallback, which holds this
        // activity.
        compressSwitch.setStateChangeListener(new GalleryPickerCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label and its enabled state are rebuilt from the picker's current count each time
        // the activity resumes.
        updateDoneButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared manager when this screen is destroyed.
        picker.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            setResult(RESULT_CANCELED);
            UICommand.finishWithTransition(this);
            break;
        case R.id.ibtn_back:
            // Goes through onBackPressed, so the back button follows the same album/back-stack
            // rules as the hardware key.
            onBackPressed();
            break;
        case R.id.btn_done:
            finishWithSelection();
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateOrientation(boolean landscape) {
        if (landscape) {
            backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            cancelButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
        } else {
            backButton.setImageResource(R.drawable.btn_mail_read_back);
            cancelButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
        }
    }

    private void finishWithSelection() {
        Intent intent = new Intent();

        ArrayList<String> paths;
        // With compression on, the returned paths come from PictureCache rather than from the
        // picker's selection.
        if (compressSwitch.isChecked()) {
            paths = PictureCache.getInstance().getAllPaths();
        } else {
            paths = new ArrayList<String>();
            List<ImageItem> selection = picker.getSelectedItems();
            for (ImageItem item : selection) {
                paths.add(item.getPath());
            }
        }

        // The result carries an ArrayList of String paths under the "selected_path" key.
        intent.putExtra("selected_path", paths);
        setResult(RESULT_OK, intent);
        UICommand.finishWithTransition(this);
    }

    @Override
    public void onBackPressed() {
        // While thumbnails are showing, the superclass pops the back-stack entry added in
        // showAlbum, which brings back the album list and its title; otherwise back cancels the
        // whole pick.
        if (albumFragment != null && albumFragment.isVisible()) {
            super.onBackPressed();
            titleView.setText(R.string.gallery);
        } else {
            setResult(RESULT_CANCELED);
            UICommand.finishWithTransition(this);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Callbacks
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onAlbumSelected(ImageAlbum album, int pos) {
        if (album != null) {
            titleView.setText(album.getName());
            showAlbum(album);
            // The tools bar is revealed and the margin applied only the first time an album is
            // opened.
            if (toolsView.getVisibility() != View.VISIBLE) {
                toolsView.setVisibility(View.VISIBLE);
                // The cast assumes R.id.fragment is a LinearLayout placed in a RelativeLayout; any
                // other layout throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.fragment))
                        .getLayoutParams();
                layoutParams.setMargins(0, 0, 0, -UiUtils.dpToPx(3));
            }
        }
    }

    /** Show thumbnails in selected album */
    private void showAlbum(ImageAlbum album) {
        // A new thumbnail fragment is created for each album, keyed by its bucket id.
        albumFragment = ThumbnailFragment.newInstance(album.getBucketId());

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, albumFragment);
        // Putting the transaction on the back stack is what lets onBackPressed return to the album
        // list.
        transaction.addToBackStack((String) null);
        transaction.commitAllowingStateLoss();
    }

    private void updateDoneButton() {
        int count = picker.getSelectedCount();
        // Example: with 3 images selected, the label becomes the done text followed by " ( 3 )"
        // and the button is enabled; with 0 it is disabled.
        if (count > 0) {
            doneButton.setText(getString(R.string.gallery_pick_done) + " ( " + count + " )");
            doneButton.setEnabled(true);
        } else {
            doneButton.setText(getString(R.string.gallery_pick_done));
            doneButton.setEnabled(false);
        }
    }

    final void updateSizeText() {
        if (compressSwitch.isChecked()) {
            // While the cache reports a loaded entry, the progress bar is shown and the size text
            // is hidden, though its text is still updated.
            if (PictureCache.getInstance().hasLoadedEntry()) {
                sizeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                sizeText.setText(Formatter.formatFileSize(this,
                        PictureCache.getInstance().getCacheSize()));
            } else {
                sizeText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // An empty selection clears the text instead of showing a zero size.
                if (picker.getSelectedCount() <= 0) {
                    sizeText.setText("");
                } else {
                    sizeText.setText(Formatter.formatFileSize(this,
                            PictureCache.getInstance().getCacheSize()));
                }
            }
        } else {
            // Without compression, the size is the on-disk total of the originals from
            // computeTotalSize.
            sizeText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (picker.getSelectedCount() <= 0) {
                sizeText.setText("");
            } else {
                sizeText.setText(Formatter.formatFileSize(this,
                        computeTotalSize()));
            }
        }
    }

    void compressFile(String srcFilePath) {
        // Each request uses a new PickerResultDispatcher as its listener.
        PictureCache.getInstance().startLoad(srcFilePath, new PickerResultDispatcher());
    }

    public void onCompressResult(int errorCode) {
        updateSizeText();
        // An errorCode of 0 means success; any other value refreshes the size and shows a toast.
        if (errorCode != 0) {
            UiUtils.showToast(this, "压缩失败");
        }
    }

    @Override
    public void onThumbnailSelected(ImageItem item, int pos) {
        updateDoneButton();
        // Compression work follows selection only while the switch is on: selecting starts a cache
        // load, and deselecting cancels the entry for that path.
        if (compressSwitch.isChecked()) {
            if (item.isSelected()) {
                compressFile(item.getPath());
            } else {
                PictureCache.getInstance().cancelEntry(item.getPath());
            }
        }
        // Runs after the cache has been started or cancelled, so the text reflects the new state.
        updateSizeText();
    }

    @Override
    public void onThumbnailClick(ImageItem thumbnailItem, int pos, String albumName) {
        // Records one image-preview event in the statistics.
        StatisticsManager.getInstance().recordCount("op-preview-image", 1, new Object[0]);
        GalleryViewActivity.start(this, albumName, pos, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the last argument passed to GalleryViewActivity.start in
        // onThumbnailClick; an OK result there finishes with the current selection.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finishWithSelection();
        }
    }

    private long computeTotalSize() {
        long totalSize = 0;
        List<ImageItem> selectedItems = picker.getSelectedItems();
        for (ImageItem item : selectedItems) {
            String path = item.getPath();
            // A null path or a file that no longer exists adds nothing. Example: files of 1000 and
            // 2500 bytes plus one deleted file give 3500.
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

}

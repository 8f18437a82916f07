/*
 * Shows the images of one gallery bucket in a swipeable pager and lets the user mark or unmark
 * each image before confirming. The bucket id and start index come from the launching intent.
 * Items come from the GalleryManager singleton, and the select button toggles the current item
 * through the adapter. The title, select button and done button are redrawn after each swipe,
 * toggle or rotation. Back finishes with RESULT_CANCELED and done with RESULT_OK; neither result
 * carries an intent, so the chosen images are found through the items' own selected flags and the
 * manager's count.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.PreviewPagerAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.image.GalleryManager;
import com.netease.mobimail.module.image.ImageItem;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.SafeViewPager;
import com.netease.mobimail.widget.zoom.TapListener;

import java.util.List;

public class GalleryViewActivity extends LockableActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TapListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, which is why
        // initViews pushes the top bar down by a margin.
        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.gallery_view);

        initViews();
    }

    private void initViews() {
        topBar = findViewById(R.id.topbar);
        toolsBar = findViewById(R.id.tools);
        titleView = (TextView) findViewById(R.id.textview_title);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        selectButton = (Button) findViewById(R.id.btn_select);
        doneButton = (Button) findViewById(R.id.btn_done);

        // The top margin equals UiUtils.getTopOffset, so the bar starts that many pixels below the
        // window's top edge.
        UiUtils.setMargins2(topBar, 0, UiUtils.getTopOffset(), 0, 0);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The pager is built in code and added to the imageview container rather than inflated
        // from the layout.
        viewPager = new SafeViewPager(this);
        LinearLayout imageview = (LinearLayout) findViewById(R.id.imageview);
        imageview.addView(viewPager);

        Intent intent = getIntent();
        String bucketId = intent.getStringExtra(EXTRA_BUCKET_ID);
        galleryManager = GalleryManager.getInstance();
        List<ImageItem> items = galleryManager.getImagesForBucket(bucketId);
        // The index defaults to 0, and items.get(index) below throws unless the list is non-empty
        // and the index lies inside it.
        int index = intent.getIntExtra(EXTRA_CURRENT_INDEX, 0);

        Configuration configuration = getResources().getConfiguration();
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        adapter = new PreviewPagerAdapter(this, items);
        // The title and select state for the starting item are set directly below rather than left
        // to the page-change callback.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);

        showTitle(items.get(index));
        updateSelectState(items.get(index));
        updateDoneButton();
        // updateLayout reads the tag that updateSelectState has just written, so it has to run
        // after it.
        updateLayout(landscape);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                setResult(RESULT_CANCELED);
                UICommand.finishWithTransition(this);
                break;
            case R.id.btn_select:
                // toggleCurrent returns the item it flipped, so the button is redrawn from that
                // item's new state. The done button is refreshed because the selected count may
                // have changed.
                updateSelectState(adapter.toggleCurrent());
                updateDoneButton();
                break;
            case R.id.btn_done:
                setResult(RESULT_OK);
                UICommand.finishWithTransition(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Swiping does not change any selection, so the done button is left as it is.
        ImageItem item = adapter.getItemAt(index);
        showTitle(item);
        updateSelectState(item);
    }

    @Override
    public void onTap(View view, float x, float y) {
        // Each tap flips both bars between shown and hidden together, with a fade out or fade in.
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            toolsBar.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_halftime);
            topBar.setAnimation(anim);
            toolsBar.setAnimation(anim);
            // setFullscreen gets false when the bars are hidden and true when they are shown
            // again.
            UiUtils.setFullscreen(this, false);
        }
        else {
            topBar.setVisibility(View.VISIBLE);
            toolsBar.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_halftime);
            topBar.setAnimation(anim);
            toolsBar.setAnimation(anim);
            UiUtils.setFullscreen(this, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the adapter's resources after the base activity has been torn down.
        adapter.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayout(landscape);
    }

    private boolean isSelected() {
        // The button's tag holds the select state. Only updateSelectButton writes it, as
        // "selected" or "notselected".
        return selectButton.getTag().toString().equals("selected");
    }

    private void updateLayout(boolean landscape) {
        if (landscape) {
            backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            topBar.setBackgroundResource(R.drawable.bg_image_view_top_landscape);

        }
        else {
            backButton.setImageResource(R.drawable.btn_mail_read_back);
            topBar.setBackgroundResource(R.drawable.bg_image_view_top);
        }
        // The select state is read back from the tag so that a rotation keeps the mark while
        // swapping in the drawable for the new orientation.
        updateSelectButton(landscape, isSelected());
    }

    private void showTitle(ImageItem item) {
        if (item != null) {
            // The title is only the file-name part of the item's path. A null item leaves the old
            // title in place.
            String displayName = FileIconUtil.getFileName(item.getPath());
            titleView.setText(displayName);
        }
    }

    /**
     * Picks one of four backgrounds from orientation and state, and always writes the matching tag
     * alongside it.
     */
    private void updateSelectButton(boolean landscape, boolean isSelected) {
        if (landscape) {
            if (isSelected) {
                selectButton.setBackgroundResource(R.drawable.btn_galllery_view_selected_landscape);
                selectButton.setTag("selected");
            }
            else {
                selectButton.setBackgroundResource(R.drawable.btn_galllery_view_select_landscape);
                selectButton.setTag("notselected");
            }
        }
        else {
            if (isSelected) {
                selectButton.setBackgroundResource(R.drawable.btn_galllery_view_selected);
                selectButton.setTag("selected");
            }
            else {
                selectButton.setBackgroundResource(R.drawable.btn_galllery_view_select);
                selectButton.setTag("notselected");
            }
        }
    }

    private void updateSelectState(ImageItem item) {
        if (item != null) {
            Configuration configuration = getResources().getConfiguration();
            // No configuration is passed in here, so the orientation is read from the current
            // resources.
            boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            updateSelectButton(landscape, item.isSelected());
        }
    }

    private void updateDoneButton() {
        int selectedCount = galleryManager.getSelectedCount();
        // With 3 selected, the label becomes the done string followed by " ( 3 )" and the button
        // is enabled. With 0, the plain string is shown and the button is disabled.
        if (selectedCount > 0) {
            doneButton.setText(getString(R.string.gallery_pick_done) + " ( " + selectedCount
                            + " )");
            doneButton.setEnabled(true);
        }
        else {
            doneButton.setText(getString(R.string.gallery_pick_done));
            doneButton.setEnabled(false);
        }
    }

    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_CURRENT_INDEX = "current_index";

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;

    private View topBar;
    private View toolsBar;

    private TextView titleView;
    private ImageButton backButton;
    private Button selectButton;
    private Button doneButton;

    private GalleryManager galleryManager;

    /**
     * Launches the gallery for a bucket at a start index. The result comes back to the caller
     * under requestCode.
     */
    public static void start(Activity context, String bucketId, int index, int requestCode) {
        Intent intent = new Intent(context, GalleryViewActivity.class);
        intent.putExtra(EXTRA_BUCKET_ID, bucketId);
        intent.putExtra(EXTRA_CURRENT_INDEX, index);
        UICommand.startActivityForResultWithTransition(context, intent, requestCode);
    }

}

/*
 * Full-screen pager that previews the mail attachments passed in as parcels, starting from a given
 * index. Each parcel's attachment is replaced by the download manager's tracked entry when one
 * exists, and is otherwise given a local path. The adapter, built with an AttachViewCallback that
 * holds the top-bar views, renders the pages. Download progress, status and change events reach
 * the adapter through this activity's public forwarding methods, which other code can call through
 * the static instance. The top bar's height plus the status offset sets the preview margin, and
 * both are recomputed whenever the orientation changes.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AttachDownloadAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.module.attachdownload.AttachDownloadParcel;
import com.netease.mobimail.module.attachdownload.AttachViewCallback;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.SafeViewPager;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.ArrayList;

public class ImageViewActivity extends LockableActivity implements View.OnClickListener {
    /**
     * Static handle to the most recently created instance. It is cleared in onDestroy only if it
     * still points at the instance being destroyed.
     */
    private static ImageViewActivity instance = null;
    private static final String TAG = ImageViewActivity.class.getSimpleName();
    private View topView;
    private ImageButton backButton;
    private TextView titleView;
    private SafeViewPager viewPager;
    AttachDownloadAdapter adapter;
    private LoadingDialog loadingDialog;

    ArrayList attachments = new ArrayList();

    /**
     * Pixel height of the top-bar background image. It is refreshed per orientation in
     * updateLayout and added to the status offset in getTopOffset.
     */
    private int topBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.image_view);
        // The instance is published before initViews so callers can reach the activity while it is
        // still being set up.
        instance = this;
        initViews();
        if(savedInstanceState != null){
            // Restoring the saved visibility has to come after initViews, because topView is only
            // assigned there.
            topView.setVisibility(savedInstanceState.getInt("topbar_visibility"));
        }
    }
    
    public static ImageViewActivity getInstance(){
        return instance;
    }

    private void initViews() {
        topView = findViewById(R.id.imageview_top);
        backButton = (ImageButton) findViewById(R.id.imageview_top_ibtn_back);
        titleView = (TextView) findViewById(R.id.imageview_top_textview_title);

        UiUtils.setMargins2(topView, 0, UiUtils.getTopOffset(), 0, 0);
        backButton.setOnClickListener(this);
        // The top bar gets this listener too, but onClick has no case for it.
        topView.setOnClickListener(this);

        // Starts from the portrait background's height. updateLayout later overwrites it for the
        // actual orientation.
        topBarHeight = getResourceHeight(R.drawable.bg_image_view_top);

        Intent i = getIntent();
        // Returning early after finishing leaves the pager and adapter unset.
        if (i == null) {
            UICommand.finishWithTransition(this);
            return;
        }

        Bundle b = i.getExtras();
        // The index counts positions in the parcel array, including entries that are later
        // skipped.
        int position = b.getInt("index");
        Parcelable[] ps = b.getParcelableArray("attach_info");

        if (ps.length <= 0) {
            UICommand.finishWithTransition(this);
            return;
        }
        AttachDownloadParcel ap;
        Attachment a;
        // Swiping stays forbidden unless at least one attachment allows it
        boolean canDrag = false;
        int selected = 0;

        for (int j = 0, len = ps.length; j < len; j++) {
            // The selected index is the count of attachments kept before this position. For
            // example, with parcels [A, null, B] and position 2, only A is kept so far, so B
            // becomes page 1. If the entry at this position is skipped, the index points at the
            // next kept one.
            if (j == position) {
                selected = attachments.size();
            }
            ap = (AttachDownloadParcel) ps[j];
            if (ap != null) {
                a = ap.getAttachment();
                if (a != null && a.requiresLock()) {
                    canDrag = true;
                }
                if (a != null) {
                    // If the download manager already tracks this attachment, its entry is shown
                    // instead of the parcelled copy. Otherwise a copy passed without a local path
                    // (not downloaded) gets the download path; a downloaded one is named by its file.
                    if (!TextUtils.isEmpty(a.getLocalPath())) {
                        a.setFileName(FileIconUtil.getFileName(a.getLocalPath()));
                    }
                    String fullPath = UICommand.getAttachDownloadManager().buildLocalPath(
                            a.getMailId(), a.getPartId(), a.getFileName());
                    Attachment attachment = UICommand.getAttachDownloadManager()
                            .findAttachment(a.getKey());
                    if (attachment == null) {
                        if (TextUtils.isEmpty(a.getLocalPath())) {
                            a.setLocalPath(fullPath);
                        }
                        attachments.add(a);
                    }
                    else {
                        attachments.add(attachment);
                    }
                }
            }
        }
        // Every parcel was null or held no attachment, so there is nothing to show.
        if (attachments.isEmpty()) {
            UICommand.finishWithTransition(this);
            return;
        }
        // The clamp covers a skipped entry with nothing kept after it. For example, with [A, null]
        // and position 1, selected is 1 but only one page exists, so it falls back to 0.
        if (selected >= attachments.size()) {
            selected = attachments.size() - 1;
        }
        showTitle((Attachment) attachments.get(selected));
        viewPager = (SafeViewPager) findViewById(R.id.view_pager);

        adapter = new AttachDownloadAdapter(this, attachments, selected, new AttachViewCallback(
                this, topView, backButton, titleView));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selected);

        viewPager.setDragForbidden(!canDrag);

        // The page-change listener receives this activity, so it can call back into methods such
        // as showTitle.
        viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
        Configuration configuration = getResources().getConfiguration();
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // updateLayout uses the adapter, so it can only run once the adapter above has been
        // created.
        updateLayout(landscape);
    }

    void showTitle(Attachment item) {
        // Online attachments take their title from the remote name; others use the stored file
        // name.
        if (item.isOnline()) {
            String displayName = FileIconUtil.getFileName(item.getRemoteName());
            titleView.setText(displayName);
        }
        else {
            String displayName = FileIconUtil.getFileName(item.getFileName());
            titleView.setText(displayName);
        }
    }

    /**
     * The status offset plus the current top-bar height. For example, 40 plus a 96-pixel bar gives
     * 136.
     */
    public int getTopOffset() {
        int topOffset = UiUtils.getTopOffset();
        return topBarHeight + topOffset;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayout(landscape);
    }

    private void updateLayout(boolean landscape) {
        if (landscape) {
            backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            topView.setBackgroundResource(R.drawable.bg_image_view_top_landscape);
            topBarHeight = getResourceHeight(R.drawable.bg_image_view_top_landscape);
        }
        else {
            backButton.setImageResource(R.drawable.btn_mail_read_back);
            topView.setBackgroundResource(R.drawable.bg_image_view_top);
            topBarHeight = getResourceHeight(R.drawable.bg_image_view_top);
        }
        // The adapter is given the new offset after topBarHeight has been recomputed, so previews
        // move to match the new bar.
        adapter.adjustPreviewMargin(getTopOffset());
    }

    private int getResourceHeight(int resId) {
        BitmapFactory.Options b = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the dimensions are read into the options and no bitmap
        // is allocated.
        b.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, b);
        return b.outHeight;
    }

    public void updateProgress(String attachmentId, int progress) {
        // Progress updates for an attachment id are passed straight to the adapter, which owns the
        // pages.
        adapter.updateProgress(attachmentId, progress);
    }

    public void updateAttachment(int progress, String attachmentId, MailAttachment att) {
        // Download status changes are forwarded to the adapter together with the updated
        // attachment record.
        adapter.onDownloadStatus(progress, attachmentId, att);
    }
    
    public void onAttachmentChanged(String attachmentId) {
        // When an attachment changes, the adapter closes that attachment's view and cancels its
        // work.
        adapter.closeAndCancel(attachmentId);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the top bar's shown or hidden state after recreation.
        outState.putInt("topbar_visibility", topView.getVisibility());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog before teardown. The adapter is checked for null because
        // initViews can finish before creating it.
        showLoading(false);
        if (adapter != null) {
            adapter.releaseHolders();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_top_ibtn_back:
                // Back defers to the normal back handling.
                onBackPressed();
                break;
        }
    }

    public void showLoading(boolean show) {
        if (show) {
            // Each call creates and shows a new dialog. It ignores outside touches, and cancelling
            // it is handled by ImageViewCancelListener.
            loadingDialog = LoadingDialog.show(this, null,
                    getString(R.string.mail_attachment_onlinepreview_loading), true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new ImageViewCancelListener(this));
        }
        else {
            // Hiding does nothing when no dialog was ever shown or it is already gone.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }
}

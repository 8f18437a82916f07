/*
 * Shows a pager of mail attachments; each page is a progress panel, a no-app panel with download
 * and preview buttons, an image or GIF view, or a web preview. createPage builds each page once
 * and caches it in viewCache by position, with an AttachItemHolder in the view's tag. findHolder
 * maps a download key back to its page, so download callbacks (updateProgress, onDownloadStatus)
 * can update the right page. startDownload connects an attachment to the shared download manager
 * and to the mail currently open in MailCenterActivity. resetCurrentZoom acts on previousPosition,
 * which only setCurrentPosition updates.
 */
package com.netease.mobimail.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.module.attachdownload.AttachViewCallback;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.module.attachdownload.DownloadRequest;
import com.netease.mobimail.module.gif.GifView;
import com.netease.mobimail.module.stat.StatItemFactory;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.BitmapUtils;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.zoom.TapListener;
import com.netease.mobimail.widget.zoom.ZoomController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttachDownloadAdapter extends PagerAdapter {

    /**
     * Raw list of Attachment objects; the index is the page position.
     */
    private List attachments;
    /**
     * Supplies the host (top offset, loading indicator, back press, finish) and the title text
     * view.
     */
    AttachViewCallback callback;
    Context context;
    /**
     * Position to page view; entries are only ever added, and releaseHolders frees holder
     * resources but leaves the map filled.
     */
    private Map<Integer, View> viewCache;
    /**
     * The page whose attachment is downloaded automatically when its page is first built, and
     * whose file name goes into the title.
     */
    private int currentPosition;
    /**
     * The current position before the last setCurrentPosition call; it starts at 0.
     */
    private int previousPosition;
    
    /**
     * One tap listener shared by every page's ZoomController.
     */
    final TapListener gestureListener;
    
    public AttachDownloadAdapter(Context context, List attachments, int currentPosition, AttachViewCallback callback) {
        super();
        this.gestureListener = new AttachToggleListener(this);
        this.context = context;
        this.attachments = attachments;
        this.callback = callback;
        this.currentPosition = currentPosition;
        this.viewCache = new HashMap<Integer, View>();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return this.createPage(container, position);
    }

    @Override
    public int getCount() {
        return this.attachments.size();
    }

    public Attachment getAttachment(int position){
        return (Attachment)this.attachments.get(position);
    }
    
    // Pages are cached in viewCache, so nothing is removed here.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    public View createPage(ViewGroup parent, int position) {
        View view;
        // A cached page may still be attached to a parent because destroyItem leaves it in place;
        // a View can have only one parent, so it is detached before being added again.
        if (viewCache.containsKey(position)) {
            view = (View) viewCache.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view);
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a root, then added with fill-parent size so the page fills the
            // pager.
            view = inflater.inflate(R.layout.attach_download_item, null);
            parent.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            
            
            
            AttachItemHolder holder = new AttachItemHolder(this);
            holder.gifView      = (GifView) view.findViewById(R.id.imageview);
            holder.container    = (ViewGroup) view.findViewById(R.id.progress);
            holder.progressBar  = (ProgressBar) view.findViewById(R.id.progressbar);
            holder.progressText = (TextView) view.findViewById(R.id.txt_progress);
            holder.failedText   = (TextView) view.findViewById(R.id.tv_download_failed);
            holder.cancelButton = (Button) view.findViewById(R.id.btn_cancel_download);
            holder.container2   = (ViewGroup) view.findViewById(R.id.ll_no_app_support);
            holder.downloadButton = (Button) view.findViewById(R.id.btn_download);
            holder.previewButton  = (Button) view.findViewById(R.id.btn_previewonline);
            holder.pathText       = (TextView) view.findViewById(R.id.txt_file_path);
            holder.orText         = (TextView) view.findViewById(R.id.txt_or);
            holder.previewView    = view.findViewById(R.id.imageview_preview);
            // The preview area is pushed down by the host's top offset.
            setTopMargin(holder.previewView, callback.getHost().getTopOffset());
            
            holder.webView = (WebView) holder.previewView.findViewById(R.id.mail_attchment_webview);
            holder.webView.setWebViewClient(new AttachWebViewClient(this));
            
            holder.noAppText = (TextView)view.findViewById(R.id.txt_no_app);
            
            holder.attachment = getAttachment(position);
            
            // Each button listener is given the holder and the position, so a click acts on this
            // page only.
            View.OnClickListener downloadListener = new AttachmentDownloadClickListener(this, holder, position);
            holder.downloadButton.setOnClickListener(downloadListener);
            holder.previewButton.setOnClickListener(new AttachPreviewClickListener(this, position, holder));
            holder.cancelButton.setOnClickListener(new AttachCancelClickListener(this, holder, position));
            
            Attachment attachment = getAttachment(position);
            // A request already set means a download was started before this page was built, so
            // the page opens in the progress state with the saved percentage.
            if(attachment != null && attachment.getRequest() != null) {
                setViewState(holder, 0);
                
                // The multiplication comes before the integer division so precision is kept: with
                // a max of 1000 and progress 37, this gives 37000 / 100 = 370.
                holder.progressBar.setProgress(holder.progressBar.getMax() * attachment.getProgress() / 100);
                holder.progressText.setText(attachment.getProgress() + "%");
            } else {
                // An attachment that is not openable gets the no-app panel. The mode depends on
                // whether it is downloaded (3 or 5, with the path shown) and whether it has a
                // preview URL (3 or 2 with the preview button, 5 or 4 without).
                if(!attachment.isOpenable()){
                    if(attachment.isDownloaded()){
                        String previewUrl = attachment.getPreviewUrl();
                        if(TextUtils.isEmpty(previewUrl)) {
                            setViewState(holder, 5); //显示已下载文件路径，没有 '或者' 和 ‘打开网页’
                        } else {
                            setViewState(holder, 3); //显示已下载文件路径，包括 '或者'（插件支持）
                        }
                        holder.pathText.setText("已下载至：" + attachment.getLocalPath());
                    } else {
                        String previewUrl = attachment.getPreviewUrl();
                        if(TextUtils.isEmpty(previewUrl)){
                            setViewState(holder, 4);           //只有下载按钮
                        } else {
                            setViewState(holder, 2);           //没有已下载文件路径，但是包括预览按钮（插件支持）
                        }
                    }                    
                } else if(attachment.isDownloaded() && attachment.isImage()) {  
                    // An openable image that is already downloaded is shown at once.
                    displayFile(holder, attachment.getLocalPath());
                } else if(!attachment.isDownloaded()){
                    // An openable attachment that is not downloaded: with no file path the host is
                    // finished; otherwise only the current page starts its download, and other
                    // pages wait for startDownloadAt or a button click. An openable non-image that
                    // is already downloaded gets no state set here.
                    if(TextUtils.isEmpty(attachment.getFilePath()))
                    {
                        UICommand.finishWithTransition(callback.getHost());
                    }
                    else if(position == currentPosition){
                        UICommand.getAttachDownloadManager().
                        enqueue(attachment.getAccount(), attachment.getMailId(), attachment.getPartId());
                        startDownload(holder);
                    }
                }
            }     
            // The tag must be set before caching, because findHolder, releaseHolders and the other
            // lookups read the holder through getTag.
            view.setTag(holder);
            viewCache.put(position, view);
            // The view was added to the parent right after inflation, so here it is detached and
            // appended again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view);
        }            
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem runs on every pager layout pass, so the zoom reset runs often and must
        // stay cheap.
        resetCurrentZoom();
    }
    
    private void resetCurrentZoom(){
        Attachment current = (Attachment)this.attachments.get(previousPosition);
        // A page with no local file has no zoom controller, so there is nothing to reset.
        if(current == null || TextUtils.isEmpty(current.getLocalPath())){
            return;
        }
        AttachItemHolder holder = this.findHolder(current.getKey());
        if(holder == null || holder.loader == null) {
            return;
        }        
        // The zoom controller is sent to its own current zoom level.
        holder.loader.zoomTo(holder.loader.getCurrentZoom(), 0, 0);
    }

    /**
     * Frees the resources of every cached page's holder; pages without a tag are skipped.
     */
    public void releaseHolders() {
        for (Map.Entry<Integer, View> entry : viewCache.entrySet()) {
            if (entry.getValue().getTag() == null) {
                continue;
            }
            AttachItemHolder holder = (AttachItemHolder) (entry.getValue().getTag());
            holder.release();
        }
    }

    public boolean isItemReady(int position) {
        Attachment attachment = ((Attachment)this.attachments.get(position));
        // Readiness depends only on whether the attachment is an image, not on whether it is
        // downloaded.
        return attachment.isImage();
    }

    public boolean isItemFinished(int position) {
        Attachment attachment = ((Attachment)this.attachments.get(position));
        return attachment.isDownloaded();
    }
    
    public void setCurrentPosition(int position){
        // The old position is kept so that resetCurrentZoom can act on the page being left.
        this.previousPosition = currentPosition;
        this.currentPosition = position;
    }

    
    /**
     * Adjusts the top margin of the preview view when the only attachment
     * can be previewed online.
     */
    public void adjustPreviewMargin(int marginTop){
        // Applies only when there is exactly one attachment and its page has already been built.
        if(viewCache.size() != 1 || attachments.size() != 1){
            return;
        }
        Attachment attachment = (Attachment)attachments.get(0);
        // This is the same test as isSingleActionable: only a non-image, non-openable attachment
        // with a preview URL shows the preview area.
        if(attachment.isImage() || attachment.isOpenable() 
                || TextUtils.isEmpty(attachment.getPreviewUrl())){
            return;
        }
        if(viewCache.get(0).getTag() == null){
            return;
        }
        AttachItemHolder holder = (AttachItemHolder) viewCache.get(0).getTag();
        if(holder.previewView != null){
            setTopMargin(holder.previewView, marginTop);
        }
    }
    
    /**
     * Expects the view's layout params to be MarginLayoutParams, or none. The margin is written
     * into those params and they are set on the view.
     */
    private void setTopMargin(View view, int margin){
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // The left, right and bottom margins are set to 0 along with the top.
        layoutParams.setMargins(0, margin, 0, 0);
        view.setLayoutParams(layoutParams);
    }
    
    /**
     * Scans the mail's extras in order and returns the first non-null one that is an attachment
     * with the same part id, or null if none matches.
     */
    private MailAttachment findMatchingAttachment(MailMessage mail, String partId) {
        MailAttachment found = null;
        Iterator iterator = mail.getExtras().iterator();
        while (iterator.hasNext()) {
            MailAttachment attachment = (MailAttachment) iterator.next();
            if (attachment != null) {
                if (attachment.isAttachment() && attachment.getPartId().equals(partId)) {
                    found = attachment;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Issue a download request programmatically without any user intervention.
     */
    public void startDownloadAt(int position) {
        // Only pages already built can start here; the attachment is matched by reference, and if
        // no cached page holds it, nothing happens.
        for (Map.Entry<Integer, View> entry : viewCache.entrySet()) {
            if (entry.getValue().getTag() == null) {
                continue;
            }
            AttachItemHolder holder = (AttachItemHolder) (entry.getValue().getTag());
            if(holder.attachment == getAttachment(position)){
                startDownload(holder);
                break;
            }
        }
    }
    
    
    private void reportDownloadNetType(Attachment attachment) {
        // Records one count under the current network type's name; nothing is recorded when the
        // name is empty.
        String netType = StatItemFactory.networkTypeName(NetworkTypeHelper.getInstance().getNetworkType());
        if (!TextUtils.isEmpty(netType)) {
            StatisticsManager.getInstance().recordCount("op-download-attach-net-type", 1, new Object[]{netType});
        }
    }
    
    /**
     * Does nothing if the manager already has a task for this key or the file is already
     * downloaded. markPending runs before the mail is resolved, so the key stays marked pending
     * even when a later step returns early.
     */
    void startDownload(AttachItemHolder holder) {
        Attachment attachment = holder.attachment;
        String key = attachment.getKey();
        if (UICommand.getAttachDownloadManager().findTask(key) != null) {
            return;
        }
        if(attachment.isDownloaded())
        {
            return ;
        }
        
        reportDownloadNetType(attachment);
        
        UICommand.getAttachDownloadManager().markPending(key);

        // The MailAttachment is looked up in the message open in MailCenterActivity's read
        // fragment, so the part id must belong to that message.
        MailCenterActivity activity = MailCenterActivity.getInstance();
        if (activity == null || activity.getReadFragment() == null) {
            return;
        }
        MailMessage mail = activity.getReadFragment().getMessage();
        if (mail == null) {
            return;
        }
        MailAttachment mailAttachment = findMatchingAttachment(mail, attachment.getPartId());
        if (mailAttachment == null) {
            return;
        }

        DownloadRequest request = new DownloadRequest();
        request.setKey(key);
        request.setAttachment(mailAttachment);

        // Setting the request lets a page built later open in progress mode; setting the task lets
        // cancelAllTasks cancel it.
        attachment.setRequest(request);
        attachment.setTask(UICommand.downloadAttachmentForCurrent(context, mail, mailAttachment, request));

        // Registering under the key lets the manager's findTask report this download, so later
        // calls to startDownload for the same key return early.
        UICommand.getAttachDownloadManager().addAttachment(key, attachment);
    }

    /**
     * True only for a single attachment that is neither openable nor an image and has a preview
     * URL, so the only action left is the online preview.
     */
    public boolean isSingleActionable(){
        if(attachments.size() != 1){
            return false;
        }
        Attachment attachment = (Attachment)attachments.get(0);
        return attachment != null && !attachment.isOpenable() && !attachment.isImage()
                            && !TextUtils.isEmpty(attachment.getPreviewUrl());
        
    }
    
    public void stopPreviewLoading(){
        // Only the page at position 0 is checked.
        if(viewCache.get(0) == null || viewCache.get(0).getTag() == null){
            return;
        }
        AttachItemHolder holder = (AttachItemHolder) (viewCache.get(0).getTag());
        if(holder.webView != null){
            holder.webView.stopLoading();
        }
    }
    
    /**
     * Returns without changes for an empty URL, and shows a network toast without loading when
     * there is no connection. Otherwise it hides the other panels, shows the preview area and
     * turns on the host's loading indicator before loading.
     */
    @SuppressWarnings("deprecation")
    void loadPreview(AttachItemHolder holder, String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(!NetworkTypeHelper.getInstance().isConnected()){
            UiUtils.showToast(context, R.string.login_error_network);
            return;
        }
        setupWebView(holder);
        holder.gifView.setVisibility(View.GONE);

        holder.container.setVisibility(View.GONE);
        holder.container2.setVisibility(View.GONE);
        holder.previewView.setVisibility(View.VISIBLE);
        callback.getHost().showLoading(true);
        String origin = "&keyfrom=androidmail_plugin&pagefrom=androidmail_webview";
        // The tracking parameters always start with '&'. A URL without '?' gets '?' first, which
        // gives '?&keyfrom=…'; a URL that already has a query gets the parameters added to its
        // end.
        url = (url.contains("?") ? url : url + "?") + origin;
        holder.webView.loadUrl(url);
    }
    
    /**
     * Does nothing when the page has no web view.
     */
    @SuppressWarnings("deprecation")
    private void setupWebView(AttachItemHolder holder) {
        if (holder.webView != null) {
            WebSettings settings = holder.webView.getSettings();
            // Cached content is used whenever present, even if it is stale, and the network only
            // otherwise.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setBlockNetworkImage(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // A wide viewport together with overview mode opens the page zoomed out to fit its
            // width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            // Built-in zoom is turned on for pinch gestures, while disableZoomControls hides the
            // on-screen buttons.
            settings.setBuiltInZoomControls(true);
            disableZoomControls(holder.webView);
            holder.webView.setVerticalScrollBarEnabled(true);
            holder.webView.setHorizontalScrollBarEnabled(true);
            holder.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            holder.webView.requestFocus();
        }
    }
    
    /**
     * Hides the zoom buttons; before Honeycomb this is done by replacing
     * the WebView's zoom controller through reflection.
     */
    private void disableZoomControls(WebView webView){
        // Before API 11 there is no setDisplayZoomControls, so a ZoomButtonsController with hidden
        // controls is written into the WebView's private field. Any reflection failure is only
        // printed, and the default controls stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ZoomButtonsController zoomCtrl = null;
            try {
                Field f = WebView.class.getDeclaredField("mZoomButtonsController");
                f.setAccessible(true);
                zoomCtrl = new ZoomButtonsController(webView);
                zoomCtrl.getZoomControls().setVisibility(View.GONE);
                try {
                    f.set(webView, zoomCtrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            webView.getSettings().setDisplayZoomControls(false);
        }        
    }
    
    
    /**
     * Shows a downloaded file on its page; nothing happens if the attachment has no local path or
     * its page has not been built.
     */
    public void refreshPreview(int position){
        Attachment current = (Attachment)this.attachments.get(position);
        if(current == null || TextUtils.isEmpty(current.getLocalPath())){
            return;
        }
        AttachItemHolder holder = this.findHolder(current.getKey());
        if(holder != null) {
            displayFile(holder, current.getLocalPath());
        }
    }
    
    private void displayFile(AttachItemHolder holder, String filePath) {
        // The image view is made visible before the checks, so an empty path leaves an empty image
        // view.
        setViewState(holder, 1);
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File sourceFile = new File(filePath);
        // A missing file finishes the host instead of showing an empty page.
        if (!sourceFile.exists()) {
            UICommand.finishWithTransition(callback.getHost());
            return;
        }
        // Only the page on screen changes the title.
        if (getAttachment(currentPosition) == holder.attachment) {
            callback.getTitleText().setText(FileIconUtil.getFileName(filePath));
        }
        // A GIF is played from a stream through the GifView; any other file is decoded to a bitmap
        // and gets a zoom controller.
        if (FileIconUtil.isGif(filePath)) {
            holder.gifView.setOnClickListener(new BottomSheetClickListener(this));
            // The stream is read to its end by decoding, so it is reopened on every call. The
            // previous one is closed first.
            if (holder.stream != null) {
                try {
                    holder.stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.stream = null;
            }
            try {
                holder.stream = new FileInputStream(sourceFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (holder.stream != null) {
                holder.gifView.setGifImage(holder.stream);
                holder.gifView.prepare();
                holder.gifView.start();
                holder.gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else {
            // The bitmap is decoded once per holder, within the byte limit; later calls reuse it,
            // so a changed file on disk is not read again.
            if (holder.bitmap == null) {
                holder.bitmap = BitmapUtils.decodeFile(filePath, UiUtils.getMaxBitmapBytes());
            }
            if(holder.bitmap != null){
                holder.gifView.setImageBitmap(holder.bitmap);
            }
            // The zoom controller is created once per page. A bitmap smaller than three quarters
            // of the screen in either dimension is centered instead of scaled: on a 1080×1920
            // screen the limits are 810 and 1440, so an 800×2000 bitmap is centered because 800 <
            // 810.
            if(holder.loader == null){
                holder.loader = new ZoomController(holder.gifView);
                if(holder.bitmap != null 
                        && (holder.bitmap.getWidth() < UiUtils.getScreenWidth(context)*3/4
                            || holder.bitmap.getHeight() < UiUtils.getScreenHeight(context)*3/4)){
                    holder.loader.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                holder.loader.setTapListener(gestureListener);
            }
        }
    }
    
    /**
     * Progress for a key whose page has not been built is ignored, because findHolder returns
     * null.
     */
    public void updateProgress(final String taskKey, final int progress) {
            AttachItemHolder holder = findHolder(taskKey);
            if (holder != null) {
                holder.progressBar.setProgress(holder.progressBar.getMax() * progress / 100);
                holder.progressText.setText(progress+"%");
            }
    }    

    private void showSavedToast(String filePath){
        UiUtils.showToast(context, "文件已保存至: " + filePath);
    }
    /**
     * Status 0 is the only branch that updates the page and marks the attachment downloaded. 17
     * shows the sdcard_error dialog, 9 starts re-authentication for the current account, 4 and 31
     * show the failed state, and any other value is ignored.
     */
    public void onDownloadStatus(int status, String taskKey, MailAttachment attachment) {
        AttachItemHolder holder = findHolder(taskKey);
        if (status == 0) {
            if (holder != null) {
                if(holder != null){
                    // A non-openable file gets the path panel, an image is shown in place, and any
                    // other openable file is handed to an outside viewer.
                    if(!holder.attachment.isOpenable()){
                        String previewUrl = holder.attachment.getPreviewUrl();
                        if(TextUtils.isEmpty(previewUrl)){
                            setViewState(holder, 5);  //show save-to path, no 'or' and preview button 
                        } else {
                            setViewState(holder, 3);  //show save-path view
                        }   
                        holder.noAppText.setText("没有支持打开此文件的应用，已下载至：");
                        holder.pathText.setText(attachment.getLocalFileName());                        
                    } else if(holder.attachment.isImage()){
                        displayFile(holder, attachment.getLocalFileName());
                        UiUtils.showToast(context, "图片已保存至 相册");
                    } else if(holder.attachment.isOpenable()){
                        String filePath = attachment.getLocalFileName();
                        // An empty path returns before the local path and downloaded flag are
                        // recorded.
                        if(TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        showSavedToast(attachment.getLocalFileName());
                        File file = new File(filePath);
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is
                            // not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), FileIconUtil.getMimeType(filePath));
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // When no app can open the file, the method returns before the
                                // host is finished and before the downloaded flag is recorded.
                                return;
                            }
                            UICommand.finishWithTransition(callback.getHost());
                        }
                    }
                }
                // The holder's attachment records the path and the downloaded flag, so
                // isItemFinished and startDownload then see the file as downloaded.
                holder.attachment.setLocalPath(attachment.getLocalFileName());
                holder.attachment.setDownloaded(true);
            }
        } else if (17 == status) {
            UiUtils.showAlertDialog(context, false, null, context.getString(R.string.sdcard_error), new DismissDeleteListener(this));
            
        } else if (9 == status) {
            MailAccount account = UICommand.getCurrentAccount();
            if(account != null){
                ReAuthActivity.start(context, true, account.getEmail());
            }
        } else if(4 == status ||
                31 == status) {
                if(holder != null){
                    showLoadFailed(holder);
                }
        }
    }
    
    /**
     * Turns the cancel button into a reload button. The message is chosen in order: no network
     * gives empty text and a toast, a failed login of the current account gives the external
     * message, and anything else gives the generic one.
     */
    private void showLoadFailed(AttachItemHolder holder){
        holder.cancelButton.setText(R.string.mail_attachment_reload);
        holder.failedText.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        if(!NetworkTypeHelper.getInstance().isConnected()){
            holder.failedText.setText("");
            UiUtils.showToast(context, R.string.login_error_network);
        } else if(UICommand.getCurrentAccount().isLoginFailed()){
            holder.failedText.setText(R.string.mail_attachment_download_failed_external);
        } else {
            holder.failedText.setText(R.string.mail_attachment_download_failed);
        }
    }
    
    /**
     * Needs a connection. The progress display is reset to 0% even when startDownload returns
     * early because a task already exists.
     */
    void retryDownload(AttachItemHolder holder){
        if(!NetworkTypeHelper.getInstance().isConnected()){
            UiUtils.showToast(context, R.string.login_error_network);
            return;
        }
        startDownload(holder);
        holder.progressBar.setProgress(0);
        holder.progressText.setText("0%");
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.cancelButton.setText(R.string.mail_attachment_cancel_loading);
        holder.failedText.setVisibility(View.GONE);
    }
    
    public void closeAndCancel(String key) {
        
        // Cancels the task of every attachment, not only the one for the given key, and then backs
        // out of the host.
        cancelAllTasks();
        
        callback.getHost().onBackPressed();
    }
    
    /**
     * A linear scan of the cached pages, comparing keys with equals; it returns null when no built
     * page has the key.
     */
    private AttachItemHolder findHolder(String key) {
        for (Map.Entry<Integer, View> entry : viewCache.entrySet()) {
            if (entry.getValue().getTag() == null) {
                continue;
            }
            AttachItemHolder holder = (AttachItemHolder) (entry.getValue().getTag());
            if (holder.attachment.getKey().equals(key)) {
                return holder;
            }
        }
        return null;
    }
    
    /**
     * Skips null attachments, attachments without a task, and tasks that are already cancelled.
     */
    private void cancelAllTasks() {
        for(Attachment attachment : (List<Attachment>) attachments){
            if(attachment != null){
                ThreadPoolTask task = attachment.getTask();
                if(task != null){
                    if(!task.isCancelled()){
                        task.cancel(true);
                    }
                }
            }                
        }
    }
    
    /**
     * container is the progress panel, container2 the no-app panel, previewView the web preview
     * and gifView the image. Each mode sets all four, so no earlier state is left showing. Modes 2
     * to 5 also set the widgets inside the no-app panel, where INVISIBLE keeps the path's space in
     * the layout. An unknown mode leaves every view unchanged.
     */
    void setViewState(AttachItemHolder holder, int mode){
        // 0: downloading 
        // 1: show image view
        // 2: show 'no app' related info, '下载' and '预览' button
        // 3: show download path related info, '或者' and '预览' button
        // 4: show 'no app' info and  '下载' button
        // 5: show file path related info, no '或者' and '预览' button
        // 6: show web view 
        switch(mode){
        case 0:
            holder.container.setVisibility(View.VISIBLE);
            holder.container2.setVisibility(View.GONE);
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);
            break;
        case 1:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.GONE);
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            break;
        case 2:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.VISIBLE);            
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);    
            holder.noAppText.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.pathText.setVisibility(View.INVISIBLE);
            holder.previewButton.setVisibility(View.VISIBLE);
            holder.orText.setVisibility(View.GONE);
            break;
        case 3:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);    
            holder.noAppText.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.pathText.setVisibility(View.VISIBLE);
            holder.previewButton.setVisibility(View.VISIBLE);
            holder.orText.setVisibility(View.VISIBLE);
            break;
        case 4:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);    
            holder.noAppText.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.pathText.setVisibility(View.INVISIBLE);
            holder.previewButton.setVisibility(View.GONE);
            holder.orText.setVisibility(View.GONE);
            break;
        case 5:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);    
            holder.noAppText.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.pathText.setVisibility(View.VISIBLE);
            holder.previewButton.setVisibility(View.GONE);
            holder.orText.setVisibility(View.GONE);
            break;
        case 6:
            holder.container.setVisibility(View.GONE);
            holder.container2.setVisibility(View.GONE);
            holder.previewView.setVisibility(View.VISIBLE);
            holder.gifView.setVisibility(View.GONE);    
            break;
        default:
            return ;
        }
    }
    
}

/*
 * Browses external storage as a list, either to choose a folder (pick mode, which shows an OK
 * button and a "save to" title) or to choose a file that is returned as the result. Startup finds
 * storage roots from mounted volumes, and when there is more than one, their parent directories
 * act as synthetic roots whose listing is the volumes themselves. The starting folder comes from
 * saved state, then the intent extra, then a default. navigate then decides for each file whether
 * to show the roots, load a directory through an asynchronous task, or return the file. A stack of
 * scroll positions is pushed on every descent and popped when going back, so the list returns to
 * where the user was.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FileEntry;
import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;

import common.text.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 此Activity可以以两种方式调用：<br>
 * 1、startPick：用来选择文件<br>
 * 2、startView：用来浏览文件夹
 */
public class FileExplorerTabletActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Computed once, when the class loads, from the primary external storage directory.
     */
    private static final String rootPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static final String defaultDownloadPath = rootPath + File.separator
            + StringDecoder.decode("");

    View headerView;
    File currentDir;
    ListView listView;
    FileExplorerAdapter adapter;
    private LoadingDialog loadingDialog;
    private Drawable folderIcon;
    private Drawable upIcon;
    private boolean isPickAction;
    private Button cancelButton;
    private Button okButton;
    private View okContainer;
    private TextView titleView;
    private ImageView noSdcardView;

    /**
     * Raw list of IntPair values, each holding a first visible index and that row's pixel offset,
     * with one entry per level descended.
     */
    private List backStack;
    /**
     * Set only by goUp and cleared by restoreScrollPosition, so a saved position is restored only
     * after a backward step.
     */
    private boolean navigatingBack = false;
    private boolean hasMultipleRoots = false;
    private List rootDirectories;
    /**
     * Sorted volume directories when there are several roots, indexed by list position in the
     * roots view; null in the single-root case.
     */
    private File[] multiRootFiles;

    ThreadPoolTask currentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);

        initRoots();

        String target = null;
        if (savedInstanceState != null) {
            // A folder saved before a rotation takes priority over the intent extra, which takes
            // priority over the defaults below.
            target = savedInstanceState.getString(StringDecoder.decode(""));
            // 接下来需要恢复到savedInstanceState保存的文件夹。
        }

        if (TextUtils.isEmpty(target)) {
            Intent intent = getIntent();
            if (intent != null) {
                target = intent.getStringExtra(StringDecoder.decode(""));
            }
        }

        // startPick sets no action, so its intents always get false here, and tapping a file
        // returns it. Only an intent whose action matches this decoded constant, as startView
        // sets, enters pick mode.
        isPickAction = StringDecoder.decode("").equals(getIntent().getAction());
        if (TextUtils.isEmpty(target)) {
            if (isPickAction) {
                File defaultDownload;
                // The public Downloads API exists from Froyo on, and older releases fall back to a
                // fixed folder under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    defaultDownload = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                } else {
                    defaultDownload = new File(defaultDownloadPath);
                }

                // Fallback order in pick mode: Downloads if it exists, else the roots marker when
                // there are several volumes, else the storage root. The marker is a decoded value
                // that isRootDirectory also compares against.
                if (defaultDownload.exists()) {
                    target = defaultDownload.getAbsolutePath();
                } else if (hasMultipleRoots) {
                    target = StringDecoder.decode("");
                } else {
                    target = rootPath;
                }
            } else if (hasMultipleRoots) {
                target = StringDecoder.decode("");
            } else {
                target = rootPath;
            }
        }

        // currentDir must be set before initViews, because initViews navigates to it.
        currentDir = new File(target);
        backStack = new ArrayList();

        initViews();
    }

    /**
     * With volumes /storage/emulated/0 and /storage/ABCD, the parents /storage/emulated and
     * /storage become rootDirectories, and both volumes go into multiRootFiles. The set removes
     * duplicate parents, so two volumes under /storage give one root. A null or one-element result
     * falls back to rootPath alone.
     */
    private void initRoots() {
        rootDirectories = new ArrayList();
        File[] roots = findStorageRoots();
        if (roots != null) {
            // Sorting happens before multiRootFiles is stored, so list positions in the roots view
            // follow RootComparator's order.
            sortFiles(roots);
        }

        if (roots != null && roots.length > 1) {
            // 有多个根目录，把所有根目录的上级文件夹找出来，作为真正的根目录
            Set tmpRoots = new HashSet();
            for (File file : roots) {
                tmpRoots.add(file.getParent());
            }
            rootDirectories.addAll(tmpRoots);
            multiRootFiles = roots;
            hasMultipleRoots = true;
        } else {
            rootDirectories.add(rootPath);
            multiRootFiles = null;
            hasMultipleRoots = false;
        }
    }

    private void sortFiles(File[] roots) {
        Arrays.sort(roots, new RootComparator(this));
    }

    private File[] findStorageRoots() {

        Set roots = new HashSet();

        // Mounted volumes only: an unmounted one has no directory.
        List<StorageVolume> volumes = ((StorageManager) getSystemService(STORAGE_SERVICE)).getStorageVolumes();
        // A volume counts only if it has a directory, which is readable and lists at least one
        // entry, so empty or unreadable volumes are skipped.
        for (StorageVolume volume : volumes) {
            File file = volume.getDirectory();
            File[] files = file == null ? null : file.listFiles();
            if (files != null && file.isDirectory() && file.canRead() && files.length > 0) {
                roots.add(file);
            }
        }

        // Returns null rather than an empty array, which initRoots treats the same as a single
        // root.
        if (roots.size() > 0) {
            return (File[]) roots.toArray(new File[roots.size()]);
        } else {
            return null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存当前路径，以应对屏幕旋转
        if (currentDir != null) {
            // onCreate reads this path back under the same key.
            outState.putString(StringDecoder.decode(""), currentDir.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.file_explorer_listview);
        noSdcardView = (ImageView) findViewById(R.id.file_explorer_nosdcard);
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        okContainer = findViewById(R.id.ll_right);

        cancelButton.setOnClickListener(new CancelButtonListener(this));
        // Only pick mode shows and wires the OK button, while both modes get the cancel button.
        if (isPickAction) {
            okContainer.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new OkButtonListener(this));
        } else {
            okContainer.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(StringDecoder.decode(""));
        headerView = inflater.inflate(R.layout.file_explorer_header, null);
        // Without mounted storage the list is hidden and navigate is never called, so nothing is
        // loaded.
        if (!FileManager.isExternalStorageMounted()) {
            noSdcardView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            UiUtils.showToast(this, R.string.sdcard_error_unmount);
        } else {
            noSdcardView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // if target is a file, open it as it is, otherwise load dir as
            // default
            folderIcon = getResources().getDrawable(R.drawable.fileexplorer_file_icon_folder);
            upIcon = getResources().getDrawable(R.drawable.fileexplorer_file_icon_up);
            navigate(currentDir);
        }
    }

    private void navigate(File file) {
        if (file == null) {
            return;
        }
        // The root check comes first, so the synthetic roots are never read with listFiles. A
        // plain file is ignored in pick mode and, in the other mode, returned as a file Uri before
        // the activity finishes.
        if (isRootPath(file.getPath())) {
            showRoots(file);
            setTitleText("");
        } else if (file.isDirectory()) {

            if (isPickAction) {
                setTitleText(getString(R.string.fileexplorer_save_to, getDisplayName(file)));
            } else {
                setTitleText(getDisplayName(file));
            }
            loadDirectory(file);
        } else if (!isPickAction) {
            Intent extra = new Intent();
            extra.setData(Uri.fromFile(file));
            setResult(Activity.RESULT_OK, extra);
            UICommand.finishWithTransition(this);
        }
    }

    private boolean isRootPath(String path) {
        // With a single root this is always false, so the storage root is loaded as an ordinary
        // directory.
        return hasMultipleRoots && isRootDirectory(path);
    }

    /**
     * 把有权限的SD卡上的根目录显示为文件夹列表
     */
    private void showRoots(File file) {
        // Entries carry only the volume name and zero sizes. With the header removed, a tapped
        // position maps straight to an index in multiRootFiles.
        List items = new ArrayList();
        for (File child : multiRootFiles) {
            items.add(new FileEntry(child.getName(), 0L, 0L, folderIcon, true));
        }
        listView.removeHeaderView(headerView);

        adapter = new FileExplorerAdapter(FileExplorerTabletActivity.this, items);
        listView.setAdapter(adapter);

        currentDir = file;
    }

    /**
     * Returns folders first and then files, each sorted by FileEntry's natural order, and skips
     * folders matching the two filtered name patterns. Both lists are presized to the full entry
     * count. A null listing yields an empty adapter.
     */
    FileExplorerAdapter buildAdapter(File[] files) {
        List items = new ArrayList();

        int dirCount, fileCount;
        if (files == null) {
            dirCount = fileCount = 0;
        } else {
            dirCount = fileCount = files.length;
        }

        List folders = new ArrayList(dirCount);
        List fileList = new ArrayList(fileCount);

        if (files != null && fileCount > 0) {

            for (File file : files) {
                if (file.isDirectory()) {
                    // 过滤掉这两类文件夹
                    if (file.getName().startsWith(StringDecoder.decode(""))
                            || file.getName().equals(StringDecoder.decode(""))) {
                        continue;
                    }
                    Drawable icon = null;
                    icon = folderIcon;
                    folders.add(new FileEntry(file.getName(), 0L, 0L, icon, true));
                } else {
                    Drawable icon = FileIconUtil.getFileIcon(this, file.getName());
                    fileList.add(new FileEntry(file.getName(), file.lastModified(), file.length(),
                            icon, false));
                }
            }
            Collections.sort(folders);
            Collections.sort(fileList);
        }

        items.addAll(folders);
        items.addAll(fileList);

        return new FileExplorerAdapter(FileExplorerTabletActivity.this, items);
    }

    private void loadDirectory(File dir) {
        // The listing is taken here on the calling thread and handed to the task. A null result,
        // such as from an unreadable folder, shows no loading dialog.
        File[] files = dir.listFiles();

        currentTask = new DirectoryLoadTask(this, files, dir);
        currentTask.execute(new Void[0]);

        // 文件数大于50才显示“正在加载”
        if (files != null && files.length > 50) {
            showLoading(true);
        }
    }

    final void cancelLoading() {
        if (currentTask != null) {
            // Passing true allows the running task's thread to be interrupted.
            currentTask.cancel(true);
        }
    }

    private void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    private String getDisplayName(File file) {
        String path = file.getAbsolutePath();
        String name = FileIconUtil.getFileName(path);
        // Only the storage root itself, when its last segment matches a decoded name, gets a
        // substitute label, and every other path shows its file name.
        return rootPath.equals(path) && name.equals(StringDecoder.decode("")) ? StringDecoder.decode("")
                : name;
    }

    void showLoading(boolean show) {
        // Each call with true creates a new dialog and replaces the reference, while false
        // dismisses only one that is still showing.
        if (show) {
            loadingDialog = LoadingDialog.show(this, null, getString(R.string.fileexplorer), false,
                    true, new LoadingCancelListener(this));
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void goUp() {
        // From /storage/ABCD the parent /storage is a synthetic root, so navigate shows the volume
        // list, and pressing back again at /storage finishes. With a single root, back at rootPath
        // finishes.
        if (!isRootDirectory(currentDir.getPath())) {
            // go up to parent
            navigatingBack = true;
            navigate(currentDir.getParentFile());
        } else {
            // back to action activity when reaches the highest level
            UICommand.finishWithTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        goUp();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Positions inside the header go up, and the rest are shifted by the header count to index
        // the adapter.
        int headerCount = listView.getHeaderViewsCount();
        if (headerCount > 0 && position < headerCount) {
            // go up
            goUp();
        } else {
            int index = position - headerCount;
            // The scroll position is saved before every descent, to match the pop in
            // restoreScrollPosition.
            saveScrollPosition();
            File nextDir = null;
            if (isRootPath(currentDir.getPath())) {
                nextDir = multiRootFiles[index];
            } else {
                // The child path is built from the current folder plus the adapter's name for that
                // row.
                nextDir = new File(currentDir.getAbsolutePath() + File.separator
                        + adapter.getPath(index));
            }
            // go down
            navigatingBack = false;
            navigate(nextDir);
        }
    }

    private boolean isRootDirectory(String path) {
        // A path is a root if it is one of the stored root strings or the decoded marker, so
        // comparisons use exact path strings.
        return rootDirectories.contains(path) || StringDecoder.decode("").equals(path);
    }

    private void saveScrollPosition() {
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // For example, row 12 scrolled 30 pixels up is stored as (12, -30), with an offset of 0
        // when no child is laid out.
        int top = v == null ? 0 : v.getTop();
        IntPair item = new IntPair(index, top);
        backStack.add(item);
    }

    final void restoreScrollPosition() {
        int backSize = backStack.size();
        // One entry is popped per backward step, and nothing happens unless goUp started the
        // navigation.
        if (navigatingBack && backSize > 0) {
            IntPair item = (IntPair) backStack.get(backSize - 1);
            listView.setSelectionFromTop(item.first, item.second);
            backStack.remove(backSize - 1);
            navigatingBack = false;
        }
    }

    /**
     * 开启文件选择Activity
     *
     * @param fromActivity  准备启动此Activity的Activity
     * @param requestCode   该Activity选择完文件后返回的requestCode
     */
    public static void startPick(Activity fromActivity, int requestCode, String specificTypes) {
        Intent intent = new Intent(fromActivity, FileExplorerTabletActivity.class);
        // No action is set, so the activity opens in file-choosing mode and returns the tapped
        // file's Uri.
        intent.putExtra(StringDecoder.decode(""), specificTypes);
        UICommand.startActivityForResultWithTransition(fromActivity, intent, requestCode);
    }

    /**
     * 开启文件浏览Activity
     *
     * @param fromActivity 准备启动此Activity的Activity
     * @param requestCode  该Activity浏览完文件夹后返回的requestCode
     */
    public static void startView(Activity fromActivity, int requestCode, String specificDir) {
        Intent intent = new Intent(fromActivity, FileExplorerTabletActivity.class);
        // The action set here is the value onCreate compares against when it sets isPickAction.
        intent.setAction(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), specificDir);
        UICommand.startActivityForResultWithTransition(fromActivity, intent, requestCode);
    }
}

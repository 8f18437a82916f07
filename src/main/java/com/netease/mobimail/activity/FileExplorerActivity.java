package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses external storage. Choosing a file returns it as a file Uri with RESULT_OK; Cancel
 * returns RESULT_CANCELED.
 */
public class FileExplorerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Evaluated once when the class loads; it ends with "/".
	 */
	private static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	
	// Constants
	private static final String CURRENT_PATH = "current_directory";

	// Views
	private TextView titleView;
	private ImageButton backButton;
	private Button cancelButton;
	ListView listView;
	private ImageView noSdcardView;

	// Data
	File currentDir;
	FileExplorerAdapter adapter;
	
	// Dialog
	private LoadingDialog loadingDialog;

	// Resources
	private Drawable folderIcon;

	// Async task
	ThreadPoolTask fileTask;

	// Scroll positions of the parent directories
	private List scrollHistory;
	/**
	 * True only from goUp until the next restoreScrollPosition, so the saved position is applied
	 * only to the parent listing.
	 */
	private boolean restoreScroll = false;

	private ViewGroup topBar;
	
	// /////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);

		// Load current file path
		String path = savedInstanceState == null ?
				null : savedInstanceState.getString(CURRENT_PATH);
		if (TextUtils.isEmpty(path)) {
			Intent intent = getIntent();
			path = intent == null ? null : intent.getStringExtra(CURRENT_PATH);
		}
		if (TextUtils.isEmpty(path)) {
			path = rootDir;
		}
		currentDir = new File(path);
		
		// Setup scroll archive
		scrollHistory = new ArrayList();

		// Setup views
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that recreation reopens the same directory.
		if (currentDir != null) {
			outState.putString(CURRENT_PATH, currentDir.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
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
	
	// /////////////////////////////////////////////////////////////////////////
	// Init Views
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Init all the views
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.file_explorer_top_textview_title);
		backButton = (ImageButton) findViewById(R.id.file_explorer_top_ibtn_back);
		cancelButton = (Button) findViewById(R.id.file_explorer_top_btn_cancel);
		listView = (ListView) findViewById(R.id.file_explorer_listview);
		noSdcardView = (ImageView) findViewById(R.id.file_explorer_nosdcard);
		
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		topBar = (ViewGroup) findViewById(R.id.file_explorer_top);
		// Must follow the topBar lookup, because updateOrientation sets its background.
		updateOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// Initialize Activity only if media storage is present
		if (!FileManager.isExternalStorageMounted()) {
			noSdcardView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			UiUtils.showToast(this, R.string.sdcard_error_unmount);
		} else {
			noSdcardView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Must be set before openFile, because buildAdapter uses it for every folder entry.
			folderIcon = getResources().getDrawable(R.drawable.fileexplorer_file_icon_folder);
			openFile(currentDir);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// File Explorer Utilities
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Open a file - show its path, then load the folder contents or return the file as result
	 * 
	 * @param file New file
	 */
	private void openFile(File file) {
		// Directories are listed; anything else ends the activity with the file as the result. The
		// title shows the path in both cases.
		if (file != null) {
			setTitle(file.getAbsolutePath());
			if (file.isDirectory()) {
				loadDirectory(file);
			} else {
				Intent data = new Intent();
				data.setData(Uri.fromFile(file));
				setResult(RESULT_OK, data);
				UICommand.finishWithTransition(this);
			}
		}
	}

	/**
	 * Utility method : Create a FileExplorerAdapter for a folder in 2 steps <br>
	 * 1st: Aggregate files into list of FileEntry <br>
	 * 2nd: Sort the file list and build the file explorer adapter<br>
	 * 
	 * @param fileList
	 *            List of files within a folder<br>
	 * @return Folder adapter
	 */
	FileExplorerAdapter buildAdapter(File[] fileList) {
		// A null fileList gives an empty adapter. Folders come first, then files, each sorted by
		// FileEntry's natural order. Dot-named folders and LOST.DIR are hidden, but dot-named
		// files are kept.
		List entryList = new ArrayList();

		int length;
		if (fileList == null) {
			length = 0;
		} else {
			length = fileList.length;
		}
		List folderEntries = new ArrayList(length);
		List fileEntries = new ArrayList(length);

		if (fileList != null && length > 0) {
			for (int i = 0; i < length; i++) {
				FileEntry entry;
				if (fileList[i].isDirectory()) {
					// Skip hidden folders and LOST.DIR
					File f = fileList[i];
					if (!f.getName().startsWith(".") && !f.getName().equals("LOST.DIR")) {
						// Build folder entry and push to folder list
						entry = new FileEntry(fileList[i].getName(), 0, 0, folderIcon, true);
						folderEntries.add(entry);
					}
				} else {
					// Build file entry
					entry = new FileEntry(fileList[i].getName(), fileList[i].lastModified(), fileList[i]
							.length(), FileIconUtil.getFileIcon(this, fileList[i].getName()), false);
					// Push to file list
					fileEntries.add(entry);
				}
			}

			// Sort each list
			Collections.sort(folderEntries);
			Collections.sort(fileEntries);
		}
		
		// Chain the lists
		entryList.addAll(folderEntries);
		entryList.addAll(fileEntries);

		// Create Adapter
		FileExplorerAdapter adapter = new FileExplorerAdapter(this, entryList);

		return adapter;
	}

	/**
	 * Load new folder - execute async task to update the folder listing
	 * 
	 * @param file New folder
	 */
	private void loadDirectory(File file) {
		// listFiles runs on this thread and the task only gets the array. The loading dialog
		// appears only above 50 entries: 51 shows it, 50 does not.
		File[] files = file.listFiles();
		fileTask = new FileLoadTask(this, files, file);
		fileTask.executeTask(new Void[0]);

		int length;
		if (files == null) {
			length = 0;
		} else {
			length = files.length;
		}
		if (length > 50) {
			// show loading dialog
			showLoading(true);
		}
	}

	/**
	 * Does nothing if no task has started.
	 */
	final void cancelLoad() {
		if (fileTask != null) {
			fileTask.cancel(true);
		}
	}

	/**
	 * Set title for current folder
	 * 
	 * @param path Current folder path
	 */
	private void setTitle(String path) {
		titleView.setText(path);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Action Methods
	// /////////////////////////////////////////////////////////////////////////

	/*
	 * Show or hide loading dialog
	 */
	final void showLoading(boolean isLoading) {
		if (isLoading) {
			loadingDialog = LoadingDialog.show(this, null, getString(R.string.fileexplorer),
					false, true, new FileExplorerCancelListener(this));
		} else {
			// Hiding does nothing when no dialog is showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Go upstairs
	 */
	private void goUp() {
		// A parent of null or "/" closes the explorer without setting a result, so the caller gets
		// RESULT_CANCELED. From /mnt/sdcard the parent /mnt is still browsed; from /mnt the
		// activity finishes.
		String parentPath = currentDir.getParent();
		if (parentPath == null || parentPath.equals("/")) {
			// Cancel
			UICommand.finishWithTransition(this);
		} else {
			// Set before openFile so the position pushed when this directory was entered can be
			// popped.
			restoreScroll = true;
			openFile(currentDir.getParentFile());
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Override Methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		// Back moves up a level rather than finishing directly.
		goUp();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Notification Methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_explorer_top_btn_cancel:
			setResult(RESULT_CANCELED);
			UICommand.finishWithTransition(this);
			break;
		case R.id.file_explorer_top_ibtn_back:
			goUp();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The position is pushed before opening, even when the click picks a file and the activity
		// then finishes.
		saveScrollPosition();
		File file = new File(currentDir.getAbsolutePath() + "/" + adapter.getPath(position));
		// Cleared so the child listing opens at its top instead of consuming history.
		restoreScroll = false;
		openFile(file);
	}
	
	private void saveScrollPosition() {
		// Save scrolling position
		int position = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		// An empty list has no child, so the offset is recorded as 0.
		int offset = (v == null) ? 0 : v.getTop();
		IntPair scroll = new IntPair(position, offset);
		scrollHistory.add(scroll);
	}

	final void restoreScrollPosition() {
		// Restore scrolling position if necessary
		int historyLength = scrollHistory.size();
		// Removes exactly one entry per restore; two levels deep the history holds two entries,
		// one for each goUp.
		if (restoreScroll && historyLength > 0) {
			IntPair scroll = (IntPair) scrollHistory.get(historyLength - 1);
			listView.setSelectionFromTop(scroll.first, scroll.second);
			scrollHistory.remove(historyLength - 1);
			restoreScroll = false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Static
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Call file explorer with callback
	 * @param contextActivity Activity context
	 * @param actionType Request code
	 * @param initPath Initial directory
	 */
	public static void start(Activity contextActivity, int actionType, String initPath) {
		Intent intent = new Intent(contextActivity, FileExplorerActivity.class);
		// initPath may be null or empty; the explorer then opens the storage root.
		intent.putExtra(CURRENT_PATH, initPath);
		UICommand.startActivityForResultWithTransition(contextActivity, intent, actionType);
	}

}

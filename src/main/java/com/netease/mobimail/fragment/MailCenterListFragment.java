/*
 * Builds and drives the mail center list screen: a top bar with folder, compose, empty-trash and
 * select controls, a folder title, a search header, an update banner and a bottom bar of
 * multi-select actions, all around a MailListView. onCreateView inflates the layout, looks up each
 * view, attaches listener objects that receive this fragment, and applies portrait or landscape
 * images. Afterwards the hosting activity calls methods such as showMailList, onFolderChanged,
 * setMultiSelectMode, setSearchMode and applyOrientation, which switch the visibility and
 * RelativeLayout rules of these shared views. The flags hasUpdateNotice and folderSwitchLocked
 * carry state between those calls. The view fields are assigned only in onCreateView, so every
 * other method that uses them needs it to have run first.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.ForceUpdateDialog;
import com.netease.mobimail.module.cache.SearchManager;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.MailFolderSwitchView;

public class MailCenterListFragment extends Fragment {

	MailCenterActivity activity;
	MailListView mailListView;

	/**
	 * Set by the first showMailList call, so checkAppUpdate runs from there only once for each
	 * fragment instance.
	 */
	private boolean initialDataLoaded = false;

	private ImageButton folderButton;
	private ImageButton writeButton;
	private ImageButton clearButton;
	private MailFolderSwitchView folderSwitchView;
	private ViewGroup listTopContainer;
	private ViewGroup topBar;
	private ViewGroup bottomOpsContainer;
	private ViewGroup mailOpsContainer;
	private ViewGroup llMailOpsContainer;
	private Animation showBottomAnim;
	private Animation hideBottomAnim;

	private ViewGroup searchContainer;
	EditText searchEdit;
	/**
	 * Passed to SearchManager.getInstance on every search submit and load-more request.
	 */
	private PickerCallback searchListener = new MailOperationCallback(this);
	private ImageButton searchClearButton;

	private ViewGroup topBarShadow;
	private ViewGroup updateContainer;
	private TextView updateContent;
	private ImageButton updateCloseButton;

	private Button selectButton;
	private TextView selectedCountText;
	private ImageButton readButton;
	private ImageButton unreadButton;
	private ImageButton flagButton;
	private ImageButton unflagButton;
	private ImageButton moveButton;
	private ImageButton deleteButton;

	/**
	 * Set by lockFolderSwitch and cleared by unlockFolderSwitch; while it is set, getListScrollTop
	 * returns its fixed value.
	 */
	private boolean folderSwitchLocked;
	/**
	 * Records what showUpdateNotice last decided, so updateListLayout can restore the banner and
	 * getTopOffset can subtract its height.
	 */
	private boolean hasUpdateNotice;

	public MailCenterListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mail_center_list, container, false);
		// The inflater's context is cast to MailCenterActivity, so this fragment must be inflated
		// by that activity or the cast throws ClassCastException.
		this.activity = (MailCenterActivity) inflater.getContext();

		mailListView = (MailListView) v.findViewById(R.id.mail_center_list);
		mailListView.setAdapter(new MailListAdapter(activity));

		folderButton = (ImageButton) v
				.findViewById(R.id.mail_center_top_btnFolder);
		folderButton
				.setOnClickListener(new FolderListClickListener(MailCenterListFragment.this));
		topBarShadow = (ViewGroup) v.findViewById(R.id.top_bar_shadow);
		writeButton = (ImageButton) v
				.findViewById(R.id.mail_center_top_btnWrite);
		writeButton.setOnClickListener(new ComposeClickListener(MailCenterListFragment.this));
		clearButton = (ImageButton) v
				.findViewById(R.id.mail_center_top_btnClear);
		// Stays disabled until enableClearButton is called; setWriteButtonVisible disables it
		// again in both of its branches.
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(new EmptyTrashClickListener(MailCenterListFragment.this));
		folderSwitchView = (MailFolderSwitchView) v
				.findViewById(R.id.mail_center_top_folder_info);
		// The title starts on the inbox. The two false flags match the ones onFolderChanged
		// passes, while showInbox passes true as the first flag.
		folderSwitchView.switchFolder(
				getString(R.string.mailcenter_foldername_inbox),
				false, false);
		folderSwitchView
				.setOnClickListener(new ScrollToTopClickListener(MailCenterListFragment.this));
		folderSwitchView.setListener(new BackToInboxListener(MailCenterListFragment.this));
		listTopContainer = (ViewGroup) v.findViewById(R.id.mail_center_list_top);
		topBar = (ViewGroup) v.findViewById(R.id.mail_center_top);

		bottomOpsContainer = (ViewGroup) v
				.findViewById(R.id.mail_center_list_bottom_ops);
		llMailOpsContainer = (ViewGroup) v.findViewById(R.id.ll_mail_ops);
		mailOpsContainer = (ViewGroup) v.findViewById(R.id.mail_ops);

		showBottomAnim = AnimationUtils.loadAnimation(activity,
				R.anim.show_from_bottom);
		hideBottomAnim = AnimationUtils.loadAnimation(activity,
				R.anim.hide_to_bottom);

		searchContainer = (ViewGroup) v
				.findViewById(R.id.mail_center_list_search_indp);
		ViewGroup searchHeader = (ViewGroup) searchContainer
				.findViewById(R.id.mail_center_list_header_search);
		searchEdit = (EditText) searchHeader
				.findViewById(R.id.mail_center_list_header_searchedit);
		searchClearButton = (ImageButton) searchContainer
				.findViewById(R.id.mail_center_list_header_search_clear);
		Button searchCancelButton = (Button) searchContainer
				.findViewById(R.id.mail_center_list_header_search_btn_cancel);
		searchHeader
				.setBackgroundResource(R.drawable.bg_search_edit);
		searchCancelButton.setVisibility(View.VISIBLE);
		searchCancelButton.setOnClickListener(new ReloadClickListener(this));
		searchClearButton.setOnClickListener(new ClearSearchClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		readButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_read);
		unreadButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_unread);
		flagButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_flag);
		unflagButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_unflag);
		moveButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_move);
		deleteButton = (ImageButton) bottomOpsContainer
				.findViewById(R.id.mail_center_list_bottom_delete);
		// Must come after the six bottom buttons are looked up, because updateListIcons sets an
		// image on each of them.
		updateListIcons(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		readButton.setOnClickListener(new MarkReadMultiClickListener(
				MailCenterListFragment.this));
		unreadButton.setOnClickListener(new MarkUnreadClickListener(
				MailCenterListFragment.this));
		flagButton.setOnClickListener(new StarMultiClickListener(
				MailCenterListFragment.this));
		unflagButton.setOnClickListener(new CancelStarMultiClickListener(
				MailCenterListFragment.this));
		moveButton.setOnClickListener(new MultiActionClickListener(
				MailCenterListFragment.this));
		deleteButton.setOnClickListener(new DeleteMultiClickListener(
				MailCenterListFragment.this));

		selectButton = (Button) v.findViewById(R.id.mail_center_top_btnSelect);
		selectedCountText = (TextView) v
				.findViewById(R.id.mail_center_top_text_selected);
		selectButton.setOnClickListener(new ListControlClickListener(MailCenterListFragment.this));

		updateContainer = (ViewGroup) v.findViewById(R.id.mail_center_list_update);
		updateContent = (TextView) v.findViewById(R.id.mail_center_list_update_content);
		updateCloseButton =  (ImageButton) v.findViewById(R.id.mail_center_list_update_close);
		updateCloseButton.setOnClickListener(new SettingToggleClickListener(MailCenterListFragment.this));

		// Runs after selectButton is assigned, since updateTopBarStyle sets its background.
		updateTopBarStyle(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// post queues the runnable on the view's message queue, so it runs after onResume has
		// returned rather than inside it.
		getView().post(new LayoutRequestRunnable(MailCenterListFragment.this));
	}

	/**
	 * Returns true when the back press was consumed. An open tip popup is dismissed first.
	 * Otherwise the list handles the press only while the activity reports it shown, and false
	 * lets the caller handle it.
	 */
	public boolean handleBack() {
		if (TipPopup.getInstance().isShowing(activity)) {
			TipPopup.getInstance().dismiss();
			return true;
		} else if (activity.isListViewShown()) {
			return getMailListView().handleBackPressed();
		} else {
			return false;
		}
	}

	/**
	 * Passes the new configuration to the list, restyles the top bar and action icons, then posts
	 * a ShowMultiSelectBarRunnable so the bar is rebuilt after the current pass.
	 */
	public void applyOrientation(Configuration config) {

		final boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		getMailListView().handleConfigurationChanged(config);
		
		updateTopBarStyle(isLandscape);
		updateListIcons(isLandscape);

		getView().post(new ShowMultiSelectBarRunnable(MailCenterListFragment.this));
	}

	/**
	 * 切换折叠栏区的背景图片
	 * 
	 * @param isLandscape
	 *            是否为横屏
	 */
	public void updateTopBarStyle(final boolean isLandscape) {
		if (isLandscape) {
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
			folderButton
					.setImageResource(R.drawable.btn_mail_center_list_top_folder_landscape);
			writeButton
					.setImageResource(R.drawable.btn_mail_center_list_top_write_landscape);
			clearButton
					.setImageResource(R.drawable.btn_mail_center_list_top_clearbox_landscape);
			selectButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn_landscape);
		} else {
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
			folderButton
					.setImageResource(R.drawable.btn_mail_center_list_top_folder);
			writeButton
					.setImageResource(R.drawable.btn_mail_center_list_top_write);
			clearButton
					.setImageResource(R.drawable.btn_mail_center_list_top_clearbox);
			selectButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn);
		}
	}

	/**
	 * 在横屏时，切换多选操作按钮的图片
	 * 
	 * @param isLandscape
	 *            是否为横屏
	 */
	public void updateListIcons(final boolean isLandscape) {
		// Only a landscape screen that is not large gets the landscape icons; a large screen in
		// landscape keeps the portrait set.
		if (isLandscape && !UiUtils.isLargeScreen(activity)) {
			readButton
					.setImageResource(R.drawable.btn_mail_center_list_item_read_landscape);
			unreadButton
					.setImageResource(R.drawable.btn_mail_center_list_item_unread_landscape);
			flagButton
					.setImageResource(R.drawable.btn_mail_center_list_item_flag_landscape);
			unflagButton
					.setImageResource(R.drawable.btn_mail_center_list_item_unflag_landscape);
			moveButton
					.setImageResource(R.drawable.btn_mail_center_list_item_move_landscape);
			deleteButton
					.setImageResource(R.drawable.btn_mail_center_list_item_delete_landscape);
		} else {
			readButton.setImageResource(R.drawable.btn_mail_center_list_item_read);
			unreadButton
					.setImageResource(R.drawable.btn_mail_center_list_item_unread);
			flagButton
					.setImageResource(R.drawable.btn_mail_center_list_item_flag);
			unflagButton
					.setImageResource(R.drawable.btn_mail_center_list_item_unflag);
			moveButton
					.setImageResource(R.drawable.btn_mail_center_list_item_move);
			deleteButton
					.setImageResource(R.drawable.btn_mail_center_list_item_delete);
		}
	}

	public MailListView getMailListView() {
		return mailListView;
	}

	public void loadMoreResults() {
		// Asks the shared SearchManager for 20 more results for the current search.
		SearchManager.getInstance(searchListener).loadMore(20);
		Log.v("search", "searchMore");
	}

	public void refreshSearch() {
		String keyword = searchEdit.getText().toString();
		// Text equal to the empty string or to the hint counts as no keyword and takes the else
		// branch.
		if (!keyword.equals("") && !keyword.equals(searchEdit.getHint())) {
			searchClearButton.setVisibility(View.VISIBLE);
			// On screens that are not large, the search mask is dismissed and the result list
			// reset before the new query is submitted.
			if (!UiUtils.isLargeScreen(activity)) {
				mailListView.dismissSearchMask();
				mailListView.getSearchManager().resetList();
			}
			String key = searchEdit.getText().toString();
			SearchManager.getInstance(searchListener).submitSearch(
					UICommand.getCurrentAccount(),
					getMailListView().getCurMailboxKey(), key);
			mailListView.getSearchManager().showFooterLoading();
		} else {
			searchClearButton.setVisibility(View.GONE);
			// When the keyword is cleared on a large screen while the list is refreshing, the mask
			// returns and search results are dropped; in every other case the normal mail list is
			// reloaded.
			if (UiUtils.isLargeScreen(activity)
					&& mailListView.isRefreshing()) {
				mailListView.showSearchMask();
				mailListView.getSearchManager().setSearchActive(false);
				mailListView.getSearchManager().clearSearchResults();
			} else {
				mailListView.reloadMailList();
			}
		}
	}

	public void checkAppUpdate(boolean replace) {
		// If the package lookup fails, packageInfo stays null, foundNew is false and the update
		// banner is hidden.
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		FolderViewState versionInfo = UICommand.getUpdateInfo();
		// A newer version is found when the update info's level exceeds the installed versionCode,
		// for example level 120 against code 110.
		boolean foundNew = packageInfo != null
				&& (versionInfo.getLevel() > packageInfo.versionCode);
		// The forced path needs isSelected and a position at or above versionCode (position 115,
		// code 110 qualifies). Otherwise the banner is shown when isHidden or isVisible is true,
		// and hidden in all remaining cases.
		if (foundNew) {
			if (versionInfo.isSelected()
					&& versionInfo.getPosition() >= packageInfo.versionCode) {
				if (TipPopup.getInstance().isShowing(activity)) {
					TipPopup.getInstance().dismiss();
				}
				String path = null;
				try {
					path = FileManager.getUpdateApkPath();
				} catch (MailException e1) {
					e1.printStackTrace();
				}
				ForceUpdateDialog dialog = ForceUpdateDialog.getInstance();
				// The install prompt needs a non-empty APK path whose checksum matches
				// getParentPath. A MailException above leaves path null, and then the full update
				// dialog is shown.
				if (path != null && !TextUtils.isEmpty(path)
						&& FileManager.verifyChecksum(path, versionInfo.getParentPath()))
					dialog.showInstallPrompt();
				else
					dialog.showUpdate(versionInfo);
			} else if (versionInfo.isHidden()
					|| (!versionInfo.isHidden() && versionInfo.isVisible()))
				showUpdateNotice(true, versionInfo);
			else if (!versionInfo.isHidden())
				showUpdateNotice(false, versionInfo);
		} else {
			// No newer version also hides the banner.
			showUpdateNotice(false, versionInfo);
		}
	}

	/**
	 * 显示版本更新通知
	 * 
	 * @param show
	 *            是否显示
	 * @param versionInfo
	 *            新版本信息
	 */
	void showUpdateNotice(boolean show, FolderViewState versionInfo) {
		// Stored before the views change, so later layout passes can restore the banner from this
		// flag alone.
		hasUpdateNotice = show;
		if (show) {
			setUpdateBannerVisible(true);
			updateContent.setText("检测到有新版本发布，请点击更新！");
			// The click listener captures this versionInfo and is replaced on every call that
			// shows the banner.
			updateContent.setOnClickListener(new ConfirmToggleClickListener(MailCenterListFragment.this, versionInfo));
		} else if (!show) {
			setUpdateBannerVisible(false);
		}
	}

	/**
	 * The banner and the top bar shadow are never shown together: showing one hides the other.
	 */
	private void setUpdateBannerVisible(boolean state) {
		if (state) {
			updateContainer.setVisibility(View.VISIBLE);
			topBarShadow.setVisibility(View.GONE);
		} else {
			updateContainer.setVisibility(View.GONE);
			topBarShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 当改变多选栏的外观时，应重新布局多选栏和多选列表
	 */
	final void showMultiSelectBar() {
		// Does nothing unless the list is in select mode.
		if (getMailListView().isSelectMode()) {
			// The slide-in animation plays only when the bar is moving from GONE to shown, so
			// repeated calls do not replay it.
			if (bottomOpsContainer.getVisibility() == View.GONE) {
				bottomOpsContainer.startAnimation(showBottomAnim);
			}

			bottomOpsContainer.setVisibility(View.VISIBLE);
			folderButton.setVisibility(View.GONE);
			writeButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);

			folderSwitchView.setVisibility(View.GONE);
			selectButton.setVisibility(View.VISIBLE);
			selectedCountText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams selParams = (RelativeLayout.LayoutParams) selectedCountText
					.getLayoutParams();
			// On a small landscape screen the action buttons move into the top bar. Both
			// containers are emptied before addView, because a view can have only one parent and
			// adding it again while attached throws IllegalStateException.
			if (UiUtils.isLandscape(activity)
					&& !UiUtils.isLargeScreen(activity)) {
				llMailOpsContainer.setVisibility(View.VISIBLE);
				bottomOpsContainer.setVisibility(View.GONE);
				bottomOpsContainer.removeAllViews();
				llMailOpsContainer.removeAllViews();
				llMailOpsContainer.addView(mailOpsContainer);
				// addRule with 0 removes a rule: the count text stops centering and sits right of
				// the select button with a 12dp margin.
				selParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				selParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.mail_center_top_btnSelect);
				selParams.leftMargin = UiUtils.dpToPx(12);
			} else {
				llMailOpsContainer.setVisibility(View.GONE);
				bottomOpsContainer.setVisibility(View.VISIBLE);
				bottomOpsContainer.removeAllViews();
				llMailOpsContainer.removeAllViews();
				bottomOpsContainer.addView(mailOpsContainer);
				// In portrait or on a large screen the count text is centered again, and the list
				// is laid out above the bottom bar.
				selParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				selParams.leftMargin = 0;
				selParams.addRule(RelativeLayout.RIGHT_OF, 0);
				((RelativeLayout.LayoutParams) mailListView.getLayoutParams())
						.addRule(RelativeLayout.ABOVE,
								R.id.mail_center_list_bottom_ops);
			}
		}
	}

	public void setMultiSelectMode(boolean state, boolean allRead,
			boolean allStar, boolean hasServerMail, boolean hasLocalMail) {
		if (state) {
			// The toast appears whenever LaunchTracker does not report a first launch, followed by
			// a markOnboarded call.
			if (!LaunchTracker.getInstance().isFirstLaunch()) {
				UiUtils.showToast(activity, "已进入多选状态");
				LaunchTracker.getInstance().markOnboarded();
			}
			showMultiSelectBar();
			updateSelectedCount(allRead, allStar, hasServerMail, hasLocalMail);
		} else {
			// Leaving select mode puts the adapter back in mode 0 and restores the folder-view top
			// bar.
			getMailListView().getMailAdapter().setMode(0);
			selectButton.setVisibility(View.GONE);
			selectedCountText.setVisibility(View.GONE);
			llMailOpsContainer.setVisibility(View.GONE);
			folderButton.setVisibility(View.VISIBLE);

			FolderType type = UICommand.getCurrentAccount()
					.getFolderTypeByName(activity.getCurrentMailboxKey());
			// The same four folder types as in onFolderChanged show the clear button instead of
			// compose.
			if (type == FolderType.AD_BOX || type == FolderType.SPAM_BOX
					|| type == FolderType.SUB_BOX || type == FolderType.TRASH_BOX)
				clearButton.setVisibility(View.VISIBLE);
			else
				writeButton.setVisibility(View.VISIBLE);

			folderSwitchView.setVisibility(View.VISIBLE);

			// The slide-out animation plays only if the bar is currently visible.
			if (bottomOpsContainer.getVisibility() == View.VISIBLE) {
				bottomOpsContainer.startAnimation(hideBottomAnim);
			}
			bottomOpsContainer.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) mailListView.getLayoutParams())
					.addRule(RelativeLayout.BELOW,
							R.id.mail_center_list_top);
		}
		// Both branches end by fixing the list position and redrawing the rows so the check boxes
		// follow the new mode.
		updateListLayout(state);
		getMailListView().refreshAdapter();
	}

	/**
	 * In select mode the list sits at the parent top with no banner while refreshing, and
	 * otherwise below the top container. Outside select mode it always sits below that container,
	 * and the search header replaces the top container while refreshing. The banner comes back
	 * whenever hasUpdateNotice is set, except in the refreshing select-mode case.
	 */
	public void updateListLayout(boolean multSelect) {
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mailListView.getLayoutParams());
		if (multSelect) {
			listTopContainer.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			if (getMailListView().isRefreshing()) {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				setUpdateBannerVisible(false);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				params.addRule(RelativeLayout.BELOW, R.id.mail_center_list_top);
				if (hasUpdateNotice) {
					setUpdateBannerVisible(true);
				}
			}
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.BELOW, R.id.mail_center_list_top);
			if (getMailListView().isRefreshing()) {
				listTopContainer.setVisibility(View.GONE);
				searchContainer.setVisibility(View.VISIBLE);
			} else {
				listTopContainer.setVisibility(View.VISIBLE);
				searchContainer.setVisibility(View.GONE);
			}
			if (hasUpdateNotice) {
				setUpdateBannerVisible(true);
			}
		}
	}

	/**
	 * Passing true dims the image to alpha 64 of 255 and disables the button; false restores 255
	 * and enables it. API 16 and later use setImageAlpha and older ones use setAlpha, which is why
	 * the NewApi lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setButtonEnabled(ImageButton button, boolean enable) {
		if (enable) {
			if (Build.VERSION.SDK_INT >= 16) 
				button.setImageAlpha(64);
			else
				button.setAlpha(64);
			button.setEnabled(false);
		} else {
			if (Build.VERSION.SDK_INT >= 16) 
				button.setImageAlpha(255);
			else
				button.setAlpha(255);
			button.setEnabled(true);
		}
	}

	/**
	 * cannotOpts disables the read, flag and move actions. It is true in draft and outbox folders,
	 * and whenever neither server nor local mail is selected. The "flaged" key skips the
	 * folder-type lookup.
	 */
	public void updateBottomButtons(boolean allRead, boolean allStar,
			boolean hasServerMail, boolean hasLocalMail) {
		MailAccount account = UICommand.getCurrentAccount();
		String key = getMailListView().getCurMailboxKey();
		boolean cannotOpts = false;
		if (!key.equals("flaged")) {
			FolderType type = account.getFolderTypeByName(key);
			cannotOpts = type == FolderType.DRAFT_BOX
					|| type == FolderType.OUT_BOX;
		}
		if (!hasServerMail && !hasLocalMail) {
			cannotOpts = true;
		}

		if (allRead) {
			readButton.setVisibility(View.GONE);
			unreadButton.setVisibility(View.VISIBLE);
			setButtonEnabled(unreadButton, cannotOpts);
		} else {
			readButton.setVisibility(View.VISIBLE);
			unreadButton.setVisibility(View.GONE);
			setButtonEnabled(readButton, cannotOpts);
		}

		// With no mail of either kind selected, the flag button is shown and disabled whatever
		// allStar says.
		if (!hasServerMail && !hasLocalMail) {
			flagButton.setVisibility(View.VISIBLE);
			unflagButton.setVisibility(View.GONE);
			setButtonEnabled(flagButton, cannotOpts);
		} else {
			if (allStar) {
				flagButton.setVisibility(View.GONE);
				unflagButton.setVisibility(View.VISIBLE);
				setButtonEnabled(unflagButton, cannotOpts);
			} else {
				flagButton.setVisibility(View.VISIBLE);
				unflagButton.setVisibility(View.GONE);
				setButtonEnabled(flagButton, cannotOpts);
			}
		}
		setButtonEnabled(moveButton, cannotOpts);
		// Delete ignores the folder type: in a draft folder with server mail selected, read and
		// move are disabled but delete stays enabled.
		if (!hasServerMail && !hasLocalMail) {
			setButtonEnabled(deleteButton, true);
		} else {
			setButtonEnabled(deleteButton, false);
		}
	}

	public void updateSelectedCount(boolean allRead, boolean allStar,
			boolean hasServerMail, boolean hasLocalMail) {
		// A count of zero or less shows the prompt text; otherwise the count is inserted, for
		// example 3 gives "已选择3封".
		if (mailListView.getCheckedCount() <= 0)
			selectedCountText.setText("选择邮件");
		else
			selectedCountText.setText("已选择" + mailListView.getCheckedCount()
					+ "封");
		updateBottomButtons(allRead, allStar, hasServerMail, hasLocalMail);
	}

	public void refreshUnreadCount() {
		folderSwitchView.setMailNum(mailListView.getUnreadCount());
	}

	public void reloadList() {
		mailListView.updateMailList();
	}

	/**
	 * The first call also runs the update check; afterwards it only forwards the download result
	 * to the list.
	 */
	public void showMailList(boolean switchFolder) {
		if (!initialDataLoaded) {
			checkAppUpdate(false);
			initialDataLoaded = true;
		}
		mailListView.onDownloadFinished(switchFolder);
	}

	/**
	 * Search mode aligns the search header with the top of the list, focuses the edit box with a
	 * search IME action and no extract UI, opens the keyboard and masks the list. Leaving it
	 * restores the top container and removes the mask.
	 */
	public void setSearchMode(boolean isSearch) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchContainer
				.getLayoutParams();
		if (isSearch) {
			listTopContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.mail_center_list);
			searchEdit.setFocusable(true);
			searchEdit.requestFocus();
			searchEdit
					.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

			UiUtils.showSoftKeyboard(activity, searchEdit);

			mailListView.showSearchMask();
		} else {
			listTopContainer.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			mailListView.dismissSearchMask();
		}
	}

	/**
	 * The true flag passed to switchFolder differs from the two false flags used by
	 * onFolderChanged; compose is shown and the inbox is loaded.
	 */
	public void showInbox(boolean forPaging) {
		folderSwitchView.switchFolder(getString(R.string.mailcenter_foldername_inbox), true, forPaging);
		setWriteButtonVisible(true);
		mailListView.loadInbox();
	}

	public void setWriteButtonVisible(boolean show) {
		if (show) {
			writeButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
			clearButton.setEnabled(false);
		} else {
			writeButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setEnabled(false);
		}
	}

	/**
	 * @param refresh
	 *            是否要刷新列表数据
	 */
	public void onFolderChanged(boolean refresh, String folderName,
			FolderType folderType) {
		// Ad, spam, sub and trash folders show the clear button in place of compose.
		if (folderType == FolderType.AD_BOX
				|| folderType == FolderType.SPAM_BOX
				|| folderType == FolderType.SUB_BOX
				|| folderType == FolderType.TRASH_BOX) {
			setWriteButtonVisible(false);
		} else {
			setWriteButtonVisible(true);
		}
		
		folderSwitchView.switchFolder(folderName, false, false);
		mailListView.resetList(refresh);
		// Only a refresh tells the reading fragment that its list changed.
		if (refresh) {
			MailReadFragment.getInstance().notifyListChanged();
		}
	}

	public void enableClearButton() {
		clearButton.setEnabled(true);
	}

	public View getSearchContainer() {
		return searchContainer;
	}

	public EditText getSearchEdit() {
		return searchEdit;
	}

	/**
	 * While the list is refreshing, in select mode or the folder switch is locked, the fixed value
	 * 100000 is returned instead of the list's top.
	 */
	public int getListScrollTop() {
		boolean pullable = mailListView.isRefreshing()
				|| mailListView.isSelectMode() || folderSwitchLocked;
		return pullable ? 100000 : mailListView.getTop();
	}

	/**
	 * The content height minus the top bar and, if the banner is shown, its height. For example,
	 * 1000 − 96 − 60 gives 844.
	 */
	public int getTopOffset() {
		int topbarHeight = topBar.getHeight();
		if (hasUpdateNotice)
			topbarHeight += updateContainer.getHeight();
		return UiUtils.getContentHeight(activity) - topbarHeight;
	}

	public void lockFolderSwitch() {
		folderSwitchLocked = true;
		folderButton.setEnabled(false);
	}

	public void unlockFolderSwitch() {
		folderSwitchLocked = false;
		folderButton.setEnabled(true);
	}

}

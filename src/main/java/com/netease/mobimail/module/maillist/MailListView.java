/*
 * Backs the mail list screen with a ListView that owns the mailbox's mail list, turns touches into
 * row gestures and pull actions, and starts and tracks the load and sync tasks behind the list.
 * init builds the helpers (icons, header, footer, search, selection) and wires the shared gesture
 * detector. Loads go through UICommand: loadFolder, loadNextPage, startRefresh and the sync
 * methods each start a ThreadPoolTask, record it in pendingTasks and, for most of them, register
 * it on UICommand so a second load is not started while one runs. Results come back as MailEvent
 * callbacks, which act only when the event's account and mailbox match the current ones.
 * setAdapter must run before any load or event, because nearly every path calls mailAdapter.
 */
package com.netease.mobimail.module.maillist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.listener.FetchStats;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailMoveHandler;
import com.netease.mobimail.listener.MailReadHandler;
import com.netease.mobimail.listener.PositionedMailHandler;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.stat.StatItemFactory;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.MailListItemCtrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 邮件列表的view，处理用户的拖拽，以及载入动作
 */
public class MailListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Static, so it is shared by every instance; init and handleConfigurationChanged both
	 * overwrite it with the current screen width.
	 */
	private static int screenWidth = 0;
	private boolean tabletMode;
	/**
	 * Key of the mailbox being shown, also compared with each MailEvent's text. It must be
	 * non-null before any event callback runs, since those callbacks call mailboxKey.equals.
	 */
	String mailboxKey;
	private boolean selectMode = false;
	private SelectTrigger enterSelectWay = null;
	/**
	 * While set, reloadMailList and updateMailList leave mailList alone. Back leaves search mode
	 * and a rotation refocuses the search box, so the code treats this flag as the search state.
	 */
	boolean refreshing = false;
	/** blocking state */
	boolean blockState = false;
	/** email list */
	private List mailList = null;
	/**
	 * Counts the extra pages requested by loadNextPage. resetList puts it back to 0, and
	 * isInitialLoad is true only while it is 0.
	 */
	int pageOffset = 0;
	int firstVisibleItem;
	/**
	 * Holds the MailRotation views added by event 4106 and removed by 4107. loadFolder clears it,
	 * and setRecvFirst seeks each entry to the top visible mail.
	 */
	private ArrayList listeners = new ArrayList();
	private GestureDetector gestureDetector = null;
	/**
	 * Set when initListData has to wait for a sync, so onDownloadFinished still updates the footer
	 * even though no loading footer is shown; it is cleared after every download result.
	 */
	private boolean pendingRefresh = false;
	/** email operation rect */
	private Rect[] opsViewRects = new Rect[4];
	/** email operation text point */
	private Point[] opsViewPoints = new Point[4];
	private RefreshTimer shakeInfo = new RefreshTimer(this);
	/**
	 * Every task started from this view is added here so cancelTasks can cancel the ones still
	 * running; resetList empties the list afterwards.
	 */
	private ArrayList pendingTasks;
	ThreadPoolTask syncTask;
	ThreadPoolTask resyncTask;
	private MailListGestureListener dataListener;
	private LoadingDialog progressDialog;
	private TextPaint textPaint;
	MailListAdapter mailAdapter;
	LayoutInflater inflater;
	private ListHeaderManager headerManager;
	MailListFooter footerManager;
	private ListItemBitmaps iconManager;
	private SearchController searchManager;
	private UserGuideHelper reloadManager;
	private MailListActionHandler selectionManager;

	MailCenterActivity activity;

	/*
	 * ----------------------------------------------------------------
	 * Initialization related methods.
	 * ----------------------------------------------------------------
	 */

	public MailListView(Context context) {
		super(context);
		init(context);
	}

	public MailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化，在构造函数中调用
	 */
	private void init(Context context) {
		this.textPaint = new TextPaint();
		tabletMode = LaunchTracker.getInstance().isUpgraded();
		// The cast means the view can only be built inside a MailCenterActivity; any other context
		// throws ClassCastException here.
		this.activity = (MailCenterActivity) context;
		this.inflater = LayoutInflater.from(context);
		iconManager = new ListItemBitmaps(this);
		this.headerManager = new ListHeaderManager(this);
		this.footerManager = new MailListFooter(this);
		searchManager = new SearchController(this);
		reloadManager = new UserGuideHelper(this);
		selectionManager = new MailListActionHandler(this);

		this.setOnScrollListener(this);
		this.pendingTasks = new ArrayList();
		this.dataListener = new MailListGestureListener(this);
		// The listener is set on the shared manager before the first detector is taken from it,
		// and handleTouchUp takes a fresh detector from the same manager after each gesture.
		GestureDetectorManager.getInstance(activity).setListener(dataListener);
		gestureDetector = GestureDetectorManager.getInstance(activity)
				.nextDetector();
		screenWidth = UiUtils.getScreenWidth(activity);
		setRecyclerListener(new MailListRecycleListener(this));
		setOnItemLongClickListener(new ItemLongClickListener(this));
		iconManager.loadAnimations();
	}

	/**
	 * 设置操作的显示坐标，包括星标未读操作等
	 */

	public void initOpsViewLayout() {
		int mOpsIconWidth = iconManager.getOpsIconWidth();
		int mOpsIconHeight = iconManager.getOpsIconHeight();
		// Lays out four equal slots across the width minus a 10 dp margin on each side. Example at
		// density 1: a real width of 500 gives totalWidth 480, left 10 and averageWidth 120.
		int totalWidth = getRealWidth() - UiUtils.dpToPx(20);
		int left = UiUtils.dpToPx(10);
		int itemHeight = activity.getResources().getDimensionPixelSize(
				R.dimen.mail_list_item_height);
		// Centers the icons vertically in a row; with an 80 px item and 40 px icons, top is 20 and
		// the labels sit at y 60, or 70 on a large screen.
		int top = (itemHeight - iconManager.getOpsIconHeight()) / 2;
		int txtOffsetY = top + mOpsIconHeight;
		if (UiUtils.isLargeScreen(activity)) {
			txtOffsetY += 10;
		}
		int averageWidth = totalWidth / 4;

		textPaint.reset();
		int textSize = UiUtils.dpToPx(13);
		textPaint.setTextSize(textSize);
		Rect rect = new Rect();
		// With a 40 px icon, the offsets come out as 10+40 = 50, then 170, then 290 (240 added
		// from totalWidth/2), then 410 (360 from totalWidth*3/4). When totalWidth is not a
		// multiple of 4, the last two slots can be one or two pixels off from the equal spacing.
		int offset = left + (averageWidth - mOpsIconWidth) / 2;
		opsViewRects[0] = new Rect(offset, top, offset + mOpsIconWidth, top
				+ mOpsIconHeight);
		String txt = "已读/未读";
		textPaint.getTextBounds(txt, 0, txt.length(), rect);
		// Centers the label horizontally under its icon by its measured width. A label wider than
		// the icon gets a start left of the icon.
		int txtOffsetX = offset + (mOpsIconWidth - rect.width()) / 2;
		opsViewPoints[0] = new Point(txtOffsetX, txtOffsetY);

		offset = left + (averageWidth - mOpsIconWidth) / 2 + averageWidth;
		opsViewRects[1] = new Rect(offset, top, offset + mOpsIconWidth, top
				+ mOpsIconHeight);
		txt = "星标";
		textPaint.getTextBounds(txt, 0, txt.length(), rect);
		txtOffsetX = offset + (mOpsIconWidth - rect.width()) / 2;
		opsViewPoints[1] = new Point(txtOffsetX, txtOffsetY);

		offset = left + (averageWidth - mOpsIconWidth) / 2 + totalWidth / 2;
		opsViewRects[2] = new Rect(offset, top, offset + mOpsIconWidth, top
				+ mOpsIconHeight);
		txt = "移动";
		textPaint.getTextBounds(txt, 0, txt.length(), rect);
		txtOffsetX = offset + (mOpsIconWidth - rect.width()) / 2;
		opsViewPoints[2] = new Point(txtOffsetX, txtOffsetY);

		offset = left + (averageWidth - mOpsIconWidth) / 2 + totalWidth * 3 / 4;
		opsViewRects[3] = new Rect(offset, top, offset + mOpsIconWidth, top
				+ mOpsIconHeight);
		txt = "删除";
		textPaint.getTextBounds(txt, 0, txt.length(), rect);
		txtOffsetX = offset + (mOpsIconWidth - rect.width()) / 2;
		opsViewPoints[3] = new Point(txtOffsetX, txtOffsetY);

	}

	/*
	 * ----------------------------------------------------------------
	 * Environment related methods.
	 * ----------------------------------------------------------------
	 */
	/**
	 * 获得作为整体的ListView所占的宽度
	 */
	public int getRealWidth() {
		return activity.getMidViewWidth();
	}

	/**
	 * 收到物理的返回事件，返回是否需要交给框架。<br>
	 * 如果处在多选模式，退出多选模式。<br>
	 */

	public boolean handleBackPressed() {
		// Returns true when back was handled here: first by leaving search mode, then by leaving
		// select mode. Otherwise it clears the highlighted row (-1 keeps none) and returns false,
		// so the caller goes on handling back.
		boolean isFinish = true;
		if (isRefreshing()) {
			exitSearchMode();
		} else if (isSelectMode()) {
			exitSelectMode();
		} else {
			mailAdapter.setSelectedExcept(-1, true);
			isFinish = false;
		}
		return isFinish;
	}

	/**
	 * 处理屏幕旋转的事件
	 */

	public void handleConfigurationChanged(Configuration newConfig) {
		// Width and the op-icon geometry are recomputed before the search mask is resized, because
		// the mask and the rows depend on the new width.
		screenWidth = UiUtils.getScreenWidth(getContext());
		initOpsViewLayout();
		if (isRefreshing()) {
			EditText editText = activity.getListFragment().getSearchEdit();
			editText.setFocusable(true);
			editText.requestFocus();
		}
		searchManager.updateSearchMaskSize();
		if (UiUtils.isLargeScreen(activity)) {
			// On large screens the footer is refreshed 500 ms later, after the rotated layout has
			// had time to settle.
			postDelayed(new FooterRefreshTask(this), 500);
		}
	}

	/*
	 * ----------------------------------------------------------------
	 * Mail item and read operations.
	 * ----------------------------------------------------------------
	 */
	/**
	 * 一封邮件被标记为已读
	 */
	public void onMailItemRead(long mailId) {
		// The row is always redrawn. The steps below run only when the reading pane is shown and
		// reloadIfCurrent reports that the mail is the one open there.
		mailAdapter.refreshMailById(mailId);
		if (activity.isReadViewShown()) {
			MailReadFragment readView = MailReadFragment.getInstance();
			if (readView.reloadIfCurrent(mailId)) {
				MailAccount account = UICommand.getCurrentAccount();
				MailMessage basemail = activity.findMail(mailId, mailboxKey);
				if (basemail != null) {
					MailMessageData mailSummary = basemail.getDelegate();
					if (mailSummary != null && !mailSummary.isRead()
							&& readView.isAutoLoad()) {
						ArrayList mails = new ArrayList();
						mails.add(mailSummary);
						UICommand.markMailsRead(account, mailboxKey, mails,
								true);
						// In search mode mailList holds the search results, not the reloaded
						// folder, so the matching entry is flipped to read by hand before the row
						// is redrawn.
						if (isRefreshing()) {
							MailMessageData ms = findMailSummary(mailSummary
									.getId());
							if (ms != null) {
								ms.setRead(true);
								mailAdapter.refreshMailById(mailId);
							}
						}

					}
				}
			}
		}
	}

	public void checkReadLoadFailure(boolean checkActive) {
		// Without checkActive, the reading pane is checked only on the first load: no sync task is
		// registered and no extra page has been requested.
		if (isInitialLoad() || checkActive) {
			if (activity.isReadViewShown()) {
				MailReadFragment view = MailReadFragment.getInstance();
				if (view != null) {
					view.checkLoadFailure();
				}
			}
		}
	}

	private boolean isInitialLoad() {
		return UICommand.getSyncTask() == null && pageOffset == 0;
	}

	/*
	 * ----------------------------------------------------------------
	 * List initialization and update related methods.
	 * ----------------------------------------------------------------
	 */
	/**
	 * 加载当前组的数据
	 */

	public void loadCurrentFolder(boolean allExpand, boolean touched) {
		UICommand.setCurrentFolder(getCurMailboxKey());
		// The position mode handed to the load handler is 3 when allExpand is set and 4 otherwise.
		loadFolder(getCurMailboxKey(), getCurFolderName(),
				allExpand ? 3 : 4, true);
		startSync();
		if (touched) {
			selectFirstMail();
		}
	}

	/**
	 * 初始化ListView的数据
	 */
	public void initListData() {
		int state = UICommand.getPendingCount();
		// Pending count 2 means the data is ready, and the list is shown at once. On a large
		// portrait screen the side views are slid away first.
		if (state == 2) {
			if (UiUtils.isLargeScreen(activity)
					&& !UiUtils.isLandscape(activity)) {
				activity.hideSlideViewsLeft();
			}
			updateMailList();
			footerManager.showLoadMore();
			postDelayedScroll(50);
		} else {

			// Count 0 shows the contact-sync dialog and 1 shows the mail-sync dialog. Either way
			// the footer and search header stay hidden, and pendingRefresh makes the next
			// onDownloadFinished update the footer.
			if (state == 0) {
				toggleSyncDialog(true);
			} else if (state == 1) {
				showSyncingDialog();
			}
			footerManager.showEmptyHidden();
			headerManager.hideSearch();
			pendingRefresh = true;
		}
	}

	/**
	 * 加载特定邮箱的数据
	 */
	public void loadFolder(String mbxKey, String keyword, int mode, boolean needV) {
		// The rotation listeners belong to the previous mailbox, so they are dropped before the
		// key changes and the cached mails are reloaded.
		listeners.clear();
		mailboxKey = mbxKey;
		reloadMailList();
		ThreadPoolTask task = UICommand.getSyncTask();
		if (mailList != null) {
			if (mailList.size() > 0) {
				activity.setListRefreshing(true);
				// A cached list of 50 or more is treated as a full page, so "load more" is
				// offered; shorter lists hide the footer. An empty cache shows the loading footer
				// instead.
				if (mailList.size() >= 50) {
					footerManager.showLoadMore();
				} else {
					footerManager.showEmptyHidden();
				}
				activity.refreshMailList();
				if (mailAdapter != null) {
					mailAdapter.setAnimationState(false, false, -1);
					refreshAdapter();
				}
			} else {
				footerManager.showLoading();
			}
			// A page load starts only when UICommand has no sync task, and it asks only for what
			// the cache lacks. Example: 30 cached mails request 50-30 = 20. A null cache requests
			// the full 50.
			if (task == null) {
				task = UICommand.loadMailPage(mbxKey, 50
						- mailList.size(),
						new PositionedMailHandler().setPosition(mode));
				UICommand.setSyncTask(task);
				pendingTasks.add(task);
			}
		} else if (task == null) {
			task = UICommand.loadMailPage(mbxKey, 50,
					new PositionedMailHandler().setPosition(mode));
			UICommand.setSyncTask(task);
			pendingTasks.add(task);
		}
		// The keyword argument only builds the search hint, shown both in the header and in the
		// fragment's search box.
		String searchKey = "搜索：" + keyword;
		headerManager.setSearchText(searchKey);
		activity.getListFragment().getSearchEdit().setHint(searchKey);

		// Phones scroll so the search header is tucked away, while large screens show the list
		// from the very top.
		if (UiUtils.isLargeScreen(activity)) {
			setSelectionFromTop(0, 0);
		} else {
			resetPosition();
		}

	}

	public void loadNextPage() {
		// Each call requests 20 more mails without checking for a running task; the task is
		// tracked for cancelling and pageOffset records one more page.
		ThreadPoolTask task = UICommand.loadMailPage(mailboxKey,
				20, new MailEventHandler(this));
		pendingTasks.add(task);
		pageOffset++;
	}

	/*
	 * ----------------------------------------------------------------
	 * Touch event, scroll and view transition related events.
	 * ----------------------------------------------------------------
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, even those the list goes on to intercept, so flings and
		// long presses are detected across row boundaries.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bool;
		// Unless the screen is large, the list gets touches only while the folder pane is hidden.
		boolean isConsume = UiUtils.isLargeScreen(activity)
				|| !activity.isFolderViewShown();
		if (isConsume) {
			gestureDetector.onTouchEvent(ev);
			bool = super.dispatchTouchEvent(ev);
		} else {
			// all events should be consumed
			// when left pane is active
			bool = true;
		}
		return bool;

	}

	private boolean dispatchItemTouch(MotionEvent event, MailListItemCtrl itemView) {
		return mailAdapter.handleTouch(event, itemView);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The adapter must be a MailListAdapter or the cast throws. It gets its back reference
		// before ListView starts asking it for rows.
		mailAdapter = (MailListAdapter) adapter;
		mailAdapter.setListView(this);
		super.setAdapter(adapter);
	}

	public void refreshAdapter() {
		// While a tip popup is showing the data-change notification is skipped, so the rows stay
		// as they are until a later refresh.
		if (TipPopup.getInstance().isShowing(activity)) {
			return;
		}
		mailAdapter.notifyDataSetChanged();
	}

	public void reloadMailList() {
		// In search mode the folder is not reloaded, so the shown results are not replaced by the
		// folder's mails.
		if (!isRefreshing()) {
			mailList = UICommand.getMailsForFolder(
					UICommand.getCurrentAccount(), mailboxKey);
			mailAdapter.refreshCurrentAfterChange();
			this.refreshAdapter();
		}
	}

	/**
	 * 更新ListView的显示
	 */

	public void updateMailList() {
		if (refreshing)
			return;
		// The count is taken before the reload so that a change from empty to non-empty can turn
		// the list's refreshing state on.
		int preCount = getMailCount();
		this.reloadMailList();
		activity.refreshMailList();

		if (mailList == null || mailList.size() <= 0)
			activity.setListRefreshing(false);
		else {
			if (preCount <= 0)
				activity.setListRefreshing(true);
			// The user guide is offered only when the list pane is shown, no progress dialog is
			// set, and the screen is either large or a phone in portrait.
			if (activity.isListViewShown()
					&& this.progressDialog == null
					&& ((!UiUtils.isLargeScreen(activity) && !UiUtils
							.isLandscape(activity)) || UiUtils
							.isLargeScreen(activity)))
				this.reloadManager.maybeShowUserGuide();
		}
	}

	public void requestHeaderLayout() {
		if (activity == null)
			return;

		// Each step can be null early in the activity's life, so the layout request is skipped
		// quietly instead of failing.
		Fragment listView = activity.getListFragment();

		if (listView == null)
			return;

		View view = listView.getView();

		if (view != null)
			view.requestLayout();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Only when the list is longer than the viewport and its end is reached.
		if (visibleItemCount < totalItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: first 10, visible 8, total 18 gives 18 >= 18, the end of the list. A list
			// that fits on screen (visible == total) never triggers this. Only a shown search
			// footer leads to more results being fetched.
			if (footerManager.isSearchShown()) {
				activity.getListFragment().loadMoreResults();
				searchManager.showFooterLoading();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// On idle, rotation listeners seek to the top visible mail, long press is enabled again,
		// and mail opening is unblocked unless the header is still being pulled.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			setRecvFirst(mailAdapter.getTopVisibleMailId());
			if (!headerManager.isPulling()) {
				blockState = false;
			}
			dataListener.setLongPressDisabled(false);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// blockState stays set during the whole scroll, so canOpenMail refuses taps made while
			// the list moves.
			blockState = true;
		}

		// Long press is disabled in every non-idle state, so a press during scrolling does not
		// start select mode.
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			dataListener.setLongPressDisabled(true);
		}
	}

	private void handleTouchDown(MotionEvent event) {
		View itemView = findViewAt(event);
		// The exact class is compared, so only plain MailListItemCtrl rows, not subclasses or
		// header and footer views, get the down event.
		if (itemView != null && itemView.getClass() == MailListItemCtrl.class) {
			dispatchItemTouch(event, (MailListItemCtrl) itemView);
			((MailListItemCtrl) itemView).getListener().onDown(event);
		}
	}

	private boolean handleTouchMove(MotionEvent event) {

		// The keyboard is hidden on every move. A move taken by a row ends here with false, so
		// ListView never scrolls for it; otherwise, outside search mode, the header may be pulled.
		hideSoftKeyboard();

		// 如果子项消耗了mousemove事件，那么就不用处理了
		if (dispatchItemTouch(event, null))
			return false;
		else if (!isRefreshing()) {
			headerManager.handleMove(event);
		}
		return true;
	}

	private void handleTouchUp(MotionEvent event) {
		// Tap handling is re-armed and a fresh detector is taken for the next gesture before the
		// up event is passed on.
		dataListener.setTapDisabled(false);
		gestureDetector = GestureDetectorManager.getInstance(activity)
				.nextDetector();
		View itemView = findViewAt(event);
		if (itemView != null && itemView.getClass() == MailListItemCtrl.class) {
			float x = event.getX();
			float y = event.getY();

			// The row works in its own coordinates. Example: a touch at (120, 340) on a row whose
			// left is 0 and top is 300 becomes (120, 40).
			event.setLocation(event.getX() - itemView.getLeft(),
					event.getY() - itemView.getTop());

			if (itemView.getClass() == MailListItemCtrl.class)
				dispatchItemTouch(event, (MailListItemCtrl) itemView);
			else
				dispatchItemTouch(event, null);

			// The original coordinates are restored because the same event later goes to the
			// header and to ListView's own touch handling.
			event.setLocation(x, y);
		} else
			dispatchItemTouch(event, null);

		dataListener.setTapConsumed(false);

		// The header sees every up event, on a row or not, so a pull in progress can be ended.
		headerManager.handleUp(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			handleTouchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// When a row took the move, false is returned without calling ListView, so the list
			// does not scroll under a row gesture.
			if (!handleTouchMove(event))
				return false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setRecvFirst(Long mailId) {
		// The id comes from the adapter's top visible row and may be null when no mail is visible.
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			MailRotation view = (MailRotation) listeners.get(i);
			view.seekToId(mailId);
		}
	}

	public void startRefresh() {
		StatisticsManager.getInstance().recordCount("op-refresh", 1, new Object[0]);
		ThreadPoolTask task;
		// A pull starts the full list load (code 31, 50 mails, handler position 5) when no contact
		// task runs. Failing that it loads more mails when no load task runs. If both are busy
		// nothing new starts, and the header is finished at once so it does not stay in the pulled
		// state.
		if (UICommand.getContactTask() == null) {
			task = UICommand.loadMailList(
					31, mailboxKey,
					50, false,
					new MailMoveHandler().setPosition(5));
			UICommand.setContactTask(task);
			pendingTasks.add(task);
		} else if (UICommand.getLoadTask() == null) {
			task = UICommand.loadMoreMails(mailboxKey, 50,
					false, new MailReadHandler());
			UICommand.setLoadTask(task);
			pendingTasks.add(task);
		} else {
			headerManager.finishRefresh(false);
		}
	}

	/**
	 * 处理下载后的界面更改
	 * 
	 */
	public void onDownloadFinished(boolean reFilter) {
		// With reFilter set, the footer animation stops and the view scrolls only when a loading
		// footer is shown or a refresh was waiting. Without it, the no-mail footer is shown.
		if (reFilter) {
			if (hasMoreFooter() || pendingRefresh) {
				footerManager.stopLoadingAnimation();
				if (getMailCount() > 0)
					activity.getListFragment().enableClearButton();
				postDelayedScroll(50);
			}
		} else {

			footerManager.showNoMail();
		}
		pendingRefresh = false;
	}

	/*
	 * ----------------------------------------------------------------
	 * UI event callbacks. Change the UI according to new UI events.
	 * ----------------------------------------------------------------
	 */
	public void onMailListChanged(MailEvent event) {
		// Events are matched by account reference, not by equals, and by mailbox key. Events for
		// other accounts or mailboxes are ignored.
		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;

		switch (event.getType()) {
		case 4097:
			// The dialog reference is nulled after dismissing, because the dialog methods create a
			// new one only when it is null and updateMailList offers the user guide only when it
			// is null.
			if (progressDialog != null && progressDialog.isShowing()) {
				toggleSyncDialog(false);
				progressDialog = null;
				if (UiUtils.isLargeScreen(activity)
						&& !UiUtils.isLandscape(activity)) {
					activity.hideSlideViewsLeft();
				}
			}
			requestHeaderLayout();
			updateMailList();
			selectFirstMail();
			if (footerManager.isLoading()) {
				// A loading footer is replaced as in loadFolder: 50 or more mails offer "load
				// more", fewer hide the footer.
				if (mailList.size() >= 50) {
					footerManager.showLoadMore();
				} else {
					footerManager.showEmptyHidden();
				}
			}
			break;
		case 4098:
			onMailItemRead(((Long) event.getPayload()).longValue());
			break;
		case 4102:
			updateMailList();
			if (footerManager.isLoading()) {
				if (mailList.size() >= 50) {
					footerManager.showLoadMore();
				} else {
					footerManager.showEmptyHidden();
				}
			}
			selectFirstMail();
			break;
		case 4103:
			updateMailList();
			break;
		case 4106:
			// Events 4106 and 4107 add or remove a rotation view, so the next scroll-idle seeks it
			// to the top visible mail.
			listeners.add((MailRotation) event.getPayload());
			break;
		case 4107:
			listeners.remove((MailRotation) event.getPayload());
			break;
		case 4111:
			FetchStats stats = (FetchStats) event.getPayload();
			if (stats != null) {
				footerManager.onLoadResult(stats);
			}
			break;
		}
	}

	/**
	 * 移动邮件同步完成后更新UI
	 * 
	 * @param event
	 * @param tag
	 */
	public void onMoveSyncFinished(MailEvent event, int tag) {
		// The pending count is set to 2 before the account check, so a later initListData shows
		// the list directly even if this event is for another mailbox.
		UICommand.setPendingCount(2);

		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;
		if (progressDialog != null && progressDialog.isShowing()) {
			requestHeaderLayout();
			toggleSyncDialog(false);
			progressDialog = null;
			if (UiUtils.isLargeScreen(activity)
					&& !UiUtils.isLandscape(activity)) {
				activity.hideSlideViewsLeft();
			}
		}
		updateMailList();
		ThreadPoolTask task;
		if (UICommand.getContactTask() == null && tag != 2) {
			// After a move sync, a list load is chained unless a contact task exists or tag is 2.
			// Tags 0 and 3 load with code 31, and any other tag loads with code 14. The tag is
			// passed on as the handler's position.
			task = UICommand.loadMailList(((tag == 0 || tag == 3) ? 31
					: 14), mailboxKey,
					50, false,
					new MailMoveHandler().setPosition(tag));
			UICommand.setContactTask(task);
			pendingTasks.add(task);
		}
	}

	/**
	 * 邮件列表加载更新
	 * 
	 * @param event
	 */
	public void onMailListLoaded(MailEvent event) {
		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;

		// The pull header is finished before the event type is looked at, so any matching event
		// ends a refresh.
		getHeaderManager().finishRefresh(false);

		switch (event.getType()) {
		case 4097:
			updateMailList();
			if (getMailCount() > 0 && footerManager.isNoMail())
				footerManager.showEmptyHidden();
			break;
		case 4098:
			onMailItemRead(((Long) event.getPayload()).longValue());
			break;
		case 4106:
			listeners.add((MailRotation) event.getPayload());
			break;
		case 4107:
			listeners.remove((MailRotation) event.getPayload());
			break;
		}
	}

	/**
	 * 邮件读取更新
	 * 
	 * @param event
	 */
	public void onMailReadUpdated(MailEvent event) {
		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;

		getHeaderManager().finishRefresh(false);

		switch (event.getType()) {
		case 4097:
			updateMailList();
			if (getMailCount() > 0 && footerManager.isNoMail())
				footerManager.showEmptyHidden();
			selectFirstMail();
			break;
		case 4098:
			onMailItemRead(((Long) event.getPayload()).longValue());
			break;
		case 4103:
			// Type 4103 has no break: after checking the reading pane it falls into 4104, so the
			// list is reloaded and the first mail selected again.
			MailReadFragment viewerFragment = MailReadFragment.getInstance();
			viewerFragment.checkNeedsReload();
			selectFirstMail();
		case 4104:
			updateMailList();
			selectFirstMail();
			break;
		case 4106:
			listeners.add((MailRotation) event.getPayload());
			break;
		case 4107:
			listeners.remove((MailRotation) event.getPayload());
			break;
		}
	}

	private void recordRefreshStat(int type) {
		String netType = StatItemFactory.networkTypeName(NetworkTypeHelper
				.getInstance().getNetworkType());
		// Nothing is recorded when the network type has no name. Types 0, 4 and 8 map to success,
		// failure and server-error counters; other types are not counted.
		if (!TextUtils.isEmpty(netType)) {
			if (type == 0) {
				StatisticsManager.getInstance().recordCount(
						"op-refresh-success-net-type", 1, new Object[] { netType });
			} else if (4 == type) {
				StatisticsManager.getInstance().recordCount(
						"op-refresh-failed-net-type", 1, new Object[] { netType });
			} else if (8 == type) {
				StatisticsManager.getInstance().recordCount(
						"op-refresh-failed-by-server-err", 1, new Object[0]);
			}
		}
	}

	/**
	 * 收件箱刷新
	 * 
	 * @param event
	 */
	public void onInboxRefreshed(MailEvent event, MailAccount account) {
		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;

		recordRefreshStat(event.getType());
		// Clearing the load task lets the next startRefresh start a new load.
		UICommand.setLoadTask((ThreadPoolTask) null);

	}

	/**
	 * 收件箱同步完成后进行操作
	 * 
	 * @param event
	 * @param account
	 */
	public void onInboxSyncFinished(MailEvent event, int tag, MailAccount account) {
		if (event.getMail() != UICommand.getCurrentAccount()
				|| !mailboxKey.equals(event.getText()))
			return;

		int type = event.getType();
		// Only tag 5, the one startRefresh passes, is counted as a refresh result.
		if (tag == 5) {
			recordRefreshStat(type);
		}
		// The outbox and the flagged view never show sync errors. Tags 3, 4 and 5 report errors by
		// event type; other tags may start the account task below.
		if (mailboxKey.equals(account.getFolderNameByType(FolderType.OUT_BOX))
				|| mailboxKey.equals("flaged")) {
			;
		} else if (tag == 3 || tag == 4 || tag == 5) {
			if (4 == type) {
				String error_str;
				if (NetworkTypeHelper.getInstance().isConnected())
					error_str = getResources().getString(
							R.string.login_error_server_exception);
				else
					error_str = getResources().getString(
							R.string.login_error_network);
				// For type 4, tag 5 always shows the toast. Tags 3 and 4 show it only once after
				// requestSync set the lock, which is then cleared.
				if (tag == 5)
					Toast.makeText(activity, error_str, Toast.LENGTH_LONG)
							.show();
				else if (UICommand.isLockEnabled()) {
					Toast.makeText(activity, error_str, Toast.LENGTH_LONG)
							.show();
					UICommand.setLockEnabled(false);
				}
			} else if (9 == type) {
				// Re-authentication is opened only when the failing account is the current one,
				// not for a background account.
				MailAccount curaccount = UICommand.getCurrentAccount();
				if (curaccount != null && curaccount.equals(account))
					ReAuthActivity.start(activity, true,
							curaccount.getEmail());
			} else if (17 == type) {
				UiUtils.showChoiceDialog(
						activity,
						null,
						activity.getString(R.string.sdcard_error),
						activity.getString(R.string.dialog_button_ok),
						null, null, null);
			} else if (31 == type) {
				String error_str = getResources().getString(
						R.string.login_error_timeout);
				Toast.makeText(activity, error_str, Toast.LENGTH_LONG).show();
			}
		} else {
			// A successful pull (tag 5, type 0) runs an account task. It is kept in resyncTask so
			// that cancelTasks can stop it.
			if (tag == 5 && 0 == type) {
				resyncTask = UICommand.runAccountTask(account,
						new ClearCallbackListener(this));
			}
		}
		headerManager.loadRefreshHeight();
		getHeaderManager().finishRefresh(false);
		// In search mode the header is still reset, but the list is left showing the search
		// results.
		if (isRefreshing()) {
			return;
		}
		updateMailList();
		if (getMailCount() > 0 && footerManager.isNoMail()) { // 在搜索的时候不调用该方法
			footerManager.showEmptyHidden();
		}
	}

	/*
	 * ----------------------------------------------------------------
	 * Utility methods.
	 * ----------------------------------------------------------------
	 */

	public void cancelTasks() {
		// Only tasks still RUNNING are cancelled. Finished or pending tasks stay in the list until
		// resetList clears it.
		for (int i = 0; i < pendingTasks.size(); i++) {
			ThreadPoolTask task = (ThreadPoolTask) pendingTasks.get(i);
			if (task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
		}

		if (resyncTask != null)
			resyncTask.cancel(true);
	}

	public void loadInbox() {
		// The list is reset first so that no old tasks remain. loadFolder then starts a fresh page
		// load into the inbox with position mode 1, and the delayed scroll runs after its first
		// rows are laid out.
		resetList(false);
		loadFolder("INBOX",
				activity.getString(R.string.mailcenter_foldername_inbox),
				1, true);
		postDelayedScroll(200);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException while drawing the rows is logged and answered with a
		// data-change notification, so the next layout uses the current list size instead of
		// crashing.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			this.refreshAdapter();
		}
	}

	public void resetList(boolean refresh) {
		// Tasks are cancelled before the UICommand slots are nulled. After that every load method
		// sees no task and starts fresh ones for the next folder.
		this.cancelTasks();
		this.pendingTasks.clear();
		pageOffset = 0;
		if (mailList != null)
			mailList.clear();
		this.refreshAdapter();
		UICommand.setContactTask((ThreadPoolTask) null);
		UICommand.setLoadTask((ThreadPoolTask) null);
		UICommand.setSyncTask((ThreadPoolTask) null);
		// Select and search modes are left before the selection is cleared, so their UI does not
		// refer to mails from the old list.
		if (isSelectMode())
			exitSelectMode();
		if (isRefreshing())
			exitSearchMode();
		mailAdapter.setSelectedMail((MailMessageData) null);

		mailAdapter.resetCurrent();
		getHeaderManager().finishRefresh(true);
		if (activity.getReadFragment() != null)
			activity.getReadFragment().showNoMailSelected();
		// The loading footer stays until a later load result replaces it.
		footerManager.showLoading();
	}

	public void exitSelectMode() {
		setSelectMode(false);
		// The select trigger is forgotten too, so the next entry into select mode is logged with
		// its own trigger.
		enterSelectWay = null;
		mailAdapter.clearSelectedMails();
		this.refreshAdapter();
		activity.getListFragment().setMultiSelectMode(false, false, false, false, false);
		if (UiUtils.isLargeScreen(activity) && UiUtils.isLandscape(activity))
			activity.unlockSlide();
	}

	public void enterSearchMode() {
		searchManager.enterSearchMode();
	}

	public void exitSearchMode() {
		searchManager.exitSearchMode();
	}

	public void forceReloadMailList() {
		// Unlike reloadMailList, this reload ignores search mode and hides every footer state.
		mailList = UICommand.getMailsForFolder(UICommand.getCurrentAccount(),
				mailboxKey);
		mailAdapter.notifyDataSetChanged();
		footerManager.hideAll();
	}

	public void refreshDraftBox() {
		if (UICommand.getCurrentAccount().getFolderTypeByName(mailboxKey) == FolderType.DRAFT_BOX)
			updateMailList();
	}

	public void hideSoftKeyboard() {
		UiUtils.hideSoftKeyboard(activity, headerManager.getSearchView());
	}

	public MailMessageData findMailSummary(long id) {
		if (mailList != null) {
			// Searches whichever list is held, the search results included, and returns the first
			// mail with the id, or null.
			for (Iterator iterfolder = mailList.iterator(); iterfolder.hasNext();) {
				MailMessageData socket = (MailMessageData) iterfolder.next();
				if (socket.getId() == id) {
					return socket;
				}
			}
		}
		return null;
	}

	public void syncCurrentFolder() {
		if (UICommand.getSyncTask() == null) {
			// Requests a page of size 0 with position 2, and only when UICommand holds no sync
			// task.
			ThreadPoolTask task = UICommand.loadMailPage(mailboxKey,
					0,
					new PositionedMailHandler().setPosition(2));
			UICommand.setSyncTask(task);
			pendingTasks.add(task);
		}
	}

	public void requestSync(int tag) {
		// Tag 0 does nothing. Any other tag enables the lock, so onInboxSyncFinished may show one
		// network-error toast for tags 3 and 4.
		if (tag != 0) {
			UICommand.setLockEnabled(true);
			ThreadPoolTask stask = UICommand.getSyncTask();
			ThreadPoolTask ctask = UICommand.getContactTask();
			ThreadPoolTask task;
			// The page load starts only when neither a sync nor a contact task runs. The folder
			// sync below is started in any case.
			if (stask == null && ctask == null) {
				task = UICommand.loadMailPage(mailboxKey,
						0,
						new PositionedMailHandler().setPosition(2));
				UICommand.setSyncTask(task);
				pendingTasks.add(task);
			}
			startSync();
		}
	}

	public void startSync() {
		// Runs only once while syncTask is set, and only when the device is online. The pending
		// sending notification is cancelled before the sync starts.
		if (syncTask == null && NetworkTypeHelper.getInstance().isConnected()) {
			NotificationHelper.getInstance(activity).cancelSending();
			syncTask = UICommand.syncAllFolders(new MailListDataCallback(this));
		}
	}

	private View findChildAt(float x, float y) {
		View v = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			v = getChildAt(i);
			// Bounds are inclusive, so a point on the border between two rows matches the upper
			// row first. Coordinates are relative to this list.
			if (v.getLeft() > x || v.getRight() < x || v.getTop() > y
					|| v.getBottom() < y) {
				continue;
			} else
				return v;

		}
		return null;
	}

	public View findViewAt(MotionEvent event) {
		return findChildAt(event.getX(), event.getY());
	}

	public void resetPosition() {
		// A negative top offset equal to the search layout height keeps the search header just
		// above the visible area.
		setSelectionFromTop(0, -headerManager.getSearchLayoutHeight());
		Log.v("hahahaha",
				"resetPosition " + headerManager.getSearchLayoutHeight());
	}

	public void postDelayedScroll(int delay) {
		// Posts a RefreshTask after the delay, so it runs after the pending layout pass.
		this.postDelayed(new RefreshTask(this), delay);
	}

	public void postDelayedRefresh(int delay) {
		this.postDelayed(new ScrollToTopTask(this), delay);
	}

	// 设置加载信息
	public void setProgressMessage(String mess1, String mess2) {
		if (this.progressDialog != null) {
			progressDialog.setMessage(mess1);
			progressDialog.setSubMessage(mess2);
		}

	}

	public void showSyncingDialog() {
		if (this.progressDialog == null) {
			progressDialog = LoadingDialog.show(activity, null, "同步邮件...", true,
					false);
		}
	}

	public void toggleSyncDialog(boolean show) {
		if (show) {
			// Each dialog method makes a dialog only when none is held. A dismiss keeps the
			// reference, so callers null progressDialog themselves.
			if (this.progressDialog == null) {
				progressDialog = LoadingDialog.show(activity, null,
						"同步邮箱通讯录...", true, false);
			}
		} else if (this.progressDialog != null && progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 根据id重新从数据库更新邮件实体
	 */
	public MailMessageData refreshMailSummary(MailMessageData mailSummary) {
		// Returns the stored entity for the id when there is one, otherwise the given object
		// unchanged, so the result is never null for a non-null argument.
		MailMessageData data = UICommand.getMailEntity(
				UICommand.getCurrentAccount(), mailSummary.getId(),
				getCurMailboxKey());
		if (data != null) {
			return data;
		}
		return mailSummary;
	}

	/**
	 * 根据id重新从数据库更新邮件实体
	 */

	public ArrayList refreshMailSummaries(ArrayList mailSummaries) {
		// Builds a new list in the same order, with each mail replaced by its stored copy when
		// there is one.
		ArrayList list = new ArrayList();
		Iterator it = mailSummaries.iterator();
		while (it.hasNext()) {
			MailMessageData mailSummary = (MailMessageData) it.next();
			MailMessageData data = UICommand.getMailEntity(
					UICommand.getCurrentAccount(), mailSummary.getId(),
					getCurMailboxKey());
			if (data != null) {
				list.add(data);
			} else {
				list.add(mailSummary);
			}
		}
		return list;
	}

	public void setItemChecked(int position, long itemId) {
		selectionManager.onMailAction(position, itemId);
	}

	public void setItemsChecked(int id, ArrayList ids, boolean all,
			boolean checked) {
		selectionManager.handleMailAction(id, ids, all);
		if (checked) {
			logEnterMultiSelect();
		}
	}

	private void logEnterMultiSelect() {
		// Any trigger other than BY_SLIDE, null included, is logged as a long press. The trigger
		// is then cleared so it counts only once.
		String tag = SelectTrigger.BY_SLIDE.equals(enterSelectWay) ? "by-slide"
				: "by-long-press";
		enterSelectWay = null;
		StatisticsManager.getInstance().recordCount(
				"enter-multiple-select-status", 1, new Object[] { tag });
	}

	public boolean canShowSearchMask() {
		return searchManager.canShowSearchMask();

	}

	public RefreshTimer getShakeInfo() {
		return shakeInfo;
	}

	public void recycleBitmaps() {
		iconManager.recycleBitmaps();
	}

	public void showSearchMask() {
		searchManager.showSearchMask();
	}

	public void dismissSearchMask() {
		searchManager.dismissSearchMask();
	}

	///////////////////////////////////////
	// getters and setters
	///////////////////////////////////////
	public ListHeaderManager getHeaderManager() {
		return headerManager;
	}

	public MailListFooter getFooterManager() {
		return footerManager;
	}

	public ListItemBitmaps getIconManager() {
		return iconManager;
	}

	public SearchController getSearchManager() {
		return searchManager;
	}

	public MailListAdapter getMailAdapter() {
		return mailAdapter;
	}

	public List getMailList() {
		return mailList;
	}

	public int getUnreadCount() {
		// A draft box counts every mail in the list, while other folders ask UICommand for their
		// unread count; mailList must be loaded for drafts.
		return UICommand.getCurrentAccount().getFolderTypeByName(mailboxKey) == FolderType.DRAFT_BOX ? mailList
				.size() : UICommand.getUnreadMailCount(
				UICommand.getCurrentAccount(), mailboxKey);
	}

	public int getMailCount() {
		return mailList == null ? 0 : mailList.size();
	}

	public int getCheckedCount() {
		return mailAdapter.getSelectedCount();
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Whether a row is highlighted as the mail being opened.
	 */
	public boolean hasSelection() {
		// Scans every mail and stops at the first row the adapter reports as highlighted.
		if (mailList != null) {
			for (int i = 0; i < mailList.size(); i++) {
				MailMessageData mail = (MailMessageData) mailList.get(i);
				if (mailAdapter.isHighlighted(mail.getId()))
					return true;
			}
		}
		return false;
	}

	/**
	 * A tap opens a mail only while the list is neither scrolling nor pulled.
	 */
	public boolean canOpenMail() {
		return !blockState;
	}

	/**
	 * Shaking filters the mails of the inbox only (MailCenterActivity.onSensorChanged).
	 */
	public boolean isShakeSupported() {
		return "INBOX".equals(mailboxKey);
	}

	/**
	 * Whether the shake hint is on one row and its 5 s have not run out.
	 */
	public boolean isShaking() {
		return shakeInfo.getLastTime() != null && shakeInfo.getLastTime().longValue() != 0L
				&& !shakeInfo.isTimedOut();
	}

	/**
	 * The reading pane has closed: no mail is the current one any more.
	 */
	public void onMailClosed() {
		mailAdapter.setCurrentMailId(null);
		refreshAdapter();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public TextPaint getPaint() {
		return textPaint;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public View getFooterView() {
		return footerManager.getFooterView();
	}

	public void setCurMailboxKey(String curMailboxKey) {
		this.mailboxKey = curMailboxKey;
	}

	public String getCurMailboxKey() {
		return mailboxKey;
	}

	public boolean isDraftBox() {
		return UICommand.getCurrentAccount().getFolderTypeByName(mailboxKey) == FolderType.DRAFT_BOX;
	}

	public boolean isInBox() {
		return UICommand.getCurrentAccount().getFolderTypeByName(mailboxKey) == FolderType.IN_BOX;
	}

	public boolean isFlagged() {
		return mailboxKey.equals("flaged");
	}

	public boolean isOutBox() {
		return !mailboxKey.equals("flaged")
				&& UICommand.getCurrentAccount().getFolderTypeByName(
						mailboxKey) == FolderType.OUT_BOX;
	}

	public boolean getBlockState() {
		return blockState;
	}

	public boolean hasMoreFooter() {
		return footerManager.isLoadingShown();
	}

	public boolean isTabletMode() {
		return tabletMode;
	}

	public void enableTabletMode() {
		// The flag is set before all rows are refreshed so they redraw in tablet mode, and the
		// promo is recorded as seen.
		tabletMode = true;
		LaunchTracker.getInstance().markPromoSeen();
		mailAdapter.refreshAllItems();
	}

	public Rect[] getOpsViewRectOps() {
		return opsViewRects;
	}

	public Point[] getOpsViewTextPoint() {
		return opsViewPoints;
	}

	public String getCurFolderName() {
		MailAccount account = UICommand.getCurrentAccount();
		// Returns an empty name when no account is set, a fixed label for the "flaged" key, and
		// the account's folder label otherwise.
		return account == null ? "" : "flaged"
				.equals(mailboxKey) ? "星标邮件" : account
				.getFolderLabel(mailboxKey);
	}

	public void setMailList(List mailList) {
		this.mailList = mailList;
		mailAdapter.notifyDataSetChanged();
	}

	public void selectFirstMail() {
		// Acts only on large screens with a non-empty list and no current mail, so a mail the user
		// opened is never replaced.
		if (UiUtils.isLargeScreen(activity) && mailList != null
				&& mailList.size() > 0 && mailAdapter.getCurrentMailId() == null) {
			// The first mail becomes current before the detail is opened, so its row is already
			// highlighted when the pane loads.
			mailAdapter.setCurrentMailId((((MailMessageData) mailList.get(0))
					.getId()));
			refreshAdapter();
			activity.showMailDetail((((MailMessageData) mailList.get(0))
					.getId()), (((MailMessageData) mailList.get(0)).getMailboxKey()),
					false, false, true);
			if (UiUtils.isLargeScreen(activity)
					&& !UiUtils.isLandscape(activity)) {
				// Portrait large screens also remove the reading pane's mask so the opened mail
				// can be seen.
				activity.getReadFragment().showMask(false);
			}
		}
	}

	public void showNextMail() {
		if (UiUtils.isLargeScreen(activity)) {
			// On large screens the adapter moves to the next mail. When there is none, the reading
			// pane shows its no-selection state.
			MailMessageData next = mailAdapter.selectNextMail();
			if (next != null) {
				activity.showMailDetail(next.getId(), next.getMailboxKey(),
						false, true, true);
			} else {
				activity.getReadFragment().showNoMailSelected();
			}
		}
	}

	public void setEnterSelectModeWay(SelectTrigger enterSelectWay) {
		this.enterSelectWay = enterSelectWay;
	}

}

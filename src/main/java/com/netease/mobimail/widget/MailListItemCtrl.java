/*
 * Turns one mail-list row into a swipeable pair of views: a content view in front and an
 * operations view behind, laid out side by side and moved together. Touch events are fed in from
 * outside through handleTouch, which routes down, move and up to onTouchDown, onTouchMove and
 * onTouchUp. A down must come first, because it records the start point, remembers this mail in
 * the adapter and starts tracking. Move decides once per gesture whether the drag is horizontal,
 * then either drags the views or, on a rightward swipe, drives the adapter's select-mode offset.
 * Up snaps back, swaps to the hidden view with a timed slide, or runs a tapped operation, then
 * clears the gesture flags.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.module.maillist.SelectTrigger;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.DateFormatter;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * bindViews must run before any touch, layout or data call, because those use contentView, opsView
 * and dividerView, and currentView starts null.
 */
public class MailListItemCtrl extends LinearLayout {

	/**
	 * Cast from the constructing context in init, so the two-argument constructor requires a
	 * MailCenterActivity; it supplies the list view, fragment and slide lock used below.
	 */
	MailCenterActivity activity;

	// 用于存储item内的两个子view，默认contentView在前
	private View frontView = null;
	/**
	 * getHideView picks whichever of frontView and backView is not currentView, so currentView is
	 * expected to be one of these two.
	 */
	private View backView = null;

	// 手指触控跟踪标识，用于判断是否需要拉出操作栏
	private boolean tracking = false;

	/**
	 * Start point of the gesture in event coordinates; thresholds and swipe direction are measured
	 * from here.
	 */
	private float downX = 0;
	private float downY = 0;

	// 手指拉的期间实时更新动画效果的坐标
	private int lastX = 0;

	/**
	 * Set once a move is recognised as a horizontal drag and reset on up. handleTouch returns it
	 * so the caller can tell whether this row consumed the move.
	 */
	private boolean dragging = false;

	// 该控件当前显示的view为哪个，默认为contentView
	View currentView = null;

	/**
	 * Child size cached by onLayout; viewHeight leaves out the 1 px divider row below it.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	// 触发打开操作的拉动距离阈值
	private float slideThreshold = .2f;

	// 本view是否处于回收池
	private boolean scrapState = false;

	// 是否完成滑动操作
	boolean opened = false;

	/**
	 * Divisor applied to finger movement in onTouchMove; init sets it to 1, so moves map one to
	 * one.
	 */
	private float scale;
	MailListAdapter adapter = null;
	/**
	 * Stays -1 until bindItem assigns the adapter position.
	 */
	private int itemIndex = -1;
	MailMessageData mailAbs = null;

	MailListItemContentView contentView = null;
	MailListItemOpsView opsView = null;
	private MailListItemDividerView dividerView = null;

	// 表明当前列表项是否正在播放滑动动画
	boolean swiping = false;

	private MailListItemGestureListener listener = new MailListItemGestureListener(this);

	/**
	 * True while a horizontal move is driving the select-mode offset rather than moving the views;
	 * onTouchUp then only relays out the views instead of animating them.
	 */
	private boolean sliding = false;

	// 监测操作是否已经越过头部，或者由头部缩回
	private boolean slideReached = false;

	// 本次触控中是否向左拉动过
	private boolean swipedLeft = false;

	// 动画效果插值控制，先快后慢的分布
	private DecelerateInterpolator interpolator;

	// 记录手指按下时的时间点
	private long downTime;
	// 用于计算松手后动画时长的时间点
	private long lastMoveTime;

	public MailListItemCtrl(Context context) {
		super(context);
	}

	public MailListItemCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		activity = (MailCenterActivity) context;
		scale = 1f;
		interpolator = new DecelerateInterpolator();
	}

	// 以重写了的处理触控事件的方式来做处理，在Down事件时不过滤，在Up事件时过滤，所以不能使用拦截事件的方式实现
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returns false without calling super, so neither this row nor its children handle touches
		// through the framework; input arrives through handleTouch and the public move and up
		// methods instead.
		return false;
	}

	public MailListItemGestureListener getListener() {
		return listener;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Must run after inflation: looks up the three children by id and starts with the content view
	 * in front and the operations view hidden.
	 */
	public void bindViews() {
		contentView = (MailListItemContentView) this.findViewById(R.id.mail_center_list_item_content);
		opsView = (MailListItemOpsView) this.findViewById(R.id.mail_center_list_item_ops);
		dividerView = (MailListItemDividerView) this.findViewById(R.id.mail_center_list_item_divider);

		frontView = contentView;
		backView = opsView;
		currentView = frontView;
	}

	public void setListAdapter(MailListAdapter adapter) {
		this.adapter = adapter;
	}

	final MailListView getListView() {
		return activity.getMailListView();
	}

	private TranslateAnimation createSlideAnimation(float fromX, float toX, float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		return anim;
	}

	/**
	 * Returns whether this row consumed the event: always for down, and for move and up only while
	 * a drag is active. For up, dragging is read before onTouchUp clears it.
	 */
	public boolean handleTouch(MotionEvent ev, boolean acceptClick) {
		boolean rst = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rst = true;
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			rst = onTouchMove(ev);
			// onTouchMove always returns false, so the drag flag is what gets reported.
			rst = dragging;
			break;
		case MotionEvent.ACTION_UP:
			rst = dragging;
			onTouchUp(ev, false, acceptClick);
			break;
		default:
			break;
		}
		return rst;
	}

	private void onTouchDown(MotionEvent ev) {
		// Skips the whole setup when the adapter already remembers a different mail, so a second
		// row cannot start a gesture while another one owns it; a null or identical remembered
		// mail lets it through.
		if (!(adapter.getRememberedMail() != null && adapter.getRememberedMail() != getMailAbs())) {
			clearAnimation();
			tracking = true;
			downX = ev.getX();
			downY = ev.getY();
			lastX = (int) downX;

			downTime = System.currentTimeMillis();
			lastMoveTime = downTime;

			// Claims the gesture for this mail; onTouchMove and onTouchUp act only while the
			// remembered mail is this same object.
			adapter.rememberMail(mailAbs);
			adapter.setSelectedExcept(itemIndex, true);
			adapter.clearSelectedIfDifferent(mailAbs);

			if (currentView == opsView) {
				final float oriX = ev.getX();
				final float oriY = ev.getY();

				// Shifts the event by this row's left and top before marking the pressed
				// operation, then restores the location so later handling of the same event sees
				// unchanged coordinates.
				final float newX = ev.getX() - getLeft();
				final float newY = ev.getY() - getTop();

				ev.setLocation(newX, newY);
				opsView.markPressed(ev);
				ev.setLocation(oriX, oriY);
			}
		}
	}

	public boolean onTouchMove(MotionEvent ev) {

		if (!(adapter.getRememberedMail() != getMailAbs())) {
			// Movement since the last applied drag step rather than since down, because lastX is
			// advanced after each step.
			int curX = (int) ((ev.getX() - lastX) / scale);

			if (dragging) {
				int newLeft = curX + currentView.getLeft();
				// Select-mode offset threshold in pixels, converted from the adapter's dp value.
				int minAsContent = UiUtils.dpToPx(getListView().getMailAdapter().getHashPrime());
				if (currentView == contentView && !getListView().isSelectMode() && ev.getX() > downX) { // 进入选择模式时响应
					if (!swipedLeft) {
						sliding = true;
						// Half the finger travel drives the offset. With a threshold of 80 px,
						// moving 160 px right gives deltaX 80 and enters select mode; shorter
						// moves only widen the offset. A left move earlier in the gesture blocks
						// this.
						int deltaX = (int) (ev.getX() - downX) / 2;
						getListView().getMailAdapter().setMode(deltaX);

						if (deltaX >= minAsContent) {
							enterSelectMode(false);
							slideReached = true;
						}
					}
				} else if (getListView().isSelectMode() && ev.getX() < downX) {// 响应推出select模式，响应收缩
					sliding = true;
					// Shrinks the offset from its full value as the finger moves left; select mode
					// exits once half the travel reaches the threshold.
					int deltaX = (int) (downX - ev.getX()) / 2;
					getListView().getMailAdapter().setMode(minAsContent - deltaX);

					if (minAsContent <= deltaX) {
						getListView().exitSelectMode();
						slideReached = true;
					}
				} else if (!slideReached) {// 经过这些判断之后走正常的左右拉模式
					// Moves the current view by the incremental distance and keeps the hidden view
					// attached to its edge. Once select mode was entered or exited in this
					// gesture, slideReached stops further view movement.
					currentView.layout(newLeft, currentView.getTop(), newLeft + currentView.getWidth(),
							currentView.getBottom());
					layoutHideView();
					lastX = (int) ev.getX();
				}
			}

			// Tracking lasts until the gesture is classified as horizontal, so the drag decision
			// below is made at most once per gesture.
			if (tracking) {
				float xDis = Math.abs(ev.getX() - downX);
				float yDis = Math.abs(ev.getY() - downY);

				final int moveThreldHold = UiUtils.dpToPx(10);

				if (xDis > moveThreldHold || yDis > moveThreldHold) {
					opsView.refresh();
				}

				// Horizontal when x travel exceeds 10 dp and the y/x ratio stays under 0.8: 30 px
				// right with 20 px down (0.67) counts; with 27 px down (0.9) it does not, and
				// tracking continues.
				if (xDis > UiUtils.dpToPx(10) && Math.abs(yDis / xDis) < .8) {

					// A blocked list starts no drag, but tracking still ends below.
					if (!getListView().getBlockState()) {
						if (ev.getX() < downX) {
							swipedLeft = true;
						}
						dragging = true;
					}

					// In select mode a rightward drag is ignored; only the leftward shrink gesture
					// applies.
					if (getListView().isSelectMode() && ev.getX() > downX) {
						dragging = false;
					}

					if (!getListView().isSelectMode() && ev.getX() < downX && currentView == opsView) {
						// 当操作出现时，不允许向左侧拉动
						dragging = false;
					}
					tracking = false;
					invalidateAll();
				}

				// Holding for over 100 ms with under 5 dp of horizontal travel, outside select
				// mode and with content shown, highlights this mail.
				if (System.currentTimeMillis() - downTime > 100 && Math.abs(ev.getX() - downX) < UiUtils.dpToPx(5)
						&& !getListView().isSelectMode() && !getListView().getBlockState()
						&& currentView == contentView) {
					// 高亮设值
					invalidateAll();
					getListView().getMailAdapter().setHighlightedId(mailAbs.getId().longValue());
				}
			}
		}

		return false;
	}

	/**
	 * Counts a single-mail operation under a statistics key; codes without a key, including -1,
	 * record nothing.
	 */
	private void trackOperation(int op) {
		String statKey = null;
		if (1 == op) {
			statKey = "op-mark-read-single";
		} else if (0 == op) {
			statKey = "op-mark-unread-single";
		} else if (3 == op) {
			statKey = "op-mark-star-single";
		} else if (2 == op) {
			statKey = "op-cancel-star-single";
		} else if (5 == op) {
			statKey = "op-delete-single";
		}

		if (statKey != null) {
			StatisticsManager.getInstance().recordCount(statKey, 1);
		}
	}

	public void onTouchUp(MotionEvent ev, boolean force, boolean acceptClick) {

		if (!(adapter.getRememberedMail() != getMailAbs())) {

			if (!opened) {
				getListView().getMailAdapter().clearSelection();
			}

			// Resolved before any state changes; dragging is passed so the ops view can tell a tap
			// from the end of a drag.
			int opIndex = opsView.resolveOpAt(ev, dragging);

			// A tap on the shown operations view: no drag, and under 20 dp of horizontal travel.
			if (currentView == opsView && !dragging && Math.abs(ev.getX() - downX) < UiUtils.dpToPx(20)) {
				trackOperation(opIndex);

				// Codes 1, 0 and 3, and 2 outside the "flaged" mailbox, first slide back to
				// content and then apply with the third argument true; the others apply with it
				// false without sliding back here. An index of -1 applies nothing.
				if (1 == opIndex || 0 == opIndex || 3 == opIndex
						|| (2 == opIndex && !"flaged".equals(getListView().getCurMailboxKey()))) {
					// 这几个操作不必删除
					animateToContent(true, true);
					if (opIndex != -1 && acceptClick) {
						ArrayList<MailMessageData> mails = new ArrayList<MailMessageData>();
						mails.add(mailAbs);
						getListView().setItemsChecked(opIndex, mails, true, false);
					}
				} else {
					if (opIndex != -1 && acceptClick) {
						ArrayList<MailMessageData> mails = new ArrayList<MailMessageData>();
						mails.add(mailAbs);
						getListView().setItemsChecked(opIndex, mails, false, false);
					}
				}
			}

			if (dragging) {

				int curLeft = currentView.getLeft();
				int curTop = currentView.getTop();
				final long timeSpan = System.currentTimeMillis();

				if (sliding) {
					if (currentView == contentView) {
						int deltaX = (int) (ev.getX() - downX) / 2;
						// Here the threshold stays in dp and is converted at the comparison. A
						// rightward release short of it resets the offset to 0; a leftward release
						// in select mode exits select mode.
						int minAsContent = getListView().getMailAdapter().getHashPrime();
						if (deltaX < 0 && getListView().isSelectMode()) { // 左滑向右侧时
							getListView().exitSelectMode();
						} else if (!getListView().isSelectMode() && deltaX < UiUtils.dpToPx(minAsContent)) {
							getListView().getMailAdapter().setMode(0);
						}
					}

					// Snaps the views to their resting positions with no animation.
					layoutViews(false);
				} else {
					if (curLeft > 0) {
						// Dragged right: past a fifth of the width (200 px on a 1000 px row), or
						// when forced, the hidden view becomes current; otherwise the views glide
						// back.
						if (force || curLeft >= viewWidth * slideThreshold) {// 拉出的距离较大
																						// ，显示操作栏
							long duration = timeSpan - lastMoveTime;
							// Scales the time since down by remaining distance over distance
							// covered: 300 ms, width 1000, curLeft 300 and downX 100 give
							// 300*700/200 = 1050, clamped to 400. Equal values would divide by
							// zero, so 1000 is used and clamped to 400.
							if (curLeft != (int) downX)
								duration = duration * (viewWidth - curLeft) / Math.abs(curLeft - (int) downX);
							else
								duration = 1000;
							// The new current view is laid out at 0, so it starts one width left
							// of curLeft, where it sat during the drag; the hidden view shares the
							// animation and moves in step.
							TranslateAnimation anim = createSlideAnimation(curLeft - viewWidth, 0, curTop, curTop);
							anim.setFillAfter(false);
							duration = clampDuration(duration);
							anim.setDuration(duration);
							anim.setInterpolator(interpolator);
							// Swapped before layoutViews so the new current view is placed at 0
							// and the old one beside it.
							currentView = getHideView();

							layoutViews(false);
							currentView.startAnimation(anim);
							getHideView().startAnimation(anim);

							if (currentView == opsView) {// 显示操作栏，埋点
								StatisticsManager.getInstance().recordCount("op-slide-right", 1);
							}

							if (!getListView().isTabletMode()) {
								// On non-tablet layouts, posts a refresh task to run 1000 ms
								// later.
								postResetLayout();
							}
						} else { // 过程中返回原状态
							// Views are placed at rest first, then animated from the dragged
							// offset back to 0 over 400 ms so they appear to glide back.
							layoutViews(false);

							TranslateAnimation anim = createSlideAnimation(curLeft, 0, curTop, curTop);
							anim.setFillAfter(false);
							anim.setDuration(400);
							anim.setInterpolator(interpolator);
							currentView.startAnimation(anim);
							getHideView().startAnimation(anim);
						}
					} else {
						// Dragged left: the same rule mirrored, with -0.2 of the width as the
						// threshold and -curLeft as the remaining distance.
						if (force || curLeft <= viewWidth * -slideThreshold) { // 拉出操作栏
							long duration = timeSpan - lastMoveTime;
							if (curLeft != (int) downX)
								duration = duration * -curLeft / Math.abs(curLeft - (int) downX);
							else
								duration = 1000;
							TranslateAnimation anim = createSlideAnimation(curLeft + viewWidth, 0, curTop, curTop);
							anim.setFillAfter(false);
							duration = clampDuration(duration);
							anim.setDuration(duration);
							anim.setInterpolator(interpolator);
							currentView = getHideView();

							layoutViews(false);
							currentView.startAnimation(anim);
							getHideView().startAnimation(anim);

							if (currentView == opsView) {
								StatisticsManager.getInstance().recordCount("op-slide-left", 1);
							}

							if (!activity.getMailListView().isTabletMode()) {
								postResetLayout();
							}
						} else { // 过程中返回原状态
							layoutViews(false);
							TranslateAnimation anim = createSlideAnimation(curLeft, 0, curTop, curTop);
							anim.setFillAfter(false);
							anim.setDuration(400);
							anim.setInterpolator(interpolator);
							currentView.startAnimation(anim);
							getHideView().startAnimation(anim);
						}
					}
				}
			}

			// The adapter tracks the mail whose operations view is open, or null when content is
			// shown.
			if (currentView == contentView) {
				adapter.setSelectedMail((MailMessageData) null);
			} else {
				adapter.setSelectedMail(mailAbs);
			}

			// Clears every per-gesture flag so the next down starts fresh.
			dragging = false;
			tracking = false;
			sliding = false;
			slideReached = false;
			swipedLeft = false;
		}
	}

	private void postResetLayout() {
		postDelayed(new MailListItemRefreshTask(this), 1000);
	}

	private View getHideView() {
		View rst = currentView == frontView ? backView : frontView;
		return rst;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Height is captured once, leaving a 1 px row at the bottom for the divider.
		if (viewHeight == 0 || viewWidth == 0) {
			viewHeight = b - t - 1;
			viewWidth = r - l;
		}

		// Width is replaced on every layout by the list's real width.
		viewWidth = getListView().getRealWidth();

		// 应该用非缩放后的原始宽度
		currentView.layout(0, 0, viewWidth, viewHeight);
		// The hidden view stays on the side it occupies: right of the current view when its left
		// is not negative, else left.
		if (getHideView().getLeft() >= 0) {
			getHideView().layout(viewWidth, 0, viewWidth * 2, viewHeight);
		} else {
			getHideView().layout(-viewWidth, 0, 0, viewHeight);
		}

		dividerView.layout(0, viewHeight, viewWidth, viewHeight + 1);
	}

	private void markScrapState() {
		scrapState = true;
	}

	public void setScrapState(boolean val) {
		scrapState = val;
	}

	public boolean getScrapState() {
		return scrapState;
	}

	private void layoutViews(boolean hideAll) {

		// Resets to content in front with operations on the right, whatever the current state.
		if (hideAll) {
			frontView.layout(0, 0, viewWidth, viewHeight);
			backView.layout(viewWidth, 0, viewWidth * 2, viewHeight);
			currentView = frontView;
			return;
		}

		currentView.layout(0, 0, viewWidth, viewHeight);
		if (getHideView().getLeft() >= 0) {
			getHideView().layout(viewWidth, 0, viewWidth * 2, viewHeight);
		} else {
			getHideView().layout(-viewWidth, 0, 0, viewHeight);
		}
	}

	public void showOpsView() {
		opsView.layout(0, 0, viewWidth, viewHeight);
		contentView.layout(viewWidth, 0, viewWidth * 2, viewHeight);
		currentView = opsView;
	}

	/**
	 * Keeps the hidden view flush with the dragged one: with width 1000, a current view at 150
	 * puts it at -850..150, and one at -150 puts it at 850..1850.
	 */
	private void layoutHideView() {
		int curLeft = currentView.getLeft();
		if (curLeft > 0) {
			getHideView().layout(curLeft - viewWidth, 0, curLeft, viewHeight);
		} else {
			getHideView().layout(curLeft + viewWidth, 0, curLeft + viewWidth * 2, viewHeight);
		}
	}

	public int getItemIndex() {
		return this.itemIndex;
	}

	public Long getMailId() {
		return mailAbs.getId();
	}

	public MailMessageData getMailAbs() {
		return mailAbs;
	}

	public void bindItem(int index, MailMessageData mailAbs) {
		this.itemIndex = index;
		this.mailAbs = mailAbs;
	}

	final boolean isContentShown() {
		return currentView == contentView;
	}

	void enterSelectMode(boolean longPressed) {

		getListView().setSelectMode(true);
		SelectTrigger way = longPressed ? SelectTrigger.BY_LONG_PRESS : SelectTrigger.BY_SLIDE;
		getListView().setEnterSelectModeWay(way);

		// Sets the adapter offset to its full value at once. Only a long press adds this mail to
		// the selection and passes true for the last two update flags; a slide passes false.
		adapter.setMode(UiUtils.dpToPx(getListView().getMailAdapter().getHashPrime()));

		adapter.setSelectedExcept(getItemIndex(), true);

		if (longPressed) {
			adapter.addSelected(mailAbs);
			activity.updateListFragment(true, mailAbs.isRead(), mailAbs.isEncrypted(), true, true);
		} else {
			activity.updateListFragment(true, mailAbs.isRead(), mailAbs.isEncrypted(), false, false);
		}

		// Large landscape screens also lock the activity's slide.
		if (UiUtils.isLargeScreen(activity) && UiUtils.isLandscape(activity)) {
			activity.lockSlide();
		}

		activity.getListFragment().getView().requestLayout();
	}

	public void animateToContent(boolean hideAnimation, boolean updateSelection) {

		// With hideAnimation false, jumps straight to content. Otherwise it acts only while
		// operations are shown.
		if (!hideAnimation) {

			layoutViews(true);

		} else {
			if (currentView != contentView) {
				// Content is parked on the left: after layoutViews puts content at 0 and
				// operations on the right, both animate in from one width left and move right
				// together.
				if (getHideView().getLeft() < 0) {
					TranslateAnimation anim = createSlideAnimation(-viewWidth, 0, 0, 0);
					anim.setFillAfter(false);
					anim.setDuration(400);
					anim.setInterpolator(interpolator);
					currentView = contentView;

					layoutViews(false);
					currentView.startAnimation(anim);
					opsView.startAnimation(anim);

					anim.setAnimationListener(new SlideEndListener(this));
				} else {
					// Content is on the right: it animates in from one width right, while the
					// operations view, now laid out one width right, is drawn moving from 0 to one
					// width left so it leaves to the left.
					TranslateAnimation anim = createSlideAnimation(viewWidth, 0, 0, 0);
					anim.setFillAfter(false);
					anim.setDuration(400);
					anim.setInterpolator(interpolator);
					currentView = contentView;

					layoutViews(false);

					final TranslateAnimation anim2 = createSlideAnimation(-viewWidth, -viewWidth * 2, 0, 0);
					anim2.setFillAfter(false);
					anim2.setDuration(400);
					anim2.setInterpolator(interpolator);

					currentView.startAnimation(anim);
					opsView.startAnimation(anim2);

					anim2.setAnimationListener(new SlideBackListener(this));
				}
			}
		}
	}

	/**
	 * Acts only in select mode and toggles this mail's membership; emptying the selection exits
	 * select mode, otherwise the fragment is refreshed with the read and flag state of the whole
	 * selection.
	 */
	public void toggleSelection() {
		if (getListView().isSelectMode()) {
			if (!adapter.containsSelected(mailAbs.getId())) {
				adapter.addSelected(mailAbs);
				getListView().refreshAdapter();
			} else {
				adapter.removeSelected(mailAbs.getId());
				getListView().refreshAdapter();
			}

			if (adapter.getSelectedCount() == 0) {
				getListView().exitSelectMode();
			} else {
				contentView.invalidate();
				activity.refreshListFragment(adapter.areAllSelectedRead(),
						adapter.areAllSelectedFlagged());
			}
		}
	}

	public void setData(MailMessageData mailAbs) {

		// Each part is filled only if bindViews found it; the highlight flag comes from the
		// archivable check for the current account, and unread is passed as the negation of
		// isRead.
		if (contentView != null) {

			boolean isHighlight = UICommand.isArchivable(
					UICommand.getCurrentAccount().getAccountId().longValue(), mailAbs);

			contentView.setMailData(mailAbs.getId(), mailAbs.isEncrypted(),
					!mailAbs.isRead(), mailAbs.isStarred(),
					mailAbs.isHidden(), isHighlight, mailAbs.isAnswered(),
					getSubtitle(mailAbs), mailAbs.getSubject(),
					mailAbs.getSummary(),
					DateFormatter.formatRelativeDate(activity,
							mailAbs.getReceivedDate()));
		}

		if (opsView != null) {
			opsView.setFlags(mailAbs.isEncrypted(), !mailAbs.isRead());
			opsView.invalidate();
		}
	}

	public void updateFromList(String subtitle, boolean isUnread, boolean flag, boolean hidden) {
		if (contentView != null) {
			contentView.setSummaryState(subtitle, isUnread, flag, hidden);
			opsView.setFlags(flag, isUnread);
		}
	}

	public void invalidateContent() {
		contentView.invalidate();
	}

	public void invalidateAll() {
		contentView.invalidate();
		dividerView.invalidate();
	}

	private String getSubtitle(MailMessageData mailAbs) {
		FolderType bs = UICommand.getCurrentAccount()
				.getFolderTypeByName(getListView().getCurMailboxKey());
		String title = null;

		// Sent, outbox and draft folders show the first address from getFirstSenderName; every
		// other folder shows the sender.
		if (bs == FolderType.SENT_BOX || bs == FolderType.OUT_BOX
				|| bs == FolderType.DRAFT_BOX) {
			title = getFirstSenderName(mailAbs);
		} else {
			title = getFromName(mailAbs);
		}

		return title;
	}

	public String getFirstSenderName(MailMessageData mailAbs) {
		// Returns "" when the list is empty or its first entry is null. For a synced account, a
		// matching contact's name (its getAddress) is returned before the display name is considered.
		String rst = "";
		List<MailAddress> addresses = mailAbs.getAttachments();
		if (addresses.size() >= 1 && addresses.get(0) != null) {
			final MailAddress first = addresses.get(0);
			if (first.getMailAddress().equals(
					UICommand.getCurrentAccount().getEmail())) {
				rst = MailUtils.getAppContext().getString(
						R.string.mailcenter_from_myself);
			} else {
				if (UICommand.isCurrentAccountSynced()) {
					final ContactEntry entry = UICommand
							.getContactByAddress(first.getMailAddress());
					if (entry != null) {
						return entry.getAddress();
					}
				}
				rst = first.getDisplayName();
			}
		}

		return rst;
	}

	public String getFromName(MailMessageData mailAbs) {
		final MailAddress address = mailAbs.getSender();
		String rst;

		// A missing sender shows a fixed resource string instead.
		if (address != null) {
			rst = UICommand.getSenderDisplayName(activity, address);
		} else {
			rst = MailUtils.getAppContext().getString(
					R.string.mailcenter_no_from1);
		}

		return rst;
	}

	private long clampDuration(long duration) {
		// Keeps slide durations within 100 to 400 ms.
		if (duration > 400) {
			duration = 400;
		} else if (duration < 100) {
			duration = 100;
		}
		return duration;
	}

	// /////////////////外部接口区域
	public boolean getRead() {
		return mailAbs.isRead();
	}

	public boolean getFlaged() {
		return mailAbs.isEncrypted();
	}

	public String getSummary() {
		return mailAbs.getSummary();
	}

	public boolean getAttached() {
		return mailAbs.isHidden();
	}

	// //////////////缩体部分
	public void animateLayout(boolean forward) {

		if (!forward) {
			// Backward: content parked left and operations in front; both start drawn one width
			// right and return to their places over 300 ms.
			contentView.layout(-viewWidth, 0, 0, viewHeight);
			opsView.layout(0, 0, viewWidth, viewHeight);

			TranslateAnimation anim = createSlideAnimation(viewWidth, 0, 0, 0);
			anim.setDuration(300);
			opsView.setAnimation(anim);
			contentView.setAnimation(anim);

		} else {
			// Forward: content in front and operations on the right, both moving in from one width
			// left. setAnimation attaches these rather than starting them, and only this direction
			// gets a listener.
			contentView.layout(0, 0, viewWidth, viewHeight);
			opsView.layout(viewWidth, 0, viewWidth * 2, viewHeight);

			TranslateAnimation anim = createSlideAnimation(-viewWidth, 0, 0, 0);
			anim.setDuration(300);
			opsView.setAnimation(anim);
			contentView.setAnimation(anim);

			anim.setAnimationListener(new LayoutAnimListener(this));
		}
	}

	public void cancelAnimations() {
		// Drops any pending animation on both children and marks the row as scrapped.
		Animation anim = this.currentView.getAnimation();
		Animation anim2 = getHideView().getAnimation();
		if (anim != null) {
			this.currentView.setAnimation(null);
		}
		if (anim2 != null) {
			getHideView().setAnimation(null);
		}
		markScrapState();
	}

	public void resetOps() {
		opsView.hideLabels();
	}
}

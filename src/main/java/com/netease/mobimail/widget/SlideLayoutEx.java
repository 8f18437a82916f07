/*
 * Lays out and slides a side child and a container child whose two inner panels sit next to each
 * other, with separate geometry for phones and tablets chosen by slideState.tablet. The current
 * position is the integer slideState.shadowSide, and its meaning depends on the mode. On phones, 0
 * shows the first inner panel, 1 shifts the container right to reveal the side child, and 2 shifts
 * it left to show the second inner panel. On tablets, 0, 1 and 2 read as left, right and mid
 * expanded. Touches pass through the gesture detector, then onInterceptTouchEvent and
 * onTouchEvent, into onSlideMove, while switchState and the expand and hide methods make
 * programmatic changes. Bounds are set directly with layout() and animated with a Scroller or
 * TranslateAnimation, and several transitions notify the ListTouchController.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.ListTouchController;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;

public class SlideLayoutEx extends ViewGroup {

	/**
	 * Holds the tablet flag, the panel widths and shadowSide, which the layout and touch methods
	 * read and several of them change.
	 */
	SlideLayoutWidthHelper slideState;

	long eventTime;
	/**
	 * Set on an accepted swipe's down event; onSlideMove and computeAnimDuration measure the
	 * gesture's elapsed time from it.
	 */
	private long touchTime;
	/**
	 * Runs the settle movement after a drag ends; computeScroll applies its current x as the
	 * scroll offset of views[3].
	 */
	private Scroller mScroller;

	private GestureDetector mGestureDetector;
	// views[1] and views[3] are the direct children; views[0] and views[2] are the children of views[3].
	View[] views = new View[4];
	/**
	 * True from an accepted swipe's ACTION_DOWN until its ACTION_UP; MOVE events are ignored while
	 * it is false.
	 */
	boolean touching = false;
	// While locked (select or search mode), touches go straight to the children and no panel slides.
	private boolean locked = false;
	/**
	 * X of the swipe's down event; each MOVE passes the difference from it to onSlideMove.
	 */
	private float touchDouwnX = 0;
	/**
	 * A show request stored by setPendingState, applied and then cleared on the next onMeasure;
	 * isLeftPeeking also counts a pending animated request.
	 */
	private boolean pendingState = false;
	private boolean pendingAnim = true;
	/**
	 * Cached from UiUtils at init and in updateLayout; the phone geometry is expressed in
	 * multiples of it.
	 */
	int screenWidth = 0;
	private int screenHeight = 0;

	public SlideLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHapticFeedbackEnabled(false);
	}

	/**
	 * Only this constructor runs initState, which creates the scroller, the gesture detector and
	 * slideState that the other methods dereference.
	 */
	public SlideLayoutEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initState();
	}

	/**
	 * The framework calls this while drawing; while the scroller is still running, it moves the
	 * container's content to the current offset and invalidates so the next frame continues.
	 */
	@Override
	public void computeScroll() {

		if (mScroller.computeScrollOffset()) {
			View view = views[3];
			if (view != null) {
				view.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				view.postInvalidate();
			}
		}
	}

	/**
	 * Re-reads the screen size and widths after a configuration change and re-adds the container's
	 * panels at the new sizes. On tablets it also maps the state across the orientation change and
	 * rebuilds the side child. It then requests a full layout.
	 */
	public void updateLayout(Configuration newConfig) {
		screenWidth = UiUtils.getScreenWidth(getContext());
		screenHeight = UiUtils.getContentHeight(getContext());

		slideState.updateWidths(newConfig);
		int height = fullHeight(-1);
		if (!slideState.tablet) {
			if (views[3] != null) {
				View view = views[3];
				// Resets the container to its state-0 bounds; the requestLayout at the end lets
				// onLayout place it for the current shadowSide.
				view.layout(0 - slideState.getShadowWidth(), 0, screenWidth * 2,
						height);

				((ViewGroup) views[3]).removeAllViews();
				int orientation = getResources().getConfiguration().orientation;

				// The width is screenWidth plus the shadow strip; the left padding set below
				// reserves that strip, so the content keeps screenWidth.
				int w = screenWidth + slideState.getShadowWidth();
				LayoutParams p0 = new LayoutParams(w, LayoutParams.FILL_PARENT);
				((ViewGroup) views[3]).addView(views[0], p0);

				LayoutParams p2 = new LayoutParams(screenWidth,
						LayoutParams.FILL_PARENT);
				((ViewGroup) views[3]).addView(views[2], p2);

				views[0]
						.setBackgroundResource(R.drawable.bg_mail_center_list);
				views[0].setPadding(slideState.getShadowWidth(), 0, 0, 0);
			}
		} else {
			// Tablet state 0 becomes 1 in landscape and 1 becomes 0 in portrait, while state 2 is
			// kept; for example, rotating to landscape with shadowSide 0 yields 1.
			if (slideState.shadowSide == 0 && UiUtils.isLandscape(getContext())) {
				slideState.shadowSide = 1;
			} else if (slideState.shadowSide == 1 && !UiUtils.isLandscape(getContext())) {
				slideState.shadowSide = 0;
				
			}
			
			if (views[3] != null) {
				layoutPanels(newConfig,true);
			}

			if (views[1] != null) {
				views[1].layout(0, 0, slideState.getMainWidth(), height);
				View folderView = ((ViewGroup) views[1]).getChildAt(0);
				if (folderView != null) {
					((ViewGroup) views[1]).removeAllViews();
					((ViewGroup) views[1]).addView(folderView,
							slideState.getTabletLeftWidth(), screenHeight);
				}
			}
			if (views[3] != null) {
				views[3].bringToFront();
			}
			notifyStateChanged();
		}

		requestLayout();
	}
	
	/**
	 * Places the container and its inner panels in the tablet geometry for the current shadowSide
	 * and orientation. With force, it first re-adds both inner panels at tablet widths:
	 * tabletRightMargin for the second panel in landscape, screenWidth in portrait.
	 */
	private void layoutPanels(Configuration newConfig, boolean force){
		int height = fullHeight(-1);
		int middleWidth = slideState.getTabletLeftWidth();
		int exempWidth = slideState.getTabletRightWidth();

		
		if(force){
			((ViewGroup) views[3]).removeAllViews();
			
			LayoutParams p0 = new LayoutParams(
					slideState.getTabletRightWidth(),
					LayoutParams.FILL_PARENT);
			((ViewGroup) views[3]).addView(views[0], p0);
			if (UiUtils.isLandscape(getContext())) {
				p0 = new LayoutParams(slideState.getTabletRightMargin(),
						LayoutParams.FILL_PARENT);
				((ViewGroup) views[3]).addView(views[2], p0);
			} else {
				p0 = new LayoutParams(screenWidth,
						LayoutParams.FILL_PARENT);
				((ViewGroup) views[3]).addView(views[2], p0);
			}
		}
		
		// In portrait, states 0 and 1 put the container at the left edge, and state 2 shifts it
		// right by the tablet left width, so a left width of 320 and a screen of 800 give
		// 320..1120. In landscape, state 1 spans the screen and the other states start at the main
		// width.
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
			if (slideState.shadowSide == 0) {
				views[3].layout(0, 0, screenWidth, height);
			} else if (slideState.shadowSide == 1) {
				 views[3].layout(0, 0, screenWidth, height);
			} else {
				views[3].layout(middleWidth, 0, middleWidth + screenWidth, height);
			}
		}else{
			if( slideState.shadowSide == 1){
				 views[3].layout(0, 0, screenWidth, height);
			}else{
				 views[3].layout(slideState.getMainWidth(), 0, screenWidth, height);
			}
			
		}
		
		
		// In portrait only states 1 and 2 show the first inner panel, in front of the second, and
		// state 0 hides it; landscape always shows it.
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
			if (slideState.shadowSide == 0) {
				views[2].layout(0, 0, screenWidth, height);
				views[0].layout(0, 0, exempWidth, height);
				views[0].setVisibility(View.GONE);
			} else if (slideState.shadowSide == 1) {
				views[2].layout(0, 0, screenWidth, height);
				views[0].layout(0, 0, exempWidth, height);
				views[0].setVisibility(View.VISIBLE);
				views[0].bringToFront();
			} else {
				views[2].layout(0, 0, screenWidth, height);
				views[0].layout(0, 0, exempWidth, height);
				views[0].setVisibility(View.VISIBLE);
				views[0].bringToFront();
			}
		}else{
			views[0].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes effect at the next onMeasure, not immediately.
	 */
	public void setPendingState(boolean show, boolean anim) {
		pendingState = show;
		pendingAnim = anim;
	}

	private void initState() {
		final Context context = getContext();
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context,
				new SlideGestureListener(this));
		screenWidth = UiUtils.getScreenWidth(context);
		screenHeight = UiUtils.getContentHeight(context);
		slideState = new SlideLayoutWidthHelper(this, context);
	}

	/**
	 * On phones these read shadowSide directly: 1 means the side child is revealed and 0 means the
	 * first inner panel fills the screen. Both are false on tablets.
	 */
	public boolean isLeftOpen() {
		return slideState.tablet ? false
				: slideState.shadowSide == 1;
	}

	public boolean isRightOpen() {
		return slideState.tablet ? false
				: slideState.shadowSide == 0;
	}

	/**
	 * True on phones in state 2, or while an animated show is pending, because onMeasure will then
	 * call showRightPanel, which moves to state 2.
	 */
	public boolean isLeftPeeking() {
		return slideState.tablet ? false : (slideState.shadowSide == 2
				|| pendingState && pendingAnim);
	}

	/**
	 * Tablet counterparts: shadowSide 0, 1 and 2 map to left, right and mid expanded, and all
	 * three are false on phones.
	 */
	public boolean isLeftExpanded() {
		return slideState.tablet ? (slideState.shadowSide == 0) : false;
	}

	public boolean isRightExpanded() {
		return slideState.tablet ? (slideState.shadowSide == 1) : false;
	}

	public boolean isMidExpanded() {
		return slideState.tablet ? (slideState.shadowSide == 2) : false;
	}

	/**
	 * These wrap switchState with states 1, 2 and 0; on tablets switchState changes nothing beyond
	 * resolving views.
	 */
	public void showLeftPanel() {
		switchState(1);
	}

	public void showRightPanel() {
		switchState(2);
	}

	public void showCenterPanel() {
		switchState(0);
	}

	/**
	 * Works only on tablets and does nothing in state 0. onScrollEnd fires in both orientations,
	 * but the state change, the hiding of the first inner panel and notifyClosed happen only in
	 * portrait.
	 */
	public void hideSidePanel(boolean anim) {
		if (!slideState.tablet
				|| slideState.tablet && slideState.shadowSide == 0) {
			return;
		}

		if (actionListener != null) {
			actionListener.onScrollEnd();
		}

		if (!UiUtils.isLandscape(getContext())) {
			slideState.shadowSide = 0;
			if (views[0] != null) {
				views[0].setVisibility(View.GONE);
				if (anim) {
					TranslateAnimation tAnim = createTranslate(0,
							-slideState.getTabletRightWidth(), 0, 0);
					tAnim.setDuration(200);
					views[0].startAnimation(tAnim);
				}
			}
			notifyClosed();
		}

	}

	/**
	 * Works only on tablets and moves to state 1. In portrait, coming from 0 slides the first
	 * inner panel in by its width; coming from 2 slides the container back by the tablet left
	 * width while the side child plays the still animation. Landscape takes the second path
	 * whenever the state was not already 1.
	 */
	public void expandLeft() {
		if (!slideState.tablet
				|| slideState.tablet && slideState.shadowSide == 1) {
			return;
		}

		if (!UiUtils.isLandscape(getContext())) {
			int prevPop = slideState.shadowSide;
			slideState.shadowSide = 1;

			if (views[0] != null && views[0].getVisibility() == View.GONE) {
				views[0].setVisibility(View.VISIBLE);
				views[0].bringToFront();
			}

			if (prevPop == 0) {
				TranslateAnimation tAnim = createTranslate(
						-slideState.getTabletRightWidth(), 0, 0, 0);
				tAnim.setDuration(200);
				views[0].startAnimation(tAnim);
				actionListener.onDragEnd();

			} else if (prevPop == 2) {
				TranslateAnimation tAnim = createTranslate(
						slideState.getTabletLeftWidth(), 0, 0, 0);
				tAnim.setDuration(200);
				views[3].startAnimation(tAnim);

				views[1].startAnimation(getAnimationSilent());

				actionListener.onDragStart();
			}
			requestLayout();
		} else {
			if (slideState.shadowSide != 1) {
				slideState.shadowSide = 1;
				TranslateAnimation tAnim = createTranslate(slideState
						.getTabletLeftWidth(), 0, 0, 0);

				tAnim.setDuration(200);
				views[3].startAnimation(tAnim);

				views[1].startAnimation(getAnimationSilent());
				actionListener.onDragStart();
				requestLayout();
			}
		}

		// The settle task is queued on the UI thread, so it runs after this call returns,
		// whichever path was taken.
		post(new SlideLayoutSettleTask(this));
	}

	/**
	 * Works only on tablets and moves to state 2: it re-lays the side child at the tablet left
	 * width and slides the container in from the left by that width.
	 */
	public void expandRight() {
		if (!slideState.tablet
				|| slideState.tablet && slideState.shadowSide == 2) {
			return;
		}
		if (slideState.shadowSide == 2) {
			return;
		}

		slideState.shadowSide = 2;
		showLeftMidPanel();
		if (actionListener != null) {
			actionListener.onScrollStart();
		}

		boolean alphaAniamted = false;
		int orgType = 0;
		// Draw the right panel in software during the slide; the listener restores the original layer type.
		if (Build.VERSION.SDK_INT >= 11 && views[2] != null) {
			alphaAniamted = true;
			orgType = views[2].getLayerType();
			views[2].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TranslateAnimation tAnim = createTranslate(
				-slideState.getTabletLeftWidth(), 0, 0, 0);
		tAnim.setDuration(200);
		views[3].startAnimation(tAnim);

		if (Build.VERSION.SDK_INT >= 11 && alphaAniamted) {
			tAnim.setAnimationListener(new LayerResetListener(this, orgType));
		}
		notifyStateChanged();
	}

	/**
	 * Makes the side child visible at the tablet left width and re-adds its first child with
	 * explicit width and height layout params.
	 */
	private void showLeftMidPanel() {
		if (views[1] != null) {
			views[1].setVisibility(View.VISIBLE);
			views[1].layout(0, 0, slideState.getTabletLeftWidth(),
					screenHeight);
			View folderView = ((ViewGroup) views[1]).getChildAt(0);
			if (folderView != null) {
				((ViewGroup) views[1]).removeAllViews();
				((ViewGroup) views[1]).addView(folderView,
						slideState.getTabletLeftWidth(), screenHeight);
			}
		}
	}

	/**
	 * Panel widths: on phones, the main width and then the screen width twice; on tablets, the
	 * helper's left width, right width and right margin.
	 */
	public int getLeftViewWidth() {
		return slideState.tablet == false ? slideState.getMainWidth() : slideState
				.getTabletLeftWidth();
	}

	public int getMidViewWidth() {
		return slideState.tablet == false ? screenWidth : slideState
				.getTabletRightWidth();
	}

	public int getRightViewWidth() {
		return slideState.tablet == false ? screenWidth : slideState
				.getTabletRightMargin();
	}

	/**
	 * 判断触摸点是否开始滑动。
	 */
	private boolean isSwipeStart(MotionEvent ev) {
		// A swipe starts only in the grab area of the current state. That is either the visible
		// part of the container to the right of the side child, or a 30dp strip at the left edge
		// below the listener's getScrollState() y. For example, phone state 1 with a main width of
		// 300 accepts x = 350 but not x = 200.
		boolean result = false;
		if (!slideState.tablet) {
			if (isLeftOpen() && ev.getX() > slideState.getMainWidth()) {
				result = true;
			} else if (isRightOpen()
					&& ev.getX() < UiUtils.dpToPx(30)
					&& (actionListener != null && ev.getY() > actionListener
							.getScrollState())) {
				result = true;
			}
		} else {
			if (isMidExpanded() && ev.getX() > slideState.getTabletLeftWidth()) {
				result = true;
			} else if (isRightExpanded()
					&& ev.getX() < UiUtils.dpToPx(30)
					&& (actionListener != null && ev.getY() > actionListener
							.getScrollState())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Intercepts only an ACTION_DOWN inside the swipe area, so that down and the rest of its
	 * gesture go to onTouchEvent instead of the children; other events use ViewGroup's default.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		// The detector already saw this event in dispatchTouchEvent and did not consume it.
		if (isSwipeStart(ev)) {
			if (ev.getAction() != MotionEvent.ACTION_DOWN) {
				return super.onInterceptTouchEvent(ev);
			}
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Offers each event to the gesture detector first; if the detector consumes it, neither the
	 * children nor onTouchEvent see it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (locked) {
			return super.dispatchTouchEvent(ev);
		}
		return mGestureDetector.onTouchEvent(ev) ? true : super
				.dispatchTouchEvent(ev);
	}

	/**
	 * Measures each child with this view's own specs, then applies a pending show. Phones reset to
	 * state 0 and either animate to state 2 or lay out state 0 directly, and tablets go to state 1
	 * in either orientation. The request is then cleared, so it runs once.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (pendingState) {
			if (!slideState.tablet) {
				slideState.shadowSide = 0;
				if (pendingAnim) {
					showRightPanel();
				} else {
					layoutForState(0, true);
				}
			} else {
				if (UiUtils.isLandscape(getContext())) {
					slideState.shadowSide = 1;
					layoutForState(1, true);
				} else {
					slideState.shadowSide = 1;
					layoutForState(1, true);
				}
			}
			pendingState = false;
		}

	}

	/**
	 * Lays out only when both children are present, using the current shadowSide; with any other
	 * child count the children keep their previous bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 2) {
			layoutForState(slideState.shadowSide, false);
		}
	}

	/**
	 * Fills the four slots once any of them is null. It expects the side child at index 0 and, at
	 * index 1, a ViewGroup container holding two panels. It then builds the initial geometry:
	 * panels side by side in a container twice the screen width on phones, or layoutPanels on
	 * tablets.
	 */
	private void ensureViews() {
		if (views[0] == null || views[1] == null || views[2] == null
				|| views[3] == null) {
			views[1] = getChildAt(0);
			views[3] = getChildAt(1);
			views[0] = ((ViewGroup) views[3]).getChildAt(0);
			views[2] = ((ViewGroup) views[3]).getChildAt(1);

			int measuredHeight = views[1].getMeasuredHeight();
			int height = fullHeight(measuredHeight);

			int mainWidth = slideState.getMainWidth();
			int shadowWidth = slideState.getShadowWidth();

			if (!slideState.tablet) {
				if (views[1].getVisibility() != View.GONE) {
					int mwSpec = MeasureSpec
							.makeMeasureSpec(mainWidth, MeasureSpec.EXACTLY);
					int mhSpec = MeasureSpec.makeMeasureSpec(height,
							MeasureSpec.EXACTLY);
					views[1].measure(mwSpec, mhSpec);
				}
				views[1].layout(0, 0, mainWidth, height);
				// For example, with a screen of 720 and a shadow of 20, the container spans
				// -20..1440, the first panel 0..740 and the second panel 740..1460 inside it, so
				// the first panel's content starts at screen x 0.
				views[3].layout(0 - shadowWidth, 0, screenWidth * 2, height);
				
				((ViewGroup) views[3]).removeAllViews();
				((ViewGroup) views[3]).addView(views[0], screenWidth
						+ shadowWidth, height);
				((ViewGroup) views[3]).addView(views[2], screenWidth,
						height);
				
				views[0].layout(0, 0, screenWidth + shadowWidth, height);
				views[2].layout(screenWidth + shadowWidth, 0, screenWidth * 2
						+ shadowWidth, height);

				
				views[0].setBackgroundResource(R.drawable.bg_mail_center_list);
				views[0].setPadding(shadowWidth, 0, 0, 0);

			} else {
				int mwSpec = MeasureSpec.makeMeasureSpec(
						slideState.getTabletLeftWidth(),
						MeasureSpec.EXACTLY);
				int mhSpec = MeasureSpec.makeMeasureSpec(height,
						MeasureSpec.EXACTLY);
				views[1].measure(mwSpec, mhSpec);
				views[1].layout(0, 0, slideState.getTabletLeftWidth(),
						height);
				View folderView = ((ViewGroup) views[1]).getChildAt(0);
				if (folderView != null) {
					((ViewGroup) views[1]).removeAllViews();
					((ViewGroup) views[1]).addView(folderView,
							slideState.getTabletLeftWidth(), screenHeight);
				}

				layoutPanels(getResources().getConfiguration(),true);
				views[0].setBackgroundResource(R.drawable.bg_mail_center_list);

				if (!UiUtils.isLandscape(getContext())) {
					// Portrait tablets report onFling to the listener after this first layout.
					onFling();
				}
			}
		}
	}

	/**
	 * Positions every panel for the given state without animation, resolving the views first. On
	 * phones the container's left edge is -shadowWidth in state 0, mainWidth - shadowWidth in
	 * state 1, and -screenWidth - shadowWidth in state 2. On tablets, state 2 shifts the container
	 * right by the left width.
	 */
	private void layoutForState(int state, boolean init) {
		ensureViews();

		int measuredHeight = views[1].getMeasuredHeight();
		int height = fullHeight(measuredHeight);

		if (!slideState.tablet) {
			int mainWidth = slideState.getMainWidth();
			int shadowWidth = slideState.getShadowWidth();

			switch (state) {
			case 0:
				views[3].layout(0 - shadowWidth, 0, screenWidth * 2, height);
				break;
			case 1:
					// Re-measures the side child at exactly the main width before showing it,
					// unless it is GONE.
					if (views[1].getVisibility() != View.GONE) {
						int mwSpec = MeasureSpec.makeMeasureSpec(mainWidth,
								MeasureSpec.EXACTLY);
						int mhSpec = MeasureSpec.makeMeasureSpec(height,
								MeasureSpec.EXACTLY);
						views[1].measure(mwSpec, mhSpec);
					}
					views[1].layout(0, 0, mainWidth, height);
				views[3].layout(mainWidth - shadowWidth, 0, mainWidth
						+ screenWidth * 2, height);
				break;
			case 2:
					views[1].layout(0, 0, mainWidth, height);
				// With a screen of 720 and a shadow of 20, the container spans -740..720, so the
				// second panel at inner x 740 lands at screen x 0.
				views[3]
						.layout(-screenWidth - shadowWidth, 0, screenWidth,
								height);
				break;
			}
			views[0].layout(0, 0, screenWidth + shadowWidth, height);
			views[2].layout(screenWidth + shadowWidth, 0, shadowWidth
					+ screenWidth * 2, height);

			// Keeps the container drawn above the side child, which it overlaps.
			views[3].bringToFront();
		} else {
			int mainWidth = slideState.getTabletLeftWidth();
			int exemPanelWidth = slideState.getTabletRightWidth();
			switch (state) {
			case 0:
				views[1].layout(0, 0, mainWidth, height);
				views[3].layout(0, 0, screenWidth, height);
				views[0].layout(0, 0, exemPanelWidth, height);
				views[2].layout(0, 0, screenWidth, height);
				break;
			case 1:
				views[1].layout(0, 0, mainWidth, height);
				views[3].layout(0, 0, screenWidth, height);
				views[0].layout(0, 0, exemPanelWidth, height);
				// In landscape the second panel sits to the right of the first panel's width; in
				// portrait it spans the container, and the first panel overlaps it.
				if (UiUtils.isLandscape(getContext())) {
					views[2].layout(exemPanelWidth, 0, screenWidth, height);
				} else {
					views[2].layout(0, 0, screenWidth, height);
				}
				break;
			case 2:
				views[1].layout(0, 0, mainWidth, height);
				views[3].layout(mainWidth, 0, screenWidth + mainWidth, height);
				views[0].layout(0, 0, exemPanelWidth, height);
				if (UiUtils.isLandscape(getContext())) {
					views[2].layout(exemPanelWidth, 0, screenWidth, height);			
				} else {
					views[2].layout(0, 0, screenWidth, height);
				}
				break;
			}
			views[3].bringToFront();
		}
	}

	// Duration from the time since touch down and the distance, clamped to 50..200 ms.
	private int computeAnimDuration(int startX){
		int duration = 200;
		long now = System.currentTimeMillis();
		// The duration is elapsed ms × startX × 5 / 10 / (mainWidth − startX). For example, 400 ms
		// with startX 100 and a main width of 300 gives 400·100·5/10/200 = 100 ms. A result above
		// 200 keeps the default 200, a result below 50 becomes 50, and startX 0 gives 50.
		if(startX != 0){
			int timeDelta = (int) Math.abs(now - touchTime);
			int scaled = timeDelta * startX * 5 / 10 / (slideState.getMainWidth() - startX);
			if (scaled <= 200) {
				duration = scaled < 50 ? 50 : scaled;
			}
		}else{
			duration = 50;
		}
		return duration;
	}

	private TranslateAnimation createTranslate(float xFrom, float xTo,
			float yFrom, float yTo) {
		return new TranslateAnimation(xFrom, xTo, yFrom, yTo);
	}

	/**
	 * Loads the keep_unchanged animation at the same 200 ms as the slides; the side child plays it
	 * while the container moves.
	 */
	private Animation getAnimationSilent() {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.keep_unchanged);
		anim.setDuration(200);
		return anim;
	}

	/**
	 * Applies a drag. On MOVE, x is the horizontal distance from the down point; on UP it is
	 * ignored. On tablets the shadow is taken as 0 and the tablet left width replaces the main
	 * width.
	 */
	private void onSlideMove(int action, int x) {
		int h = fullHeight(-1);
		int mainWidth = slideState.getMainWidth();
		int shadowWidth = slideState.getShadowWidth();
		if(slideState.tablet){
			mainWidth = slideState.getTabletLeftWidth();
			shadowWidth = 0;
		}
		
		// Phone state 2 and tablet state 0 match neither branch, so drags there do nothing.
		if (!isRightOpen() && !isRightExpanded()) {
			if (isLeftOpen() || isMidExpanded()) {
				if (action == MotionEvent.ACTION_MOVE) {
					// only dragging back to the left moves the panel
					if (x < 0 && mainWidth + x > 0) {
						// With a main width of 300, x = -120 puts the container's left edge at 180
						// minus the shadow, and x of -300 or less is ignored.
						int leftWidth = slideState.getTabletLeftWidth();
						if (!slideState.tablet) {
							views[3].layout(mainWidth + x - shadowWidth, 0,
									screenWidth * 2 + mainWidth + x, h);
							views[0].layout(0, 0, screenWidth + shadowWidth, h);
							views[2].layout(screenWidth + shadowWidth, 0,
									screenWidth * 2 + shadowWidth, h);
						} else {
							views[3].layout(leftWidth + x, 0, leftWidth + screenWidth + x, h);
							if (UiUtils.isLandscape(getContext())) {
								views[0].layout(0, 0, slideState.getTabletRightWidth(), h);
								views[2].layout(slideState.getTabletRightWidth(), 0,
										screenWidth, h);
							}
						}
					}
				} else if (action == MotionEvent.ACTION_UP) {
				View	v = getFocusedChild();
					if(v!=null){
					v.clearFocus();
					}
					
					// The container's current left edge, where the last MOVE left it.
					int slideX = views[3].getLeft();
					
					// A release within 100 ms whose edge is more than 5 px from mainWidth counts
					// as a flick and closes in 50 ms. Otherwise the panel closes if the edge is
					// left of three quarters of the main width; for example, with a main width of
					// 300 it closes below 225.
					if(System.currentTimeMillis() - touchTime < 100 && Math.abs(mainWidth - slideX) > 5){
						// The scroll runs from -(slideX + shadowWidth) to 0, and computeScroll
						// applies it to the container's content.
						mScroller.startScroll(-slideX
								- shadowWidth, 0, slideX + shadowWidth, 0,50);
						if (!slideState.tablet) {
							slideState.shadowSide = 0;
						} else {
							slideState.shadowSide = 1;
						}
						if (actionListener != null) {
							actionListener.onDragStart();
						}
						
					}else if (slideX < mainWidth  * 3/4) {
						mScroller.startScroll(-slideX
								- shadowWidth, 0, slideX + shadowWidth, 0,computeAnimDuration(slideX + shadowWidth));
						if (!slideState.tablet) {
							slideState.shadowSide = 0;
						} else {
							slideState.shadowSide = 1;
						}
						if (actionListener != null) {
							actionListener.onDragStart();
						}
					} else {
						// Otherwise the container goes back to the open bounds, and a decelerating
						// translate starts from the released offset.
						views[3].layout(mainWidth - shadowWidth, 0, screenWidth
								+ mainWidth, h);
						TranslateAnimation tAnim = createTranslate(slideX
								- mainWidth + shadowWidth, 0, 0, 0);
						tAnim.setInterpolator(new DecelerateInterpolator());
						tAnim.setDuration(computeAnimDuration(mainWidth - slideX));
						views[3].startAnimation(tAnim);
						views[0].requestLayout();
					}
					notifyStateChanged();
				}
			}

		} else {
			if (action == MotionEvent.ACTION_MOVE) {
				// keep the offset between 0 and mainWidth
				int offset = mainWidth;
				// For example, with a main width of 300, x = 420 gives 300, x = -10 gives 0 and x
				// = 120 gives 120.
				if (x <= mainWidth) {
					if (x < 0) {
						offset = 0;
					} else {
						offset = x;
					}
				}

				if (!slideState.tablet) {
					views[3].layout(offset - shadowWidth, 0, screenWidth * 2 + offset, h);
					views[0].layout(0, 0, screenWidth + shadowWidth, h);
					views[2].layout(screenWidth + shadowWidth, 0, screenWidth
							* 2 + shadowWidth, h);
				} else {
					views[3].layout(offset, 0, screenWidth + offset, h);
					if (UiUtils.isLandscape(getContext())) {
						views[0].layout(0, 0, slideState.getTabletRightWidth(), h);
						views[2].layout(slideState.getTabletRightWidth(), 0,
								screenWidth + slideState.getTabletRightWidth(), h);
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				
				View v = getFocusedChild();
				if(v!=null){
				v.clearFocus();
				}
				
				
				int slideX = views[3].getLeft();
				// If the edge is released under a third of the first panel's width, the container
				// returns to the base position. Otherwise it opens: phones go to state 1 and
				// tablets to state 2, and the listener and the statistics counter are told.
				if (slideX < views[0].getWidth() / 3) {
					views[3].layout(0 - shadowWidth, 0, screenWidth * 2, h);

					// Phones that are not large screens also reset the side-by-side bounds of the
					// inner panels.
					if (!UiUtils.isLargeScreen(getContext())) {
						views[0].layout(0, 0, screenWidth + shadowWidth, h);
						views[2].layout(screenWidth + shadowWidth, 0,
								screenWidth * 2 + shadowWidth, h);
					}
					// Uses the Scroller's default duration, unlike the opening path.
					mScroller.startScroll(-slideX - shadowWidth, 0, slideX
							+ shadowWidth, 0);
					views[1].startAnimation(getAnimationSilent());
				} else {
					mScroller.startScroll(mainWidth - slideX - shadowWidth, 0,
							slideX + shadowWidth - mainWidth, 0, computeAnimDuration(mainWidth - slideX - shadowWidth));
					invalidate();
					if (!slideState.tablet) {
						slideState.shadowSide = 1;
					} else {
						slideState.shadowSide = 2;
					}
					views[3].layout(mainWidth - shadowWidth, 0, screenWidth * 2
							+ mainWidth, h);
					if (!UiUtils.isLargeScreen(getContext()) && views[1] != null) {
						views[1].requestLayout();
					}
					if (actionListener != null) {
						actionListener.onScrollStart();
					}
					StatisticsManager.getInstance().recordCount("op-slide-to-folder-list", 1);
				}
			}
		}
	}

	/**
	 * Works only on phones. The final bounds come through requestLayout, and a translate starts
	 * from the old visual offset. States 1 and 2 are accepted only from state 0; state 0 is
	 * accepted from any state and, from state 1, lays out state 0 first.
	 */
	public void switchState(int state) {
		ensureViews();
		if (!slideState.tablet) {
			if (state == 1) {
				if (slideState.shadowSide != 0) {
					return;
				}
				if (actionListener != null) {
					actionListener.onScrollStart();
				}

				View v = getFocusedChild();
				if(v!=null){
				v.clearFocus();
				}
				
				slideState.shadowSide = 1;

				// State 1 ends with the container mainWidth further right, so starting at
				// -mainWidth makes it appear to slide from its state-0 position.
				TranslateAnimation tAnim = createTranslate(-slideState
						.getMainWidth(), 0, 0, 0);
				tAnim.setDuration(200);
				views[3].startAnimation(tAnim);

			} else if (state == 0) {
				if (actionListener != null) {
					actionListener.onDragStart();
				}
				View v = getFocusedChild();
				if(v!=null){
				v.clearFocus();
				}
				if (slideState.shadowSide == 1) {
					layoutForState(0, true);
					slideState.shadowSide = 0;
					TranslateAnimation tAnim = createTranslate(slideState
							.getMainWidth(), 0, 0, 0);
					tAnim.setDuration(200);
					views[3].startAnimation(tAnim);
					views[1].startAnimation(getAnimationSilent());
				} else if (slideState.shadowSide == 2) {
					// State 0 lies screenWidth to the right of state 2, so starting at
					// -screenWidth shows the container where it was.
					slideState.shadowSide = 0;
					TranslateAnimation tAnim = createTranslate(-screenWidth, 0,
							0, 0);
					tAnim.setDuration(200);
					views[3].startAnimation(tAnim);
				}

				views[0].requestLayout();
			} else if (state == 2) {
				if (slideState.shadowSide != 0) {
					return;
				}
				View v = getFocusedChild();
				if(v!=null){
				v.clearFocus();
				}
				
				slideState.shadowSide = 2;

				// Starting screenWidth to the right makes the container appear to slide left from
				// state 0 into state 2.
				TranslateAnimation tAnim = createTranslate(screenWidth, 0, 0, 0);
				tAnim.setDuration(200);
				views[3].startAnimation(tAnim);
			}

			requestLayout();
		}
	}

	/**
	 * Handles only gestures whose down passed isSwipeStart. Returning true on that down brings
	 * MOVE and UP here too: MOVE passes the offset from the down x, and UP finishes through
	 * onSlideMove.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isSwipeStart(ev)) {
				touchDouwnX = ev.getX();
				
				touching = true;
				touchTime = System.currentTimeMillis();
				
				// On screens that are not large, the side child is re-laid at the main width, and
				// its first child is re-added with MATCH_PARENT (-1) params before the drag.
				if(!UiUtils.isLargeScreen(getContext()) && views[1] != null){
					views[1].layout(0, 0, slideState.getMainWidth(), screenHeight);
					View folderView = ((ViewGroup) views[1]).getChildAt(0);
					if (folderView != null) {
						((ViewGroup) views[1]).removeAllViews();
						((ViewGroup) views[1]).addView(folderView, -1, -1);
					}
				}
				
				actionListener.onClickEnd();
			}else{
				//点击外部区域都交给父控件处理。
				return super.onTouchEvent(ev);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				int x = (int) (ev.getX() - touchDouwnX);
				onSlideMove(action, x);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touching) {
				onSlideMove(action, 0);
				touching = false;
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	// Always the full content height; the given height is ignored.
	private int fullHeight(int height) {
		return screenHeight;
	}

	/**
	 * onFling and notifyClosed forward to the listener's onFling and onLongPress, and do nothing
	 * when no listener is set.
	 */
	public void onFling() {
		if (actionListener != null) {
			actionListener.onFling();
		}
	}

	public void notifyClosed() {
		if (actionListener != null) {
			actionListener.onLongPress();
		}
	}

	/**
	 * On tablets in the right or mid expanded state, this reports onFling while the listener is
	 * dragging or in portrait, and notifyClosed in landscape. Every other case, including phones
	 * or no listener, ends in notifyClosed.
	 */
	public void notifyStateChanged() {
		if (slideState.tablet && actionListener != null) {
			if (isRightExpanded()
					|| isMidExpanded()) {
				if(actionListener.isDragging()){
					onFling();
				}else{
					 if (UiUtils.isLandscape(getContext())) {
						 notifyClosed();
						 } else {
						 onFling();
						 }
				}
				return;
			}
		}
		notifyClosed();
	}

	/**
	 * Set by setActionListener; it receives the drag, scroll and state callbacks and supplies the
	 * top bound for edge swipes through getScrollState().
	 */
	ListTouchController actionListener;

	public void setActionListener(ListTouchController listener) {
		this.actionListener = listener;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	/**
	 * True only during an accepted drag, not during the settle animation.
	 */
	public boolean isSliding() {
		return touching;
	}

}

/*
 * Runs the pull-to-refresh header at the top of the mail list. The constructor inflates and
 * measures the header, hides its refresh area with negative top padding and adds it to the list as
 * a non-selectable header. The list view passes finger moves to handleMove and releases to
 * handleUp, which step the state field through pull, release, refreshing and idle. updateViews
 * shows the down arrow, up arrow or progress image that matches each state. finishRefresh returns
 * the header to idle and slides it back if it is still on screen. The search strip below the
 * refresh area opens search mode on tap and can be hidden or relabelled.
 */
package com.netease.mobimail.module.maillist;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;

public class ListHeaderManager {
	/**
	 * Package-private so HeaderSearchClickListener can reach the list through its owner.
	 */
	MailListView listView;
	private LinearLayout headerView;
	private ViewGroup refreshLayout;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private ImageView progressBar;
	private AnimationDrawable progressAnimation;
	private ViewGroup searchLayout;
	private TextView searchText;

	/**
	 * This is first the measured height, then it is replaced by the dimension resource in
	 * loadRefreshHeight. Its negative is the padding that hides the refresh area.
	 */
	private int refreshHeight;
	private int searchLayoutHeight;
	// 0: release to refresh, 1: pull to refresh, 2: refreshing, 3: idle, 4: pull disabled
	private int state = 3;
	/**
	 * This is set when each drag begins. Minus pullOffset it equals refreshHeight, which is the
	 * pull distance needed to reach the release state.
	 */
	private int totalPullHeight = 0;
	private int pullOffset = 0;

	/**
	 * This is the y of the first move event seen with the list at its top, not the y of the
	 * finger-down event.
	 */
	private int dragStartY;
	private boolean pulling;

	public ListHeaderManager(MailListView listView) {
		this.listView = listView;
		headerView = (LinearLayout) this.listView.inflater.inflate(
				R.layout.mail_center_list_header, null);

		refreshLayout = (ViewGroup) headerView
				.findViewById(R.id.mail_center_list_header_refresh);
		arrowDown = (ImageView) headerView
				.findViewById(R.id.mail_center_list_header_refresh_down);
		arrowUp = (ImageView) headerView
				.findViewById(R.id.mail_center_list_header_refresh_up);
		progressBar = (ImageView) headerView
				.findViewById(R.id.mail_center_list_header_progressbar);
		progressAnimation = (AnimationDrawable) progressBar.getBackground();

		searchLayout = (ViewGroup) headerView
				.findViewById(R.id.mail_center_list_header_rlsearch);
		searchText = (TextView) headerView
				.findViewById(R.id.mail_center_list_header_searchedit);
		searchText.setText("搜索：收件箱");
		searchLayout.setOnClickListener(new HeaderSearchClickListener(this));

		// Measures first so the measured heights below are not zero. The search height is kept,
		// but the refresh height is then replaced by the dimension value.
		UiUtils.measureView(headerView);
		refreshHeight = refreshLayout.getMeasuredHeight();
		searchLayoutHeight = searchLayout.getMeasuredHeight();
		loadRefreshHeight();

		// The negative padding pushes the refresh area above the list's top edge, so only the
		// search strip shows at rest.
		setHeaderPadding(-1 * refreshHeight);
		this.listView.addHeaderView(headerView, null, false);
	}

	private void setHeaderPadding(int paddingTop) {
		headerView.setPadding(0, paddingTop, 0, 0);
		Log.v("hahahaha", "setHeaderPadding " + paddingTop);
	}

	/**
	 * The animate flag picks the rotating or the instant arrow change in the pull state. In idle,
	 * a false flag with a nonzero offset slides the list back by offset pixels. The release and
	 * refreshing states ignore both arguments.
	 */
	private void updateViews(boolean animate, int offset) {
		switch (state) {
		case 0:
			arrowDown.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// Clears the other arrow's rotation so an old animation cannot play on a view that is
			// being hidden.
			arrowDown.setAnimation(null);
			arrowUp.startAnimation(AnimationUtils.loadAnimation(
					listView.getContext(), R.anim.rotate_180));
			arrowUp.setVisibility(View.VISIBLE);
			break;

		case 1:
			if (animate) {
				arrowUp.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				arrowUp.setAnimation(null);
				arrowDown.startAnimation(AnimationUtils.loadAnimation(
						listView.getContext(), R.anim.rotate_180));
				arrowDown.setVisibility(View.VISIBLE);
			} else {
				arrowDown.setVisibility(View.VISIBLE);
				arrowUp.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			break;

		case 2:
			arrowDown.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
			arrowUp.setAnimation(null);
			progressBar.setVisibility(View.VISIBLE);
			progressAnimation.start();
			// Zero padding reveals the whole refresh area while the progress animation runs.
			setHeaderPadding(0);
			break;

		case 3:
			// Reloads the height so the hiding padding uses the dimension value.
			loadRefreshHeight();
			arrowDown.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			setHeaderPadding(-1 * refreshHeight);
			// Suppose the finger is released 50 px into the pull. The padding snaps the header
			// away, and the list starts 50 px lower, then eases back to 0 over 200 ms.
			if (!animate && offset != 0) {
				TranslateAnimation headerAnim = new TranslateAnimation(0, 0,
						offset, 0);
				headerAnim.setInterpolator(new DecelerateInterpolator(1.5f));
				headerAnim.setDuration(200);
				listView.startAnimation(headerAnim);
				listView.requestHeaderLayout();
			}
			break;
		}
	}

	public void loadRefreshHeight() {
		refreshHeight = listView
				.getResources()
				.getDimensionPixelSize(R.dimen.mail_center_list_header_refresh_height);
	}

	public boolean isRefreshing() {
		return state == 2;
	}

	/**
	 * Pulling needs the list to be out of select mode. It also needs either some mails in the
	 * list, or no sync task and no contact task running.
	 */
	private boolean isPullEnabled() {
		if (!listView.isSelectMode()) {
			if (listView.getMailCount() != 0) {
				return true;
			} else if (UICommand.getSyncTask() == null
					&& UICommand.getContactTask() == null) {
				return true;
			}
		}
		return false;
	}

	public void handleMove(MotionEvent event) {
		int y = (int) event.getY();

		// A drag only counts once the first item is visible. It starts at that move, not at the
		// touch-down.
		if (!pulling && listView.firstVisibleItem == 0) {
			pulling = true;
			dragStartY = y;
			totalPullHeight = refreshHeight + searchLayoutHeight;
			pullOffset = searchLayoutHeight;
		}

		// During a refresh, moves are ignored, but pulling stays set until handleUp clears it.
		if (state == 2) {
			return;
		}

		if (pulling && state != 4) {
			// The finger distance past the search strip is halved. With dragStartY 200, a search
			// height of 60 and y 360, the delta is (360-200-60)/2 = 50.
			int paddingDelta = (y - dragStartY - pullOffset) / 2;

			if (state == 0) {
				// Keeps the list pinned at its top while the header grows under the finger.
				listView.setSelection(0);
				if (paddingDelta < totalPullHeight - pullOffset
						&& paddingDelta > 0) {
					state = 1;
					updateViews(true, 0);
				} else if (paddingDelta <= 0) {
					state = 3;
					updateViews(true, 0);
				}
			} else if (state == 1) {
				listView.setSelection(0);
				if (paddingDelta >= totalPullHeight - pullOffset) {
					state = 0;
					updateViews(false, 0);
				} else if (paddingDelta <= 0) {
					state = 3;
					updateViews(true, 0);
				}
			} else if (state == 3) {
				if (paddingDelta > 0) {
					if (isPullEnabled()) {
						state = 1;
						updateViews(false, 0);
					}
				}
			}

			if (state == 1 || state == 0) {
				// The padding is the delta minus refreshHeight. With a refresh height of 100, a
				// delta of 50 gives -50 (half revealed), and a delta of 100 gives 0 (fully
				// revealed, release state).
				setHeaderPadding(paddingDelta - (totalPullHeight - pullOffset));
			}
		}
	}

	public void handleUp(MotionEvent event) {
		// While the list is refreshing, only the drag flags are reset and the state is left alone.
		if (listView.isRefreshing()) {
			pulling = false;
			listView.blockState = false;
			return;
		}

		int y = (int) event.getY();

		// Only the pull and release states react to a release.
		if (state != 2 && state != 4 && state != 3) {
			if (state == 1) {
				state = 3;
				// The release distance becomes the offset the list slides back from.
				updateViews(false, (y - dragStartY - pullOffset) / 2);
			} else if (state == 0) {
				state = 2;
				updateViews(false, 0);
				// The header switches to refreshing before the list is told to start.
				listView.startRefresh();
			}
		}
		pulling = false;
		listView.blockState = false;
	}

	public void finishRefresh(boolean forceUpdate) {
		// If the list reports it is still refreshing, only the state is reset and the views are
		// left unchanged.
		if (listView.isRefreshing()) {
			state = 3;
			return;
		}

		int prevState = state;
		state = 3;
		if (prevState == 2) {
			progressAnimation.stop();

			int bottomDelta = 0;
			// bottomDelta is how much of the refresh area still shows. With a refresh height of
			// 100 and a header top of -30, it is 70 px.
			if (searchLayout.isShown() && refreshLayout.isShown()) {
				bottomDelta = refreshHeight + headerView.getTop();
			}

			// The list slides back only when not forced, when the list is at its top and when part
			// of the header is visible. Otherwise the header snaps to idle.
			if (!forceUpdate && listView.firstVisibleItem == 0
					&& bottomDelta != 0) {
				updateViews(false, bottomDelta);
			} else {
				updateViews(true, 0);
			}
		} else {
			updateViews(true, 0);
		}
	}

	public void hideSearch() {
		searchLayout.setVisibility(View.GONE);
	}

	public void showSearch() {
		searchLayout.setVisibility(View.VISIBLE);
	}

	public void setSearchText(String string) {
		searchText.setText(string);
	}

	public boolean isPulling() {
		return pulling;
	}

	public void setArrowDownImage(Bitmap bitmap) {
		arrowDown.setImageBitmap(bitmap);
	}

	public void setArrowUpImage(Bitmap bitmap) {
		arrowUp.setImageBitmap(bitmap);
	}

	public void setProgressBackground(Drawable background) {
		// setBackground exists from API 16. Older systems use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			progressBar.setBackground(background);
		} else {
			progressBar.setBackgroundDrawable(background);
		}
	}

	/**
	 * Call this after setProgressBackground. The cached progressAnimation otherwise still points
	 * at the old background, and later start and stop calls would act on it.
	 */
	public void reloadProgressAnimation() {
		progressAnimation = (AnimationDrawable) progressBar.getBackground();
	}

	public void resetHeaderPadding() {
		setHeaderPadding(-1 * refreshHeight);
	}

	public int getSearchLayoutHeight() {
		return searchLayoutHeight;
	}

	public View getSearchView() {
		return searchText;
	}
}

/*
 * Draws a vertical strip of index keys beside a ListView and scrolls the list to the section under
 * the finger. setListView stores the list and finds its SectionIndexer, unwrapping a
 * HeaderViewListAdapter first. setNavigationKeys replaces the keys and, when the first key equals
 * the recent key, paints a bitmap in the first slot instead of text. Touches turn the y coordinate
 * into a key index through itemHeight and select that section's position plus the header count. On
 * landscape screens that are not large, onDraw paints fixed landscape key sets, while touches
 * still map over navigationKeys.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.IndexKeys;
import com.netease.mobimail.util.UiUtils;

public class NavigationBar extends View {
	
	private ListView listView;
	
	private TextView textView;
	
	private SectionIndexer indexer = null;
	
	private Paint paint;
	
	/**
	 * Null means the bar draws nothing and ignores touches.
	 */
	private char[] navigationKeys = IndexKeys.DEFAULT_KEYS;
	
	private boolean hasRecentIcon = false;
	private Bitmap recentBitmap;
	
	/**
	 * Slot height in pixels, cached by computeItemHeight and recomputed whenever the keys or the
	 * view size change.
	 */
	private float itemHeight = 0;
	
	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	
	public NavigationBar(Context context) {
		super(context);
		initPaint(context);
	}
	
	private void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(dpToPx(context, 13));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView list) {
		listView = list;
		bindIndexer();
	}
	
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	
	public void setNavigationKeys(Character[] keys) {
		if (keys == null || keys.length <= 0) {
			navigationKeys = null;
			hasRecentIcon = false;
			recentBitmap = null;
		}
		else {
			navigationKeys = new char[keys.length];
			for (int i = 0; i < keys.length; i ++)
				navigationKeys[i] = keys[i];
			// Only the first key is compared with the recent key, so a recent key elsewhere in the
			// array is drawn as text.
			if (navigationKeys[0] == IndexKeys.RECENT_KEYS[0]) {
				hasRecentIcon = true;
				recentBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.img_navigationbar_recent);
			}
			else {
				hasRecentIcon = false;
				recentBitmap = null;
			}
		}
		computeItemHeight(0, true);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(listView != null && navigationKeys != null) {
			int y = (int)event.getY();
			itemHeight = computeItemHeight(0, false);
			// Example: height 540 with 27 keys gives itemHeight 19.8, so y = 100 maps to index 5;
			// touches above or below the strip are clamped to the first or last key.
			int idx = (int)(itemHeight == 0 ? 0 : y/itemHeight);
			
			if(idx >= navigationKeys.length) {
				idx = navigationKeys.length - 1;
			} else if(idx < 0) {
				idx = 0;
			}
			if(event.getAction() == MotionEvent.ACTION_DOWN
			|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// Down and move highlight the bar and jump the list; any other action, such as up
				// or cancel, clears the background and hides the overlay text.
				setBackgroundResource(R.drawable.bg_navigation_bar);
				if(indexer == null)
					bindIndexer();
				
				int headerCount = listView.getHeaderViewsCount();
				int key;
				
				// The key character is passed as the section number; -1 means the indexer has no
				// position for it and the list stays where it is.
				key = indexer.getPositionForSection(navigationKeys[idx]);
				if(key != -1) {
					if(textView != null) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(navigationKeys[idx]));
					}
					// The indexer counts only adapter items, so header views are added to reach
					// the right list row.
					listView.setSelection(key + headerCount);
				}
			}
			else {
				setBackgroundColor(0);
				if(textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
			}
		}
		// Every event is consumed so the bar keeps receiving the move and up events of a gesture.
		return true;
	}
	
	private void bindIndexer() {
		ListAdapter adapter = listView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter) {
			indexer = (SectionIndexer)((HeaderViewListAdapter)adapter).getWrappedAdapter();
		} else {
			indexer = (SectionIndexer)adapter;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (listView == null || navigationKeys == null)
			return;

		float x = this.getMeasuredWidth()/2;
		char[] keys;
		int ki;
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !UiUtils.isLargeScreen(getContext())) {
			if(hasRecentIcon) {
				keys = IndexKeys.LANDSCAPE_RECENT_KEYS;
			} else {
				keys = IndexKeys.LANDSCAPE_KEYS;
			}
		} else {
			keys = navigationKeys;
		}
		
		// Each key gets an equal slot of the view height, and the text size is capped at the slot
		// height so letters do not overlap.
		float y = (float)getHeight()/keys.length;
		float textSize = (paint.getTextSize() - dpToPx(this.getContext(), 1));
		if(textSize > y)
			textSize = y;
		
		ki = 0;
		// The bitmap is centred in the first slot and the text loop then starts at 1, so the first
		// key is not also drawn as text.
		if(hasRecentIcon) {
			canvas.drawBitmap(recentBitmap, x - (recentBitmap.getWidth()/2),
										(y - recentBitmap.getHeight())/2,
										null);
			ki = 1;
		}
		
		for (int j = ki; j < keys.length; j++) {
			// Example: slot 20px and text 15px put the first baseline at 17.5, about centring each
			// letter in its slot.
			canvas.drawText(String.valueOf(keys[j]), x, (textSize + y)/2+j*y, paint);
		}
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computeItemHeight(h, true);
	}
	
	private int getItemCount() {
		return navigationKeys == null ? 0 : navigationKeys.length;
	}
	
	private float computeItemHeight(int height, boolean force) {
		if (getItemCount() <= 0) 
			return 0;

		if(itemHeight <= 0 || force) {
			if(height <= 0) {
				height = getHeight();
			}
			// Example: height 540 over 27 keys is 20, minus 0.2 gives 19.8; a touch at y = 539
			// gives index 27, which onTouchEvent clamps to 26.
			itemHeight = (float)height / getItemCount() - 0.2f;
		}
		
		return itemHeight;
	}
	
	private int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 13dp at density 1.5 gives
		// 20.
		return (int) (dp * scale + 0.5f);
	}
}

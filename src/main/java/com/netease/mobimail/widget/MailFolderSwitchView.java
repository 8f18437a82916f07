/*
 * Shows a folder name and unread count in a centered header and changes folder with a sideways
 * fade. Two identical inflated layouts are stacked in the same place: the visible one is current
 * and the other is the next target. The current index is derived from layout 0's visibility, so no
 * separate index is stored. An animated switch writes the new name into the hidden layout, swaps
 * their visibility and animates both; a plain switch rewrites the current layout. Every touch
 * event goes to a GestureDetector first.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;

public class MailFolderSwitchView extends RelativeLayout {

	/**
	 * Index 0 and index 1 of the three arrays belong to the same inflated layout.
	 */
	private RelativeLayout[] folderLayouts = new RelativeLayout[2];
	private TextView[] folderNameViews = new TextView[2];
	private TextView[] folderNumViews = new TextView[2];
	private Animation leftFadeIn;
	private Animation rightFadeOut;
	private Animation leftFadeOut;
	private Animation rightFadeIn;

	private GestureDetector gestureDetector;
	ToggleListener listener;

    public MailFolderSwitchView(Context context) {
        super(context);
		initViews(context);
    }

    public MailFolderSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initViews(context);
    }

	private void initViews(Context context) {
		leftFadeIn = AnimationUtils.loadAnimation(context, R.anim.left_fade_in);
		rightFadeOut = AnimationUtils.loadAnimation(context, R.anim.right_fade_out);
		leftFadeOut = AnimationUtils.loadAnimation(context, R.anim.left_fade_out);
		rightFadeIn = AnimationUtils.loadAnimation(context, R.anim.right_fade_in);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		folderLayouts[0] = (RelativeLayout) inflater.inflate(R.layout.mail_center_list_top_folder_info, null);
		folderLayouts[1] = (RelativeLayout) inflater.inflate(R.layout.mail_center_list_top_folder_info, null);

		folderNameViews[0] = (TextView) folderLayouts[0].findViewById(R.id.mail_center_top_folder_name);
		folderNameViews[1] = (TextView) folderLayouts[1].findViewById(R.id.mail_center_top_folder_name);
		folderNumViews[0] = (TextView) folderLayouts[0].findViewById(R.id.mail_center_top_folder_num);
		folderNumViews[1] = (TextView) folderLayouts[1].findViewById(R.id.mail_center_top_folder_num);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE; both layouts share these params and are centered in both
		// axes, so they overlap exactly.
		params.addRule(CENTER_VERTICAL, -1);
		params.addRule(CENTER_HORIZONTAL, -1);
		addView(folderLayouts[0], params);
		addView(folderLayouts[1], params);
		folderLayouts[0].setVisibility(View.VISIBLE);
		// Layout 0 starts as the current folder.
		folderLayouts[1].setVisibility(View.GONE);

		gestureDetector = new GestureDetector(context, new FolderSwitchGestureListener(MailFolderSwitchView.this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the detector reports a gesture the event stops here, and children get nothing for
		// that event.
		boolean isGesture = gestureDetector.onTouchEvent(ev);
		if (isGesture) {
			return true;
		} else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isGesture = gestureDetector.onTouchEvent(ev);
		if (isGesture) {
			return true;
		} else
			return super.dispatchTouchEvent(ev);
	}

	private int getCurIndex() {
		// Layout 0 counts as current only when VISIBLE; INVISIBLE or GONE both make layout 1
		// current.
		return folderLayouts[0].getVisibility() == View.VISIBLE ? 0 : 1;
	}

	private int getHideIndex() {
		return folderLayouts[0].getVisibility() == View.VISIBLE ? 1 : 0;
	}

	public void switchFolder(String folderName, boolean animated, boolean isNext) {
		int cur = getCurIndex();
		int hide = getHideIndex();
		if (animated) {
			// Visibility is swapped before the animations start, so getCurIndex already returns
			// the new folder afterwards: with 0 current, layout 1 gets the name and becomes
			// current.
			folderLayouts[cur].setVisibility(GONE);
			folderLayouts[hide].setVisibility(View.VISIBLE);

			folderNameViews[hide].setText(folderName);
			// The count is cleared here; setMailNum sets it later on the now-current layout.
			folderNumViews[hide].setText("");

			// isNext picks the right-out/left-in pair; otherwise the mirrored left-out/right-in
			// pair runs.
			if (isNext) {
				folderLayouts[cur].startAnimation(rightFadeOut);
				folderLayouts[hide].startAnimation(leftFadeIn);
			}
			else {
				folderLayouts[cur].startAnimation(leftFadeOut);
				folderLayouts[hide].startAnimation(rightFadeIn);
			}
		} else {
			// Without animation the current layout is reused and the other one is kept hidden.
			folderNameViews[cur].setText(folderName);
			folderNumViews[cur].setText("");
			folderLayouts[hide].setVisibility(GONE);
			folderLayouts[cur].setVisibility(View.VISIBLE);
		}
	} 

	public void setMailNum(int num) {
		int cur = getCurIndex();
		// Zero clears the count; 5 shows the split string, a space and 5. Only the current layout
		// is written, so call this after switchFolder to label the new folder.
		if (num == 0)
			folderNumViews[cur].setText("");
		else
			folderNumViews[cur].setText(
					getContext().getString(R.string.mailcenter_folder_unreadnum_split) + " " + num);
	}

	public void setListener(ToggleListener listener) {
		this.listener = listener;
	}
}

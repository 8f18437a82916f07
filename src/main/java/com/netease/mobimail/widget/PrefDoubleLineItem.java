/*
 * A preference row showing a title, a subtitle and an arrow, inflated from
 * pref_item_ctrl_double_line, with a background chosen by its position in a group and whether it
 * is clickable. The attribute constructor reads text, colours, sizes, clickability and position
 * from the PrefItem styleable and then calls setItemClickable. That method sets clickability,
 * picks the background through setItemPosition and shows the arrow only for clickable rows.
 * initViews must run before any setter, since the setters use the child views it finds.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StyleableIds;

public class PrefDoubleLineItem extends LinearLayout {

	private TextView titleView;
	private TextView subTitleView;
	private ImageView arrowView;
	// 0 top, 1 mid, 2 bottom, 3 only, 4 independent
	private int position;
	private boolean itemClickable;
	
	
	public PrefDoubleLineItem(Context context) {
		super(context);
		initViews(context);
	}

	public PrefDoubleLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(context, attrs);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.pref_item_ctrl_double_line, this, true);
		
		titleView = (TextView)v.findViewById(R.id.title);
		subTitleView = (TextView)v.findViewById(R.id.subTitle);
		arrowView = (ImageView)v.findViewById(R.id.arrow);
		
		titleView.setText("");
		subTitleView.setText("");
		// Defaults: middle position and not clickable, which gives a mid background with no arrow.
		position = 1;
		itemClickable = false;
		
		setItemClickable(itemClickable);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		
		initViews(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.PrefItem);
		
		// Indices are positions within StyleableIds.PrefItem; when the title or subtitle is absent
		// the empty text set by initViews stays.
		CharSequence title = a.getText(4);
		if (title != null)
			titleView.setText(title);
		
		CharSequence subTitle = a.getText(6);
		if (subTitle != null)
			subTitleView.setText(subTitle);
		
		int titleColor = a.getColor(9,
									Color.rgb(0, 0, 0));
		titleView.setTextColor(titleColor);
		
		int subTitleColor = a.getColor(10,
				Color.rgb(0x99, 0x99, 0x99));
		subTitleView.setTextColor(subTitleColor);
		
		// The 16sp fallback is turned into pixels first so both the attribute and the fallback are
		// applied in pixels; at a scaled density of 2 it gives 32px.
		float titleSize = a.getDimension(7,
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics()));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		
		float subTitleSize = a.getDimension(8,
										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics()));
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
		
		itemClickable = a.getBoolean(5, false);
		
		// A missing position means 3 (only); an unrecognised string keeps 1 (mid) from initViews.
		CharSequence positionAttr = a.getText(2);
		if (positionAttr != null) {
			
			if (positionAttr.equals("top"))
				position = 0;
			else if (positionAttr.equals("mid"))
				position = 1;
			else if (positionAttr.equals("bottom"))
				position = 2;
			else if (positionAttr.equals("independent"))
				position = 4;
		}
		else
			position = 3;
		
		a.recycle();
		
		setItemClickable(itemClickable);
	}
	
	/**
	 * The argument is not stored, so a later setItemClickable redraws with the field value; 3 or
	 * any unlisted value leaves the background unchanged.
	 */
	public void setItemPosition(int position) {
		if(itemClickable) {
			switch(position) {
			case 0:
				this.setBackgroundResource(R.drawable.bg_pref_item_top);
				break;
			case 1:
				this.setBackgroundResource(R.drawable.bg_pref_item_mid);
				break;
			case 2:
				this.setBackgroundResource(R.drawable.bg_pref_item_bottom);
				break;
			case 4:
				this.setBackgroundResource(R.drawable.bg_pref_block_clickable);
				break;
			}
		}
		else {
			switch(position) {
			case 0:
				this.setBackgroundResource(R.drawable.bg_pref_item_top_normal);
				break;
			case 1:
				this.setBackgroundResource(R.drawable.bg_pref_item_mid_normal);
				break;
			case 2:
				// A non-clickable bottom row loses its background entirely.
				this.setBackgroundResource(0);
				break;
			case 4:
				this.setBackgroundResource(R.drawable.bg_pref_block_clickable);
				break;
			}
		}
	}
	
	public void setItemTitle(CharSequence title) {
		titleView.setText(title);
	}
	
	public void setItemSubTitle(CharSequence subTitle) {
		subTitleView.setText(subTitle);
	}
	
	/**
	 * Stores clickability and reapplies the stored position, so the background and arrow always
	 * follow the latest value.
	 */
	public void setItemClickable(boolean clickable) {
		itemClickable = clickable;
		
		this.setClickable(itemClickable);
		setItemPosition(position);
		if(itemClickable) {
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.GONE);
		}
	}
}

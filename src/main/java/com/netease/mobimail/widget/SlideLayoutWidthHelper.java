/*
 * Computes panel widths for SlideLayoutEx from its screenWidth. Phones get a main width that
 * depends on orientation, plus a shadow width from an integer resource; tablets get fixed left and
 * right widths in dp, plus margins equal to the rest of the screen. The constructor runs
 * updateWidths once, and the widths change only when it is called again with a new configuration.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.Configuration;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class SlideLayoutWidthHelper {
	private int mainWidth;
	
	private int shadowWidth;
	
	private int tabletLeftWidth;

	private int tabletRightWidth;

	private int tabletLeftMargin;

	private int tabletRightMargin;
	
	final SlideLayoutEx owner;
	
	boolean tablet;
	
	// 0: 左侧阴影, 1: 右侧
	int shadowSide;
	
	public SlideLayoutWidthHelper(SlideLayoutEx owner, Context context) {
		this.owner = owner;
		this.tablet = UiUtils.isLargeScreen(context);
		// The owner's screenWidth must already be set, because every width here is derived from
		// it.
		this.updateWidths(owner.getResources().getConfiguration());
		if (!tablet) {
			this.shadowWidth = context.getResources().getInteger(R.integer.mail_center_list_left_shadow);
			this.shadowSide = 0;
		} else {
			// On tablets shadowWidth stays 0, and on phones the tablet fields stay 0.
			this.shadowSide = 1;
		}
	}
	
	public int getMainWidth() {
		return mainWidth;
	}

	public int getShadowWidth() {
		return shadowWidth;
	}

	public int getTabletLeftWidth() {
		return tabletLeftWidth;
	}

	public int getTabletRightWidth() {
		return tabletRightWidth;
	}

	public int getTabletRightMargin() {
		return tabletRightMargin;
	}
	
	public void updateWidths(Configuration newConfig) {
		if (!this.tablet) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape phones use 60% of the screen and portrait phones 84.375%; a 720 px
				// portrait screen gives 607.5, truncated to 607.
				this.mainWidth = (int) (this.owner.screenWidth * 0.6f);
			} else {
				this.mainWidth = (int) (this.owner.screenWidth * 0.84375f); 
			}			
		} else {
			this.tabletLeftWidth = UiUtils.dpToPx(248);
			this.tabletRightWidth = UiUtils.dpToPx(285);
			this.tabletLeftMargin = this.owner.screenWidth - this.tabletLeftWidth;
			this.tabletRightMargin = this.owner.screenWidth - this.tabletRightWidth;
		}		
	}
}

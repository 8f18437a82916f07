/*
 * Constant tables grouped by view name. Each int array lists attribute resource ids, and each
 * Name_attr constant is the position of that attribute within the array with the same prefix.
 */
package com.netease.mobimail;

public final class StyleableIds
{
	public static final int LockPatternView_alp_color_pattern_path_default = 0;
	public static final int LockPatternView_alp_color_pattern_path_error = 1;
	public static final int[] LockPatternView = {0x7f010010,0x7f010011};
	/**
	 * Positions need not follow declaration order: horizontalSpacing is slot 1 and verticalSpacing
	 * is slot 0 of MailAddressViewContainer.
	 */
	public static final int MailAddressViewContainer_horizontalSpacing = 1;
	public static final int MailAddressViewContainer_verticalSpacing = 0;
	public static final int MailAddressViewContainer_inComposeMode = 2;
	public static final int[] MailAddressViewContainer = {0x7f010000,0x7f010001,0x7f010002};
	public static final int MaxHeightScrollView_stayAtBottom = 1;
	public static final int MaxHeightScrollView_maxHeight = 0;
	public static final int[] MaxHeightScrollView = {0x7f010003,0x7f010004};
	
	public static final int PrefItem_text = 0;
	public static final int PrefItem_state = 1;
	public static final int PrefItem_position = 2;
	public static final int PrefItem_style = 3;
	public static final int PrefItem_title = 4;
	public static final int PrefItem_clickable = 5;
	public static final int PrefItem_subTitle = 6;
	public static final int PrefItem_titleTextSize = 7;
	public static final int PrefItem_subTitleTextSize = 8;
	public static final int PrefItem_titleTextColor = 9;
	public static final int PrefItem_subTitleTextColor = 10;
	/**
	 * Eleven entries, matching PrefItem_text at index 0 through PrefItem_subTitleTextColor at
	 * index 10, so each index must stay below the array length.
	 */
	public static final int[] PrefItem = {0x7f010005,0x7f010006,0x7f010007,0x7f010008,0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e,0x7f01000f};
}

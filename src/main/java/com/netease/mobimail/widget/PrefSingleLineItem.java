/*
 * A one-line tappable settings row with a title and a trailing arrow image. Its background and
 * arrow visibility depend on whether it is clickable and where it sits in a block.
 * setItemClickable is the hub: it stores the flag, updates the view's clickable state, reapplies
 * the background for the stored position, and shows or hides the arrow. The XML constructor reads
 * the title, clickable flag, position and type, then calls setItemClickable. A "select" type then
 * forces the arrow visible, and setSelectMode swaps the arrow's image and right margin to turn it
 * into a check mark.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StyleableIds;
import com.netease.mobimail.util.UiUtils;

public class PrefSingleLineItem extends LinearLayout {
    // Item positions inside a preference block
    private static final int ITEM_TOP = 0;
    private static final int ITEM_MID = 1;
    private static final int ITEM_BOTTOM = 2;
    private static final int ITEM_NORMAL = 3;
    private static final int ITEM_INDEPENDENT = 4;

    private TextView titleView;
    private ImageView arrowView;
    private int position;
    /**
     * Mirrors the view's clickable state and chooses between the clickable and plain background
     * sets in setItemPosition.
     */
    private boolean clickable;

    public PrefSingleLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public PrefSingleLineItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View settingsItem = LayoutInflater.from(context).inflate(R.layout.pref_item_ctrl_single_line, this, true);
        titleView = (TextView) settingsItem.findViewById(R.id.title);
        arrowView = (ImageView) settingsItem.findViewById(R.id.arrow);
        titleView.setText("");
        position = ITEM_MID;
        // A code-built item starts clickable with the mid background and a visible arrow; XML
        // items are then reset by the attribute default below.
        clickable = true;
        setItemClickable(clickable);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        initView(context);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PrefItem);

        CharSequence title = a.getText(4);
        if (title != null) {
            titleView.setText(title);
        }

        CharSequence typeStr = a.getText(3);

        // Defaults to false, so an XML item without this attribute is not clickable and loses the
        // arrow that initView showed.
        clickable = a.getBoolean(5, false);
        CharSequence positionStr = a.getText(2);
        if (positionStr != null) {
            if (positionStr.equals("top")) {
                position = ITEM_TOP;
            } else if (positionStr.equals("mid")) {
                position = ITEM_MID;
            } else if (positionStr.equals("bottom")) {
                position = ITEM_BOTTOM;
            } else if (positionStr.equals("independent")) {
                position = ITEM_INDEPENDENT;
            }
        } else {
            // ITEM_NORMAL matches no case in setItemPosition, so the background is left as the
            // layout set it.
            position = ITEM_NORMAL;
        }
        a.recycle();
        setItemClickable(clickable);
        // After setItemClickable, which would hide the arrow of a non-clickable item again.
        if (typeStr != null && typeStr.equals("select")) {
            PrefSingleLineItem.this.setSelect(true);
        }

    }

    /**
     * Applies a background only and does not store position. A later setItemClickable call
     * therefore reapplies the background for the field's value, not for the argument passed here.
     */
    public void setItemPosition(int position) {
        if (clickable) {
            switch (position) {
            case ITEM_TOP: {
                setBackgroundResource(R.drawable.bg_pref_item_top);
                break;
            }
            case ITEM_MID: {
                setBackgroundResource(R.drawable.bg_pref_item_mid);
                break;
            }
            case ITEM_BOTTOM: {
                setBackgroundResource(R.drawable.bg_pref_item_bottom);
                break;
            }
            case ITEM_INDEPENDENT: {
                setBackgroundResource(R.drawable.bg_pref_block_clickable);
                break;
            }
            default:
                break;
            }
        } else {
            switch (position) {
            case ITEM_TOP: {
                setBackgroundResource(R.drawable.bg_pref_item_top_normal);
                break;
            }
            case ITEM_MID: {
                setBackgroundResource(R.drawable.bg_pref_item_mid_normal);
                break;
            }
            case ITEM_BOTTOM: {
                // A non-clickable bottom item has no background, while a clickable one uses its
                // own bottom drawable.
                setBackgroundResource(0);
                break;
            }
            case ITEM_INDEPENDENT: {
                setBackgroundResource(R.drawable.bg_pref_block_clickable);
                break;
            }
            default:
                break;
            }

        }
    }

    public void setItemTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItemClickable(boolean clickable) {
        this.clickable = clickable;
        setClickable(this.clickable);
        setItemPosition(position);
        if (this.clickable) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    public void setSelectMode(boolean isSelect) {
        if (isSelect) {
            arrowView.setImageResource(R.drawable.img_mail_folder_account_list_selected);
            // Switches the arrow to a check-mark image with a right margin of 15 instead of 2;
            // visibility is left to setSelect and setItemClickable.
            UiUtils.setMargins2(arrowView, 0, 0, 15, 0);
        } else {
            arrowView.setImageResource(R.drawable.img_pref_item_arrow);
            UiUtils.setMargins2(arrowView, 0, 0, 2, 0);
        }
    }

    public void setSelect(boolean isSelect) {
        arrowView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }
}

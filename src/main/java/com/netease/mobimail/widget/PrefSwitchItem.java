/*
 * A settings row with a title and a SwitchCtrl toggle, built from XML attributes or in code. Both
 * paths run initView, which clears the title, turns the switch off and applies the mid background.
 * The XML path then reads the title, initial state and block position and reapplies the
 * background. State reads and writes, enabling and listener registration all go straight to the
 * SwitchCtrl, so this class holds no switch state of its own.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StyleableIds;

public class PrefSwitchItem extends LinearLayout {
    // Item positions inside a preference block
    private static final int ITEM_TOP = 0;
    private static final int ITEM_MID = 1;
    private static final int ITEM_BOTTOM = 2;
    private static final int ITEM_NORMAL = 3;
    private static final int ITEM_INDEPENDENT = 4;

    private TextView titleView;
    private SwitchCtrl switchCtrl;
    private int position;

    public PrefSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public PrefSwitchItem(Context context) {
        super(context);
        initView(context);
    }

    /**
     * A check-mark row: the switch shows checkResId when on and nothing when off.
     */
    public PrefSwitchItem(Context context, int checkResId) {
        // Runs the Context constructor first so switchCtrl exists before its images are replaced.
        this(context);
        switchCtrl.setImageResIds(checkResId, 0);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pref_item_ctrl_switch, this, true);
        titleView = (TextView) view.findViewById(R.id.title);
        switchCtrl = (SwitchCtrl) view.findViewById(R.id.switch_ctrl);
        titleView.setText("");
        switchCtrl.setState(false);
        position = ITEM_MID;
        setItemPosition(position);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PrefItem);

        CharSequence title = a.getText(0);
        if (title != null) {
            titleView.setText(title);
        }

        CharSequence status = a.getText(1);
        if (status != null) {
            // Any value other than "on", such as "off" or "yes", leaves the switch off.
            switchCtrl.setState(status.equals("on"));
        }

        CharSequence prefType = a.getText(2);
        if (prefType != null) {
            if (prefType.equals("top")) {
                position = ITEM_TOP;
            } else if (prefType.equals("mid")) {
                position = ITEM_MID;
            } else if (prefType.equals("bottom")) {
                position = ITEM_BOTTOM;
            } else if (prefType.equals("independent")) {
                position = ITEM_INDEPENDENT;
            }
        } else {
            // With no position attribute the item gets ITEM_NORMAL, which this class, unlike the
            // other row types, maps to no background.
            position = ITEM_NORMAL;
        }
        a.recycle();
        setItemPosition(position);

    }

    /**
     * Only top and mid get a drawable here. Normal, bottom and independent all clear the
     * background with resource 0, and unknown values leave it unchanged.
     */
    public void setItemPosition(int position) {
        switch (position) {
        case ITEM_NORMAL: {
            setBackgroundResource(0);
            break;
        }
        case ITEM_TOP: {
            setBackgroundResource(R.drawable.bg_pref_item_top_normal);
            break;
        }
        case ITEM_MID: {
            setBackgroundResource(R.drawable.bg_pref_item_mid_normal);
            break;
        }
        case ITEM_BOTTOM: {
            setBackgroundResource(0);
            break;
        }
        case ITEM_INDEPENDENT: {
            setBackgroundResource(0);
            break;
        }
        default:
            break;
        }
    }

    public void setItemTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSwitchState(boolean isOn) {
        switchCtrl.setState(isOn);
    }

    public boolean getSwitchState() {
        // Reads the checked state from the control itself; this class stores no copy.
        return switchCtrl.isChecked();
    }

    public void setSwitchEnable(boolean enable) {
        // Enables or disables only the control's icon view, not the whole row or its title.
        switchCtrl.icon.setEnabled(enable);
    }

    public void setSwitchListener(SwitchStateListener listener) {
        switchCtrl.setStateChangeListener(listener);
    }
}

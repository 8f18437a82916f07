/*
 * A labelled text-entry row for a settings screen: it inflates a title and an edit field into
 * itself, reads title, input type and block position from XML attributes, and picks a background
 * to match that position. Only the XML constructor parses attributes and attaches a
 * PrefEditTextWatcher, which is given this item. The Context-only constructor keeps the default
 * mid position, sets no background and adds no watcher. Callers fill and read the field through
 * setItemContent and getItemContent, and register a PrefChangeListener that is kept in a
 * package-visible field.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StyleableIds;

public class PrefEditItem extends LinearLayout {
    // Item positions inside a preference block
    private static final int ITEM_TOP = 0;
    private static final int ITEM_MID = 1;
    private static final int ITEM_BOTTOM = 2;
    private static final int ITEM_NORMAL = 3;
    private static final int ITEM_INDEPENDENT = 4;

    private TextView titleView;
    private EditText contentEdit;
    private int position;
    /**
     * Package-visible rather than private; null until setOnChangeListener is called.
     */
    PrefChangeListener changeListener;

    public PrefEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public PrefEditItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pref_item_edit, this, true);
        titleView = (TextView) view.findViewById(R.id.title);
        contentEdit = (EditText) view.findViewById(R.id.edt_content);
        // Also the value kept when the position attribute holds an unrecognised string: for
        // example "left" matches none of the branches below, so the item stays mid.
        position = ITEM_MID;
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PrefItem);
        CharSequence title = a.getText(4);
        if (title != null) {
            titleView.setText(title);
        }

        CharSequence typeStr = a.getText(3);
        // Only the exact value "password" changes the input type; any other value keeps the
        // layout's default.
        if (typeStr != null && typeStr.equals("password")) {
            contentEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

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
            // ITEM_NORMAL has no case in setItemPosition, so an item with no position attribute
            // keeps whatever background the layout gave it.
            position = ITEM_NORMAL;
        }

        setItemPosition(position);
        a.recycle();

        contentEdit.addTextChangedListener(new PrefEditTextWatcher(this));
    }

    public void setItemPosition(int position) {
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
            // Resource 0 removes the background, so a bottom item draws none.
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

    public void setItemTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItemContent(CharSequence content) {
        if (content != null) {
            contentEdit.setText(content);
        }
    }

    public CharSequence getItemContent() {
        // Returns a String copy of the text, not the live Editable.
        return contentEdit.getText().toString();
    }

    public void setOnChangeListener(PrefChangeListener listener) {
        changeListener = listener;
    }

}

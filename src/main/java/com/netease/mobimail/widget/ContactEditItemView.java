/*
 * Builds the row in code: a vertical layout with a horizontal row (title, weighted
 * ContactEditView, delete button) above a 1dp divider. Listener objects are constructed with this
 * view and attached in initViews. getContent and setEditType cast editText to ContactEditView; the
 * cast holds because initViews always assigns one.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

/**
 * One row of the contact edit screen: a title, the input field (a ContactEditView with id input_et),
 * a delete button and a divider line that is highlighted while the field has focus.
 */
public class ContactEditItemView extends LinearLayout {
	private TextView titleView;
	/**
	 * Package-private, like the two listener fields below, so classes of this package holding this
	 * view can reach them.
	 */
	EditText editText;
	private Button deleteButton;
	private View dividerLine;
	ContactRemoveListener removeListener;
	TextChangeListener textChangeListener;

	public ContactEditItemView(Context context) {
		super(context);
		initViews(context);
	}

	public ContactEditItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		titleView = new TextView(context);
		ContactEditView edit = new ContactEditView(context);
		edit.setId(R.id.input_et);
		edit.setSingleLine(true);
		editText = edit;
		deleteButton = new Button(context);
		deleteButton.setText("删除");
		row.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the field whatever width the title and delete button leave.
		row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dividerLine = new View(context);
		addView(dividerLine, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1)));
		// The divider starts in the unfocused grey.
		setDividerLine(false);

		// Attached after every child exists, since each listener is handed this row.
		editText.setOnFocusChangeListener(new ContactFocusChangeListener(this));
		editText.addTextChangedListener(new ContactTextWatcher(this));
		deleteButton.setOnClickListener(new ContactRemoveClickListener(this));
		setOnClickListener(new ContactFocusClickListener(this));
	}

	/**
	 * true draws the divider in the focus colour, false in grey.
	 */
	public void setDividerLine(boolean focused) {
		dividerLine.setBackgroundColor(focused ? Color.rgb(51, 122, 214) : Color.rgb(204, 204, 204));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setDeleteButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE removes the button from layout, so the weighted field widens
		// into its space.
		deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTextChangedListener(TextChangeListener listener) {
		textChangeListener = listener;
	}

	public void setDeleteButtonClickListener(ContactRemoveListener listener) {
		removeListener = listener;
	}

	public void setContent(String content) {
		editText.setText(content);
	}

	public CharSequence getContent() {
		// Returns the filtered text, not what is shown. For edit type 1 a typed "138-1234 5678"
		// yields "13812345678" while the field still displays the dashes and space.
		return ((ContactEditView) editText).getFilteredText();
	}

	public void setContentEditable(boolean editable) {
		// false leaves the field unable to take focus, so it cannot be typed in; true restores
		// focus by touch.
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setEditType(int type) {
		((ContactEditView) editText).setEditType(type);
	}

	public EditText getEdit() {
		return editText;
	}

	public void requestInputFocus() {
		editText.requestFocus();
	}
}

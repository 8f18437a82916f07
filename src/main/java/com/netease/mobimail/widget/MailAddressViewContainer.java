package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StyleableIds;
import com.netease.mobimail.adapter.ContactAdapter;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Address buttons laid out in rows, left to right. In compose mode (attribute inComposeMode) an
 * input field with contact suggestions follows the buttons: text typed before ',' ';' or a space
 * becomes a button, backspace in the empty field selects the last button and a second one removes
 * it, and a tap on a selected button opens its contact. In the reading pane the buttons only call
 * the listener they were added with.
 */
public class MailAddressViewContainer extends ViewGroup {
	final Context context;
	/** Outer listeners; the input field's own listeners hand on to them. */
	TextWatcher textWatcher;
	View.OnFocusChangeListener focusListener;
	TextView.OnEditorActionListener editorActionListener;
	/** The input field (compose mode only); autoComplete and inputField are the same view. */
	AutoCompleteTextView autoComplete;
	EditText inputField;
	/** The addresses of the buttons, in button order. */
	List addresses = new ArrayList();

	private int horizontalSpacing;
	private int verticalSpacing;
	private int rangeStart = 0;
	private int rangeLength = -1;

	public MailAddressViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.MailAddressViewContainer);
		horizontalSpacing = a.getDimensionPixelSize(StyleableIds.MailAddressViewContainer_horizontalSpacing,
				UiUtils.dpToPx(4));
		verticalSpacing = a.getDimensionPixelSize(StyleableIds.MailAddressViewContainer_verticalSpacing,
				UiUtils.dpToPx(4));
		boolean composeMode = a.getBoolean(StyleableIds.MailAddressViewContainer_inComposeMode, false);
		a.recycle();
		if (composeMode) {
			createInput();
		}
	}

	private void createInput() {
		MailContactAutoCompleteTextView input = new MailContactAutoCompleteTextView(context);
		input.setSingleLine(true);
		input.setBackgroundDrawable(null);
		input.setThreshold(1);
		input.setAdapter(new ContactAdapter(context, R.layout.mail_compose_contact_item,
				R.id.contact_list_item_detail_name, R.id.contact_list_item_detail_address, 10));
		input.addTextChangedListener(new MailAddressTextWatcher(this));
		input.setOnFocusChangeListener(new MailFocusListener(this));
		input.setOnClickListener(new MailClickListener(this));
		input.setOnKeyListener(new MailKeyListener(this));
		input.setOnEditorActionListener(new MailEditorActionListener(this));
		input.setOnItemClickListener(new MailItemClickListener(this));
		autoComplete = input;
		inputField = input;
		addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds one button for the address, before the input field. With a null listener (compose) the
	 * first tap selects the button and a tap on a selected button opens its contact.
	 */
	public void addAddress(MailAddress address, View.OnClickListener listener, boolean inCompose) {
		Button button = new Button(context);
		button.setId(R.id.mail_address_item_btn);
		button.setTag(address);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setPadding(UiUtils.dpToPx(8), 0, UiUtils.dpToPx(8), 0);
		button.setText(TextUtils.isEmpty(address.getDisplayName()) ? address.getMailAddress()
				: address.getDisplayName());
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(Color.rgb(51, 122, 214)));
		background.addState(new int[0], new ColorDrawable(Color.rgb(225, 236, 250)));
		button.setBackgroundDrawable(background);
		button.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
				new int[] {Color.WHITE, Color.rgb(34, 34, 34)}));
		if (listener != null) {
			button.setOnClickListener(listener);
		} else {
			button.setOnTouchListener(new MailAddressTouchListener(this));
			button.setOnClickListener(new MailAddressItemClickListener(this));
		}
		int height = getResources().getDimensionPixelSize(R.dimen.address_item_btn_height);
		addView(button, inputField == null ? getChildCount() : indexOfChild(inputField),
				new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		addresses.add(address);
	}

	/**
	 * Adds a button for each address in the text ("a@x.com, B <b@y.com>"). Blank text adds
	 * nothing.
	 */
	public void addAddress(String text) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
			return;
		}
		for (Rfc822Token token : Rfc822Tokenizer.tokenize(text)) {
			if (!TextUtils.isEmpty(token.getAddress())) {
				addAddress(new MailAddress(token.getName(), token.getAddress()), null, true);
			}
		}
	}

	/**
	 * Text typed up to a separator becomes buttons.
	 */
	void addAddressText(String text) {
		addAddress(text);
	}

	public void removeAddress(MailAddress address) {
		int index = addresses.indexOf(address);
		if (index >= 0) {
			removeAddressAt(index);
		}
	}

	private void removeAddressAt(int index) {
		addresses.remove(index);
		removeViewAt(index);
		// The outer watcher hears of the change, as it does for typed text.
		if (textWatcher != null && inputField != null) {
			textWatcher.afterTextChanged(inputField.getText());
		}
	}

	public void clearAddresses() {
		while (addresses.size() > 0) {
			addresses.remove(0);
			removeViewAt(0);
		}
	}

	/**
	 * Empties the buttons and the input field.
	 */
	public void reset() {
		clearAddresses();
		if (inputField != null) {
			inputField.setText("");
		}
	}

	/**
	 * The addresses as one RFC 822 list, followed by the text still in the input field.
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object address : addresses) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(address.toString());
		}
		if (hasInputText()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(inputField.getText().toString().trim());
		}
		return sb.toString();
	}

	/**
	 * The addresses of the buttons, then the addresses typed in the input field that are not yet
	 * buttons.
	 */
	public List getAddressList() {
		List list = new ArrayList(addresses);
		if (hasInputText()) {
			for (Rfc822Token token : Rfc822Tokenizer.tokenize(inputField.getText().toString())) {
				if (!TextUtils.isEmpty(token.getAddress())) {
					list.add(new MailAddress(token.getName(), token.getAddress()));
				}
			}
		}
		return list;
	}

	boolean hasInputText() {
		return inputField != null && !TextUtils.isEmpty(inputField.getText().toString().trim());
	}

	/**
	 * Typing starts: no button stays selected.
	 */
	void beforeEdit() {
		setViewSelected(-1);
	}

	/**
	 * Closes the suggestion list; the typed text stays in the field.
	 */
	void commitInput() {
		if (autoComplete != null) {
			autoComplete.dismissDropDown();
		}
	}

	/**
	 * Selects the tapped button alone.
	 */
	void itemSelected(View view) {
		setViewSelected(indexOfChild(view));
	}

	/**
	 * Selects the button at index alone; when it is already selected it is removed. An index
	 * outside the buttons clears the selection.
	 */
	void setViewSelected(int index) {
		if (index >= 0 && index < addresses.size() && getChildAt(index).isSelected()) {
			removeAddressAt(index);
			return;
		}
		for (int i = 0; i < addresses.size(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public EditText getInputView() {
		return inputField;
	}

	public boolean isEditorActive() {
		return inputField != null && inputField.hasFocus();
	}

	public boolean isEditorShowing() {
		return inputField != null && inputField.getVisibility() == View.VISIBLE;
	}

	public void showEditor() {
		if (inputField != null) {
			inputField.setVisibility(View.VISIBLE);
		}
	}

	public void hideEditor() {
		if (inputField != null) {
			inputField.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// Focus changes of the input field reach l through MailFocusListener.
		focusListener = l;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		editorActionListener = l;
	}

	public void addTextChangedListener(TextWatcher watcher) {
		textWatcher = watcher;
	}

	public void setOnShowListener(AutoCompleteChosenListener l) {
		((MailContactAutoCompleteTextView) autoComplete).setOnShowListener(l);
	}

	public void setOnPreShowListener(AutoCompleteSelectListener l) {
		((MailContactAutoCompleteTextView) autoComplete).setOnPreShowListener(l);
	}

	/**
	 * Rows run from start to start + length (length -1: to the right edge).
	 */
	public void setInputRange(int start, int length) {
		rangeStart = start;
		rangeLength = length;
		requestLayout();
	}

	public void refreshLayout() {
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = placeChildren(width, widthMeasureSpec, heightMeasureSpec, false);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, 0, 0, true);
	}

	/**
	 * Measures (layout false) or lays out the children in rows and returns the height they need.
	 * The input field takes the rest of the last row, or a row of its own when less than a
	 * quarter of the row is left. setInputRange's range is in screen x.
	 */
	private int placeChildren(int width, int widthSpec, int heightSpec, boolean layout) {
		int left = getPaddingLeft();
		int right = width - getPaddingRight();
		if (rangeLength >= 0) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			left = Math.max(left, rangeStart - location[0]);
			right = Math.min(right, rangeStart + rangeLength - location[0]);
		}
		int rowWidth = Math.max(right - left, 0);
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			boolean input = child == inputField;
			if (input && right - x < rowWidth / 4 && x > left) {
				x = left;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (!layout) {
				int childHeightSpec = getChildMeasureSpec(heightSpec, 0, child.getLayoutParams().height);
				child.measure(input ? MeasureSpec.makeMeasureSpec(right - x, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.AT_MOST), childHeightSpec);
			}
			int childWidth = child.getMeasuredWidth();
			if (!input && x + childWidth > right && x > left) {
				x = left;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
			}
			x += childWidth + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		return y + rowHeight + getPaddingBottom();
	}
}

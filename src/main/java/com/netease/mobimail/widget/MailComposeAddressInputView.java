/*
 * Builds one recipient row of the compose screen from a title, an address container, an ellipsized
 * summary text and an add button, and hands almost all address storage and editing to
 * MailAddressViewContainer. Children are looked up lazily in setupTitleAndButton, which
 * onFinishInflate runs with zero ids, so methods that reach addressContainer without a null check
 * need the view inflated first. showAddressSummary switches between a read-only line of joined
 * names and the editable container, and performClick switches back to editing. Height changes are
 * reported to an ActionCallback so a parent can react.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.db.entity.MailAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 书信界面收件人Body View，封装了标题、地址显示框和按钮
 */
public class MailComposeAddressInputView extends LinearLayout implements
		View.OnClickListener {
	private TextView titleView; // 标题
	MailAddressViewContainer addressContainer; // 地址栏
	private EllipsizingTextView addressTextView; // 省略地址栏
	ImageButton addButton; // 加号

	/**
	 * Package-private, so classes in this package can reach the listener stored by
	 * setOnFocusChangeListener.
	 */
	OnFocusChangeListener focusChangeListener; // 焦点事件

	private ActionCallback heightChangeListener;
	/**
	 * Created once per view and attached to the container on every setupTitleAndButton call.
	 */
	private final OnFocusChangeListener internalFocusListener = new MailComposeFocusListener(this);
	/**
	 * Kept for resolving the hint string in showAddressSummary.
	 */
	private Context context;

	public MailComposeAddressInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MailComposeAddressInputView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a height change is reported: 120 to 180 px fires the callback, while a width-only
		// change with equal heights does not; with no listener set nothing happens.
		if (h != oldh && heightChangeListener != null) {
			heightChangeListener.onAction();
		}
	}

	/**
	 * The children are looked up and wired once the layout has inflated them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Zero ids leave the title empty and keep the layout's button image, while children are
		// still looked up and listeners attached.
		setupTitleAndButton(0, 0);
	}

	/**
	 * Child views exist only after the layout is inflated, so lookup is deferred to
	 * setupTitleAndButton, which onFinishInflate runs.
	 */
	private void initViews() {
		titleView = (TextView) this
				.findViewById(R.id.mailcompose_title);
		addressTextView = (EllipsizingTextView) this
				.findViewById(R.id.mailcompose_address_tv);
		addressContainer = (MailAddressViewContainer) this
				.findViewById(R.id.mailcompose_address_view);
		addButton = (ImageButton) this
				.findViewById(R.id.mailcompose_btn_add);
	}

	/**
	 * 构造标题和Button
	 * 
	 * @param titleResId 标题栏显示文字的资源id，若<=0则不显示文字
	 * @param buttonBgResId
	 *            Button背景图片的资源id，若<=0则不设置
	 */
	public void setupTitleAndButton(int titleResId, int buttonBgResId) {
		// Lookup runs only while a child is still null, so later calls such as setupTitle reuse
		// the cached views.
		if (titleView == null || addressContainer == null || addButton == null) {
			initViews();
		}

		setTitle(titleResId);

		setButton(buttonBgResId);

		// Each call resets the container, including later calls made through setupTitle.
		addressContainer.reset();

		addressContainer.setOnFocusChangeListener(internalFocusListener);
		// 设置父容器响应点击事件
		setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * 重置标题栏显示文字
	 * 
	 * @param titleResId
	 *            标题栏显示文字的资源id，若<=0则不显示文字
	 */
	public void setupTitle(int titleResId) {
		// A button id of 0 keeps the current image, because setButton skips ids <= 0.
		setupTitleAndButton(titleResId, 0);
	}

	public void setTitle(int titleResId) {
		// Does nothing before the children are looked up; a non-positive id clears the text
		// instead of resolving a resource.
		if (titleView != null) {
			if (titleResId <= 0) {
				titleView.setText("");
			} else {
				titleView.setText(titleResId);
			}
		}
	}

	public void setTitle(CharSequence title) {
		if (titleView != null) {
			if (title == null) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}
		}
	}

	public void setButton(int bgResId) {
		// Ids <= 0 are ignored and the previous image stays.
		if (addButton != null && bgResId > 0) {
			addButton.setImageResource(bgResId);
		}
	}

	/**
	 * @return 收件人地址框内所有收件人字符
	 */
	public String getText() {
		return addressContainer.getText();
	}

	public List getAddressList() {
		return addressContainer.getAddressList();
	}

	/**
	 * 获得FlaggedMailAddress列表
	 * 
	 * @return 收件人列表
	 */
	public List getContactItemList() {
		List<FlaggedMailAddress> addrs = new ArrayList<FlaggedMailAddress>();
		// Entries that are already FlaggedMailAddress are added as they are; plain MailAddress
		// entries are wrapped in a new one, so the result keeps the container's order and count.
		for (MailAddress addr : (List<MailAddress>) addressContainer.getAddressList()) {
			if (addr instanceof FlaggedMailAddress) {
				addrs.add((FlaggedMailAddress)addr);
			} else {
				addrs.add(new FlaggedMailAddress(addr));
			}
		}
		return addrs;
	}

	public void addContacts(List contactItems) {
		// A null list or an uninflated view makes this a no-op.
		if (contactItems != null && addressContainer != null) {
			// An element that is not a FlaggedMailAddress throws ClassCastException when assigned
			// to the loop variable.
			for (FlaggedMailAddress item : (List<FlaggedMailAddress>) contactItems) {
				addressContainer.addAddress(item, null, true);
			}
		}
	}

	public void addAddresses(List addresses) {
		if (addresses != null && addressContainer != null) {
			for (MailAddress item : (List<MailAddress>) addresses) {
				addressContainer.addAddress(item, null, true);
			}
		}
	}

	public void addAddress(MailAddress contact) {
		if (contact != null && addressContainer != null) {
			addressContainer.addAddress(contact, null, true);
		}
	}

	public void removeAddress(MailAddress address) {
		if (addressContainer != null) {
			addressContainer.removeAddress(address);
		}
	}

	/**
	 * 清空收件人输入框
	 */
	public void clearAddresses() {
		if (addressContainer != null) {
			addressContainer.clearAddresses();
		}
	}

	public boolean isInputFocused() {
		// Needs the view inflated, since addressContainer is not null-checked here.
		return addressContainer.getInputView().isFocused();
	}

	public boolean isInputView(View view) {
		// Compares references, not content.
		return addressContainer.getInputView() == view;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean performClick() {
		addressContainer.isEditorActive();
		// Tapping the row leaves summary mode: the container becomes visible and the add button
		// invisible, then the button is shown again only when UICommand.getPageSize() is positive.
		showAddressSummary(false);
		if (UICommand.getPageSize() > 0) {
			addButton.setVisibility(View.VISIBLE);
		}

		// The super call still runs the click listener, which setupTitleAndButton sets to this.
		return super.performClick();
	}

	public boolean isEditorActive() {
		return addressContainer.isEditorActive();
	}

	@Override
	public void clearFocus() {
		// Focus is cleared on this layout and then on the container, which holds the input field.
		super.clearFocus();

		addressContainer.clearFocus();
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Stored instead of passed to super, so this call leaves the View's own focus callback
		// unset.
		focusChangeListener = l;
	}

	/**
	 * 设置软键盘监听器
	 * 
	 * @param l
	 *            监听器
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		addressContainer.setOnEditorActionListener(l);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Registered on the container, not on this layout.
		addressContainer.setOnTouchListener(l);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		addressContainer
				.addTextChangedListener(watcher);
	}

	/**
	 * 设置联想词弹出的监听器，在联想词弹出同时响应
	 * 
	 * @param l
	 *            监听器
	 */
	public void setOnShowListener(AutoCompleteChosenListener l) {
		addressContainer.setOnShowListener(l);
	}

	/**
	 * 设置联想词弹出的监听器，但是在联想词弹出<strong>前</strong>响应
	 * 
	 * @param l
	 *            监听器
	 */
	public void setOnPreShowListener(AutoCompleteSelectListener l) {
		addressContainer.setOnPreShowListener(l);
	}

	/**
	 * 设置右侧组件的点击事件监听器
	 * 
	 * @param l
	 *            监听器
	 */
	public void setOnButtonClickListener(OnClickListener l) {
		// Replaces the listener that setupTitleAndButton set to this; a later setupTitleAndButton
		// call sets it back to this.
		addButton.setOnClickListener(l);
	}

	/**
	 * 设置输入范围
	 *
	 */
	public void setInputRange(int start, int length) {
		addressContainer.setInputRange(start, length);
	}


	public boolean isEditorShowing() {
		return addressContainer.isEditorShowing();
	}

	public void expandAddresses() {
		addressContainer.showEditor();
	}

	public void collapseAddresses() {
		addressContainer.hideEditor();
	}
	
	public void showAddressSummary(boolean show) {
		// With show true and a null or empty list nothing changes, and the view stays in its
		// current mode.
		if (show) {
			List list = getAddressList();
			if (list != null && list.size() > 0) {
				int count = list.size();
				// Names are joined with '、' only between entries, so recipients A and B give
				// "A、B".
				StringBuffer sb = new StringBuffer(
						getDisplayName((MailAddress) list.get(0)));
				for (int i = 1; i < count; i++) {
					sb.append('、');
					sb.append(getDisplayName((MailAddress) list.get(i)));
				}
				addressTextView.setText(sb.toString());
				// The hint receives the total count, e.g. three recipients show "A、B、C" and pass 3
				// to the hint format. A single recipient clears the hint.
				if (count > 1) {
					addressTextView
							.setHintText(context
									.getString(R.string.mailcompose_addresses_omission_hint, count));
				} else {
					addressTextView.setHintText("");
				}
				addressTextView.setVisibility(View.VISIBLE);
				addressContainer.setVisibility(View.GONE);
				// In summary mode the button is GONE and takes no space; in edit mode it is only
				// INVISIBLE and keeps its space.
				addButton.setVisibility(View.GONE);
			}
		} else {
			addressContainer.setVisibility(View.VISIBLE);
			addressTextView.setVisibility(View.GONE);
			addButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the contact suggestion list; the typed text stays.
	 */
	public void hideSuggestions() {
		addressContainer.commitInput();
	}

	public void refreshLayout() {
		addressContainer.refreshLayout();
	}

	private String getDisplayName(MailAddress address) {
		// Falls back to the raw address when the display name is null or empty.
		String displayName = address.getDisplayName();
		return TextUtils.isEmpty(displayName) ? address.getMailAddress()
				: displayName;
	}

	public void setOnHeightChangedListener(ActionCallback listener) {
		// Holds one listener; a new call replaces the old one, and null stops the height reports.
		heightChangeListener = listener;
	}
}

/*
 * Builds an editable form from the host's contact: name and remark rows, plus containers of email,
 * mobile and phone rows. Each row is made by createItemView, so it reports deletions and text
 * changes back here. Rows are rebuilt from the contact on every resume, added from the type popup
 * and removed through the delete listener. After a change, Save's enabled state is decided by the
 * text watcher or by isContactEmpty. save copies the trimmed, non-empty row texts back into the
 * contact, issues a UI command and asks the host to switch screens. onCreateView must run first,
 * because every other method uses the views it finds.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.contact.ContactViewCallback;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ContactEditItemView;
import com.netease.mobimail.widget.ContactEditView;
import com.netease.mobimail.widget.ContactRemoveListener;
import com.netease.mobimail.widget.ItemClickListener;
import com.netease.mobimail.widget.TextChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen for the contact held by its ContactViewCallback screen. It builds one row per email, mobile and
 * phone number, and Save is enabled only while something is filled in.
 */
public class ContactEditFragment extends Fragment {
	/**
	 * Host screen, set by the cast in onCreateView; the init runnable also reads it.
	 */
	ContactViewCallback activity;
	/**
	 * Created with the fragment, before any view exists; initViews attaches it to the add button.
	 */
	private View.OnClickListener addClickListener = new AddButtonClickListener(this);
	private View rootView;
	private ContactCard contact;
	/**
	 * Account passed to the contact's phone getter and to setPhoneNumbers when an existing contact
	 * is updated.
	 */
	private String account;
	private TextView titleView;
	private ViewGroup topContainer;
	private ViewGroup contentContainer;
	private ViewGroup scrollContainer;

	/**
	 * Each container holds one ContactEditItemView per value; collectTexts reads them back in
	 * child order.
	 */
	private LinearLayout emailContainer;
	private LinearLayout mobileContainer;
	private LinearLayout phoneContainer;
	private ContactRemoveListener deleteListener;
	private TextChangeListener textChangeListener;
	/**
	 * Package-visible so the add listener can read its screen position and height.
	 */
	Button addButton;

	ContactEditItemView nameItem;
	private ContactEditItemView remarkItem;

	private Button backButton;
	/**
	 * Package-visible because the text watcher, the init runnable and removeItem all toggle it.
	 */
	Button saveButton;

	/**
	 * Entries in the order email, mobile, phone. TypeSelectListener maps positions 0 to 2 onto the
	 * matching create method, so this order must stay in step with it.
	 */
	List typeChoices;
	ItemClickListener typeSelectListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact_edit, container, false);
		// The cast throws ClassCastException unless the host is a ContactViewCallback.
		activity = (ContactViewCallback) getActivity();
		contact = activity.getContact();
		initViews();
		// Posted to run later on the UI thread, after this method has returned the view.
		rootView.post(new ContactEditInitRunnable(this));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume rebuilds the name and the email, mobile and phone rows from
		// the contact. Row edits not yet saved are replaced.
		bindContact();
	}

	private void initViews() {

		topContainer = (ViewGroup) rootView
				.findViewById(R.id.contact_view_top);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content);
		scrollContainer = (ViewGroup) rootView.findViewById(R.id.scrollview);

		emailContainer = (LinearLayout) rootView
				.findViewById(R.id.contact_edit_email);
		mobileContainer = (LinearLayout) rootView
				.findViewById(R.id.contact_edit_telephone);
		phoneContainer = (LinearLayout) rootView
				.findViewById(R.id.contact_edit_phone);

		addButton = (Button) rootView.findViewById(R.id.contact_edit_add_btn);

		saveButton = (Button) rootView
				.findViewById(R.id.contact_view_top_ibtn_save);
		saveButton.setOnClickListener(new SaveClickListener(this));

		backButton = (Button) rootView
				.findViewById(R.id.contact_view_top_ibtn_back);
		backButton.setOnClickListener(new BackClickListener(this));

		titleView = (TextView) rootView.findViewById(R.id.contact_title);

		nameItem = (ContactEditItemView) rootView
				.findViewById(R.id.contact_edit_name);
		nameItem.setTitle(CHINESE_NAME_TITLE);
		nameItem.setDeleteButtonVisible(false);
		textChangeListener = new TextChangeWatcher(this);
		nameItem.setTextChangedListener(textChangeListener);
		// Must exist before onResume calls bindContact, because createItemView attaches it to
		// every new row.
		deleteListener = new DeleteClickListener(this);

		remarkItem = (ContactEditItemView) rootView
				.findViewById(R.id.contact_edit_remark);
		remarkItem.setTitle(getResources().getString(R.string.contact_remark));
		remarkItem.setDeleteButtonVisible(false);
		remarkItem.setTextChangedListener(textChangeListener);

		addButton.setOnClickListener(addClickListener);

		typeChoices = new ArrayList();
		typeChoices.add(EMAIL_TITLE);
		typeChoices.add(MOBILE_TITLE);
		typeChoices.add(PHONE_TITLE);

		typeSelectListener = new TypeSelectListener(this);

		// Runs last because it needs the top bar, both buttons and the scroll container found
		// above.
		adjustLayout(UiUtils.isLandscape(getActivity()));

	}

	/**
	 * Picks landscape or portrait backgrounds for the top bar and its buttons, then sizes the
	 * content. On a screen that is not large, the scroll view's parent fills the width. On a large
	 * screen in landscape, the scroll view takes the tablet maximum width with 20 dp left, right
	 * and top margins, and its parent wraps it. In portrait the parent fills the width.
	 */
	public void adjustLayout(boolean isLandscape) {
		if (isLandscape) {
			backButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn_landscape);
			topContainer
					.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
			saveButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
		} else {
			backButton.setBackgroundResource(R.drawable.bg_top_bar_left_btn);
			topContainer
					.setBackgroundResource(R.drawable.bg_mail_center_list_top);
			saveButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
		}
		if (!UiUtils.isLargeScreen(getActivity())) {
			ViewGroup container = (ViewGroup) scrollContainer.getParent();
			MarginLayoutParams lp = (MarginLayoutParams) container
					.getLayoutParams();
			if (lp != null) {
				if (isLandscape) {
					lp.width = LayoutParams.MATCH_PARENT;
				} else {
					lp.width = LayoutParams.MATCH_PARENT;
				}
				container.setLayoutParams(lp);
			}
		} else {
			MarginLayoutParams lp = (MarginLayoutParams) scrollContainer
					.getLayoutParams();
			if (lp != null) {
				if (isLandscape) {
					lp.width = getResources().getDimensionPixelSize(
							R.dimen.tablet_land_max_content_width);

					lp.leftMargin = UiUtils.dpToPx(20);
					lp.rightMargin = lp.leftMargin;
					lp.topMargin = lp.leftMargin;

					scrollContainer.setLayoutParams(lp);

					ViewGroup container = (ViewGroup) scrollContainer
							.getParent();
					MarginLayoutParams lp2 = (MarginLayoutParams) container
							.getLayoutParams();
					if (lp2 != null) {
						lp2.width = LayoutParams.WRAP_CONTENT;
						container.setLayoutParams(lp2);
					}
				} else {
					ViewGroup container = (ViewGroup) scrollContainer
							.getParent();
					MarginLayoutParams lp2 = (MarginLayoutParams) container
							.getLayoutParams();
					if (lp2 != null) {
						lp2.width = LayoutParams.MATCH_PARENT;
						container.setLayoutParams(lp2);
					}
				}
			}
		}
	}

	private void bindContact() {
		// Without a contact nothing is bound, and the rows from the layout stay as they are.
		if (contact != null) {
			nameItem.setContent(contact.getDisplayNameOrPhone());
			bindEmails();
			bindMobiles();
			bindPhones();
		}
	}

	/**
	 * The address equal to the host's getEmail is shown read-only and all others are editable. For
	 * example, emails [a, b] with host email b give an editable a and a read-only b. An empty list
	 * still gets one blank row.
	 */
	private void bindEmails() {
		emailContainer.removeAllViews();
		List<String> emails = contact.getEmailAddresses();
		int size = emails.size();
		for (int i = 0; i < size; i++) {
			String s = emails.get(i);
			if (activity.getEmail().equals(s)) {
				setItemContent(createEmailItem(), s, false);
			} else {
				setItemContent(createEmailItem(), s, true);
			}
		}
		if (size == 0) {
			createEmailItem();
		}

	}

	/**
	 * Every mobile row is editable and shows its delete button, even when there is only one
	 * number. With no numbers, one blank row is added, and its delete button stays hidden because
	 * it is the only child.
	 */
	private void bindMobiles() {
		mobileContainer.removeAllViews();
		List<String> mobiles = contact.getPhoneNumbers(account);
		int size = mobiles.size();
		for (int i = 0; i < size; i++) {
			ContactEditItemView itemView = createMobileItem();
			setItemContent(itemView, mobiles.get(i), true);
			itemView.setDeleteButtonVisible(true);
		}
		if (size == 0) {
			createMobileItem();
		}
	}

	/**
	 * Unlike emails and mobiles, no blank row is added when the list is empty, so this container
	 * can end up with no children.
	 */
	private void bindPhones() {
		phoneContainer.removeAllViews();
		List<String> phones = contact.getNonCellPhoneNumbers();
		int size = phones.size();
		for (int i = 0; i < size; i++) {
			setItemContent(createPhoneItem(), phones.get(i), true);
		}
	}

	/**
	 * Wires the shared delete and text listeners into a new row. The caller adds the row to a
	 * container.
	 */
	private ContactEditItemView createItemView() {
		ContactEditItemView result = new ContactEditItemView(getActivity());
		result.setDeleteButtonClickListener(deleteListener);
		result.setTextChangedListener(textChangeListener);
		return result;
	}

	private void setItemContent(ContactEditItemView ceiv, String content,
			boolean editable) {
		ceiv.setContent(content);
		ceiv.setContentEditable(editable);
	}

	/**
	 * Three menu item heights plus 1 dp twice. For example, 48 px items with 1 dp = 2 px give 144
	 * + 4 = 148 px.
	 */
	final int getMenuHeight() {
		int countHeight = UiUtils.dpToPx(1) * 2;
		int height = this.getResources().getDimensionPixelOffset(
				R.dimen.alert_window_menu_item_height)
				* 3;
		return height + countHeight;
	}

	/**
	 * Hides the keyboard and writes the form into the contact: the name row's text goes to
	 * setPrimaryPhoneNumber. An id of 0 or more takes the first branch, which also sets kind 0 and
	 * passes account. A negative id takes the second branch with a null account. The host is asked
	 * to switch screens even when contact is null.
	 */
	public final void save() {
		UiUtils.hideSoftKeyboard(getActivity(), rootView);

		if (contact != null && contact.getId() >= 0) {
			contact.setPrimaryPhoneNumber(getNameText());
			contact.setEmailAddresses(getEmails());
			contact.setKind(0);
			contact.setPhoneNumbers(getMobiles(), getPhones(), account);
			UICommand.deleteContact(contact, null);
		} else if (contact != null) {
			contact.setPrimaryPhoneNumber(getNameText());
			contact.setEmailAddresses(getEmails());
			contact.setPhoneNumbers(getMobiles(), getPhones(), null);
			UICommand.loadContact(contact, null);
		}

		activity.switchToEdit();
	}

	/**
	 * Email keyboard input; addItemToGroup hides the delete button if this is the first row.
	 */
	final ContactEditItemView createEmailItem() {
		ContactEditItemView item = createItemView();
		item.setTitle(EMAIL_ITEM_TITLE);
		item.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		addItemToGroup(item, emailContainer);
		return item;
	}

	final ContactEditItemView createMobileItem() {
		ContactEditItemView item = createItemView();
		item.setTitle(MOBILE_ITEM_TITLE);
		item.setEditType(1);
		item.setInputType(InputType.TYPE_CLASS_PHONE);
		addItemToGroup(item, mobileContainer);
		// Once two or more mobile rows exist, every row shows its delete button, including a first
		// row that was hidden while alone.
		int childCount = mobileContainer.getChildCount();
		if (childCount > 1) {
			for (int i = 0; i < mobileContainer.getChildCount(); i++) {
				ContactEditItemView ceiv = (ContactEditItemView) mobileContainer
						.getChildAt(i);
				if (ceiv != null) {
					ceiv.setDeleteButtonVisible(true);
				}
			}
		}
		return item;
	}

	final ContactEditItemView createPhoneItem() {
		ContactEditItemView item = createItemView();
		item.setTitle(PHONE_ITEM_TITLE);
		item.setInputType(InputType.TYPE_CLASS_PHONE);
		addItemToGroup(item, phoneContainer);
		// Shown whatever the count, overriding addItemToGroup's hiding of a lone row, so any phone
		// row can be removed.
		item.setDeleteButtonVisible(true);
		return item;
	}

	/**
	 * Shows the new row's delete button only if the container already had another row. Earlier
	 * rows are not updated here. For emails, rows A then B give A hidden and B shown.
	 */
	private void addItemToGroup(ContactEditItemView item, ViewGroup container) {
		container.addView(item);
		int count = container.getChildCount();
		if (container.getChildCount() <= 1) {
			item.setDeleteButtonVisible(false);
		} else {
			item.setDeleteButtonVisible(true);
		}
	}

	/**
	 * The delete listener passes a row, whose parent is cast to LinearLayout as the three
	 * containers are. Save is then rechecked against the whole form.
	 */
	void removeItem(View item) {
		LinearLayout container = (LinearLayout) item.getParent();
		container.removeView(item);
		saveButton.setEnabled(!isContactEmpty());
	}

	/**
	 * The remark is not checked, so a contact with only a remark counts as empty.
	 */
	final boolean isContactEmpty() {
		// Goes through collectTexts, so blank and whitespace-only rows do not count.
		return TextUtils.isEmpty(getNameText()) && getEmails().size() == 0
				&& getMobiles().size() == 0 && getPhones().size() == 0;
	}

	/**
	 * Not trimmed, so a name made only of spaces is not empty for isContactEmpty.
	 */
	private String getNameText() {
		return nameItem.getContent().toString();
	}

	private List getEmails() {
		return collectTexts(emailContainer);
	}

	private List getMobiles() {
		return collectTexts(mobileContainer);
	}

	private List getPhones() {
		return collectTexts(phoneContainer);
	}

	private List collectTexts(ViewGroup container) {
		List result = new ArrayList();
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = container.getChildAt(i);
			ContactEditView input_et = (ContactEditView) child
					.findViewById(R.id.input_et);
			String text = input_et.getFilteredText().toString().trim();

			if (!TextUtils.isEmpty(text)) {
				result.add(text);
			}
		}
		return result;
	}

	/**
	 * Titles ending in a colon label rows; the three spaced titles fill the type popup.
	 */
	private static final String CHINESE_NAME_TITLE = "姓名：";
	private static final String EMAIL_TITLE = "邮    箱";
	private static final String MOBILE_TITLE = "手    机";
	private static final String PHONE_TITLE = "电    话";
	private static final String EMAIL_ITEM_TITLE = "邮箱：";
	private static final String MOBILE_ITEM_TITLE = "手机：";
	private static final String PHONE_ITEM_TITLE = "电话：";
}

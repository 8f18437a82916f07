/*
 * Shows a contact picker with three tabs that share one navigation bar. The main list shows the
 * result contacts, under a header leading to other accounts and phone contacts. The other two
 * lists fill asynchronously through ContactMapFacade. currentTab (0 main, 1 others, 2 phone) picks
 * the list, adapter and empty title in use; each show method sets it and then refreshes the title
 * and Confirm. Adapters are created lazily: setSelection drops all three and loadSelected drops
 * only the main one, to force a rebuild. A tap toggles a contact and reports it to the host
 * listener, and Confirm hands resultContacts over.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.ContactListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.module.backup.ContactMapFacade;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View rootView;
	private View topBar;
	private ImageButton backButton;
	private Button cancelButton;
	private TextView titleView;
	private Button confirmButton;
	private ListView mainList;
	private ListView othersList;
	private ListView phoneList;
	private ViewGroup phoneGroup;
	private TextView phoneCountText;
	private ViewGroup otherAccountsGroup;
	private TextView otherCountText;
	private ImageView dividerView;

	private ContactListAdapter mainAdapter;
	ContactListAdapter othersAdapter;
	ContactListAdapter phoneAdapter;

	NavigationBar navigationBar;

	private ContactListListener listener;
	/**
	 * Non-empty groups minus the current account, filled by setupMainList and passed to the others
	 * load.
	 */
	private List<String> accounts;
	private LoadingDialog loadingDialog;
	/**
	 * Copy of the selection as given; resultContacts is a separate copy read by the main adapter
	 * and by the flag counts.
	 */
	private List<FlaggedMailAddress> selectedContacts = new ArrayList<FlaggedMailAddress>();
	List<FlaggedMailAddress> resultContacts = new ArrayList<FlaggedMailAddress>();
	/**
	 * Chooses whether the top bar shows cancel or back.
	 */
	private boolean multiSelect = false;

	private int currentTab = 0;
	/**
	 * True between setLoading(true) and setLoading(false). While it is set, counts for tabs 1 and
	 * 2 come from flags rather than adapters.
	 */
	private boolean loading = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement ContactListListener; otherwise attaching throws.
			listener = (ContactListListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactChooseListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact_list_fragment, container,
				false);
		initViews();
		return rootView;
	}

	/**
	 * A null parse becomes an empty list, which is copied into resultContacts. Only the main
	 * adapter is dropped, so the other tabs keep theirs. Before onCreateView, showMainList returns
	 * early and initViews rebuilds the list later.
	 */
	public void loadSelected(String addressStr) {
		selectedContacts = FlaggedMailAddress.parseAddressList(addressStr);
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<FlaggedMailAddress>();
		}
		resultContacts = new ArrayList<FlaggedMailAddress>(selectedContacts);
		mainAdapter = null;
		showMainList();
	}

	/**
	 * A null list becomes empty. Both fields get their own copies, independent of each other and
	 * of the caller's list.
	 */
	public void setSelection(List<FlaggedMailAddress> list, boolean multiSelect) {
		this.multiSelect = multiSelect;
		if (list == null) {
			list = new ArrayList<FlaggedMailAddress>();
		}
		selectedContacts = new ArrayList<FlaggedMailAddress>(list);
		resultContacts = new ArrayList<FlaggedMailAddress>(list);
		mainAdapter = null;
		othersAdapter = null;
		phoneAdapter = null;

		updateButtonVisibility();

		showMainList();
	}

	private void initViews() {
		topBar = rootView.findViewById(R.id.contact_list_top);
		backButton = (ImageButton) rootView.findViewById(R.id.top_ibtn_back);
		cancelButton = (Button) rootView.findViewById(R.id.top_btn_cancel);
		titleView = (TextView) rootView.findViewById(R.id.top_textview_title);
		confirmButton = (Button) rootView.findViewById(R.id.top_ibtn_confirm);
		mainList = (ListView) rootView
				.findViewById(R.id.contact_list_listview);
		othersList = (ListView) rootView
				.findViewById(R.id.contact_list_listview_others);
		phoneList = (ListView) rootView
				.findViewById(R.id.contact_list_listview_phone);
		navigationBar = (NavigationBar) rootView
				.findViewById(R.id.contact_list_navigationBar);
		TextView popupToast = (TextView) rootView
				.findViewById(R.id.contact_list_popup_tv);

		View favoriteView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contact_list_header, null);
		phoneGroup = (ViewGroup) favoriteView
				.findViewById(R.id.contact_list_from_phone);
		otherAccountsGroup = (ViewGroup) favoriteView
				.findViewById(R.id.contact_list_from_other_accounts);
		dividerView = (ImageView) favoriteView
				.findViewById(R.id.contact_list_header_divider);
		phoneCountText = (TextView) favoriteView
				.findViewById(R.id.text_contact_list_from_phone_num);
		otherCountText = (TextView) favoriteView
				.findViewById(R.id.text_contact_list_from_others_num);

		// Added before showMainList sets the adapter; on older Android versions adding a header
		// after setAdapter throws.
		mainList.addHeaderView(favoriteView);

		mainList.setOnItemClickListener(this);
		othersList.setOnItemClickListener(this);
		phoneList.setOnItemClickListener(this);

		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		otherAccountsGroup.setOnClickListener(this);
		phoneGroup.setOnClickListener(this);

		updateIcons(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		updateButtonVisibility();

		showMainList();
	}

	private void updateIcons(boolean isLandScape) {
		if (isLandScape) {
			backButton
					.setImageResource(R.drawable.btn_mail_read_back_landscape);
			cancelButton
					.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
			confirmButton
					.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
		} else {
			backButton.setImageResource(R.drawable.btn_mail_read_back);
			cancelButton
					.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
			confirmButton
					.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
		}
	}

	/**
	 * Returns without effect while the buttons are null, as when setSelection runs before
	 * onCreateView; initViews calls it again afterwards.
	 */
	private void updateButtonVisibility() {
		if (cancelButton != null && backButton != null) {
			if (multiSelect) {
				cancelButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
			} else {
				cancelButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only runs while mainAdapter is null. The others row shows only if a non-empty group other
	 * than the current account exists, and the phone row only when countAllGroups is above 0. The
	 * divider shows only when both rows show.
	 */
	private void setupMainList() {
		if (mainAdapter == null) {
			mainAdapter = new ContactListAdapter(getActivity(), resultContacts);
			mainList.setAdapter(mainAdapter);
			accounts = ContactMapFacade.listNonEmptyGroups();
			accounts.remove(UICommand.getCurrentAccount());
			if (accounts.size() > 0) {
				otherAccountsGroup.setVisibility(View.VISIBLE);
			} else {
				otherAccountsGroup.setVisibility(View.GONE);
			}
			if (ContactMapFacade.countAllGroups() > 0) {
				phoneGroup.setVisibility(View.VISIBLE);
			} else {
				phoneGroup.setVisibility(View.GONE);
			}
			if (otherAccountsGroup.getVisibility() == View.VISIBLE
					&& phoneGroup.getVisibility() == View.VISIBLE) {
				dividerView.setVisibility(View.VISIBLE);
			} else {
				dividerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Creates an empty adapter, shows the loading dialog and starts the async load over accounts.
	 * ContactListCallback clears the loading state, and PrimarySectionsCallback is passed as the
	 * second callback.
	 */
	private void setupOthersList() {
		if (othersAdapter == null) {
			othersAdapter = new ContactListAdapter(getActivity());
			othersAdapter.setDisplayMode(128);
			othersList.setAdapter(othersAdapter);

			setLoading(true);
			ContactMapFacade.loadMapAsync(accounts, new ContactListCallback(
					this), new PrimarySectionsCallback(this));
		}
	}

	/**
	 * Same pattern for the current account through loadAllMapAsync, with LoadHideCallback and
	 * SecondarySectionsCallback.
	 */
	private void setupPhoneList() {
		if (phoneAdapter == null) {
			phoneAdapter = new ContactListAdapter(getActivity());
			phoneAdapter.setDisplayMode(64);
			phoneList.setAdapter(phoneAdapter);

			setLoading(true);
			ContactMapFacade.loadAllMapAsync(
					UICommand.getCurrentAccount(),
					new LoadHideCallback(this),
					new SecondarySectionsCallback(this));
		}
	}

	/**
	 * Sums selections across all three tabs, not just the visible one. For example, 2 on main and
	 * 1 on phone give 3, shown in the selected-count title with Confirm enabled. With 0, the title
	 * follows currentTab and Confirm is disabled.
	 */
	final void updateTitle() {
		int allCount = countSelected(0)
				+ countSelected(1)
				+ countSelected(2);
		if (allCount > 0) {
			titleView.setText(getString(R.string.contactlist_title_selected,
					allCount));
			confirmButton.setEnabled(true);
		} else {
			int titleResId = 0;
			// tabs: 0 = main list, 1 = other accounts, 2 = phone
			switch (currentTab) {
			case 0:
				titleResId = R.string.contactlist_title_none;
				break;
			case 1:
				titleResId = R.string.contactlist_title_others;
				break;
			case 2:
				titleResId = R.string.contactlist_title_phone;
				break;
			}
			titleView.setText(getString(titleResId));
			confirmButton.setEnabled(false);
		}
	}

	/**
	 * Uses a tab's adapter count when that adapter exists. Otherwise, or for tabs 1 and 2 while
	 * loading, it counts resultContacts entries carrying the tab's flag: 32, 128 or 64. The flags
	 * for tabs 1 and 2 equal the display modes set on their adapters. An unknown mode returns 0.
	 */
	private int countSelected(int mode) {
		int count = 0;
		switch (mode) {
		case 0:
			if (mainAdapter != null) {
				count = mainAdapter.getSelectedCount();
			} else {
				count = countByFlag(32);
			}
			break;
		case 1:
			if (othersAdapter != null && !loading) {
				count = othersAdapter.getSelectedCount();
			} else {
				count = countByFlag(128);
			}
			break;
		case 2:
			if (phoneAdapter != null && !loading) {
				count = phoneAdapter.getSelectedCount();
			} else {
				count = countByFlag(64);
			}
			break;
		}
		return count;
	}

	private int countByFlag(int flag) {
		int count = 0;
		for (FlaggedMailAddress mailAddress : resultContacts) {
			if (mailAddress.hasFlags(flag)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns early until the views exist and an activity is present. The header counts read tabs
	 * 1 and 2 through countSelected, so they come from flags until those adapters exist; for
	 * example, 3 shows as " ( 3 ) ".
	 */
	private void showMainList() {
		if (mainList == null || getActivity() == null) {
			return;
		}

		setupMainList();

		navigationBar.setListView(mainList);
		navigationBar.setNavigationKeys((Character[]) mainAdapter.getSections());

		othersList.setVisibility(View.GONE);
		phoneList.setVisibility(View.GONE);
		mainList.setVisibility(View.VISIBLE);

		if (otherAccountsGroup.getVisibility() == View.VISIBLE) {
			int count = countSelected(1);
			if (count > 0) {
				otherCountText.setText(" ( " + count + " ) ");
			} else {
				otherCountText.setText("");
			}
		}
		if (phoneGroup.getVisibility() == View.VISIBLE) {
			int count = countSelected(2);
			if (count > 0) {
				phoneCountText.setText(" ( " + count + " ) ");
			} else {
				phoneCountText.setText("");
			}
		}

		// Set before updateTitle so that an empty selection shows the main-list title.
		currentTab = 0;

		updateTitle();
	}

	/**
	 * Reached only from the main-list header, which appears after setupMainList has filled
	 * accounts for the load.
	 */
	private void showOthersList() {
		if (othersList == null || getActivity() == null) {
			return;
		}

		setupOthersList();

		navigationBar.setListView(othersList);
		navigationBar.setNavigationKeys((Character[]) othersAdapter.getSections());
		othersList.setVisibility(View.VISIBLE);
		phoneList.setVisibility(View.GONE);
		mainList.setVisibility(View.GONE);

		currentTab = 1;
		updateTitle();
	}

	private void showPhoneList() {
		if (phoneList == null || getActivity() == null) {
			return;
		}

		setupPhoneList();

		navigationBar.setListView(phoneList);
		navigationBar.setNavigationKeys((Character[]) phoneAdapter.getSections());
		phoneList.setVisibility(View.VISIBLE);
		othersList.setVisibility(View.GONE);
		mainList.setVisibility(View.GONE);

		currentTab = 2;
		updateTitle();
	}

	/**
	 * From the main tab it asks the host to refresh; from either sub-tab it returns to the main
	 * list. It returns false only for a tab value outside 0 to 2.
	 */
	public boolean onBackPressed() {
		switch (currentTab) {
		case 0:
			listener.refresh();
			return true;
		case 1:
			showMainList();
			return true;
		case 2:
			showMainList();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts header rows. On the main list with one header, a tap at position 3
		// is item 2.
		int actualPosition = position
				- currentListView().getHeaderViewsCount();

		currentAdapter().onContactToggled(view, actualPosition);
		updateTitle();
		listener.showMail((FlaggedMailAddress) currentAdapter().getItem(actualPosition));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ibtn_back:
		case R.id.top_btn_cancel:
			// Back and cancel share onBackPressed, so both act according to the current tab.
			onBackPressed();
			break;
		case R.id.top_ibtn_confirm:
			// Passes the live list itself, not a copy.
			listener.showMails(getResultContacts());
			break;
		case R.id.contact_list_from_phone:
			showPhoneList();
			break;
		case R.id.contact_list_from_other_accounts:
			showOthersList();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateIcons(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Returns the field itself, so callers see the fragment's list and any changes they make to
	 * it.
	 */
	public List<FlaggedMailAddress> getResultContacts() {
		return resultContacts;
	}

	public List<FlaggedMailAddress> getSelectedList() {
		return selectedContacts;
	}

	/**
	 * With true, shows a new dialog and replaces the stored reference. With false, dismisses the
	 * stored dialog if it is showing. The flag it sets changes how countSelected counts.
	 */
	void setLoading(boolean result) {
		if (result) {
			loadingDialog = LoadingDialog.show(getActivity(), null,
					getString(R.string.fileexplorer), false);
			loading = true;
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loading = false;
		}
	}

	final boolean isActive() {
		return isAdded() && getActivity() != null;
	}

	/**
	 * An unknown tab falls back to othersList.
	 */
	private ListView currentListView() {
		ListView listView = othersList;
		switch (currentTab) {
		case 0:
			listView = mainList;
			break;
		case 1:
			listView = othersList;
			break;
		case 2:
			listView = phoneList;
			break;
		}
		return listView;
	}

	/**
	 * An unknown tab falls back to mainAdapter; currentListView falls back to othersList instead.
	 */
	private ContactListAdapter currentAdapter() {
		ContactListAdapter ada = mainAdapter;
		switch (currentTab) {
		case 0:
			ada = mainAdapter;
			break;
		case 1:
			ada = othersAdapter;
			break;
		case 2:
			ada = phoneAdapter;
			break;
		}
		return ada;
	}
}

/*
 * Feeds a list view from address strings, inflating one sign-out row per address and routing each
 * button press to the callback set beforehand; setAccounts replaces the list and refreshes the
 * view.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of WebmailLogoutActivity: one address signed in to webmail per row, with a sign-out
 * button that hands the address to the LogoutCallback.
 */
public class LogoutAccountAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 until setAccounts is called.
	 */
	private List<String> accounts = new ArrayList<String>();
	private LogoutCallback logoutCallback;

	public LogoutAccountAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setLogoutCallback(LogoutCallback callback) {
		logoutCallback = callback;
	}

	public void setAccounts(List<String> accounts) {
		this.accounts = accounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.webmail_logout_item, parent, false);
		}
		// Final so the click listener captures this row's address; a recycled view gets a new
		// listener on each bind, so its button never keeps an earlier row's address.
		final String address = accounts.get(position);
		((TextView) view.findViewById(R.id.tv_logout_account)).setText(address);
		view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses before setLogoutCallback are ignored.
				if (logoutCallback != null) {
					logoutCallback.onLogout(address);
				}
			}
		});
		return view;
	}
}

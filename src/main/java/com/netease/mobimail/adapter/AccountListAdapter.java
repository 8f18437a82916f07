/*
 * Shows mail accounts as rows of icon plus email address. Each row view is inflated once and
 * stores an AccountViewHolder in its tag, so a recycled row is rebound without another
 * findViewById. getView rebinds every field on each call, because a recycled row still shows the
 * previous account's icon, text and check mark.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;

import java.util.List;

/**
 * Account list for launch, read once in the constructor from UICommand.getAllAccounts(). Accounts
 * changed later appear only in a new adapter or through setAccounts. With setShowSelected(true) the
 * row of the selected account carries a check mark.
 */
public class AccountListAdapter extends BaseAdapter {

    private List items = null;
    private Context context;
    private LayoutInflater inflater = null;
    private MailAccount selectedAccount;
    private boolean showSelected = false;

    public AccountListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = UICommand.getAllAccounts();
    }

    public void setAccounts(List accounts) {
        items = accounts;
        notifyDataSetChanged();
    }

    /**
     * The new selection does not call notifyDataSetChanged, so rows already on screen keep their
     * old check mark until they are redrawn.
     */
    public void setSelectedAccount(MailAccount account) {
        selectedAccount = account;
    }

    /**
     * Like setSelectedAccount, this only takes effect on rows drawn later.
     */
    public void setShowSelected(boolean show) {
        showSelected = show;
    }

    public int getCount() {
        // A null list gives a count of 0, so the list asks for no rows and getItem and getView are
        // not reached with a null list.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so an id refers to a different account after setAccounts
        // reorders the list.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        MailAccount account = (MailAccount) items.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.launch_account_list_item, parent, false);
            AccountViewHolder holder = new AccountViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.account_list_item_icon);
            holder.name = (TextView) view.findViewById(R.id.account_list_item_name);
            view.setTag(holder);
        }
        // The holder is read from the tag for both fresh and recycled views, so the binding below
        // has a single path.
        AccountViewHolder holder = (AccountViewHolder) view.getTag();
        int icon = FolderAccountAdapter.getAccountIcon(account);
        holder.icon.setImageResource(icon);
        holder.name.setText(account.getEmail());
        // Selection is matched by reference (==), so a different MailAccount object for the same
        // address gets no check mark; passing 0 clears the right drawable that a recycled row may
        // still carry.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, showSelected && account == selectedAccount
                ? R.drawable.img_mail_folder_account_list_selected : 0, 0);
        return view;
    }

}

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
 * changed later appear only in a new adapter.
 */
public class AccountListAdapter extends BaseAdapter {

    private List items = null;
    private Context context;
    private LayoutInflater inflater = null;

    public AccountListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = UICommand.getAllAccounts();
    }

    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        MailAccount account = (MailAccount) items.get(position);
        // Recycled rows keep their holder. Icon and email are rebound on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.launch_account_list_item, parent, false);
            AccountViewHolder holder = new AccountViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.account_list_item_icon);
            holder.name = (TextView) view.findViewById(R.id.account_list_item_name);
            view.setTag(holder);
        }
        AccountViewHolder holder = (AccountViewHolder) view.getTag();
        int icon = FolderAccountAdapter.getAccountIcon(account);
        holder.icon.setImageResource(icon);
        holder.name.setText(account.getEmail());
        return view;
    }

}

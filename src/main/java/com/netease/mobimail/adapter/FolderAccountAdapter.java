/*
 * Lists every mail account for the folder screen, marking the current one and showing its inbox
 * unread count; a row tap runs FolderAccountSwitchTask through FolderAccountClickListener.
 * getAccountIcon maps an address to a provider icon through getProviderType, which checks domain
 * suffixes in a fixed order where the first match wins. The account list is fetched once in the
 * constructor and never refreshed here.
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
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;

import java.util.List;

/**
 * adapter for account list
 */
@SuppressWarnings("unchecked")
public class FolderAccountAdapter extends BaseAdapter {
	
	MailCenterActivity activity = null;
	private LayoutInflater inflater = null;
	private List accounts = null;
	
	/**
	 * The context must be a MailCenterActivity; any other context fails the cast.
	 */
	public FolderAccountAdapter(Context context) {
		activity = (MailCenterActivity) context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		accounts = UICommand.getAllAccounts();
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the XML root are not applied.
			convertView =inflater.inflate(R.layout.mail_folder_account_list_item, null);
			
			FolderAccountHolder holder = new FolderAccountHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.mail_folder_account_list_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.mail_folder_account_list_item_name);
			holder.countView = (TextView) convertView.findViewById(R.id.mail_folder_account_list_item_num);
			convertView.setTag(holder);
		}
		
		FolderAccountHolder holder = (FolderAccountHolder)convertView.getTag();
		// The holder is rebound to this position's account; the click path reads holder.account at
		// tap time, so it follows the row's current binding.
		holder.account = (MailAccount) getItem(position);
		
		// Compares addresses, not objects, to mark the current account; resource 0 clears the icon
		// on other rows.
		if (holder.account.getEmail().equals(UICommand.getCurrentAccount().getEmail())) {
			holder.icon.setImageResource(R.drawable.img_mail_folder_account_list_selected);
		} else {
			holder.icon.setImageResource(0);
		}
		
		convertView.setOnClickListener(new FolderAccountClickListener(this, holder));
		
		holder.nameView.setText(holder.account.getEmail());
		// The INBOX unread count is looked up on every bind; zero or negative hides the badge.
		int num = UICommand.getUnreadMailCount(holder.account, "INBOX");
		
		if (num <= 0) {
			holder.countView.setVisibility(View.GONE);
		} else {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText(num + "");
		}
				
		return convertView;
	}
	
	/**
	 * 获取当前账号所属邮箱服务商的类型
	 * @param account
	 * @return 0-17 当前邮箱帐号所属类型
	 */
	private static int getProviderType(MailAccount account) {
		int type = 0;
		String mail = account.getEmail();
		if (mail.endsWith("@163.com")) {
			type = 0;
		} else if (mail.endsWith("@126.com")) {
			type = 1;
		} else if (mail.endsWith("@yeah.net")) {
			type = 2;
		} else if (mail.endsWith("@188.com")) {
			type = 3;
		} else if (mail.endsWith("@vip.126.com") 
				|| mail.endsWith("vip.163.com") 
				|| mail.endsWith("@vip.188.com")) {
			
			type = 4; // vip mail
		} else if (account.isLoginPending()) {
			type = 7;
		} else if (mail.endsWith("@21cn.com") 
				|| mail.endsWith("@vip.21cn.com")) {
			
			type = 5;
		} else if (mail.endsWith("@139.com") 
				|| mail.endsWith("@vip.139.com")) {
			
			type = 6;
		}
		else if (mail.endsWith("@189.com") 
				|| mail.endsWith("@vip.189.com")) {
			
			type = 8;
		}
		else if (UICommand.isGmailAddress(mail)) {
			type = 9;
		}
		else if (mail.endsWith("@hotmail.com")) {
			type = 10;
		}
		else if (mail.endsWith("@outlook.com") || mail.endsWith("@msn.com") || mail.endsWith("@live.com") || mail.endsWith("@live.cn")) {
			type = 12;
		}
		else if (mail.endsWith("@qq.com") || mail.endsWith("@vip.qq.com") || mail.endsWith("@foxmail.com")) {
			type = 13;
		}
		else if (mail.endsWith("@sina.com") || mail.endsWith("@sina.cn") || mail.endsWith("@vip.sina.com") || mail.endsWith("@sina.com.cn")) {
			type = 14;
		}
		else if (mail.endsWith("@sohu.com") || mail.endsWith("@vip.sohu.com")) {
			type = 15;
		}
		else if (mail.endsWith("@tom.com") || mail.endsWith("@vip.tom.com")) {
			type = 16;
		}
		else if (mail.endsWith("@yahoo.com") || mail.endsWith("@yahoo.com.cn") || mail.endsWith("@yahoo.cn")) {
			type = 17;
		}
		else {
			// Any address matching no branch gets 11.
			type = 11;
		}
		return type;
	}
	
	public static int getAccountIcon(MailAccount account) {
		int iconType = getProviderType(account);
		// Types without a branch, including 11, keep this generic icon.
		int id = R.drawable.img_mail_folder_account_list_item_type_other;
		if(iconType == 0)
			id = R.drawable.img_mail_folder_account_list_item_type_163;
		else if(iconType == 1)
			id = R.drawable.img_mail_folder_account_list_item_type_126;
		else if(iconType == 2)
			id = R.drawable.img_mail_folder_account_list_item_type_yeah;
		else if(iconType == 3)
			id = R.drawable.img_mail_folder_account_list_item_type_188;
		else if(iconType == 4)
			id = R.drawable.img_mail_folder_account_list_item_type_vip;
		else if(iconType == 5)
			id = R.drawable.img_mail_folder_account_list_item_type_21cn;
		else if(iconType == 6)
			id = R.drawable.img_mail_folder_account_list_item_type_139;
		else if(iconType == 7)
			id = R.drawable.img_mail_folder_account_list_item_type_163ent;
		else if(iconType == 8)
			id = R.drawable.img_mail_folder_account_list_item_type_189;
		else if(iconType == 9)
			id = R.drawable.img_mail_folder_account_list_item_type_gmail;
		else if(iconType == 10)
			id = R.drawable.img_mail_folder_account_list_item_type_hotmail;
		else if(iconType == 12)
			id = R.drawable.img_mail_folder_account_list_item_type_outlook;
		else if(iconType == 13)
			id = R.drawable.img_mail_folder_account_list_item_type_qq;
		else if(iconType == 14)
			id = R.drawable.img_mail_folder_account_list_item_type_sina;
		else if(iconType == 15)
			id = R.drawable.img_mail_folder_account_list_item_type_sohu;
		else if(iconType == 16)
			id = R.drawable.img_mail_folder_account_list_item_type_tom;
		else if(iconType == 17)
			id = R.drawable.img_mail_folder_account_list_item_type_yahoo;
		return id;
	}

}

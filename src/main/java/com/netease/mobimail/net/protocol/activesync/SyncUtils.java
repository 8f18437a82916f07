package com.netease.mobimail.net.protocol.activesync;

import android.content.SharedPreferences;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-account sync settings of the account settings pages (auto sync range, deleted-mail
 * retention, deletions synced to the server), kept in the "sync_settings" preferences by address.
 */
public class SyncUtils {
	private static SharedPreferences prefs() {
		return MailUtils.getAppContext().getSharedPreferences("sync_settings", 0);
	}

	/** The option values (title string ids) of every sync policy, in the order the page lists them. */
	public static List<Integer> getSyncOptions() {
		List<Integer> options = new ArrayList<Integer>();
		for (SyncPolicy policy : SyncPolicy.values()) {
			options.add(policy.getValue());
		}
		return options;
	}

	/** The title string id of the account's sync policy (three days until one is chosen). */
	public static int getSyncPolicyResId(MailAccount account) {
		return SyncPolicy.valueOf(prefs().getString("policy_" + account.getEmail(), SyncPolicy.threeDays.name())).getValue();
	}

	/** Stores the policy whose option value this is (by its name, string ids change between builds). */
	public static void setSyncPolicy(MailAccount account, int optionValue) {
		for (SyncPolicy policy : SyncPolicy.values()) {
			if (policy.getValue() == optionValue) {
				prefs().edit().putString("policy_" + account.getEmail(), policy.name()).commit();
			}
		}
	}

	/** Whether deleting a mail here deletes it on the server too (on until switched off). */
	public static boolean isServerSyncEnabled(MailAccount account) {
		return prefs().getBoolean("server_sync_" + account.getEmail(), true);
	}

	public static void setServerSyncEnabled(MailAccount account, boolean enabled) {
		prefs().edit().putBoolean("server_sync_" + account.getEmail(), enabled).commit();
	}

	/** After how many days deleted mails are removed for good; 0 = never. */
	public static int getAutoRemoveDays(MailAccount account) {
		return prefs().getInt("auto_remove_" + account.getEmail(), 0);
	}

	public static void setAutoRemoveDays(MailAccount account, int days) {
		prefs().edit().putInt("auto_remove_" + account.getEmail(), days).commit();
	}
}

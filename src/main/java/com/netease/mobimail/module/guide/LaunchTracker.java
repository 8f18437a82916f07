package com.netease.mobimail.module.guide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.AppSettings;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.stat.StatisticsManager;

/**
 * Manage application launches, to see whether it is the first launch of the
 * application or the program is upgraded, and which guides were shown.
 * 
 */
public final class LaunchTracker {

	private static LaunchTracker instance = new LaunchTracker();

	private AppSettings settings = null;

	private LaunchTracker() {
		try {
			// If loading throws, settings stays null.
			settings = DataManager.getInstance().getUserGuide();
		} catch (MailException e) {
			e.printStackTrace();
		}
	}

	public static LaunchTracker getInstance() {
		return instance;
	}

	/**
	 * Check for application version.
	 */
	public void checkVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		// With no PackageManager, info stays null and nothing is saved.
		if (pm != null) {
			try {
				info = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Returns without saving anything.
				return;
			}
		}
		if (info != null) {
			if (info.versionCode > settings.getVersionCode()) {
				// A stored version of 0 means no earlier install. That path counts no update and
				// keeps the local cache.
				if (settings.getVersionCode() != 0) {
					// upgrade from previous version.
					StatisticsManager.getInstance().recordCount("update", Boolean.valueOf(true),
					    new Object[0]);
					StatisticsManager.getInstance().recordCount("channel", "default", new Object[0]);
					UICommand.clearLocalCache();
				}
				settings.setVersionCode(info.versionCode);
				// Restarting the count after an install or upgrade delays guide 4 again.
				settings.setLaunchCount(0);
			}
			// Saves on every call, even when nothing changed.
			DataManager.getInstance().saveUserGuide(settings);
		}
	}

	/**
	 * Record the launch for program.
	 */
	public void recordLaunch(Context context) {
		settings.setLaunchCount(settings.getLaunchCount() + 1);
		DataManager.getInstance().saveUserGuide(settings);
	}

	/**
	 * Check whether the guide of the specified flag is still due, i.e. the flag
	 * is not marked yet.
	 */
	public boolean isGuideDue(int flagBit) {
		// && binds tighter than ||. Flag 4 also needs a launch count above 1 and not the first
		// launch: count 1 is never due, count 2 is due if its bit is clear.
		return (flagBit != 4 || !isFirstLaunch() && settings
		    .getLaunchCount() > 1)
		    && ((settings.getFlags() & flagBit) == 0);
	}

	/**
	 * Set the flag identified by the specified flagBit.
	 */
	public void markFlag(int flagBit) {
		// Bits are only ever added here, so marking is idempotent.
		settings.setFlags(settings.getFlags() | flagBit);
		DataManager.getInstance().saveUserGuide(settings);
	}

	/**
	 * Set onboarded as true.
	 */
	public void markOnboarded() {
		settings.setOnboarded(true);
		DataManager.getInstance().saveUserGuide(settings);
	}

	/**
	 * Set promo seen as true.
	 */
	public void markPromoSeen() {
		settings.setPromoSeen(true);
		DataManager.getInstance().saveUserGuide(settings);
	}

	/**
	 * Check whether have launched the application before or not.
	 */
	public boolean isFirstLaunch() {
		return settings.isFirstLaunch();
	}

	/**
	 * Whether the application has been upgraded.
	 */
	public boolean isUpgraded() {
		return settings.isUpgraded();
	}
}

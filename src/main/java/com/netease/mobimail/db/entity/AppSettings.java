package com.netease.mobimail.db.entity;

/**
 * The user-guide record that DataManager keeps in preferences (keys userguide, usercount,
 * userguideversion, userguidefilter, hasshownmultiseltip, hasshownmailtooltip): the guide bits
 * and their counter, the launch count, the version code seen last, the guide-due bits, and two
 * "already shown" marks.
 */
public class AppSettings {
	private int guideFlags;
	private int launchCount;
	private int versionCode;
	private int flags;
	private boolean onboarded;
	private boolean promoSeen;

	public int getGuideFlags() {
		return guideFlags;
	}

	public void setGuideFlags(int guideFlags) {
		this.guideFlags = guideFlags;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * True once the multi-select tip has been shown (stored as hasshownmultiseltip).
	 */
	public boolean isFirstLaunch() {
		return onboarded;
	}

	public void setOnboarded(boolean onboarded) {
		this.onboarded = onboarded;
	}

	/**
	 * True once the mail tooltip has been shown (stored as hasshownmailtooltip).
	 */
	public boolean isUpgraded() {
		return promoSeen;
	}

	public void setPromoSeen(boolean promoSeen) {
		this.promoSeen = promoSeen;
	}
}

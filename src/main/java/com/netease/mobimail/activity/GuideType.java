package com.netease.mobimail.activity;

/**
 * Which mailbox setting QQGuideActivity's web page walks the user through; handed over in the
 * start intent as its ordinal.
 */
public enum GuideType {
	ENABLE_IMAP
}

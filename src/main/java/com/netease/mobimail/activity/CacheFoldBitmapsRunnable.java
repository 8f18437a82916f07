package com.netease.mobimail.activity;

/**
 * Posted once the Cc and Bcc rows are laid out: caches their images for the fold animation.
 */
class CacheFoldBitmapsRunnable implements Runnable {
	final MailComposeActivity activity;

	CacheFoldBitmapsRunnable(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.cacheSignatureBitmaps();
	}
}

/*
 * Part of the stand-in for the social-network share SDK (a sign-in service that can't be had here;
 * see ActivityResultListener). The outcome of a share from the share panel
 * (DefaultShareHelper.share): the channel it went out on (2 = the social network's own sign-in,
 * 3 = another app), with the shared text, or the error's message.
 */
package com.netease.mobimail.share;

public interface ShareCallback {
	void onShareResult(int channel, String message);
}

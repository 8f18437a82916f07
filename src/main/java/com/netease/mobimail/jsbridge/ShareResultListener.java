package com.netease.mobimail.jsbridge;

/**
 * The screen hosting a page with WebDataProvider: the page asks for a share of this text and
 * picture (callback = the page's function for the outcome).
 */
public interface ShareResultListener {
	void onShareResult(int type, String txt, String imgUrl, String callback);
}

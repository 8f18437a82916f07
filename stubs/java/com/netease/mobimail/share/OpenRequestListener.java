/*
 * Part of the stand-in for the social-network share SDK (a sign-in service that can't be had here;
 * see ActivityResultListener). The requests a shared/promoted web page makes to the screen that
 * shows it: open another page (protected: closing the ones open), close, send an SMS, reload,
 * cancel or dismiss what runs, copy a text.
 */
package com.netease.mobimail.share;

public interface OpenRequestListener {
	void onOpenRequest(boolean isProtected, String url, String title);

	void onCloseRequest(int id);

	void onSmsRequest(int id, String number, String message);

	void onRefreshRequest(int id);

	void onCancelRequest(int id);

	void onDismissRequest(int id);

	void onCopyRequest(int id, String message, String title);
}

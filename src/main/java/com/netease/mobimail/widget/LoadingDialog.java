/*
 * Shows a progress dialog with a rotating spinner, a message and, optionally, a sub-message line.
 * The static show helpers build, configure and display it in one call. Its views exist only after
 * onCreate inflates a layout, so setMessage stores any earlier message and onCreate applies it.
 * The spinner starts rotating 200 ms after creation, through AnimationHandler.
 */
package com.netease.mobimail.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;

public class LoadingDialog extends AlertDialog {
	/**
	 * Fixed in the constructor; onCreate uses it to pick between the two layouts.
	 */
	private boolean showSubMessage = false;
	private TextView messageView;
	private TextView subMessageView;
	ImageView spinnerImage;
	/**
	 * Holds a message set before onCreate found the message view.
	 */
	private CharSequence pendingMessage;
	private Context context;
	private Handler handler;

	public LoadingDialog(Context context, boolean showSubMessage) {
		super(context);
		this.context = context;
		this.showSubMessage = showSubMessage;
	}

	public static LoadingDialog show(Context context, CharSequence title,
			CharSequence message, boolean cancelable) {
		return show(context, title, message, false, cancelable, null);
	}
	
	public static LoadingDialog show(Context context, CharSequence title,
			CharSequence message, boolean showSubMessage, boolean cancelable) {
		return show(context, title, message, showSubMessage, cancelable, null);
	}
	
	public static LoadingDialog show(Context context, CharSequence title,
			CharSequence message, boolean showSubMessage, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context, showSubMessage);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * Which layout is inflated decides whether subMessageView exists; spinnerImage and messageView
	 * are looked up in both layouts.
	 */
	protected void onCreate(Bundle icicle) {
		if (showSubMessage) {
			setContentView(R.layout.spinner_progress_with_submessage);
			subMessageView = (TextView) findViewById(R.id.submessage);
		} else {
			setContentView(R.layout.spinner_progress);
		}
		spinnerImage = (ImageView) findViewById(R.id.progress);
		messageView = (TextView) findViewById(R.id.message);
		// messageView is already assigned at this point, so the stored text goes to the view
		// instead of being stored again.
		if (pendingMessage != null) {
			setMessage(pendingMessage);
		}
		Animation rotation = AnimationUtils.loadAnimation(context,
				R.anim.spinner_progress_rotate);
		handler = new AnimationHandler(this, rotation);
		// AnimationHandler reads spinnerImage, which is assigned above, before this message is
		// queued.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Before onCreate only the latest message is kept; a later call replaces an earlier one.
	 */
	public void setMessage(CharSequence message) {
		if (messageView != null) {
			messageView.setText(message);
		} else {
			pendingMessage = message;
		}
	}
	
	/**
	 * Without the sub-message layout, subMessageView stays null and the text is dropped rather
	 * than kept for later.
	 */
	public void setSubMessage(CharSequence message) {
		if (subMessageView != null) {
			subMessageView.setText(message);
		}
	}
}

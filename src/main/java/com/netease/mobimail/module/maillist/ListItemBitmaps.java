/*
 * Decodes and holds the bitmaps the mail list draws its rows with: status icons, check boxes, row
 * backgrounds, normal and pressed buttons for row operations, and balloon pieces. All of these are
 * decoded from resources once, in the constructor. Every bitmap decoded here, and any bitmap
 * passed to addBitmap, is recorded in one list so recycleBitmaps can free them together.
 * loadAnimations can replace the header arrows and the header and footer loading animations with
 * images stored locally for an active ad. It pushes these into the list's header and footer
 * managers.
 */
package com.netease.mobimail.module.maillist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.model.ad.PushImage;
import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListItemBitmaps {
	Bitmap flagIcon;
	Bitmap unreadIcon;
	Bitmap replyIcon;
	Bitmap attachIcon;
	Bitmap forwardIcon;
	Bitmap outIcon;
	Bitmap checkNormalIcon;
	Bitmap checkSelectedIcon;
	Bitmap opsReadNormal;
	Bitmap opsReadPressed;
	Bitmap opsUnreadNormal;
	Bitmap opsUnreadPressed;
	Bitmap opsFlagNormal;
	Bitmap opsFlagPressed;
	Bitmap opsUnflagNormal;
	Bitmap opsUnflagPressed;
	Bitmap opsMoveNormal;
	Bitmap opsMovePressed;
	Bitmap opsDeleteNormal;
	Bitmap opsDeletePressed;
	Bitmap balloonLeft;
	Bitmap balloonMid;
	Bitmap balloonRight;
	Bitmap markFilter;
	Bitmap itemBackground;
	Bitmap itemPressedBackground;
	Bitmap itemActiveBackground;
	Bitmap sendErrorIcon;

	/**
	 * Holds every bitmap this object owns, including ones decoded elsewhere and handed in through
	 * addBitmap. It can hold nulls, because BitmapFactory returns null when decoding fails.
	 */
	private ArrayList loadedBitmaps = new ArrayList();
	private MailListView listView;

	public ListItemBitmaps(MailListView listView) {
		this.listView = listView;

		loadBitmaps();
	}

	private void loadBitmaps() {
		Resources res = listView.getResources();

		flagIcon = decodeBitmap(res, R.drawable.img_mail_center_list_item_flag);
		unreadIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_unread);
		replyIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_reply);
		attachIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_attach);
		forwardIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_forward);
		outIcon = decodeBitmap(res, R.drawable.img_mail_center_list_item_out);
		checkNormalIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_check_normal);
		checkSelectedIcon = decodeBitmap(res,
				R.drawable.img_mail_center_list_item_check_selected);
		opsReadNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_read_normal);
		opsReadPressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_read_pressed);
		opsUnreadNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_unread_normal);
		opsUnreadPressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_unread_pressed);
		opsFlagNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_flag_normal);
		opsFlagPressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_flag_pressed);
		opsUnflagNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_unflag_normal);
		opsUnflagPressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_unflag_pressed);
		opsMoveNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_move_normal);
		opsMovePressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_move_pressed);
		opsDeleteNormal = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_delete_normal);
		opsDeletePressed = decodeBitmap(res,
				R.drawable.btn_mail_center_list_item_ops_delete_pressed);

		balloonLeft = decodeBitmap(res, R.drawable.bg_shake_balloon_left);
		balloonMid = decodeBitmap(res, R.drawable.bg_shake_balloon_mid);
		balloonRight = decodeBitmap(res, R.drawable.bg_shake_balloon_right);

		markFilter = decodeBitmap(res, R.drawable.img_mark_filter);

		itemBackground = decodeBitmap(res,
				R.drawable.bg_mail_center_list_item_normal);
		itemPressedBackground = decodeBitmap(res,
				R.drawable.bg_mail_center_list_item_pressed);
		itemActiveBackground = decodeBitmap(res,
				R.drawable.bg_mail_center_list_item_pressed);
		sendErrorIcon = decodeBitmap(res, R.drawable.img_send_error);
	}

	/**
	 * All resource bitmaps go through here so that each one is registered for recycling.
	 */
	private Bitmap decodeBitmap(Resources res, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		loadedBitmaps.add(bitmap);
		return bitmap;
	}

	public Bitmap getFlagIcon() {
		return flagIcon;
	}

	public Bitmap getUnreadIcon() {
		return unreadIcon;
	}

	public Bitmap getReplyIcon() {
		return replyIcon;
	}

	public Bitmap getAttachIcon() {
		return attachIcon;
	}

	public Bitmap getForwardIcon() {
		return forwardIcon;
	}

	public Bitmap getOutIcon() {
		return outIcon;
	}

	public Bitmap getCheckNormalIcon() {
		return checkNormalIcon;
	}

	public Bitmap getCheckSelectedIcon() {
		return checkSelectedIcon;
	}

	public Bitmap getItemBackground() {
		return itemBackground;
	}

	public Bitmap getItemPressedBackground() {
		return itemPressedBackground;
	}

	public Bitmap getItemActiveBackground() {
		return itemActiveBackground;
	}

	public Bitmap getSendErrorIcon() {
		return sendErrorIcon;
	}

	/**
	 * Indexes 0 to 5 map to unread, read, unflag, flag, move and delete. normal picks the
	 * unpressed image. Any other index returns null.
	 */
	public Bitmap getOpsIcon(int index, boolean normal) {
		Bitmap bitmap = null;

		switch (index) {
		case 0:
			bitmap = normal ? opsUnreadNormal : opsUnreadPressed;
			break;
		case 1:
			bitmap = normal ? opsReadNormal : opsReadPressed;
			break;
		case 2:
			bitmap = normal ? opsUnflagNormal : opsUnflagPressed;
			break;
		case 3:
			bitmap = normal ? opsFlagNormal : opsFlagPressed;
			break;
		case 4:
			bitmap = normal ? opsMoveNormal : opsMovePressed;
			break;
		case 5:
			bitmap = normal ? opsDeleteNormal : opsDeletePressed;
			break;
		}

		return bitmap;
	}

	/**
	 * direction must not be null, since equals is called on it. A string other than "left", "mid"
	 * or "right" returns null.
	 */
	public Bitmap getBalloonBackground(String direction) {
		if (direction.equals("left")) {
			return balloonLeft;
		} else if (direction.equals("mid")) {
			return balloonMid;
		} else if (direction.equals("right")) {
			return balloonRight;
		}
		return null;
	}

	public Bitmap getMarkFilter() {
		return markFilter;
	}

	/**
	 * Measured from the read button's normal bitmap only.
	 */
	public int getOpsIconWidth() {
		return opsReadNormal.getWidth();
	}

	public int getOpsIconHeight() {
		return opsReadNormal.getHeight();
	}

	/**
	 * Frees every registered bitmap and skips nulls. Recycled bitmaps can no longer be drawn, so
	 * call this only once the list stops drawing them.
	 */
	public void recycleBitmaps() {
		for (Object item : loadedBitmaps) {
			Bitmap bitmap = (Bitmap) item;
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	public void addBitmap(Bitmap bitmap) {
		loadedBitmaps.add(bitmap);
	}

	public void loadAnimations() {
		DisplayMetrics dm = UiUtils.getDisplayMetrics3(listView.getContext());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inScaled set, decodeFile scales each image from inDensity to the screen's
		// inTargetDensity.
		opts.inTargetDensity = dm.densityDpi;
		opts.inDensity = UiUtils.convertDimension(dm, opts.inTargetDensity);
		opts.inScaled = true;

		int frameIntervalMillis = 0;
		String downIconFolder = null;
		String refreshAnimFolder = null;
		// Only the active ad that findActiveAd returns for 1 is read. If anything along the way is
		// null or empty, both folders stay null and the method changes nothing.
		AdContainer container = UICommand.getAdContainer();
		List<PushMessage> ads;
		if (container != null && (ads = container.getAds()) != null
				&& ads.size() > 0) {
			PushMessage pushRefreshAnim = container.findActiveAd(1);
			if (pushRefreshAnim != null) {
				List<PushImage> images = pushRefreshAnim.getImages();
				if (images != null && images.size() > 0) {
					for (PushImage image : images) {
						if (image != null) {
							// position 0: arrow icons, position 1: refresh animation frames
							if (image.getPosition() == 0) {
								downIconFolder = image.getLocalPath();
							} else if (image.getPosition() == 1) {
								refreshAnimFolder = image.getLocalPath();
								frameIntervalMillis = image.getFrameInterval();
							}
						}
					}
				}
			}
		}

		if (downIconFolder != null) {
			File folder = new File(downIconFolder);
			if (folder.exists() && folder.isDirectory()) {
				File[] children = folder.listFiles();
				// The arrow folder is used only if it holds exactly two files.
				if (children.length == 2) {
					for (File child : children) {
						// A file name containing "down" goes to the down arrow. This test runs
						// first, so a name containing both words also counts as down.
						if (child.getName().contains("down")) {
							Bitmap bitmap = BitmapFactory.decodeFile(child.getPath(), opts);
							listView.getHeaderManager().setArrowDownImage(bitmap);
							// Registered so that recycleBitmaps frees the ad images too.
							addBitmap(bitmap);
						}
						else if(child.getName().contains("up")) {
							Bitmap bitmap = BitmapFactory.decodeFile(child.getPath(), opts);
							listView.getHeaderManager().setArrowUpImage(bitmap);
							addBitmap(bitmap);
						}
					}
				}
			}
		}

		if (refreshAnimFolder != null) {
			File folder = new File(refreshAnimFolder);
			if (folder.exists() && folder.isDirectory()) {
				File[] children = folder.listFiles();
				ArrayList<String> childPaths = new ArrayList<String>();
				for (File child : children) {
					childPaths.add(child.getPath());
				}

				if (childPaths.size() != 0) {
					// Frames play in path string order. For example, "frame10" sorts before
					// "frame2", so file names need equal-length numbering.
					Collections.sort(childPaths);

					AnimationDrawable headerAnim = new AnimationDrawable();
					AnimationDrawable footerAnim = new AnimationDrawable();
					AnimationDrawable footerLoadAnim = new AnimationDrawable();
					AnimationDrawable footerSearchAnim = new AnimationDrawable();
					// Each frame is decoded once. The same bitmap is shared by all four
					// animations, each through its own BitmapDrawable wrapper.
					for (String childPath : childPaths) {
						Bitmap bitmap = BitmapFactory
								.decodeFile(childPath, opts);
						addBitmap(bitmap);
						headerAnim.addFrame(new BitmapDrawable(listView
								.getResources(), bitmap), frameIntervalMillis);
						footerAnim.addFrame(new BitmapDrawable(listView
								.getResources(), bitmap), frameIntervalMillis);
						footerLoadAnim.addFrame(new BitmapDrawable(listView
								.getResources(), bitmap), frameIntervalMillis);
						footerSearchAnim.addFrame(new BitmapDrawable(listView
								.getResources(), bitmap), frameIntervalMillis);
					}

					// Not one-shot, so every animation loops until it is stopped.
					headerAnim.setOneShot(false);
					footerAnim.setOneShot(false);
					footerLoadAnim.setOneShot(false);
					footerSearchAnim.setOneShot(false);

					// The background is set first, and then the cached animation is reloaded.
					// Reversing the order would reload the old drawable.
					listView.getHeaderManager().setProgressBackground(
							headerAnim);
					listView.getFooterManager().setLoadingBackgrounds(footerLoadAnim,
							footerAnim, footerSearchAnim);
					listView.getHeaderManager().reloadProgressAnimation();
					// The footer receives its three loop animations, then is asked to refresh its
					// animation drawables.
					listView.getFooterManager().refreshAnimationDrawables();
				}
			}
		}
	}
}

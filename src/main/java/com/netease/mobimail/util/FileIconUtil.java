package com.netease.mobimail.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.netease.mobimail.R;

import java.io.File;

/**
 * File-type helpers for attachments and local files: the name and extension of a path, its MIME
 * type and icon, whether it is an image, and the AttachmentInfo of a file or content URI.
 */
public final class FileIconUtil {

	/**
	 * The text after the last '/', the whole text when there is none.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The lower-case extension of the file name with its dot, e.g. ".png", or "" when it has none.
	 */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot).toLowerCase();
	}

	/**
	 * The MIME type known for the extension, else "application/octet-stream".
	 */
	public static String getMimeType(String path) {
		String extension = getFileExtension(path);
		String mimeType = extension.length() > 1
				? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1)) : null;
		return mimeType == null ? "application/octet-stream" : mimeType;
	}

	public static boolean isImage(String path) {
		return path != null && getMimeType(path).startsWith("image/");
	}

	public static boolean isGif(String path) {
		return path != null && ".gif".equals(getFileExtension(path));
	}

	/**
	 * The statistics key of a sent attachment: "send-image-attach" for images, null for files
	 * that are not counted.
	 */
	public static String getStatKey(String path) {
		return isImage(path) ? "send-image-attach" : null;
	}

	/**
	 * The icon shown for a file, by its name or MIME type: the attachment icon.
	 */
	public static int getIconResId(String nameOrMimeType) {
		return R.drawable.img_mail_center_list_item_attach;
	}

	public static Drawable getFileIcon(Context context, String name) {
		return context.getResources().getDrawable(getIconResId(name));
	}

	public static AttachmentInfo fromPath(String path) {
		File file = new File(path);
		AttachmentInfo info = new AttachmentInfo();
		info.setPath(path);
		info.setUri(Uri.fromFile(file));
		info.setName(file.getName());
		info.setSize(file.length());
		info.setMimeType(getMimeType(path));
		return info;
	}

	/**
	 * A file URI is read from the file itself; a content URI from its provider's name, size and
	 * data path. Null when the provider knows nothing of the URI.
	 */
	public static AttachmentInfo fromUri(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return fromPath(uri.getPath());
		}
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		AttachmentInfo info = null;
		if (cursor.moveToFirst()) {
			info = new AttachmentInfo();
			info.setUri(uri);
			int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			info.setName(column < 0 ? uri.getLastPathSegment() : cursor.getString(column));
			column = cursor.getColumnIndex(OpenableColumns.SIZE);
			info.setSize(column < 0 ? 0 : cursor.getLong(column));
			column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			info.setPath(column < 0 ? null : cursor.getString(column));
			String mimeType = resolver.getType(uri);
			info.setMimeType(mimeType != null ? mimeType : getMimeType(info.getName()));
		}
		cursor.close();
		return info;
	}

	/**
	 * Whether a picture is attached as it is rather than as a half-size copy (PictureCache): a GIF,
	 * whose animation a decoded copy would lose.
	 */
	public static boolean canUseOriginal(String path) {
		return isGif(path);
	}
}

/*
 * Wraps an Attachment so it can travel as a Parcelable. writeToParcel flattens fifteen of its
 * fields, and CREATOR rebuilds a new Attachment from them. Progress, the download request and the
 * task are not carried, so the rebuilt copy starts with 0 and null for them.
 */
package com.netease.mobimail.module.attachdownload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries an Attachment to the attachment viewer in an intent.
 */
public class AttachDownloadParcel implements Parcelable {
	public static final Parcelable.Creator<AttachDownloadParcel> CREATOR = new Parcelable.Creator<AttachDownloadParcel>() {
		@Override
		public AttachDownloadParcel createFromParcel(Parcel in) {
			// Reads must follow writeToParcel's order and types exactly, because a parcel has no
			// field names. Adding a field means adding it at the same place in both methods.
			Attachment a = new Attachment();
			a.accountId = in.readLong();
			a.mailId = in.readLong();
			a.partId = in.readString();
			a.size = in.readLong();
			a.folderName = in.readString();
			a.mailboxKey = in.readString();
			a.preview = in.readString();
			a.fileName = in.readString();
			a.localPath = in.readString();
			a.savePath = in.readString();
			a.downloaded = in.readInt() != 0;
			a.image = in.readInt() != 0;
			a.batch = in.readInt() != 0;
			a.showDetail = in.readInt() != 0;
			a.type = in.readInt();
			return new AttachDownloadParcel(a);
		}

		@Override
		public AttachDownloadParcel[] newArray(int size) {
			return new AttachDownloadParcel[size];
		}
	};

	private final Attachment attachment;

	public AttachDownloadParcel(Attachment attachment) {
		this.attachment = attachment;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Attachment a = attachment;
		dest.writeLong(a.accountId);
		dest.writeLong(a.mailId);
		dest.writeString(a.partId);
		dest.writeLong(a.size);
		dest.writeString(a.folderName);
		dest.writeString(a.mailboxKey);
		dest.writeString(a.preview);
		dest.writeString(a.fileName);
		dest.writeString(a.localPath);
		dest.writeString(a.savePath);
		// Booleans travel as the ints 1 or 0, and createFromParcel treats any non-zero value as
		// true.
		dest.writeInt(a.downloaded ? 1 : 0);
		dest.writeInt(a.image ? 1 : 0);
		dest.writeInt(a.batch ? 1 : 0);
		dest.writeInt(a.showDetail ? 1 : 0);
		dest.writeInt(a.type);
	}
}

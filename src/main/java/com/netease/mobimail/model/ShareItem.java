package com.netease.mobimail.model;

/**
 * One entry of a share panel: where it shares to (type, the index of the share channel) and what
 * (title, link, picture, text, the item's id, a subject and extra data for the channel).
 */
public class ShareItem {
	private int type;
	private String title;
	private String url;
	private String imageUrl;
	private String content;
	private String id;
	private String subject;
	private String extra;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getExtra() {
		return extra;
	}
}

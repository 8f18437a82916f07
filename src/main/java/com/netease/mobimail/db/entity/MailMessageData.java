/*
 * Plain data holder for one mail message: addresses, dates, size, subject, headers, attachments,
 * labels, links, tags, and read, star and other boolean flags, each with a getter and setter.
 * Setters store references directly, so lists and Date objects are shared with the caller.
 * Equality compares only the boxed id.
 */
package com.netease.mobimail.db.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailMessageData {
    /**
     * id and threadId start at -1L instead of null, so freshly built messages compare equal under
     * equals.
     */
    private Long id = -1L;
    private Long threadId = -1L;
    private String mailboxKey;
    private String from;
    private String to;
    private String cc;
    private Date sentDate;
    private Date receivedDate;
    private Long size;
    @SuppressWarnings("rawtypes")
    private List headers = new ArrayList();
    private MailAddress sender;
    @SuppressWarnings("rawtypes")
    private List attachments = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List labels = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List links = new ArrayList();
    private MailAddress replyTo;
    private String subject;
    /**
     * Defaults to 0, as does state.
     */
    private int priority;

    /**
     * All boolean flags start false.
     */
    private boolean read = false;
    private boolean starred = false;
    private boolean answered = false;
    private boolean deleted = false;
    private boolean draft = false;
    private boolean encrypted = false;
    private boolean signed = false;
    private int state = 0;
    private String summary;
    @SuppressWarnings("rawtypes")
    private List tags = new ArrayList();
    private boolean pinned = false;
	private boolean hidden = false;

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public String getMailboxKey() {
        return mailboxKey;
    }

    public void setMailboxKey(String mailboxKey) {
        this.mailboxKey = mailboxKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    /**
     * Stores the caller's Date object itself, so later changes to it show up here.
     */
    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public Long getSize() {
        // Boxed, so size may be null until set.
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public List getHeaders() {
        return headers;
    }

    public void setHeaders(List headers) {
        // Replaces the list reference; the old list is no longer held.
        this.headers = headers;
    }

    public void addHeader(String key, String value) {
        // Each header becomes one "key: value" string: addHeader("Subject", "Hi") adds "Subject:
        // Hi", and a null value becomes "Subject: null".
        this.headers.add(key + ": " + value);
    }

    public MailAddress getSender() {
        return sender;
    }

    public void setSender(MailAddress from) {
        this.sender = from;
    }

    @SuppressWarnings("rawtypes")
	public List getAttachments() {
        return attachments;
    }

    @SuppressWarnings("rawtypes")
	public void setAttachments(List attachments) {
        // The caller's list becomes this object's list, with no copy.
        this.attachments = attachments;
    }

    @SuppressWarnings("rawtypes")
	public List getLabels() {
        return labels;
    }

    @SuppressWarnings("rawtypes")
	public void setLabels(List labels) {
        this.labels = labels;
    }

    @SuppressWarnings("rawtypes")
	public List getLinks() {
        return links;
    }

    @SuppressWarnings("rawtypes")
	public void setLinks(List links) {
        this.links = links;
    }

    public MailAddress getReplyTo() {
    	return replyTo;
    }

    public void setReplyTo(MailAddress value) {
    	this.replyTo = value;
    }

    public String getSubject() {
    	return this.subject;
	}

    public void setSubject(String value) {
		this.subject = value;
	}

	public int getPriority() {
		// No range is enforced; any int is kept.
		return priority;
	}

	public void setPriority(int value) {
		this.priority = value;
	}


    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        // Each setter writes only its own field, so no flag implies another; marking a message
        // read leaves starred untouched.
        this.read = read;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    @SuppressWarnings("rawtypes")
	public List getTags() {
    	return tags;
    }

    @SuppressWarnings("rawtypes")
	public void setTags(List value) {
    	// Stores the given list itself; passing null makes getTags return null.
    	tags = value;
    }

    public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean value) {
		this.pinned = value;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean value) {
		this.hidden = value;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String value) {
		this.summary = value;
	}

	public int getState() {
		return state;
	}

	public void setState(int value) {
		// Holds an integer state with no range check; it is 0 until set.
		this.state = value;
	}

	@Override
    public int hashCode() {
        // A constant hash stays consistent with the id-based equals, but every message shares one
        // hash bucket.
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MailMessageData) {
            // Compares ids with Long.equals, so two unsaved messages with id -1L are equal; the
            // other object's id must be non-null, or getId().equals throws NullPointerException.
            return ((MailMessageData) obj).getId().equals(id);
        }
        // Any object that is not a MailMessageData, null included, is unequal.
        return false;
    }
}

/*
 * Wraps a MailMessageData and forwards most getters and setters to it, while keeping name,
 * description, extras and note in its own fields. Reads and writes through this class land in
 * whichever data object is current, and setDelegate switches that object without touching the
 * local fields.
 */
package com.netease.mobimail.db.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailMessage {
	/**
	 * Backing store for every forwarded property; setDelegate replaces it.
	 */
	private MailMessageData delegate;
	private String name;
	private String description;
	/**
	 * Starts empty and is returned live by getExtras, so callers may add to it directly.
	 */
	private List extras = new ArrayList();
	private String note;

	public MailMessage() {
		// A fresh data object gives an id and thread id of -1L and empty lists.
		delegate = new MailMessageData();
	}

	public MailMessage(MailMessageData data) {
		// The given object is shared, not copied, so later setters here also change it; a null
		// argument makes every forwarded call throw NullPointerException.
		delegate = data;
	}

	public Long getId() {
		// Returns the delegate's boxed id, which is -1L until set and is null after setId(null).
		return delegate.getId();
	}

	public void setId(Long id) {
		delegate.setId(id);
	}

	public Long getThreadId() {
		return delegate.getThreadId();
	}

	public void setThreadId(Long threadId) {
		delegate.setThreadId(threadId);
	}

	public String getMailboxKey() {
		return delegate.getMailboxKey();
	}

	public void setMailboxKey(String mailboxKey) {
		delegate.setMailboxKey(mailboxKey);
	}

	public String getFrom() {
		return delegate.getFrom();
	}

	public void setFrom(String from) {
		delegate.setFrom(from);
	}

	public String getTo() {
		return delegate.getTo();
	}

	public void setTo(String to) {
		delegate.setTo(to);
	}

	public String getCc() {
		return delegate.getCc();
	}

	public void setCc(String cc) {
		delegate.setCc(cc);
	}

	public void setSentDate(Date sentDate) {
		delegate.setSentDate(sentDate);
	}

	public Date getSentDate() {
		// The delegate returns its stored Date itself, not a copy.
		return delegate.getSentDate();
	}

	public Date getReceivedDate() {
		return delegate.getReceivedDate();
	}

	public void setReceivedDate(Date receivedDate) {
		delegate.setReceivedDate(receivedDate);
	}

	public Long getSize() {
		return delegate.getSize();
	}

	public void setSize(Long size) {
		delegate.setSize(size);
	}

	public List getHeaders() {
		// Returns the delegate's own list, so changes made by the caller reach the data object.
		return delegate.getHeaders();
	}

	public void setHeaders(List headers) {
		delegate.setHeaders(headers);
	}

	public void addHeader(String key, String value) {
		// The delegate stores this as a single "key: value" string.
		delegate.addHeader(key, value);
	}

	public MailAddress getSender() {
		return delegate.getSender();
	}

	public void setSender(MailAddress from) {
		delegate.setSender(from);
	}

	@SuppressWarnings("rawtypes")
	public List getAttachments() {
		return delegate.getAttachments();
	}

	@SuppressWarnings("rawtypes")
	public void setAttachments(List attachments) {
		delegate.setAttachments(attachments);
	}

	@SuppressWarnings("rawtypes")
	public List getLabels() {
		return delegate.getLabels();
	}

	@SuppressWarnings("rawtypes")
	public void setLabels(List labels) {
		delegate.setLabels(labels);
	}

	@SuppressWarnings("rawtypes")
	public List getLinks() {
		return delegate.getLinks();
	}

	@SuppressWarnings("rawtypes")
	public void setLinks(List links) {
		delegate.setLinks(links);
	}

	public MailAddress getReplyTo() {
		return delegate.getReplyTo();
	}

	public void setReplyTo(MailAddress address) {
		delegate.setReplyTo(address);
	}

	public String getSubject() {
		return delegate.getSubject();
	}

	public void setSubject(String subject) {
		delegate.setSubject(subject);
	}

	public int getPriority() {
		return delegate.getPriority();
	}

	public void setPriority(int priority) {
		delegate.setPriority(priority);
	}

	public boolean isRead() {
		return delegate.isRead();
	}

	public void setRead(boolean read) {
		delegate.setRead(read);
	}

	public boolean isStarred() {
		return delegate.isStarred();
	}

	public void setStarred(boolean starred) {
		delegate.setStarred(starred);
	}

	/**
	 * answered, deleted and draft can only be read here; setting them needs getDelegate().
	 */
	public boolean isAnswered() {
		return delegate.isAnswered();
	}

	public boolean isDeleted() {
		return delegate.isDeleted();
	}

	public boolean isDraft() {
		return delegate.isDraft();
	}

	public boolean isEncrypted() {
		return delegate.isEncrypted();
	}

	public void setEncrypted(boolean encrypted) {
		delegate.setEncrypted(encrypted);
	}

	public boolean isSigned() {
		return delegate.isSigned();
	}

	public void setSigned(boolean signed) {
		delegate.setSigned(signed);
	}
	@SuppressWarnings("rawtypes")
	public List getTags() {
		return delegate.getTags();
	}

	@SuppressWarnings("rawtypes")
	public void setTags(List value) {
		delegate.setTags(value);
	}

	public boolean isPinned() {
		return delegate.isPinned();
	}

	public void setPinned(boolean value) {
		delegate.setPinned(value);
	}

	public boolean isHidden() {
		return delegate.isHidden();
	}

	public void setHidden(boolean value) {
		delegate.setHidden(value);
	}

	public String getSummary() {
		return delegate.getSummary();
	}

	public void setSummary(String value) {
		delegate.setSummary(value);
	}

	public int getState() {
		// An integer state passed through as is; no meaning is checked here.
		return delegate.getState();
	}

	public void setState(int value) {
		delegate.setState(value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SuppressWarnings("rawtypes")
	public List getExtras() {
		return extras;
	}

	@SuppressWarnings("rawtypes")
	public void setExtras(List extras) {
		// Replaces the list reference; passing null makes getExtras return null.
		this.extras = extras;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public MailMessageData getDelegate() {
		// Exposes the shared data object, including the fields that have no forwarding setter
		// here.
		return delegate;
	}

	public void setDelegate(MailMessageData delegate) {
		// Later forwarded reads and writes use the new object; name, description, extras and note
		// stay as they were.
		this.delegate = delegate;
	}
}

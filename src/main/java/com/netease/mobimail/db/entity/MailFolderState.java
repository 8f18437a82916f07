/*
 * Holds sync bookkeeping for one folder of one account: the last synced uid, message count, folder
 * id, the account's name and address, and an integer flag state.
 */
package com.netease.mobimail.db.entity;

public class MailFolderState {
    /**
     * This field and folderId both start at -1 until a caller sets them; the account constructor
     * sets only folderId.
     */
    private long lastSyncUid = -1;
    private int messageCount = 0;
    private String name;
    private String address;

    private long folderId = -1;
    private ItemState flags = new StatusItem();
    
    public MailFolderState() {
    	this.flags.commit();
    }
    
    public MailFolderState(long folderId, int messageCount, MailAddress account) {
    	// Both constructors commit the flags first; a null account then throws
    	// NullPointerException when its name is read.
    	this.flags.commit();
    	
    	this.folderId = folderId;
    	this.messageCount = messageCount;
    	this.name = account.getDisplayName();
    	this.address = account.getMailAddress();
	}

	public long getLastSyncUid() {
        return lastSyncUid;
    }

    public void setLastSyncUid(long value) {
        lastSyncUid = value;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int value) {
        this.messageCount = value;
    }

    public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long value) {
		this.folderId = value;
	}

	public int getFlags() {
		return flags.getState();
	}

	public void setFlags(int value) {
		this.flags.setState(value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

/*
 * Contract for objects carrying an integer state that can be cleared, checked and committed.
 */
package com.netease.mobimail.db.entity;

public interface ItemState {
	int getState();
	void setState(int state);		
	void clear();
	boolean isActive();
	void commit(); 
}

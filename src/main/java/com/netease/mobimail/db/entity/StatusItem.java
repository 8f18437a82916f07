/*
 * Tracks an int state: commit sets 1, which alone counts as active; clear sets 3; setState stores
 * any value.
 */
package com.netease.mobimail.db.entity;

public class StatusItem implements ItemState {
	
	private int state = 0;

	@Override
	public int getState() {
		return this.state;
	}
	
	@Override
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public void clear() {
		state = 3;
	}
	
	@Override
	public boolean isActive() {
		return 1 == state;
	}
	
	@Override
	public void commit() {
		state = 1;
	}
}

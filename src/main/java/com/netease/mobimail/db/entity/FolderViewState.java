/*
 * Mutable holder for how one folder is shown in a folder list: its name and parent path, nesting
 * level, icon and colour tag, ordering position, and the hidden, visible, syncable and selected
 * switches. Every field has a plain getter and setter with no checks or side effects, so callers
 * own any consistency between them.
 */
package com.netease.mobimail.db.entity;

public class FolderViewState {
	private String name;
	/**
	 * A new instance starts shown: not hidden, visible, syncable and unselected, at level 0 and
	 * position 0.
	 */
	private boolean hidden = false;
	private String parentPath;
	private int level = 0;
	private boolean visible = true;
	private boolean syncable = true;
	private String iconName;
	private String colorTag;
	private boolean selected = false;
	private int position = 0;
	/**
	 * Stays 0 until setIconRes is called; no resource is resolved here.
	 */
	private int iconRes=0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getColorTag() {
		return colorTag;
	}

	public void setColorTag(String colorTag) {
		this.colorTag = colorTag;
	}

	public boolean isSyncable() {
		return syncable;
	}

	public void setSyncable(boolean syncable) {
		this.syncable = syncable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}


}

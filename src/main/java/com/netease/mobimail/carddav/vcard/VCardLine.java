/*
 * Base of a vCard content line: an optional group, a name and the raw parameter text, with the
 * value left to subclasses.
 */
package com.netease.mobimail.carddav.vcard;

import android.text.TextUtils;

public abstract class VCardLine {

	private String group;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	protected String name;

	public VCardLine(String group, String name, String params) {
		this.group = group;
		this.name = name;
		this.params = params;
	}

	public String getName() {
		return name;
	}

	protected String params;

	/**
	 * Builds "group.name;params", e.g. "item1.EMAIL;TYPE=INTERNET"; an empty group or params is
	 * left out, and a null name gives an empty string.
	 */
	public String toString() {
		String ret = "";
		if (name == null)
			return ret;
		ret = name;
		if (!TextUtils.isEmpty(group)) {
			ret = group + "." + ret;
		}
		if (!TextUtils.isEmpty(params)) {
			ret += ";" + params;
		}
		return ret;

	}

	/**
	 * ':'用于隔开key和value，即这个不包含冒号后面的内容
	 */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public boolean isEnd() {
		boolean ret = false;
		// readCard stops after the line this matches, whatever its case.
		if ("END".equalsIgnoreCase(name)) {
			ret = true;
		}
		return ret;
	}

	public abstract void setEncodedValue(String encodedValue);

	/**
	 * 冒号后面的全部内容。值可能是换行的，比如email的笔记里面换行的非常多，但实际上只是一行数据而已
	 */
	public abstract String getEncodedValue();

}

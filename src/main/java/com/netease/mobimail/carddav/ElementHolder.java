/*
 * Base for items that carry a PROP child list; addElement recreates the list if a subclass set it
 * to null.
 */
package com.netease.mobimail.carddav;

/**
 * 带有ElementList的实体
 * 
 */
public abstract class ElementHolder extends DavItem {
	protected ElementList elementList = new ElementList();

	/**
	 * 增加一个PROP的子元素
	 */
	public void addElement(DavName key, String value) {
		if (elementList == null) {
			elementList = new ElementList();
		}
		elementList.addElement(key, value);
	}

}

/*
 * Parses one PROPSTAT element into its numeric status and the children of its PROP element.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.error.MailException;

public class StatusResponse extends DavItem {
	private ElementList elements = new ElementList();
	private int status;

	public ElementList getElements() {
		return elements;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 解析xml节点DavNames.PROPSTAT
	 */
	public void parse(XmlElement p) throws MailException {
		if (p != null) {
			String tagName = p.getTagName();
			DavXmlHelper.checkEqualsIgnoreCase(DavNames.PROPSTAT.getQualifiedName(), tagName);
			/*
			 * 获取状态值
			 */
			String statusLine = p.getChildText(DavNames.STATUS.getQualifiedName());
			if (statusLine != null) {
				// "HTTP/1.1 200 OK" splits into three parts and gives 200; fewer than three parts
				// leaves status at 0, and a non-numeric code throws NumberFormatException.
				String[] statusArray = statusLine.split(" ", 3);
				if (statusArray.length > 2) {
					status = Integer.valueOf(statusArray[1]);
				}
			}
			/*
			 * 获取PROP的子节点
			 * 
			 * 子节点的名字千奇百怪都有，只要把他们存一下就行了
			 * 
			 */
			XmlElement p1 = p.getChild(DavNames.PROP.getQualifiedName());
			// A missing PROP arrives as null and is ignored.
			elements.parseChildren(p1);
		}
	}

}

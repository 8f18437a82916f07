/*
 * Parses a MULTISTATUS reply into one DavResponseEntry per child element and keeps them in order,
 * alongside the inherited headers.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

/**
 * card dav的http请求的返回，返回xml的multi status是1-n个entry（即脑袋元素status）
 * 
 */
public class MultiResponse extends HeaderHolder {

	protected List entries = new ArrayList();

	public List getEntries() {
		return entries;
	}

	public void parseResponse(XmlElement p) throws MailException {
		String tagName = p.getTagName();
		DavXmlHelper.checkEqualsIgnoreCase(DavNames.MULTISTATUS.getQualifiedName(), tagName);
		List<XmlElement> children = p.getChildren();
		if (children != null && children.size() > 0) {
			// Every child becomes an entry, with no tag filter here; entries from earlier calls
			// are kept.
			for (XmlElement p1 : children) {
				DavResponseEntry entry = new DavResponseEntry();
				entry.parse(p1);
				entries.add(entry);
			}
		}
	}

	/**
	 * 获取xml的response的第一个entry
	 */
	public DavResponseEntry getFirstEntry() {
		DavResponseEntry ret = null;
		List list = entries;
		// Null when the reply had no entries.
		if (list.size() > 0) {
			ret = (DavResponseEntry) entries.get(0);
		}
		return ret;
	}

}

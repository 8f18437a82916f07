/*
 * Holds the children of a PROP element as XmlElement nodes, built one by one by addElement or
 * copied from a parsed PROP by parseChildren. toXml wraps them in a new PROP element, and
 * findElement looks one up by tag.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示一个DavNames.PROP 的值，因为这个值是可以任意扩展的，所以可能会有多个子元素，我只简单的把他们放到一个list即可
 * 
 * Represents a DavNames.PROP, which can contain many elements
 * 
 */
public class ElementList extends DavItem {
	private List elements = new ArrayList();

	public void addElement(DavName key, String value) {
		// Passing null for the prefix list makes each child declare its own namespace.
		XmlElement e = DavXmlHelper.createSerializer(null, key);
		// 增加值
		if (value != null)
			e.setText(value);
		elements.add(e);
	}

	/**
	 * 传进来的p，是DavNames.PROP 元素
	 * 
	 * @param p
	 *            :  DavNames.PROP 元素
	 */
	public void parseChildren(XmlElement p) throws MailException {
		if (p != null) {
			String tagName = p.getTagName();
			DavXmlHelper.checkEqualsIgnoreCase(DavNames.PROP.getQualifiedName(), tagName);
			ArrayList children = p.getChildren();
			// Children are appended, so repeated parses accumulate.
			elements.addAll(children);
		}
	}

	public XmlElement toXml(List namespaces) {
		XmlElement ret = DavXmlHelper.createSerializer(namespaces, DavNames.PROP);
		for (XmlElement p : (List<XmlElement>) elements) {
			ret.addChild(p);
		}
		return ret;
	}

	public XmlElement findElement(String tagName) {
		XmlElement ret = null;
		for (XmlElement p : (List<XmlElement>) elements) {
			// The match is exact and case-sensitive; the first hit wins, and null means none.
			if (p.getTagName().equals(tagName)) {
				ret = p;
				break;
			}
		}
		return ret;
	}

}

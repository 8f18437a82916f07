/*
 * Builds a PROPFIND body: a PROPFIND element wrapping the PROP built from the held list, with both
 * using one namespace list.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;

import java.util.List;

public class PropElement extends ElementHolder {

	/**
	 * 获得xml格式的节点DavNames.PROPFIND
	 */
	public XmlElement toXml(List namespaces) {
		XmlElement ser = DavXmlHelper.createSerializer(namespaces, DavNames.PROPFIND);
		if (elementList != null) {
			ser.addChild(elementList.toXml(namespaces));
		}
		return ser;

	}
}

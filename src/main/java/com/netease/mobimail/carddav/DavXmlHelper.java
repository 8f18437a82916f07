/*
 * Helpers that build and check CardDAV XML trees. createSerializer makes an element named prefix
 * plus local name and declares its namespace through addNamespace. An optional list records the
 * prefixes declared so far. checkEqualsIgnoreCase guards the parsers by logging and throwing
 * MailException when a tag is not the expected one.
 */
package com.netease.mobimail.carddav;

import android.util.Log;

import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.error.MailException;

import java.util.List;

public final class DavXmlHelper {
	/**
	 * Case is ignored, and a null actualName fails and throws, while a null expectName throws
	 * NullPointerException.
	 */
	public static void checkEqualsIgnoreCase(String expectName, String actualName) throws MailException {
		if (expectName.equalsIgnoreCase(actualName)) {
			// 匹配

		} else {
			// 不匹配
			String message = String.format("expect %s but %s", expectName, actualName);
			Log.w("CardDavResult", message);
			throw new MailException(28, message, null);
		}

	}

	/**
	 * xml打上namespace，输出xml的时候，只有打上namespace才好看
	 * 
	 * @param allNames
	 *            可以用来判断prefix是否重复打标签
	 * @param prefix
	 *            名称空间前缀，如：D:
	 * @param ns
	 *            名称空间
	 * @param ser
	 *            xml对象
	 * @return 是否找到这个namespace
	 */
	public static boolean addNamespace(List allNames, String prefix, String ns, XmlElement ser) {
		boolean namespaceFound = allNames != null && allNames.contains(prefix);
		if (!namespaceFound) {
			// The attribute and the recorded prefix both drop a trailing colon, e.g. "D:" gives
			// the attribute xmlns:D.
			if (prefix.endsWith(":")) {
				prefix = prefix.substring(0, prefix.length() - 1);
			}
			ser.setAttribute("xmlns:" + prefix, ns);
			if (allNames != null) {
				allNames.add(prefix);
			}
		}
		return namespaceFound;
	}

	public static XmlElement createSerializer(List allNames, DavName rootType) {
		String localName = rootType.getLocalName();
		String prefix = rootType.getPrefix();
		XmlElement ser = new XmlElement(prefix + localName);
		String ns = rootType.getNamespaceUri();
		DavXmlHelper.addNamespace(allNames, prefix, ns, ser);
		return ser;
	}
}

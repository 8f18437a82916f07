/*
 * Callback that ResponseParser.forEachChild calls once per matching child, with the tag searched,
 * the child and its name attribute, which may be null.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

public interface ElementVisitor {
    public void onElement(String tag, XmlElement element, String attr);
}

/*
 * Collects the child named "var" while forEachChild visits children, for ResponseParser.findVar. A
 * later match replaces an earlier one, and getElement returns null when none matched.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

class VarElementHolder implements ElementVisitor {
    private XmlElement element = null;

    @Override
    public void onElement(String tag, XmlElement element, String attr) {
        if ("var".equalsIgnoreCase(attr))
            this.element = element;
    }

    public XmlElement getElement() {
        return element;
    }
}

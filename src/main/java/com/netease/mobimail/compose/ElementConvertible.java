/*
 * Contract for types that write themselves to an XmlElement and fill themselves from one.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

public interface ElementConvertible {
	/**
     * 序列化
     */
    public XmlElement toElement();
    
    /**
     * 反序列化
     */
    public void fromElement(XmlElement element);
}

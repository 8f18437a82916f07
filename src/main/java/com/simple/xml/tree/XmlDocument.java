/*
 * Wraps a single root XmlElement together with a Direction that both constructors set to Request.
 * The child helpers and toString use the root without a null check, so after the no-argument
 * constructor, setRootName must be called first.
 */
package com.simple.xml.tree;

import java.util.Map;

public final class XmlDocument
{
	private XmlElement root;
	private Direction type;
	
	public XmlDocument()
	{
		type = Direction.Request;
	}
	
	public XmlDocument(String rootName)
	{
		type = Direction.Request;
		root = new XmlElement(rootName);
	}
	
	public String getRootName()
	{
		return root == null ? null : root.getTagName();
	}
	
	public XmlElement getRoot()
	{
		return root;
	}
	
	/**
	 * Replaces any existing root, discarding its children and attributes.
	 */
	public void setRootName(String value)
	{
		root = new XmlElement(value);
	}
	
	public void addRootChild(String tagName, String text)
	{
		root.addChildWithText(tagName, text);
	}
	
	public void addRootElement(XmlElement element)
	{
		root.addChild(element);
	}
	
	public XmlElement findRootChild(String name)
	{
		return root.getChild(name);
	}
	
	public void setRootAttribute(String name, String value)
	{
		if (root != null)
		{
			root.setAttribute(name, value);
		}
	}
	
	public Map getRootAttributes()
	{
		return root != null ? root.getAttributes() : null;
	}
	
	public String toString()
	{
		return root.toString();
	}
}

/*
 * In-memory XML element that holds a tag name, string attributes, ordered child elements and a
 * text value; toString serializes it as markup, recursing into the children. The attribute map and
 * the child list are created lazily, on the first write or the first getChildren call. Children
 * are looked up by a linear scan using the exact tag name.
 */
package com.simple.xml.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class XmlElement
{
	private String tagName;
	private HashMap attributes;
	private ArrayList children;
	private String text;

	public XmlElement(String name)
	{
		this.tagName = name;
	}

	public String getTagName()
	{
		return tagName;
	}

	public Map getAttributes()
	{
		// Read-only view over the live map; it is null rather than empty until an attribute is
		// set.
		return attributes == null ? null : Collections.unmodifiableMap(attributes);
	}

	public void setAttribute(String key,String value)
	{
		// Null keys or values are silently dropped, and a repeated key overwrites the earlier
		// value.
		if (key != null && value != null)
		{
			if (this.attributes == null)
			{
				this.attributes = new HashMap();
			}
			this.attributes.put(key,value);
		}
	}

	public String getAttribute(String key)
	{
		return this.attributes == null ? null : (String)this.attributes.get(key);
	}

	/**
	 * Returns the mutable list itself, creating it if needed, so callers may add or remove
	 * children directly.
	 */
	public ArrayList getChildren()
	{
		if (children == null)
		{
			children = new ArrayList();
		}
		return children;
	}

	public ArrayList getChildrenByTag(String tagName)
	{
		ArrayList list = new ArrayList();
		Iterator iter = getChildren().iterator();
		while (iter.hasNext())
		{
			XmlElement child = (XmlElement)iter.next();
			if (tagName.equals(child.getTagName()))
			{
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * Returns the first match in insertion order, or null; tagName must be non-null because equals
	 * is called on it.
	 */
	public XmlElement getChild(String tagName)
	{
		XmlElement child = null;
		Iterator iter = getChildren().iterator();
		while (iter.hasNext())
		{
			child = (XmlElement)iter.next();
			if (tagName.equals(child.getTagName()))
			{
				return child;
			}
		}
		return null;
	}

	public String getChildText(String tagName)
	{
		XmlElement child = getChild(tagName);
		return child == null ? null : child.getText();
	}
	
	public int getChildCount()
	{
		// Reads the field directly so that counting never allocates the list.
		return children != null && !children.isEmpty() ? children.size() : 0;
	}
	
	public XmlElement addChild(XmlElement child)
	{
		if (child != null)
		{
			getChildren().add(child);
		}
		return child;
	}
	
	public XmlElement createChild(String tagName)
	{
		if (tagName == null)
		{
			return null;
		}
		
		XmlElement child = new XmlElement(tagName);
		getChildren().add(child);
		return child;
	}
	
	public XmlElement addChildWithText(String tagName,String value)
	{
		XmlElement child = createChild(tagName);
		if (value != null)
		{
			child.setText(value);
		}
		return child;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String value)
	{
		text = value;
	}
	
	/**
	 * Text takes precedence over children: an element with both prints only its text.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append('<');
		sb.append(getTagName());
		
		// Attributes appear in HashMap iteration order, not in insertion order.
		Map attributes = getAttributes();
		if (attributes != null && attributes.size() > 0)
		{
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry item = (Map.Entry)iter.next();
				sb.append(' ');
				sb.append((String)item.getKey());
				sb.append("=\"");
				appendEscaped(sb,(String)item.getValue());
				sb.append('"');
			}
		}
		
		String text = getText();
		if (text != null)
		{
			sb.append('>');
			appendEscaped(sb,text);
			sb.append("</");
			sb.append(getTagName());
			sb.append('>');
		}
		else if (getChildCount() > 0)
		{
			sb.append('>');
			ArrayList children = getChildren();
			for (int n = 0;n < children.size();n += 1)
			{
				XmlElement child = (XmlElement)children.get(n);
				sb.append(child.toString());
			}
			sb.append("</");
			sb.append(getTagName());
			sb.append('>');
		}
		else
		{
			// An element with no text and no children becomes a self-closing tag, e.g. <a x="1"/>.
			sb.append("/>");
		}
		
		return sb.toString();
	}
	
	/**
	 * Escapes the five XML-special characters one char at a time; e.g. a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;.
	 */
	private void appendEscaped(StringBuffer result,String text)
	{
		int start,end;
		for (end = text.length(),start = 0;start < end;start += 1)
		{
			char ch = text.charAt(start);
			switch (ch)
			{
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '\'':
					result.append("&apos;");
					break;
				default:
					result.append(ch);
					break;
			}
		}
	}
}

/*
 * SAX content handler that builds an XmlDocument tree. The first start tag becomes the root, and
 * each later one is attached as a child of the element on top of a stack, which endElement pops.
 * Character data is buffered; at the next start or end tag it is trimmed and stored as the text of
 * the element then on top of the stack. reset is needed between parses to drop the previous
 * document, the stack and any pending text.
 */
package com.simple.xml.tree;

import android.text.TextUtils;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlTreeHandler extends DefaultHandler
{
	private XmlDocument document = new XmlDocument();
	private Stack elementStack = new Stack();
	private StringBuffer text = new StringBuffer();
	
	public void reset()
	{
		document = new XmlDocument();
		elementStack.clear();
		text.setLength(0);
	}
	
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}
	
	public void startDocument()
	{
	}
	
	public XmlDocument getDocument()
	{
		return document;
	}
	
	public void startElement(String uri,String localName,String qName,Attributes attributes)
	{
		flushText();
		if (!TextUtils.isEmpty(uri))
		{
			// The namespace URI is joined directly to the local name, e.g. the URI urn:x with the
			// name item gives urn:xitem.
			localName = uri + localName;
		}
		
		XmlElement element = null;
		if (elementStack.empty())
		{
			document.setRootName(localName);
			element = document.getRoot();
			elementStack.push(element);
		}
		else
		{
			XmlElement parent = (XmlElement)elementStack.peek();
			element = new XmlElement(localName);
			parent.addChild(element);
			elementStack.push(element);
		}
		if (attributes != null && element != null)
		{
			int count = attributes.getLength();
			for (int n = 0;n < count;n += 1)
			{
				element.setAttribute(attributes.getLocalName(n),attributes.getValue(n));
			}
		}
	}
	
	public void endElement(String uri, String localName, String qName)
	{
		flushText();
		if (!elementStack.empty())
		{
			elementStack.pop();
		}
	}
	
	public void characters(char[] p1, int p2,int p3)
	{
		text.append(p1, p2, p3);
	}
	
	private void flushText()
	{
		String str = trimWhitespace(text.toString());
		text.setLength(0);
		// Whitespace-only runs are ignored, and a later non-empty run replaces earlier text of the
		// same element; e.g. <a>x<b/>y</a> leaves a with the text y.
		if (str != null && str.length() != 0)
		{
			XmlElement element = (XmlElement)elementStack.peek();
			element.setText(str);
		}
	}
	
	public static String trimWhitespace(String input)
	{
		if (input != null && !"".equals(input))
		{
			int start = 0;
			int end = 0;
			int length = input.length();
			while (start < length)
			{
				if (Character.isWhitespace(input.charAt(start)))
				{
					start += 1;
				}
				else
				{
					break;
				}
			}
			
			end = length - 1;
			while (end >= 0)
			{
				if (Character.isWhitespace(input.charAt(end)))
				{
					end -= 1;
				}
				else
				{
					break;
				}
			}
			
			if (end < start)
			{
				input = "";
			}
			else
			{
				input = input.substring(start,end + 1);
			}
		}
		return input;
	}
}

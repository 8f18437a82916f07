/*
 * Checked exception that XmlParser.parse throws to wrap a SAX parsing failure.
 */
package com.simple.xml.tree;

public class XmlException extends Exception
{
	public XmlException()
	{
	}

	public XmlException(Throwable cause)
	{
		super(cause);
	}
}

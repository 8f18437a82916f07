/*
 * Turns a UTF-8 byte stream into an XmlDocument by feeding it to a SAX reader whose content
 * handler, an XmlTreeHandler, builds the tree. The reader and the handler are created once per
 * parser and reused by every parse call, so a single instance should not parse two streams at the
 * same time.
 */
package com.simple.xml.tree;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlParser
{
	private XMLReader reader;
	private XmlTreeHandler handler;

	public XmlParser()
	{
		//Android下使用XmlPull
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		try
		{
			reader = XMLReaderFactory.createXMLReader();
			handler = new XmlTreeHandler();
			reader.setContentHandler(handler);
		}
		catch (SAXException e)
		{
			// rethrown unchanged without declaring it on the constructor
			throw XmlParser.<RuntimeException>sneakyThrow(e);
		}
	}

	public XmlDocument parse(InputStream input) throws XmlException,IOException
	{
		XmlDocument document = null;
		// Starts a fresh document, so a document returned by an earlier call is left untouched.
		handler.reset();

		try
		{
			InputStreamReader ir = new InputStreamReader(input,"UTF-8");
			InputSource is = new InputSource(ir);
			reader.parse(is);
			document = handler.getDocument();
		}
		catch (SAXException e)
		{
			throw new XmlException(e); 
		}
		
		return document;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}

/*
 * The two directions a document can have; XmlDocument starts each document as Request.
 */
package com.simple.xml.tree;

public enum  Direction {
	Request,Response
}

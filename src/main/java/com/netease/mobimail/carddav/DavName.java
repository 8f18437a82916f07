package com.netease.mobimail.carddav;

/**
 * A DAV element name: namespace URI, prefix (with its colon, e.g. "D:") and local name. Parsed
 * elements are named by namespace URI plus local name (XmlTreeHandler), which is the qualified name.
 */
public final class DavName {
	private final String namespaceUri;
	private final String prefix;
	private final String localName;

	public DavName(String namespaceUri, String prefix, String localName) {
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.localName = localName;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLocalName() {
		return localName;
	}

	public String getQualifiedName() {
		return namespaceUri + localName;
	}
}

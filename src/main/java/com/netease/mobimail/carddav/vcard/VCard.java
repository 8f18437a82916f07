/*
 * One contact as an ordered list of lines; toString frames them with the BEGIN:VCARD and END:VCARD
 * lines that every card shares.
 */
package com.netease.mobimail.carddav.vcard;

import java.util.ArrayList;
import java.util.List;

public class VCard {
	public static final SimpleVCardLine beginLine = new SimpleVCardLine(null, "BEGIN", null, "VCARD");
	public static final SimpleVCardLine endLine = new SimpleVCardLine(null, "END", null, "VCARD");
	private List lines = new ArrayList();

	/**
	 * Returns the list itself, so changes made by callers affect the card.
	 */
	public List getLines() {
		return lines;
	}

	public void addLine(VCardLine line) {
		lines.add(line);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(beginLine.toString());
		// Lines are joined by CRLF with no trailing break, and null lines are skipped.
		for (Object obj : lines) {
			VCardLine line = (VCardLine) obj;
			if (line != null) {
				sb.append("\r\n");
				sb.append(line.toString());
			}
		}
		sb.append("\r\n");
		sb.append(endLine.toString());
		return sb.toString();
	}
}

/*
 * Fixed list of common vCard property names, from BEGIN and END to EMAIL.
 */
package com.netease.mobimail.carddav.vcard;

import java.util.ArrayList;

final class StandardPropertyNames extends ArrayList {
	StandardPropertyNames() {
		this.add("BEGIN");
		this.add("END");
		this.add("REV");
		this.add("FN");
		this.add("UID");
		this.add("CID");
		this.add("EMAIL");
	}
}

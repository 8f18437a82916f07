/*
 * Properties whose values VCardUtils splits into semicolon-separated parts.
 */
package com.netease.mobimail.carddav.vcard;

import java.util.ArrayList;

final class StructuredProperties extends ArrayList {
	StructuredProperties() {
		this.add("N");
		this.add("ADR");
		this.add("ORG");
	}
}

/*
 * Space and tab, the chars that begin a folded continuation line.
 */
package com.netease.mobimail.carddav.vcard;

import java.util.ArrayList;

final class FoldingChars extends ArrayList {
	FoldingChars() {
		this.add(Character.valueOf(' '));
		this.add(Character.valueOf('\t'));
	}
}

/*
 * Holds BEGIN and END, the vCard names parseCard ignores.
 */
package com.netease.mobimail.carddav;

import java.util.ArrayList;

final class VCardSentinels extends ArrayList {
    VCardSentinels() {
        add("BEGIN");
        add("END");
    }
}

/*
 * Maps six mail domains to the host that SettingsSync.requestApi posts settings calls to; any
 * other domain yields null.
 */
package com.netease.mobimail.compose;

import java.util.HashMap;

final class DomainHostMap extends HashMap {

	DomainHostMap() {
		put("163.com", "config-one.example");
		put("126.com", "config-two.example");
		put("yeah.net", "config-three.example");
		put("vip.163.com", "config-four.example");
		put("vip.126.com", "config-five.example");
		put("188.com", "config-six.example");
	}
}

/*
 * Raw HashMap filled at construction with nine presets keyed by mail domain, each given a
 * reference to this map; MailServerConfig.domainConfigs holds an instance.
 */
package com.netease.mobimail.db.entity;

import java.util.HashMap;

final class DomainConfigMap extends HashMap {
	/**
	 * Each key equals the domain that its preset sets on itself, so a lookup by key and the
	 * preset's getDomain agree.
	 */
	DomainConfigMap() {
		put("163.com", new Netease163Config(this));
		put("126.com", new Netease126Config(this));
		put("yeah.net", new YeahNetConfig(this));
		put("vip.163.com", new Vip163Config(this));
		put("vip.126.com", new Vip126Config(this));
		put("188.com", new Config188(this));
		put("vip.188.com", new Vip188Config(this));
		put("corp.netease.com", new CorpNeteaseConfig(this));
		put("qiye.163.com", new Qiye163Config(this));
	}
}

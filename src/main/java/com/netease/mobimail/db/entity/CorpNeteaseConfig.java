/*
 * Preset for its DomainConfigMap entry: a single host serves both IMAP and SMTP, no contacts host,
 * SSL on.
 */
package com.netease.mobimail.db.entity;

class CorpNeteaseConfig extends MailServerConfig {
	private final DomainConfigMap registry;

	CorpNeteaseConfig(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("corp.netease.com");
		setSmtpHost("corp.netease.com");
		setDomain("corp.netease.com");
		setSslEnabled(true);
	}
}

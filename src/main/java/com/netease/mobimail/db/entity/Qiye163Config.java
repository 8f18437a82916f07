/*
 * Preset for its DomainConfigMap entry with SSL on, its own IMAP and SMTP hosts and no contacts
 * host; it is the only preset that changes a port.
 */
package com.netease.mobimail.db.entity;

class Qiye163Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Qiye163Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.qiye.163.com");
		setSmtpHost("smtp.qiye.163.com");
		setSmtpSslPort(994);
		setDomain("qiye.163.com");
		setSslEnabled(true);
	}
}

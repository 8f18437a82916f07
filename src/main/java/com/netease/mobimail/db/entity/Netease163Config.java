/*
 * Preset for its DomainConfigMap entry: SSL on, its own IMAP and SMTP hosts, the shared contacts
 * host, default ports.
 */
package com.netease.mobimail.db.entity;

class Netease163Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Netease163Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.163.com");
		setSmtpHost("smtp.163.com");
		setContactsHost("contacts.163.com");
		setDomain("163.com");
		setSslEnabled(true);
	}
}

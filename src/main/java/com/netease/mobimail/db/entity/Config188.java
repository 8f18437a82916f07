/*
 * Preset for its DomainConfigMap entry: SSL on, its own IMAP and SMTP hosts, a shared contacts
 * host, default ports.
 */
package com.netease.mobimail.db.entity;

class Config188 extends MailServerConfig {
	private final DomainConfigMap registry;

	Config188(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.188.com");
		setSmtpHost("smtp.188.com");
		setContactsHost("contacts.163.com");
		setDomain("188.com");
		setSslEnabled(true);
	}
}

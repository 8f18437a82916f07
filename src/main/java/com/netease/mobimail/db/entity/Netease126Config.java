/*
 * Preset for its DomainConfigMap entry with SSL on, its own IMAP and SMTP hosts, the shared
 * contacts host and default ports.
 */
package com.netease.mobimail.db.entity;

class Netease126Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Netease126Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.126.com");
		setSmtpHost("smtp.126.com");
		setContactsHost("contacts.163.com");
		setDomain("126.com");
		setSslEnabled(true);
	}
}

package com.netease.mobimail.db.entity;

/**
 * Shares the 163 contacts host. Ports keep base defaults, with SSL on.
 */
class Vip188Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Vip188Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.vip.188.com");
		setSmtpHost("smtp.vip.188.com");
		setContactsHost("contacts.163.com");
		setDomain("vip.188.com");
		setSslEnabled(true);
	}
}

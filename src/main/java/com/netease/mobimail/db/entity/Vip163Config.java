package com.netease.mobimail.db.entity;

/**
 * Shares the 163 contacts host. Ports keep base defaults, with SSL on.
 */
class Vip163Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Vip163Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.vip.163.com");
		setSmtpHost("smtp.vip.163.com");
		setContactsHost("contacts.163.com");
		setDomain("vip.163.com");
		setSslEnabled(true);
	}
}

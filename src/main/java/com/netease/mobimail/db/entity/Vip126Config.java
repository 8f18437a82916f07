package com.netease.mobimail.db.entity;

/**
 * Shares the 163 contacts host. Ports keep base defaults, with SSL on.
 */
class Vip126Config extends MailServerConfig {
	private final DomainConfigMap registry;

	Vip126Config(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.vip.126.com");
		setSmtpHost("smtp.vip.126.com");
		setContactsHost("contacts.163.com");
		setDomain("vip.126.com");
		setSslEnabled(true);
	}
}

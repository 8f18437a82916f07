package com.netease.mobimail.db.entity;

/**
 * Shares the 163 contacts host. Ports keep base defaults, with SSL on.
 */
class YeahNetConfig extends MailServerConfig {
	private final DomainConfigMap registry;

	YeahNetConfig(DomainConfigMap registry) {
		this.registry = registry;
		setImapHost("imap.yeah.net");
		setSmtpHost("smtp.yeah.net");
		setContactsHost("contacts.163.com");
		setDomain("yeah.net");
		setSslEnabled(true);
	}
}

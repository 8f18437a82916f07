/*
 * Works out an account's IMAP and SMTP server settings from a port table that CacheManager holds
 * for the email domain, or from a default table when none is cached. detect() probes IMAP by
 * starting a sync on candidate ports. If that works, it either probes SMTP ports by refreshing the
 * account (default table) or copies the cached SMTP settings without connecting. Every probe
 * writes its candidate settings into the shared account, so after a failure the account keeps the
 * last ones tried.
 */
package com.netease.mobimail.config;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.server.CacheManager;
import com.netease.mobimail.util.server.ServerPortConfig;

public class ServerConfigDetector {

    private MailAccount account;

    public ServerConfigDetector(MailAccount account) {
        this.account = account;
    }

    /**
     * Returns true whenever it returns, since each failure ends in a MailException: 43 when the
     * account's login has not failed, 4 without a network connection, 45 when no working settings
     * are found, or an error rethrown by a probe.
     */
    public boolean detect() throws MailException {
    	
    	if (!account.isLoginFailed()) {
    		throw new MailException(43);
    	}
    	
        if (!NetworkTypeHelper.getInstance().isConnected()) {
            throw new MailException(4);
        }

        String emailDomain = account.getDomain();
        boolean found = false;
        ServerPortConfig portConfig = CacheManager.getInstance().findConfig(emailDomain);

        // Marks the table as a default guess, so its SMTP ports are tested rather than trusted.
        boolean tryDefault = false;
        if (portConfig == null) {
            portConfig = CacheManager.getInstance().getDefaultConfig(emailDomain);
            tryDefault = true;
        }
        
        // SMTP logs in as the account does on IMAP (the port table holds no credentials).
        account.setServerDomain(account.getUsername());
	    account.setEncryptedPassword(account.getPassword());

        Log.v("ServerConfigDetector", "detect imap start");
        found = detectImap(portConfig);

        Log.v("ServerConfigDetector", "detect smtp start");

        // SMTP is settled only after IMAP succeeded; a cached table's SMTP values are applied as
        // they stand.
        if (found) {
        	if(tryDefault) {
        		found = detectSmtp(portConfig);        		
        	} else {
        	    found = applySettings(portConfig);
        	}
        }

        Log.v("ServerConfigDetector", "detect server done");

        if (!found) {
            throw new MailException(45);
        }

        // The SMTP host (incoming server) stays as SMTP handling set it; the port table names no
        // CardDAV host, so the account's own (or the DNS SRV lookup) is kept.

        return found;
    }

    /**
     * Copies the table's SMTP host and picks one port without connecting: the first SSL port when
     * SSL is forced or STARTTLS is neither forced nor preferred, otherwise the first STARTTLS
     * port. setStartTls gets true with SSL ports and false with STARTTLS ports. Returns false and
     * leaves the account unchanged when the table names no SMTP host; a null or empty chosen port
     * array makes the read at index 0 throw.
     */
    private boolean applySettings(ServerPortConfig portConfig) {
        boolean found = false;
        String smtpServer = portConfig.getSmtpServer();
        if (smtpServer != null) {
            found = true;
            account.setSmtpServer(smtpServer);
            boolean isStarttls = portConfig.isSmtpStarttls();
            boolean isForceSsl = portConfig.isSmtpForceSsl();
            boolean isForceStarttls = portConfig.isSmtpForceStarttls();
            int[] starttls_incoming_ports = portConfig.getSmtpStarttlsPorts();
            int[] ssl_incoming_ports = portConfig.getSmtpSslPorts();

            int port = 0;
            if (isForceSsl) {
            	account.setStartTls(true);
                port = ssl_incoming_ports[0];
            } else if (isForceStarttls) {
            	account.setStartTls(false);
                port = starttls_incoming_ports[0];
            } else if (isStarttls) {
            	account.setStartTls(false);
                port = starttls_incoming_ports[0];
            } else {
            	account.setStartTls(true);
                port = ssl_incoming_ports[0];
            }

            account.setPort(port);
        }
        
        return found;
    }

    // ###################### detect imap ##################

    protected boolean detectImap(ServerPortConfig portConfig) throws MailException {
        // Orders the port lists by the table's flags: forced SSL or forced STARTTLS tries only
        // that list, otherwise the preferred list goes first and the other is tried only if the
        // first returns false. An error thrown by the first list skips the fallback. Returns false
        // when the table has no IMAP host.
        boolean found = false;
        String domain = portConfig.getImapServer();
        if (domain != null) {
            account.setDisplayName(domain);
            boolean isStarttls = portConfig.isImapStarttls();
            boolean isForceSsl = portConfig.isImapForceSsl();
            boolean isForceStarttls = portConfig.isImapForceStarttls();
            int[] starttls_incoming_ports = portConfig.getImapStarttlsPorts();
            int[] ssl_incoming_ports = portConfig.getImapSslPorts();

            if (isForceSsl) {
                found = tryImapPorts(ssl_incoming_ports, true);
            } else if (isForceStarttls) {
                found = tryImapPorts(starttls_incoming_ports, false);
            } else if (isStarttls) {
                found = tryImapPorts(starttls_incoming_ports, false);
                if (!found) {
                    found = tryImapPorts(ssl_incoming_ports, true);
                }
            } else {
                found = tryImapPorts(ssl_incoming_ports, true);
                if (!found) {
                    found = tryImapPorts(starttls_incoming_ports, false);
                }
            }
        }

        return found;
    }

    /**
     * Sets the SSL flag and IMAP port on the account for each port in turn and starts a sync; the
     * first sync that completes ends the loop with true. Code 9 on a non-SSL port with compression
     * off gets one retry with compression on, which is reset if that retry fails. Code 9 then
     * rethrows the original error and skips the remaining ports, while other codes are logged and
     * the next port is tried. A null or empty array returns false.
     */
    private boolean tryImapPorts(int[] ports, boolean isSsl) throws MailException {
        boolean found = false;
        if (ports != null) {
            for (int tp : ports) {
                try {
                	account.setSsl(isSsl);
                	account.setImapPort(tp);
                    MailFacade.startSync(account);
                    found = true;
                    break;
                } catch (MailException e) {
                    // error 9: retry once with compression before giving up
                    if (9 == e.getErrorCode()) {
                        if (!isSsl && !account.isCompressed()) {
                            account.setCompressed(true);
                            try {
                                MailFacade.startSync(account);
                                found = true;
                                break;
                            } catch (MailException e1) {
                                account.setCompressed(false);
                            }
                        }
                        throw e;
                    } else {
                        Log.w("ServerConfigDetector", "detect IMAP error: " + e.getMessage());
                    }
                }
            }
        }

        return found;
    }

    // ###################### detect smtp ##################

    protected boolean detectSmtp(ServerPortConfig portConfig) throws MailException {
        // Uses the same list order as detectImap; the true passed with SSL ports arrives as
        // trySmtpPorts's isStarttls and so reaches setStartTls.
        boolean found = false;
        String smtpServer = portConfig.getSmtpServer();
        if (smtpServer != null) {
            account.setSmtpServer(smtpServer);
            boolean isStarttls = portConfig.isSmtpStarttls();
            boolean isForceSsl = portConfig.isSmtpForceSsl();
            boolean isForceStarttls = portConfig.isSmtpForceStarttls();
            int[] starttls_incoming_ports = portConfig.getSmtpStarttlsPorts();
            int[] ssl_incoming_ports = portConfig.getSmtpSslPorts();

            if (isForceSsl) {
                found = trySmtpPorts(ssl_incoming_ports, true);
            } else if (isForceStarttls) {
                found = trySmtpPorts(starttls_incoming_ports, false);
            } else if (isStarttls) {
                found = trySmtpPorts(starttls_incoming_ports, false);
                if (!found) {
                    found = trySmtpPorts(ssl_incoming_ports, true);
                }
            } else {
                found = trySmtpPorts(ssl_incoming_ports, true);
                if (!found) {
                    found = trySmtpPorts(starttls_incoming_ports, false);
                }
            }
        }

        return found;
    }

    /**
     * Mirrors tryImapPorts using account refreshes: code 19 with isStarttls false and S/MIME off
     * gets one retry with S/MIME enabled, reset on failure, before the original error is rethrown;
     * other codes are logged and the next port tried.
     */
    private boolean trySmtpPorts(int[] ports, boolean isStarttls) throws MailException {
        boolean found = false;
        if (ports != null) {
            for (int tp : ports) {
                try {
                	account.setStartTls(isStarttls);
                	account.setPort(tp);
                    MailFacade.refreshAccount(account);
                    found = true;
                    break;
                } catch (MailException e) {
                    if (19 == e.getErrorCode()) {
                        if (!isStarttls && !account.isSmimeEnabled()) {
                            account.setSmimeEnabled(true);
                            try {
                                MailFacade.refreshAccount(account);
                                found = true;
                                break;
                            } catch (MailException e1) {
                                account.setSmimeEnabled(false);
                            }
                        }
                        throw e;
                    } else {
                        Log.w("ServerConfigDetector", "detect SMTP error: " + e.getMessage());
                    }
                }
            }
        }

        return found;
    }

}

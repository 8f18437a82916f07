/*
 * Switch listener for the incoming-server encryption toggle that fills in the receive port field.
 * It looks up the cached port config for the account's domain. When on, it uses the first IMAP SSL
 * port; when off, the first STARTTLS port. If no config or no port is found, it falls back to 993
 * or 143.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.server.CacheManager;
import com.netease.mobimail.util.server.ServerPortConfig;
import com.netease.mobimail.widget.SwitchStateListener;

class ServerRecvPortCallback implements SwitchStateListener {
    final PrefServerFragment fragment;
    final MailAccount account;

    ServerRecvPortCallback(PrefServerFragment f, MailAccount a) { 
        fragment = f; 
        account = a;
    } 

    @Override
    public void onToggle(boolean checked) {
        // Runs before the lookup, so the finish button is updated on every toggle, whatever port
        // ends up set.
        fragment.showFinishButton(true, true, false);
        int set = 0;
        ServerPortConfig config = CacheManager.getInstance().findConfig(account.getDomain());
        if (config != null) {
            int[] ports = null;
            if (checked) {
                ports = config.getImapSslPorts();
            } else {
                ports = config.getImapStarttlsPorts();
            }
            if (ports != null && ports.length > 0) {
                fragment.mItemPortRecv.setItemContent("" + ports[0]);
                set = 1;
            }
        }
        // set stays 0 when the config is missing or the chosen port array is null or empty. For
        // example, toggling on for an uncached domain shows 993.
        if (set == 0) {
            fragment.mItemPortRecv.setItemContent("" + (checked ? 993 : 143));
        }
    }

}

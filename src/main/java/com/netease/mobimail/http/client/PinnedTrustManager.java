/*
 * Decides server trust by public key pinning. The chain must be non-empty and the auth type must
 * end in RSA. Walking from the leaf, each certificate must verify the one before it, and the walk
 * stops at the first certificate whose public key PublicKeyPinner holds. Client certificates are
 * accepted without checks.
 */
package com.netease.mobimail.http.client;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

/**
 * 可以自己设定信任的证书公钥实现了 X509TrustManager 接口
 *
 */
public final class PinnedTrustManager implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Always trust client certificate
    }

    /*
     * 证书链中自叶证书起逐级签名相连的任一证书的公钥在固定列表中即信任
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        boolean rslt = false;

        if (chain == null)
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");

        if (chain.length <= 0)
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");

        // For example, "ECDHE_RSA" passes this check and "ECDHE_ECDSA" throws.
        if (authType == null || !authType.endsWith("RSA"))
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");

        // Throws an exception if not trusted
        for (int i = 0; i < chain.length; i++) {
            X509Certificate c = chain[i];
            if (i > 0) {
                try {
                    // Certificate i-1 must be signed by certificate i's key. Certificates after
                    // the first pinned one are never checked.
                    chain[i - 1].verify(c.getPublicKey());
                } catch (GeneralSecurityException e) {
                    throw new CertificateException("checkServerTrusted: Certificate chain is broken", e);
                }
            }
            // A non-RSA key in the chain makes this cast throw ClassCastException.
            RSAPublicKey pk = (RSAPublicKey) c.getPublicKey();
            // With chain [leaf, intermediate, root] and only the intermediate pinned, the leaf
            // misses, the leaf then verifies against the intermediate's key, the intermediate
            // matches, and the root is never examined.
            rslt = PublicKeyPinner.getInstance().isPinned(pk);
            if (rslt) {
                break;
            }
        }

        if (!rslt)
            throw new CertificateException("checkServerTrusted: Public key not trusted");
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}

/*
 * Keeps a process-wide singleton set of pinned public keys, each stored as the hex string of its
 * encoded form. The first getInstance call builds the set from four bundled certificate assets; an
 * asset that fails to open is printed and skipped, so the set may hold fewer keys. isPinned
 * converts a candidate key the same way and compares case-insensitively.
 */
package com.netease.mobimail.http.client;

import android.util.Log;

import com.netease.mobimail.util.MailUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

/**
 * 公钥固定工具类
 * 持有一个存储多个公钥的 Set ,单例模式
 *
 */
public final class PublicKeyPinner {
    private static final String[] CERT_FILES = {"sslmail163.der", "contact163.der", "qiye163.der", "upload163.der"};
    private static PublicKeyPinner instance;
    private Set publicKeys;

    private PublicKeyPinner() {
        publicKeys = new HashSet();
    }

    /**
     * The method is synchronized, so concurrent handshakes cannot build two instances; asset
     * loading runs inside the lock and needs MailUtils' app context.
     */
    public static synchronized PublicKeyPinner getInstance() {
        if (instance == null) {
            instance = new PublicKeyPinner();
            for (String cert : CERT_FILES) {
                try {
                    InputStream inputStream = MailUtils.getAppContext().getResources().getAssets().open(cert);
                    instance.addCertificate(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return instance;
    }

    public boolean addCertificate(InputStream inStream) {
        boolean rslt = false;
        // A null stream returns false and leaves the set unchanged.
        if (inStream == null) {
            rslt = false;
        } else {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
                PublicKey pk = cert.getPublicKey();
                // Convert it to common HEX string format
                byte[] pkBytes = pk.getEncoded();
                // Signum 1 reads the bytes as a positive number, and leading zeros drop out; for
                // example, bytes 0x0A 0xFF become "aff".
                String publicKeyStr = new BigInteger(1, pkBytes).toString(16);
                // A certificate whose key is already present adds nothing, because the set holds
                // each string once.
                publicKeys.add(publicKeyStr);
                rslt = true;
            } catch (CertificateException e) {
                // An unparseable certificate is logged and yields false, and the set is unchanged.
                Log.e("TAG", "addPublicKey failed");
                rslt = false;
            }
        }

        return rslt;
    }


    public boolean isPinnedKey(String pk) {
        // The scan is linear; hex case differences are ignored.
        for (Object p : this.publicKeys) {
            if (((String) p).equalsIgnoreCase(pk)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPinned(PublicKey currentPublicKey) {
        byte[] pkBytes = currentPublicKey.getEncoded();
        // The same BigInteger conversion as addCertificate is used, so identical keys produce
        // identical strings.
        String s = new BigInteger(1, pkBytes).toString(16);
        return isPinnedKey(s);
    }
}

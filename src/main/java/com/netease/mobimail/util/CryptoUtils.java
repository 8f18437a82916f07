/*
 * Converts strings to and from AES ciphertext carried as Base64 text, and also gives MD5 hex
 * digests of strings and files plus a byte-to-hex helper. encryptAes turns the key and the text
 * into bytes, encrypts them with the provider's default AES transformation and Base64-encodes the
 * result. decryptAes decodes the Base64 first and then decrypts, so the same key string must be
 * used both ways. Base64 goes through mime4j codec streams fed by MimeUtil.copyStream, and an I/O
 * failure in them becomes MailException code 12.
 */
package com.netease.mobimail.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.mime.MimeUtil;

public final class CryptoUtils {

    public static String encryptAes(String key, String str)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key string's bytes are the AES key, so they must be 16, 24 or 32 bytes long (a
        // 16-character ASCII key gives AES-128). Other lengths make init throw
        // InvalidKeyException, and an empty key makes SecretKeySpec throw
        // IllegalArgumentException.
        return encodeBase64(encrypt(deriveAesKey(key.getBytes()), str
                .getBytes()));
    }

    public static String encodeBase64(String data) {
        return encodeBase64(data.getBytes());
    }

    private static String encodeBase64(byte[] datas) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A line length of 0 with an empty separator writes the encoding as one unbroken line.
        org.apache.james.mime4j.codec.Base64OutputStream base64Os = new org.apache.james.mime4j.codec.Base64OutputStream(baos, 0, new byte[0]);
        ByteArrayInputStream bais = new ByteArrayInputStream(datas);
        try {
            MimeUtil.copyStream(bais, base64Os);
            // Closing the encoder before reading baos flushes the last partial group and its
            // padding, so the output isn't cut short.
            base64Os.close();
            bais.close();
            return new String(baos.toByteArray());
        } catch (IOException e) {
            // the checked MailException leaves this method undeclared
            throw CryptoUtils.<RuntimeException>throwUnchecked(new MailException(12));
        }
    }

    /**
     * Reverses encodeBase64, reading the text's bytes through the mime4j decoder until the end of
     * the stream.
     */
    private static byte[] decodeBase64(String str) throws MailException {
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
        org.apache.james.mime4j.codec.Base64InputStream base64Is = new org.apache.james.mime4j.codec.Base64InputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            MimeUtil.copyStream(base64Is, baos);
            base64Is.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new MailException(12);
        }
    }

    public static String decryptAes(String key, String str)
            throws MailException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Both directions use the platform default charset for the text, so non-ASCII text comes
        // back intact only when that charset is the same on both ends.
        return new String(decrypt(deriveAesKey(key.getBytes()),
                decodeBase64(str)));
    }

    /**
     * SecretKeySpec.getEncoded gives back the bytes it was built from, so the AES key is exactly
     * the key string's bytes.
     */
    private static byte[] deriveAesKey(byte[] origin) {
        SecretKeySpec key = new SecretKeySpec(origin, "AES");
        return key.getEncoded();
    }

    private static byte[] encrypt(byte[] key, byte[] text)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher encipher = Cipher.getInstance("AES");
        encipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return encipher.doFinal(text);
    }

    private static byte[] decrypt(byte[] key, byte[] result)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // Uses the same "AES" transformation string as encrypt, so the mode and padding match and
        // ciphertext from encryptAes decrypts here.
        Cipher decipher = Cipher.getInstance("AES");
        decipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return decipher.doFinal(result);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes: "abc"
     * gives 900150983cd24fb0d6963f7d28e17f72.
     */
    public static String md5(String str) {
        return md5Hex(str.getBytes());
    }

    private static String md5Hex(byte[] datas) {
        // Stays null when the MD5 algorithm is unavailable, so callers can receive null.
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(datas);
            byte[] hash = digest.digest();
            md5 = toHex(hash, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Appends split after every byte, the last one included: {0x0f, 0xa0} with ":" gives "0f:a0:".
     * The callers here pass "", so the pairs join with nothing between them.
     */
    private static String toHex(byte[] bytes, String split) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHex(b)).append(split);
        }
        return sb.toString();
    }

    /**
     * Reads the file in 1024-byte chunks. Any failure, such as a missing or unreadable file, gives
     * null instead of an exception.
     */
    public static String md5File(File file) {
        byte[] buffer = new byte[1024];
        int len;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so
            // the loop ends exactly at end of file.
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            fis.close();
            byte[] hash = digest.digest();
            return toHex(hash, "");
        } catch (Exception e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Splits the byte into its high and low nibble. The & 0x0F mask drops the sign bits that >>>
     * carries in from the int promotion: (byte) 0xAB, which is -85, gives "ab", and -1 gives "ff".
     */
    public static String byteToHex(byte b) {
        char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        char[] ob = new char[2];
        ob[0] = Digit[(b >>> 4) & 0x0F];
        ob[1] = Digit[b & 0x0F];
        String s = new String(ob);
        return s;
    }

    /**
     * The caller binds T to RuntimeException, so the compiler accepts throwing any Throwable here
     * without a throws clause. After erasure the cast does nothing at run time, so the original
     * exception is thrown unchanged. The RuntimeException return type lets callers write throw,
     * which satisfies definite-return checks, although the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Converts lists of lock-pattern cells to and from compact strings, and hashes them. Each cell is
 * one byte holding row * 3 + column on a three-column grid, and those bytes are read as a UTF-8
 * string. patternHash runs SHA-1 over that string's UTF-8 bytes and renders the digest as 40
 * lowercase hex digits.
 */
package com.netease.mobimail.module.lock.widget;

import com.netease.mobimail.module.lock.util2.ListFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class PatternUtils {

    private static final String TAG = PatternUtils.class.getName();

    // Each cell is encoded as one byte: row * 3 + column.
    public static List stringToPattern(String patternStr) {
        List patternList = ListFactory.newList();

        try {
            // A null patternStr throws NullPointerException here. If the encoding were rejected,
            // getBytes fails before the loop runs, so an empty list is returned.
            byte[] patternBytes = patternStr.getBytes("UTF-8");
            for (int i = 0; i < patternBytes.length; i++) {
                byte pbyte = patternBytes[i];
                // Division and remainder undo the encoding. Example: byte 5 gives row 1, column 2;
                // byte 7 gives row 2, column 1.
                LockPatternView.Cell cell = LockPatternView.Cell.of(pbyte / 3, pbyte % 3);
                patternList.add(cell);
            }
        } catch (UnsupportedEncodingException e) {
        }

        return patternList;
    }

    /**
     * A null list gives "" and an empty list also gives "". Cell values 0 to 8 are ASCII, so UTF-8
     * keeps them one byte each and stringToPattern reads back the same cells.
     */
    public static String patternToString(List ps) {
        if (ps == null) {
            return "";
        }

        int size = ps.size();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            LockPatternView.Cell cell = (LockPatternView.Cell) ps.get(i);
            int offset = cell.getRow() * 3;
            // Example: row 2, column 1 is stored as 2 * 3 + 1 = 7.
            bytes[i] = (byte) (cell.getColumn() + offset);
        }

        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String patternHash(List ps) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A null list is hashed as the empty string, because patternToString returns "" for
            // it.
            md.update(patternToString(ps).getBytes("UTF-8"));
            byte[] digest = md.digest();
            // Signum 1 makes the digest read as a non-negative number. Without it, a first byte of
            // 0x80 or above would give a negative value.
            BigInteger number = new BigInteger(1, digest);
            // The width is two hex digits per digest byte, 40 for SHA-1. Zero padding keeps
            // leading zeros, so a digest starting with byte 0x0a prints "0a…" rather than "a…".
            // The null Locale means no localisation is applied.
            return String.format((Locale) null, "%0" + (digest.length * 2) + "x", number).toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }
}

/*
 * Extends MailAddress with a starred marker, a selection marker and an int of bit flags that
 * defaults to 16. It can also parse an RFC 822 address list in which each address carries its
 * flags in the parenthesised comment. toString appends the flags in parentheses, the comment form
 * that parseAddressList turns back into flags.
 */
package com.netease.mobimail.db.entity;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

public class FlaggedMailAddress extends MailAddress {
    private boolean starred = false;

    private boolean selected = false;

    /**
     * The default 16 is also what parseAddressList assigns when a token has no numeric comment.
     */
    private int flags = 16;

    public FlaggedMailAddress(String displayName, String mailAddress, boolean starred) {
        super(displayName, mailAddress);
        this.starred = starred;
    }

    public FlaggedMailAddress(String displayName, String mailAddress, boolean starred,int flags) {
        super(displayName, mailAddress);
        this.starred = starred;
        this.flags = flags;
    }

    public FlaggedMailAddress(MailAddress address) {
        this(address.getDisplayName(), address.getMailAddress(), false);
    }

    public FlaggedMailAddress(String displayName, String mailAddress) {
        this(displayName, mailAddress, false);
    }

    public boolean isStarred() {
        return starred;
    }

    @Override
    public int hashCode() {
		// Every instance returns the same value, which stays consistent with the inherited equals
		// that compares addresses ignoring case.
		return -1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFlags(int flags){
        this.flags = flags;
    }

    /**
     * True only when every bit in the argument is set; e.g. with flags 48, hasFlags(16) and
     * hasFlags(48) are true and hasFlags(80) is false.
     */
    public boolean hasFlags(int flags) {
        return flags == (this.flags & flags);
    }

    public boolean isFlag64Set() {
        return 64 == (flags & 64);
    }

    /**
     * Needs both bit 64 and bit 1. Flags 64 gives 64 & 65 = 64, so this returns false, while 65 or
     * 97 return true.
     */
    public boolean isFlag65Set() {
        return 65 == (flags & 65);
    }

    public boolean isFlag128Set() {
        return 128 == (flags & 128);
    }

    public boolean isFlag32Set() {
        return 32 == (flags & 32);
    }

    @Override
    public String toString() {
        return super.toString() + "(" + flags + ")";
    }

    /**
     * Parses an RFC822 address list; the comment of each token, if numeric, gives the flags.
     */
    public static List parseAddressList(String list) {
        List localList = null;
        // A null or empty string returns null, not an empty list. Tokens with no address are
        // skipped, so a non-empty input can still yield an empty list.
        if ((list != null) && (list.length() != 0)) {
            Rfc822Token[] rfc822Tokens = Rfc822Tokenizer.tokenize(list);
            localList = new ArrayList();
            Rfc822Token[] arrayOfRfc822Token = rfc822Tokens;
            for (int j = 0; j < arrayOfRfc822Token.length; j++) {
                Rfc822Token rfc822Token = arrayOfRfc822Token[j];
                String mailAddress = rfc822Token.getAddress();
                if (!TextUtils.isEmpty(mailAddress)) {
                    String displayName = rfc822Token.getName();
                    int i = 16;
                    String flagsString = rfc822Token.getComment();
                    if (flagsString != null) {
                        try {
                            // A non-numeric comment keeps the default 16; a comment "96" gives
                            // flags with bits 32 and 64 set.
                            i = Integer.parseInt(flagsString);
                        } catch (NumberFormatException e) {
                            // pass
                        }
                    }
                    localList.add(new FlaggedMailAddress(displayName, mailAddress, false, i));
                }
            }
        }
        return localList;
    }
}

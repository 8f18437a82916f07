/*
 * Represents one mail address as a display name plus an address, built from an RFC 822 string or
 * from the two parts, and uses the address as the name when the name is empty. Equality and
 * hashing use only the address, ignoring case, so the same mailbox written with different names or
 * letter case counts as one. toString gives the quoted "name"<address> form that joinAddresses
 * strings together. parseJson and toJson map the two fields to the keys "name" and "mailAddress".
 */
package com.netease.mobimail.db.entity;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件地址类
 */
public class MailAddress extends JsonModel {
    private String displayName = "";
    private String mailAddress = "";

    public MailAddress() {
    }

    /**
     * 根据RFC822格式的邮件地址构造MailAddress对象
     *
     * @param rfcAddress 地址值
     */
    public MailAddress(String rfcAddress) {
        if (rfcAddress != null) {
            // Only the first token is used. Input holding no address, such as "", gives an empty
            // array and leaves both fields "".
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(rfcAddress);
            if (tokens.length > 0) {
                mailAddress = tokens[0].getAddress();
                displayName = tokens[0].getName();
            }
        }

        // Runs for every input, so a token with no name, or a null input, gives a display name
        // equal to the address ("" for null).
        if (TextUtils.isEmpty(displayName)) {
            displayName = mailAddress;
        }
    }

    public MailAddress(String displayName, String mailAddress) {
        this.mailAddress = mailAddress;
        // A null address keeps the given name as it is, even when that name is empty or null.
        if (mailAddress != null && TextUtils.isEmpty(displayName)) {
            this.displayName = mailAddress;
        } else {
            this.displayName = displayName;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null is ignored and keeps the current name, while an empty string is stored.
     */
    public void setDisplayName(String paramString) {
        if (paramString != null)
            this.displayName = paramString;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String paramString) {
        this.mailAddress = paramString;
    }

    @Override
    public String toString() {
        String str = this.displayName;
        if (!TextUtils.isEmpty(this.displayName))
            str = this.displayName.replaceAll("\"", "");
        return quoteDisplayName(str) + "<" + this.mailAddress
                + ">";
    }

    private String quoteDisplayName(String paramString) {
        if (TextUtils.isEmpty(this.displayName))
            return "\"\"";
        return "\"" + paramString + "\"";
    }

    @Override
    public int hashCode() {
        return this.mailAddress == null ? -1 : this.mailAddress.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof MailAddress))
            return false;
        if (this.mailAddress == null)
            return ((MailAddress) obj).mailAddress == null;
        return this.mailAddress.equalsIgnoreCase(((MailAddress) obj).mailAddress);
    }

    /**
     * Separates entries with a bare comma and no space; a null or empty list gives "".
     */
    public static String joinAddresses(List paramList) {
        String str = "";
        if (paramList != null && paramList.size() > 0) {
            StringBuffer localStringBuffer = new StringBuffer(((MailAddress) paramList.get(0)).toString());
            for (int i = 1; i < paramList.size(); i++) {
                localStringBuffer.append(',');
                localStringBuffer.append(((MailAddress) paramList.get(i)).toString());
            }
            str = localStringBuffer.toString();
        }
        return str;
    }

    @Override
    public void parseJson(JSONObject paramJSONObject) {
        // The name goes through setDisplayName, so a null value for "name" keeps the current name,
        // while a null "mailAddress" is stored.
        if (paramJSONObject != null) {
            setDisplayName((String) JsonUtils.getJsonValue(paramJSONObject, "name", JsonValueType.STRING));
            setMailAddress((String) JsonUtils.getJsonValue(paramJSONObject, "mailAddress", JsonValueType.STRING));
        }
    }

    @Override
    public JSONObject toJson(JSONObject paramJSONObject) {
        try {
            try {
                paramJSONObject.put("name", this.displayName);
                paramJSONObject.put("mailAddress", this.mailAddress);
                return paramJSONObject;
            } catch (JSONException localJSONException) {
                throw wrapException(localJSONException);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

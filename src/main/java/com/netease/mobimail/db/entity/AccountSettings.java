/*
 * Holds one mail account's stored settings and converts them to and from a JSONObject. The
 * settings are the current mailbox key, a set of internal mail keys, personal and enterprise
 * address book paths and tags, an int of bit flags, and pop3 and filter config arrays. parseJson
 * reads the same key names that toJson writes, so a settings object can be saved and restored
 * through one JSON form. SettingsManager keeps a list of these, looks them up by account id, and
 * saves the whole list after each change.
 */
package com.netease.mobimail.db.entity;

import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings extends JsonModel {
    /**
     * Defaults to "INBOX" until parseJson or a setter replaces it.
     */
    private String currentMailboxKey = "INBOX";
    /**
     * Kept free of duplicates by setInternalMailKey, which is also the only path parseJson uses to
     * add to it.
     */
    private List internalMailKeys = new ArrayList();
    private String addressBookHomePath = "";
    private String addressBookCTag = "";
    private String entAddressBookHomePath = "";
    private String entAddressBookCTag = "";
    /**
     * Bit field; only bit 0 has helpers here (isFlagOneSet and setFlagOne), and the other bits are
     * only stored and written out as a whole.
     */
    private int settingAccountBase = 0;
    private Long accountId;
    private JSONArray pop3Config;
    private JSONArray filterConfig;

    public void setSettingAccountBase(int paramInt) {
        this.settingAccountBase = paramInt;
    }

    public boolean isFlagOneSet() {
        return (1 & settingAccountBase) != 0;
    }

    public void setFlagOne(boolean paramBoolean) {
        if (paramBoolean) {
            this.settingAccountBase |= 1;
        } else {
            // -2 is all ones except bit 0, so this clears only that bit; e.g. 5 (101) becomes 4
            // (100).
            this.settingAccountBase &= -2;
        }
    }

    public String getAddressBookHomePath() {
        return addressBookHomePath;
    }

    public void setAddressBookHomePath(String paramString) {
        this.addressBookHomePath = paramString;
    }

    public String getAddressBookCTag() {
        return addressBookCTag;
    }

    public void setAddressBookCTag(String paramString) {
        this.addressBookCTag = paramString;
    }

    public String getCurrentMailboxKey() {
        return currentMailboxKey;
    }

    public void setCurrentMailboxKey(String paramString) {
        this.currentMailboxKey = paramString;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long paramLong) {
        this.accountId = paramLong;
    }

    /**
     * Treats the list as a set: true adds the key only when absent, false removes it if present,
     * so repeating either call changes nothing.
     */
    public void setInternalMailKey(String paramString, boolean paramBoolean) {
        if (paramBoolean) {
            if (!this.internalMailKeys.contains(paramString))
                this.internalMailKeys.add(paramString);
        } else if (this.internalMailKeys.contains(paramString)) {
            this.internalMailKeys.remove(paramString);
        }
    }

    public String getEntAddressBookHomePath() {
        return entAddressBookHomePath;
    }

    public void setEntAddressBookHomePath(String paramString) {
        this.entAddressBookHomePath = paramString;
    }

    public String getEntAddressBookCTag() {
        return entAddressBookCTag;
    }

    public void setEntAddressBookCTag(String paramString) {
        this.entAddressBookCTag = paramString;
    }

    public boolean hasInternalMailKey(String paramString) {
        return this.internalMailKeys.contains(paramString);
    }

    /**
     * 是否有pop3所需配置
     * @return true表示有
     */
    public boolean hasPop3Config() {
        return pop3Config != null && pop3Config.length() > 0;
    }

    /**
     * 是否有filter所需配置
     * @return true表示有
     */
    public boolean hasFilterConfig() {
        return filterConfig != null && filterConfig.length() > 0;
    }

    public void setPop3Config(JSONArray paramJSONArray) {
        this.pop3Config = paramJSONArray;
    }

    public void setFilterConfig(JSONArray paramJSONArray) {
        this.filterConfig = paramJSONArray;
    }

    @Override
    public void parseJson(JSONObject paramJSONObject) throws MailException {
        // A null object leaves every field as it was.
        if (paramJSONObject != null)
            try {
                Object localObject1 = JsonUtils.getJsonValue(paramJSONObject, "currentMailboxKey", JsonValueType.STRING);
                setCurrentMailboxKey((String) localObject1);
                // org.json's get throws JSONException when the key is missing, so an object
                // without "internalMailsKey" stops the parse here, after currentMailboxKey is
                // already set, and the exception is rethrown wrapped.
                Object localObject2 = paramJSONObject.get("internalMailsKey");
                // A value that is not an array is ignored; array entries go through
                // setInternalMailKey, so keys already held stay and duplicates are dropped.
                if (localObject2 instanceof JSONArray) {
                    int i = ((JSONArray) localObject2).length();
                    int j = 0;
                    while (j < i) {
                        setInternalMailKey(((JSONArray) localObject2).getString(j), true);
                        j++;
                    }
                }
                setAccountId((Long) JsonUtils.getJsonValue(paramJSONObject, "accountId", JsonValueType.LONG));
                // Only a non-null value replaces the flags, so a missing field keeps the current
                // bits instead of resetting them.
                Object localObject3 = JsonUtils.getJsonValue(paramJSONObject, "settingAccountBase", JsonValueType.INT);
                if (localObject3 != null)
                    setSettingAccountBase(((Integer) localObject3).intValue());
                setAddressBookHomePath((String) JsonUtils.getJsonValue(paramJSONObject, "addressBookHomePath", JsonValueType.STRING));
                setAddressBookCTag((String) JsonUtils.getJsonValue(paramJSONObject, "addressBookCTag", JsonValueType.STRING));
                setEntAddressBookHomePath((String) JsonUtils.getJsonValue(paramJSONObject, "entAddressBookHomePath", JsonValueType.STRING));
                setEntAddressBookCTag((String) JsonUtils.getJsonValue(paramJSONObject, "entAddressBookCTag", JsonValueType.STRING));
                // optJSONArray gives null when the key is missing or not an array, which
                // hasPop3Config and hasFilterConfig treat as no config.
                pop3Config = paramJSONObject.optJSONArray("pop3");
                filterConfig = paramJSONObject.optJSONArray("filter");
            } catch (JSONException localJSONException) {
                throw wrapException(localJSONException);
            }
    }

    @Override
    public JSONObject toJson(JSONObject paramJSONObject) {
        try {
            try {
                paramJSONObject.put("currentMailboxKey", this.currentMailboxKey);
                paramJSONObject.put("accountId", this.accountId);
                paramJSONObject.put("addressBookHomePath", this.addressBookHomePath);
                paramJSONObject.put("addressBookCTag", this.addressBookCTag);
                paramJSONObject.put("settingAccountBase", this.settingAccountBase);
                paramJSONObject.put("entAddressBookHomePath", this.entAddressBookHomePath);
                paramJSONObject.put("entAddressBookCTag", this.entAddressBookCTag);
                JSONArray localJSONArray = new JSONArray();
                Iterator localIterator = this.internalMailKeys.iterator();
                while (localIterator.hasNext()) {
                    String str = (String) localIterator.next();
                    localJSONArray.put(str);
                }
                paramJSONObject.put("internalMailsKey", localJSONArray);
                // org.json's put with a null value removes the key, so a null filter or pop3
                // array, like a null accountId, leaves that key out of the output rather than
                // writing null.
                paramJSONObject.put("filter", filterConfig);
                paramJSONObject.put("pop3", pop3Config);
                return paramJSONObject;
            } catch (JSONException localJSONException) {
                // The wrapped exception, and anything else thrown, passes through sneakyThrow, so
                // toJson can throw it without declaring a checked exception.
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

/*
 * Keeps app-wide and per-account mail settings in one shared instance backed by a
 * SharedPrefsManager store. load must run first: it keeps the store, reads the account settings
 * list from the "ACCOUNT-CONFIGS" JSON and loads the cached online settings. Until then, every
 * method that touches the store throws a NullPointerException. Per-account methods find the
 * account's AccountSettings by id, creating one if missing, and each write serializes the whole
 * list back under "ACCOUNT-CONFIGS". App-wide switches are bits of one int stored under
 * "SETTING-APP-BASE-INT", and each call reads, changes and writes back that int.
 */
package com.netease.mobimail.db.entity;

import android.text.TextUtils;

import com.netease.mobimail.data.SharedPrefsManager;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsManager {
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls get the same
     * object.
     */
    private static SettingsManager instance = null;
    /**
     * Replaced as a whole by loadAccountConfigs and grown by findOrCreateAccount; no method here
     * removes entries.
     */
    private List accounts = new ArrayList();
    private String currentMailAddress = "";
    private JSONObject onlineSettings = new JSONObject();

    private SharedPrefsManager accountStore = null;

    public synchronized static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public void load(SharedPrefsManager store) throws MailException {
        this.accountStore = store;
        String rawConfigs = store.getString("ACCOUNT-CONFIGS");
        loadAccountConfigs(rawConfigs);

        String onlineSettingString = store.getString("ONLINE-SETTING");
        // An empty stored string leaves the current online settings, initially an empty object, in
        // place.
        if (!TextUtils.isEmpty(onlineSettingString)) {
            onlineSettings = JsonUtils.parseJsonObject(onlineSettingString);
        }
    }

    private AccountSettings findOrCreateAccount(Long accountId) {
        Iterator iterator = accounts.iterator();
        while (iterator.hasNext()) {
            AccountSettings localAccountSettings = (AccountSettings) iterator.next();
            // The first test matches when both ids are the same reference, which covers two nulls.
            // The second compares values, so a stored 5L matches a lookup of 5L.
            if (localAccountSettings.getAccountId() == accountId
                    || (accountId != null && accountId.equals(localAccountSettings.getAccountId())))
                return localAccountSettings;
        }
        // create a new account
        AccountSettings localAccountSettings = new AccountSettings();
        localAccountSettings.setAccountId(accountId);
        accounts.add(localAccountSettings);
        return localAccountSettings;
    }

    public Long getCurrentAccountId() {
        Long localLong;
        try {
            localLong = this.accountStore.getLong("CURRENT-ACCOUNT-ID");
        } catch (MailException localMailException) {

            localMailException.printStackTrace();
            // A failed read is printed and reported as -1.
            localLong = Long.valueOf(-1L);
        }
        return localLong;

    }

    private void loadAccountConfigs(String rawConfigs) throws MailException {
        // An empty string keeps the current list instead of clearing it.
        if (!TextUtils.isEmpty(rawConfigs)) {
            try {
                this.accounts = JsonUtils.fromJsonString(AccountSettings.class, rawConfigs);
            } catch (JSONException localJSONException) {
                // Each of the three failures becomes a MailException with code 2 and the same
                // message, keeping the cause.
                throw new MailException(2, "JSON transform failed", localJSONException);
            } catch (InstantiationException localInstantiationException) {
                throw new MailException(2, "JSON transform failed", localInstantiationException);
            } catch (IllegalAccessException localIllegalAccessException) {
                throw new MailException(2, "JSON transform failed", localIllegalAccessException);
            }
        }
    }

    private String serializeAccounts() {
        return JsonUtils.toJsonString(this.accounts);
    }

    public void setCurrentMailAddress(String mailAddress) {
        currentMailAddress = mailAddress;
    }

    public String getCurrentMailAddress() {
        return currentMailAddress;
    }

    /**
     * id is unboxed, so a null id throws a NullPointerException.
     */
    public void setCurrentAccountId(Long id) {
        accountStore.putLong2("CURRENT-ACCOUNT-ID", id.longValue());
    }

    private void saveAccountConfigs() {
        accountStore.putString2("ACCOUNT-CONFIGS", serializeAccounts());
    }

    public void setAppBaseSetting(int setting) {
        accountStore.putInt2("SETTING-APP-BASE-INT", setting);
    }

    public int getAppBaseSetting() {
        int setting;
        try {
            setting = accountStore.getInt("SETTING-APP-BASE-INT");
        } catch (MailException localMailException) {

            localMailException.printStackTrace();
            // A failed read counts as 0, so every flag reads as clear, and a flag setter called
            // afterwards writes back from 0, dropping the other bits.
            setting = 0;
        }
        return setting;
    }

    public void setSettingFlagOne(boolean flag) {
        int settings = getAppBaseSetting();
        if (flag) {
            settings = (settings | 1);
        } else {
            // -2 clears only bit 0; e.g. 7 becomes 6.
            settings = (settings & -2);
        }
        setAppBaseSetting(settings);
    }

    public boolean isSettingFlagOne() {
        int settings = getAppBaseSetting();
        return (1 & settings) != 0;
    }

    public void setNonDisturbStartTime(long time) {
        accountStore.putLong2("SETTING-NON-DISTURB-START-TIME", time);
    }

    public void setNonDisturbEndTime(long time) {
        accountStore.putLong2("SETTING-NON-DISTURB-END-TIME", time);
    }

    public long getNonDisturbStartTime() throws MailException {
        return accountStore.getLong("SETTING-NON-DISTURB-START-TIME");
    }

    public long getNonDisturbEndTime() throws MailException {
        return accountStore.getLong("SETTING-NON-DISTURB-END-TIME");
    }

    public void setSettingFlagFour(boolean paramBoolean) {
        int i = getAppBaseSetting();
        if (paramBoolean)
            i |= 4;
        else
            i &= -5;
        setAppBaseSetting(i);
    }

    public boolean isSettingFlagFour() {
        int i = getAppBaseSetting();
        return (i & 4) != 0;
    }

    public void setSettingFlagTwo(boolean paramBoolean) {
        int i = getAppBaseSetting();
        if (paramBoolean)
            i |= 2;
        else
            i &= -3;
        setAppBaseSetting(i);
    }

    public boolean isSettingFlagTwo() {
        int i = getAppBaseSetting();
        return (i & 2) != 0;
    }

    /**
     * The sense is inverted: true clears bit 8 and false sets it. isFlagEightEnabled is true when
     * the bit is clear, so setFlagEightDisabled(true) makes isFlagEightEnabled() return true, as
     * it does when nothing is stored.
     */
    public void setFlagEightDisabled(boolean paramBoolean) {
        int i = getAppBaseSetting();
        if (!paramBoolean)
            i |= 8;
        else
            i &= -9;
        setAppBaseSetting(i);
    }

    public boolean isFlagEightEnabled() {
        int i = getAppBaseSetting();
        return (i & 8) == 0;
    }

    public void setFlag32(boolean paramBoolean) {
        int i = getAppBaseSetting();
        if (paramBoolean)
            i |= 32;
        else
            i &= -33;
        setAppBaseSetting(i);
    }

    public boolean isFlag32() {
        int i = getAppBaseSetting();
        return (i & 32) != 0;
    }

    public void setNotificationSoundPath(String paramString) {
        accountStore.putString2("SETTING-NOTIFICATION-SOUND-PATH", paramString);
    }

    public String getNotificationSoundPath() throws MailException {
        return accountStore.getString("SETTING-NOTIFICATION-SOUND-PATH");
    }

    public void setLastExitMailAddress(String paramString) {
        accountStore.putString2("LAST-EXIT-MAIL-ADDRESS", paramString);
    }

    /**
     * Only sets bit 16, and no method here clears it; setFlag64 and setFlag256 work the same way
     * for their bits.
     */
    public void setFlag16() {
        int i = getAppBaseSetting();
        i |= 16;
        setAppBaseSetting(i);
    }

    public boolean isFlag16() {
        int i = getAppBaseSetting();
        return (i & 0x10) != 0;
    }

    public void setInternalMailKey(MailAccount account, String key, boolean flag) {
        // Creates the account's entry if needed, then saves the whole list so the store holds the
        // change.
        findOrCreateAccount(account.getAccountId()).setInternalMailKey(key, flag);
        saveAccountConfigs();
    }

    public void setCurrentMailboxKey(MailAccount account, String key) {
        findOrCreateAccount(account.getAccountId()).setCurrentMailboxKey(key);
        saveAccountConfigs();
    }

    public String getCurrentMailboxKey(MailAccount account) {
        return findOrCreateAccount(account.getAccountId()).getCurrentMailboxKey();
    }

    public boolean hasInternalMailKey(MailAccount account, String key) {
        return findOrCreateAccount(account.getAccountId()).hasInternalMailKey(key);
    }

    /**
     * The flag picks which of the account's two address book paths is read: false the personal
     * one, true the enterprise one. The CTag getter and both setters below use the same choice.
     */
    public String getAddressBookHomePath(MailAccount account, boolean enterpriseEnabled) {
        if (!enterpriseEnabled) {
            return findOrCreateAccount(account.getAccountId()).getAddressBookHomePath();
        } else {
            return findOrCreateAccount(account.getAccountId()).getEntAddressBookHomePath();
        }
    }

    public String getAddressBookCTag(MailAccount account, boolean enterpriseEnabled) {
        if (!enterpriseEnabled) {
            return findOrCreateAccount(account.getAccountId()).getAddressBookCTag();
        } else {
            return findOrCreateAccount(account.getAccountId()).getEntAddressBookCTag();
        }
    }

    public void setAddressBookHomePath(MailAccount account, String path, boolean enterpriseEnabled) {
        if (!enterpriseEnabled) {
            findOrCreateAccount(account.getAccountId()).setAddressBookHomePath(path);
        } else {
            findOrCreateAccount(account.getAccountId()).setEntAddressBookHomePath(path);
        }
        saveAccountConfigs();
    }

    public void setAddressBookCTag(MailAccount account, String ctag, boolean enterpriseEnabled) {
        if (!enterpriseEnabled) {
            findOrCreateAccount(account.getAccountId()).setAddressBookCTag(ctag);
        } else {
            findOrCreateAccount(account.getAccountId()).setEntAddressBookCTag(ctag);
        }
        saveAccountConfigs();
    }

    public boolean isFlagOneSet(MailAccount account) {
        return findOrCreateAccount(account.getAccountId()).isFlagOneSet();
    }

    public void setFlagOne(MailAccount account, boolean set) {
        findOrCreateAccount(account.getAccountId()).setFlagOne(set);
        saveAccountConfigs();
    }

    public boolean isFlag64() {
        int i = getAppBaseSetting();
        return (i & 0x40) != 0;
    }

    public void setFlag64() {
        int i = getAppBaseSetting();
        i |= 64;
        setAppBaseSetting(i);
    }

    public boolean isFlag256() {
        int i = getAppBaseSetting();
        return (i & 0x100) != 0;
    }

    public void setFlag256() {
        int i = getAppBaseSetting();
        i |= 256;
        setAppBaseSetting(i);
    }

    public void setOnlineSettings(JSONObject settings) {
        // The store is written before the cache is replaced; a null argument throws at toString
        // and changes neither.
        this.accountStore.putString2("ONLINE-SETTING", settings.toString());
        this.onlineSettings = settings;
    }

    public String getOnlineSetting(String key) {
        // optString returns "" for a missing key, so null comes back only when the cached object
        // is null.
        return onlineSettings == null ? null : onlineSettings.optString(key);
    }

    /**
     * For an unknown account this creates an empty entry and returns false.
     */
    public boolean hasPop3Config(MailAccount account) {
        return findOrCreateAccount(account.getAccountId()).hasPop3Config();
    }

    public boolean hasFilterConfig(MailAccount account) {
        return findOrCreateAccount(account.getAccountId()).hasFilterConfig();
    }

    public void setPop3Config(MailAccount account, JSONArray array) {
        findOrCreateAccount(account.getAccountId()).setPop3Config(array);
        saveAccountConfigs();
    }

    public void setFilterConfig(MailAccount account, JSONArray array) {
        findOrCreateAccount(account.getAccountId()).setFilterConfig(array);
        saveAccountConfigs();
    }
}

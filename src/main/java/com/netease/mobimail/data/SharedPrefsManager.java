/*
 * Wraps one private SharedPreferences file behind a lazily created singleton bound to the app
 * context. Reads return fixed defaults (false, 0, 0 or "") for missing keys and report a type
 * mismatch as MailException code 13. Writes commit at once, one key per call.
 */
package com.netease.mobimail.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

public final class SharedPrefsManager 
{
    static private SharedPrefsManager instance;

    private Context context = null;
    private SharedPreferences prefs = null;

    private SharedPrefsManager(Context context)
    {
        // With a null context prefs stays null, and every later read or write then fails.
        if (null != context)
        {
            prefs = context.getSharedPreferences("mobimailsp", Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized so only one instance is ever created; it uses the application context from
     * MailUtils.
     */
    public static synchronized SharedPrefsManager getInstance() 
    {
        if (instance == null)
            instance = new SharedPrefsManager(MailUtils.getAppContext());
        Log.i("SharedPrefsManager", "sharedPrefs manager instance created.");
        return instance;
    }

    private MailException wrapError(Throwable cause)
    {
        return new MailException(13, "sharedprefs failed", cause);
    }

    public boolean getBoolean(String key) throws MailException
    {
        try 
        {
            // Reading a key stored as another type throws ClassCastException, which is turned into
            // error 13 here and in the other getters.
            return prefs.getBoolean(key, false);
        }
        catch (ClassCastException e)
        {
            throw wrapError(e);
        }
    }

    public int getInt(String key) throws MailException
    {
        try 
        {
            return prefs.getInt(key, 0);
        }
        catch (ClassCastException e)
        {
            throw wrapError(e);
        }
    }

    public long getLong(String key) throws MailException 
    {
        try 
        {
            return prefs.getLong(key, 0);
        }
        catch (ClassCastException e) 
        {
            throw wrapError(e);
        }
    }

    public String getString(String key) throws MailException
    {
        try 
        {
            return prefs.getString(key, "");
        }
        catch (ClassCastException e) 
        {
            throw wrapError(e);
        }
    }

    public void putBoolean2(String key, boolean value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously and its success flag is ignored; the other put methods do
        // the same.
        editor.commit();
    }

    public void putInt2(String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong2(String key, long value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString2(String key, String value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean contains(String key) 
    {
        return prefs.contains(key);
    }

}

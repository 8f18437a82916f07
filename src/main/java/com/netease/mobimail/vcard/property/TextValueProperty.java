/*
 * Single-string vCard property value stored under the JSON key "value".
 */
package com.netease.mobimail.vcard.property;

import org.json.JSONException;
import org.json.JSONObject;

public class TextValueProperty extends TypedProperty
{
    public TextValueProperty()
    {

    }

    @Override
    public Object getData()
    {
        // Goes through getValue, so getData returns "" instead of null.
        return getValue();
    }

    @Override
    protected void writeFields(JSONObject j) throws JSONException
    {
        j.put("value", value);
    }

    public String getValue()
    {
        return nullToEmpty(value);
    }

    @Override
    protected void readFields(JSONObject j)
    {
        // optString gives "" when the key is missing, so a value written as null reads back as "".
        setData(j.optString("value"));
    }

    @Override
    public void setData(Object data)
    {
        value = (String) data;
    }

    private String value;
}

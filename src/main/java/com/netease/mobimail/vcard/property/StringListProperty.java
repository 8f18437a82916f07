/*
 * Holds a list of strings as a vCard property value and stores it in JSON as a "contents" array.
 */
package com.netease.mobimail.vcard.property;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringListProperty extends TypedProperty
{
    public StringListProperty()
    {

    }

    @Override
    public Object getData()
    {
        return contents;
    }

    @Override
    public void setData(Object data)
    {
        // The given list object itself is kept; the cast is unchecked, so a non-String element
        // fails only later, in writeFields.
        contents = (List<String>) data;
    }

    @Override
    protected void writeFields(JSONObject j) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (String str : contents)
        {
            array.put(str);
        }

        j.put("contents", array);

    }

    @Override
    protected void readFields(JSONObject j) throws JSONException
    {
        // get throws JSONException when "contents" is missing; a non-array value leaves the list
        // unchanged, and array entries are appended to the current contents.
        Object obj = j.get("contents");
        if (obj instanceof JSONArray)
        {
            JSONArray array = (JSONArray) obj;
            int len = array.length();
            for (int i = 0; i < len; ++i)
            {
                contents.add((String) array.getString(i));
            }
        }
    }

    private List<String> contents = new ArrayList<String>();

}

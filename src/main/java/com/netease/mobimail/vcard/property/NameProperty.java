/*
 * Holds the five parts of a vCard name: family, given, additional, prefix and suffix. They sit at
 * positions 0 to 4 for getValueList and setValueAt, and under short JSON keys for the base class's
 * serialization. toString builds a display name whose order depends on whether the family name is
 * detected as Chinese.
 */
package com.netease.mobimail.vcard.property;

import android.text.TextUtils;

import com.netease.mobimail.util.CharCategory;
import com.netease.mobimail.util.CharTypeDetector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NameProperty extends TypedProperty
{

    public NameProperty()
    {

    }

    @Override
    public Object getData()
    {
        return getValueList();
    }

    @Override
    protected void writeFields(JSONObject j) throws JSONException
    {
        // The short keys fn, gn and an must stay in step with readFields; with org.json a null
        // field removes its key.
        j.put("fn", familyName);
        j.put("gn", givenName);
        j.put("an", additionalName);
        j.put("prefix", prefix);
        j.put("suffix", suffix);

    }

    @Override
    protected void readFields(JSONObject j)
    {

        // optString returns "" for an absent key, so a field that was null when written comes back
        // as "" rather than null.
        setFamilyName(j.optString("fn"));
        setGivenName(j.optString("gn"));
        setAdditionalName(j.optString("an"));

        setPrefix(j.optString("prefix"));
        setSuffix(j.optString("suffix"));
    }

    public String getFamilyName()
    {
        return nullToEmpty(familyName);
    }

    public void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }

    public String getGivenName()
    {
        return nullToEmpty(givenName);
    }

    public void setGivenName(String givenName)
    {
        this.givenName = givenName;
    }

    public String getAdditionalName()
    {
        return nullToEmpty(additionalName);
    }

    public void setAdditionalName(String additionalName)
    {
        this.additionalName = additionalName;
    }

    public String getPrefix()
    {
        return nullToEmpty(prefix);
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getSuffix()
    {
        return nullToEmpty(suffix);
    }

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    public void setValues(List value)
    {
        // Same positional rules as AddressProperty: a shorter list leaves later fields unchanged,
        // and indexes past 4 are ignored.
        int n = value.size();
        for (int i = 0; i < n; ++i)
        {
            String v = (String) value.get(i);
            setValueAt(i, v);
        }
    }

    public void setValueAt(int column, String value)
    {
        switch (column)
        {
        case 0:
            setFamilyName(value);
            break;

        case 1:
            setGivenName(value);
            break;

        case 2:
            setAdditionalName(value);
            break;

        case 3:
            setPrefix(value);
            break;

        case 4:
            setSuffix(value);
            break;
        }
    }

    public List getValueList()
    {
        List list = new ArrayList();
        list.add(getFamilyName());
        list.add(getGivenName());
        list.add(getAdditionalName());
        list.add(getPrefix());
        list.add(getSuffix());

        return list;
    }

    @Override
    public void setData(Object data)
    {
        List l = (List) data;
        setValues(l);
    }

    /**
     * 生成稍微适合阅读的姓名
     */
    @Override
    public String toString()
    {
        // Raw fields are tested with TextUtils.isEmpty, which treats null and "" alike, and no
        // separators are inserted. Example: given John, additional Q and family Smith give
        // "JohnQSmith" if Smith is not detected as CHAR_CN, while family 张 with given 三 gives "张三"
        // when 张 is detected as CHAR_CN.
        String str = "";
        if (!TextUtils.isEmpty(givenName))
        {
            str += givenName;
        }

        if (!TextUtils.isEmpty(additionalName))
        {
            str += additionalName;
        }

        if (!TextUtils.isEmpty(familyName))
        {
            CharCategory type = CharTypeDetector.getInstance().detectCategory(
                    familyName);
            if (type.equals(CharCategory.CHAR_CN))
            {
                str = familyName + str;
            }
            else
            {
                str += familyName;
            }
        }

        // The prefix is added after the family name has been placed, so a non-empty prefix leads
        // the string and a non-empty suffix ends it.
        if (!TextUtils.isEmpty(prefix))
        {
            str = prefix + str;
        }

        if (!TextUtils.isEmpty(suffix))
        {
            str += suffix;
        }
        return str;
    }

    private String familyName;

    private String givenName;

    private String additionalName;

    private String prefix;

    private String suffix;
}

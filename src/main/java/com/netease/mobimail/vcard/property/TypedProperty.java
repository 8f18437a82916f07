/*
 * Adds TYPE parameter handling on top of the params list. setParams and addType keep a lowercase,
 * comma-joined copy of the type values in types, and hasType searches that copy. Subclasses supply
 * the value through getData and setData and use nullToEmpty in their getters.
 */
package com.netease.mobimail.vcard.property;

import android.text.TextUtils;

import com.netease.mobimail.util.HtmlTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TYPE="voice,home", TYPE="home" TYPE=voice TYPE="voice"
 */
public abstract class TypedProperty extends VCardParamProperty
{

    /**
     * 检查属性有否特定类型
     */
    public boolean hasType(String type)
    {
        // types is one comma-joined string, so matching is by whole comma-separated entry. "home" is not
        // found in "homeoffice". type must not be null.
        boolean found = false;
        if (!TextUtils.isEmpty(types))
        {
            String wanted = type.toLowerCase();
            for (String t : types.split(","))
            {
                // Each token is trimmed and loses one leading and one trailing quote. A param
                // TYPE="voice,home" is stored as "voice,home" with its quotes, so it splits into
                // "voice and home".
                t = t.trim();
                if (t.startsWith("\""))
                {
                    t = t.substring(1);
                }
                if (t.endsWith("\""))
                {
                    t = t.substring(0, t.length() - 1);
                }
                if (t.equals(wanted))
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public void addType(String type)
    {
        // Duplicates are checked case-insensitively through hasType; params gets the type in its
        // given case and types gets the lowercase form.
        if (!TextUtils.isEmpty(type) && !hasType(type))
        {
            params.add("type=" + type);

            if (TextUtils.isEmpty(types))
            {
                types = type.toLowerCase();
            }
            else
            {
                types += ("," + type.toLowerCase());
            }
        }
    }

    @Override
    public void setParams(List pa)
    {
        // The base ignores null, so types is then rebuilt from the existing params. Example:
        // [TYPE=HOME, charset=x, type=voice] passes home and voice to HtmlTextUtils.join.
        super.setParams(pa);
        List<String> list = new ArrayList<String>();

        for (String p : (List<String>) params)
        {
            p = p.toLowerCase();
            if (p.startsWith("type="))
            {
                list.add(p.substring(5));
            }
        }

        types = HtmlTextUtils.join(list, ',');
    }

    public abstract void setData(Object data);

    public abstract Object getData();

    protected String nullToEmpty(String s)
    {
        if (s == null)
        {
            return "";
        }
        else
        {
            return s;
        }
    }

    // type列表，用逗号分隔
    private String types;
}

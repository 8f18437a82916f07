/*
 * Ordered node of a parsed IMAP response whose children are strings, nested lists or the empty
 * marker. Accessors by position never return null: out-of-range or wrongly typed children come
 * back as EMPTY, EMPTY_LIST or ImapValue.NIL, so chains such as getList(1).getString(2) need no
 * null checks. findChild reads the children as key/value pairs.
 */
package com.netease.mobimail.imap.folder;

import java.util.ArrayList;
import java.util.List;

public class ImapResponseList extends ImapResponse
{

    public static final ImapResponseList EMPTY_LIST = new ImapResponseList();
    private List                        children;

    public ImapResponseList()
    {
        children = new ArrayList();
    }

    public boolean isString()
    {
        return false;
    }

    public boolean isList()
    {
        return true;
    }

    public int size()
    {
        return children.size();
    }

    public boolean isEmpty()
    {
        return children.size() == 0;
    }

    /**
     * Example: index -1, or any index equal to or past size(), gives EMPTY.
     */
    public ImapResponse getChild(int index)
    {
        if (index >= 0 && index < size())
            return (ImapResponse)children.get(index);
        else
            return ImapResponse.EMPTY;
    }

    public ImapResponseList getList(int index)
    {
        ImapResponse resp = getChild(index);
        return resp.isList() ? (ImapResponseList)resp : EMPTY_LIST;
    }

    public ImapValue getString(int index)
    {
        ImapResponse resp = getChild(index);
        return resp.isString() ? (ImapValue)resp : ImapValue.NIL;
    }

    public ImapResponse findChild(String toString)
    {
        ImapResponse resp1 = null;
        // Keys sit at even positions and values follow them. For children UID, 12, FLAGS, (list),
        // findChild("FLAGS") checks positions 0 and then 2, and returns the list at position 3.
        // Returns null when no key matches.
        for (int i = 1; i < size(); i += 2)
        {
            if (!matchesAt(i - 1, toString))
                continue;
            resp1 = (ImapResponse)children.get(i);
            break;
        }

        return resp1;
    }

    public ImapResponseList findList(String str)
    {
        ImapResponse resp = findChild(str);
        // Assumes the value after the key is a list.
        return resp == null ? EMPTY_LIST : (ImapResponseList)resp;
    }

    public ImapValue findString(String str)
    {
        ImapResponse resp = findChild(str);
        return resp == null ? ImapValue.NIL : (ImapValue)resp;
    }

    public void addChild(ImapResponse response)
    {
        if (response == null)
            throw new RuntimeException("add null element to imap list");
        else
            children.add(response);
    }

    public boolean matchesAt(int i, String token)
    {
        return matchesValue(i, token, false);
    }

    public boolean matchesValue(int i, String token, boolean caseInsensitive)
    {
        // true means a prefix match and false a whole-value match, both ignoring case; with true,
        // "BODY" matches "BODY[TEXT]".
        return caseInsensitive ? getString(i).startsWithIgnoreCase(token) : getString(i).matchesIgnoreCase(token);
    }

    public boolean containsAtom(String token)
    {
        boolean result = false;
        for (int i = 0; i < size(); i++)
        {
            // Children that are not strings compare as NIL, so only string atoms can match.
            if (!getString(i).matchesIgnoreCase(token))
                continue;
            result = true;
            break;
        }

        return result;
    }

}

/*
 * Hands out each message of a fixed list exactly once, in circular order from a start position.
 * pending holds the indexes not yet returned and cursor is where the next search starts;
 * seekToId() moves cursor to a message's index. After every index has been handed out, next()
 * returns null.
 */
package com.netease.mobimail.policy;

import com.netease.mobimail.db.entity.MailMessage;

import java.util.ArrayList;
import java.util.List;

public class MailRotation extends PolicyBase
{
    private List<MailMessage> items;
    private List<Integer> pending;
    private int size = 0;
    // 下次开始访问的索引
    private int cursor = 0;
    // ids 只用来确定 cursor 的位置
    private List<Long> ids;

    public MailRotation(List<MailMessage> items)
    {
        this.items = items;
        // The size is fixed here, so changes to the list after construction are not seen.
        size = items.size();
        pending = new ArrayList<Integer>();
        ids = new ArrayList<Long>();
        int idx = 0;
        while (idx < size)
        {
            pending.add( idx );
            ids.add( items.get(idx).getId() );
            ++idx;
        }
        return;
    }

    public synchronized void seekToId(Long id) 
    {
        int index = ids.indexOf(id);
        if (-1 != index)
            cursor = index;
    }

    public synchronized MailMessage next() 
    {
        MailMessage mail;
        if (pending.size() == 0)
        {
            mail = null;
        }
        else 
        {
            while (true) 
            {
                // Walks forward from cursor and wraps to 0 until it finds an index still pending;
                // pending is not empty here, so the loop always ends.
                if (pending.contains( cursor )) 
                    break;
                ++cursor;
                if (cursor >= size) 
                    cursor = 0;
            }
            mail = items.get(cursor);
            // Integer.valueOf makes this remove the value cursor, not the element at position
            // cursor. For example, with three messages and seekToId on the second, calls return
            // indexes 1, 2, 0 and then null.
            pending.remove(Integer.valueOf(cursor));
            ++cursor;
            if (cursor >= size) 
                cursor = 0;
        }
        return mail;
    }

}
